// Fire API Application's own replacement for SoapUI: a SOAP binding of a WSDL.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.model.iface.Operation;
import com.predic8.wsdl.AbstractSOAPBinding;
import com.predic8.wsdl.Binding;
import com.predic8.wsdl.BindingOperation;
import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.Port;
import com.predic8.wsdl.Service;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class WsdlInterface {

	private final String id = UUID.randomUUID().toString();
	private final Definitions definitions;
	private final Binding binding;
	private final List<Operation> operations = new ArrayList<Operation>();

	public WsdlInterface(Definitions definitions, Binding binding) {
		this.definitions = definitions;
		this.binding = binding;
		for (BindingOperation operation : binding.getOperations()) {
			operations.add(new WsdlOperation(definitions, binding, operation));
		}
	}

	public String getName() {
		return binding.getName();
	}

	public String getId() {
		return id;
	}

	/** soa-model's SOAP 1.1 or 1.2 binding; its getContentType() is text/xml or application/soap+xml. */
	public AbstractSOAPBinding getSoapVersion() {
		return (AbstractSOAPBinding) binding.getBinding();
	}

	/** The addresses of the ports that use this binding. */
	public String[] getEndpoints() {
		List<String> endpoints = new ArrayList<String>();
		for (Service service : definitions.getServices()) {
			for (Port port : service.getPorts()) {
				if (port.getBinding() == binding) {
					endpoints.add(port.getAddress().getLocation());
				}
			}
		}
		return endpoints.toArray(new String[0]);
	}

	public List<Operation> getOperationList() {
		return operations;
	}
}
