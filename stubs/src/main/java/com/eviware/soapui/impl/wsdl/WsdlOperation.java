// Fire API Application's own replacement for SoapUI: an operation of a SOAP binding, with sample messages.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Operation;
import com.predic8.schema.Element;
import com.predic8.soamodel.Consts;
import com.predic8.wsdl.Binding;
import com.predic8.wsdl.BindingOperation;
import com.predic8.wsdl.Definitions;
import com.predic8.wstool.creator.RequestTemplateCreator;
import com.predic8.wstool.creator.RequestTemplateCreatorContext;
import com.predic8.wstool.creator.SOARequestCreator;

import groovy.xml.MarkupBuilder;

import java.io.StringWriter;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class WsdlOperation implements Operation {

	private final String id = UUID.randomUUID().toString();
	private final Definitions definitions;
	private final Binding binding;
	private final BindingOperation operation;

	public WsdlOperation(Definitions definitions, Binding binding, BindingOperation operation) {
		this.definitions = definitions;
		this.binding = binding;
		this.operation = operation;
	}

	public String getName() {
		return operation.getName();
	}

	public String getId() {
		return id;
	}

	/** No saved requests. */
	public List<?> getRequestList() {
		return Collections.emptyList();
	}

	/** The SOAPAction ("" if the binding names none). */
	public String getAction() {
		return operation.getOperation() != null ? operation.getOperation().getSoapAction() : "";
	}

	/** A sample SOAP envelope of the input message. */
	public String createRequest(boolean buildOptional) {
		// buildOptional is ignored in this stub; SoapUI uses it to decide whether optional
		// elements appear in the sample.
		StringWriter writer = new StringWriter();
		new SOARequestCreator(definitions, new RequestTemplateCreator(), new MarkupBuilder(writer))
				.createRequest(binding.getPortType().getName(), getName(), binding.getName());
		return writer.toString();
	}

	/** A sample SOAP envelope of the output message (document style; empty body for rpc). */
	public String createResponse(boolean buildOptional) {
		StringWriter writer = new StringWriter();
		RequestTemplateCreator creator = new RequestTemplateCreator();
		creator.setBuilder(new MarkupBuilder(writer));
		Element output = definitions.getOutputElementForOperation(binding.getPortType().getName(), getName());
		if (output != null) {
			output.create(creator, new RequestTemplateCreatorContext());
		}
		String soapNs = binding.getBinding() instanceof com.predic8.wsdl.soap12.SOAPBinding ? Consts.SOAP12_NS : Consts.SOAP11_NS;
		return "<s:Envelope xmlns:s='" + soapNs + "'><s:Body>" + writer + "</s:Body></s:Envelope>";
	}
}
