// Fire API Application's own replacement for SoapUI: the parameter holder RESTServiceController creates.
package com.eviware.soapui.impl.rest.support;

import com.eviware.soapui.config.RestParametersConfig;

public class XmlBeansRestParamsTestPropertyHolder extends RestParamsPropertyHolder {

	public XmlBeansRestParamsTestPropertyHolder(Object owner, RestParametersConfig config) {
	}
}
