// Fire API Application's own replacement for SoapUI: finds the parameters of a REST URL.
package com.eviware.soapui.impl.rest.support;

import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder.ParameterStyle;
import com.eviware.soapui.model.testsuite.TestProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RestUtils {

	/** The names of the {name} parts of the URL's path. */
	public static String[] extractTemplateParams(String url) {
		List<String> names = new ArrayList<String>();
		Matcher m = Pattern.compile("\\{([^}]*)\\}").matcher(url.split("\\?")[0]);
		while (m.find()) {
			names.add(m.group(1));
		}
		return names.toArray(new String[0]);
	}

	/** Puts the URL's template parameters and its query parameters (with their raw values) into params. */
	public static void extractParams(String url, RestParamsPropertyHolder params, boolean keepHost) {
		for (String name : extractTemplateParams(url)) {
			params.put(name, new TestProperty("", ParameterStyle.TEMPLATE, null));
		}
		int query = url.indexOf('?');
		if (query < 0) {
			return;
		}
		for (String pair : url.substring(query + 1).split("&")) {
			String[] nameValue = pair.split("=", 2);
			params.put(nameValue[0], new TestProperty(nameValue.length > 1 ? nameValue[1] : "", ParameterStyle.QUERY, null));
		}
	}
}
