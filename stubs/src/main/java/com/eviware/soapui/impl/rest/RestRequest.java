// Fire API Application's own replacement for SoapUI: the request of a WADL method.
package com.eviware.soapui.impl.rest;

import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.Map;

public class RestRequest {

	private final String endpoint;
	private final RestParamsPropertyHolder params;

	public RestRequest(String endpoint, RestParamsPropertyHolder params) {
		this.endpoint = endpoint;
		this.params = params;
	}

	/** The resources base, without a trailing slash. */
	public String getEndpoint() {
		return endpoint;
	}

	/** The method's request parameters and those of its resource and the resource's parents. */
	public RestParamsPropertyHolder getParams() {
		return params;
	}

	public Map<String, TestProperty> getProperties() {
		return params;
	}
}
