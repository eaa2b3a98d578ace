// Fire API Application's own replacement for SoapUI: a REST parameter (value, options, style, XSD type).
package com.eviware.soapui.model.testsuite;

import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder.ParameterStyle;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;

/**
 * This stub makes TestProperty a concrete class with a constructor, whereas in SoapUI it is an
 * interface.
 */
public class TestProperty {

	private final String value;
	private final ParameterStyle style;
	private final QName type;
	private final String[] options;

	public TestProperty(String value, ParameterStyle style, QName type, String... options) {
		this.value = value;
		this.style = style;
		this.type = type != null ? type : new QName(XMLConstants.W3C_XML_SCHEMA_NS_URI, "string");
		this.options = options;
	}

	public String getValue() {
		return value;
	}

	public ParameterStyle getStyle() {
		return style;
	}

	public QName getType() {
		return type;
	}

	public String[] getOptions() {
		return options;
	}
}
