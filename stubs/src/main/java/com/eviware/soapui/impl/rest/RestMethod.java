// Fire API Application's own replacement for SoapUI: an HTTP method of a WADL resource.
package com.eviware.soapui.impl.rest;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class RestMethod {

	private final String id = UUID.randomUUID().toString();
	private final String name;
	private final String method;
	private final RestResource resource;
	private final String[] responseMediaTypes;
	private final RestRequest request;

	public RestMethod(String name, String method, RestResource resource, String[] responseMediaTypes, RestRequest request) {
		this.name = name;
		this.method = method;
		this.resource = resource;
		this.responseMediaTypes = responseMediaTypes;
		this.request = request;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}

	/** GET, POST, ... */
	public String getMethod() {
		return method;
	}

	public String[] getResponseMediaTypes() {
		return responseMediaTypes;
	}

	public RestResource getOperation() {
		return resource;
	}

	/**
	 * This always holds just the request given to the constructor, while SoapUI's version lists
	 * every request added to the method.
	 */
	public List<RestRequest> getRequestList() {
		return Collections.singletonList(request);
	}
}
