// Fire API Application's own replacement for SoapUI: REST parameters by name, in insertion order.
package com.eviware.soapui.impl.rest.support;

import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.LinkedHashMap;
import java.util.Map;

public class RestParamsPropertyHolder extends LinkedHashMap<String, TestProperty> {

	public enum ParameterStyle {
		TEMPLATE, QUERY, HEADER, MATRIX, PLAIN
	}

	public Map<String, TestProperty> getProperties() {
		return this;
	}

	public TestProperty getProperty(String name) {
		return get(name);
	}
}
