// Fire API Application's own replacement for SoapUI: the project the importers work in.
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.support.SoapUIException;

import java.io.IOException;

import org.apache.xmlbeans.XmlException;

public class WsdlProject {

	/** Declares the exceptions its callers catch; holds nothing. */
	public WsdlProject() throws XmlException, IOException, SoapUIException {
	}

	/** A new, empty REST service (the only type asked for is "rest"). */
	public RestService addNewInterface(String name, String type) {
		return new RestService();
	}

	public void release() {
	}
}
