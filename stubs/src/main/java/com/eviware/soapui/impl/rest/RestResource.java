// Fire API Application's own replacement for SoapUI: a WADL resource, named by its full path.
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RestResource {

	private final String id = UUID.randomUUID().toString();
	private final String fullPath;
	private final RestParamsPropertyHolder params = new RestParamsPropertyHolder();
	private final List<RestMethod> methods = new ArrayList<RestMethod>();

	public RestResource(String fullPath) {
		this.fullPath = fullPath;
	}

	public String getName() {
		return fullPath;
	}

	public String getId() {
		return id;
	}

	/** The resource's own parameters. */
	public RestParamsPropertyHolder getParams() {
		return params;
	}

	public int getRestMethodCount() {
		return methods.size();
	}

	public List<RestMethod> getRestMethodList() {
		return methods;
	}

	/** The path from the resources base, e.g. /items/{id}. */
	public String getFullPath(boolean includeParentPath) {
		return fullPath;
	}
}
