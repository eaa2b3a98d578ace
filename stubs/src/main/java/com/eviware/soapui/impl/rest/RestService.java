// Fire API Application's own replacement for SoapUI: the resources read from a WADL.
package com.eviware.soapui.impl.rest;

import java.util.ArrayList;
import java.util.List;

public class RestService {

	private final List<RestResource> resources = new ArrayList<RestResource>();

	/** Every resource, nested ones included, parents before their children. */
	public List<RestResource> getAllResources() {
		return resources;
	}
}
