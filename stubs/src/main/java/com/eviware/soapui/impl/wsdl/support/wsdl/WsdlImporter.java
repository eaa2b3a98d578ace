// Fire API Application's own replacement for SoapUI: reads a WSDL (with soa-model) into WsdlInterfaces.
package com.eviware.soapui.impl.wsdl.support.wsdl;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.predic8.wsdl.AbstractSOAPBinding;
import com.predic8.wsdl.Binding;
import com.predic8.wsdl.Definitions;
import com.predic8.wsdl.WSDLParser;

import java.util.ArrayList;
import java.util.List;

public class WsdlImporter {

	/** One interface per SOAP 1.1 / 1.2 binding of the WSDL at the (http: or file:) URL. */
	public static WsdlInterface[] importWsdl(WsdlProject project, String url) {
		Definitions definitions = new WSDLParser().parse(url);
		List<WsdlInterface> interfaces = new ArrayList<WsdlInterface>();
		for (Binding binding : definitions.getBindings()) {
			if (binding.getBinding() instanceof AbstractSOAPBinding) {
				interfaces.add(new WsdlInterface(definitions, binding));
			}
		}
		return interfaces.toArray(new WsdlInterface[0]);
	}
}
