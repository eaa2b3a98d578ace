// Fire API Application's own replacement for SoapUI: the (empty) configuration of a parameter holder.
package com.eviware.soapui.config;

public class RestParametersConfig {

	public static class Factory {

		public static RestParametersConfig newInstance() {
			return new RestParametersConfig();
		}
	}
}
