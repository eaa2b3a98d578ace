/*
 * Holds CodeMirror stylesheets and scripts, plus a markdown script, as static strings read from
 * the classpath. Each construction reloads all seven, so every instance sees the same values;
 * until one is built, codemirrorCss is null and the rest are empty.
 */
package com.jalnotia.qa.apiclient.utils;

import java.io.IOException;

import org.apache.commons.io.IOUtils;

public class HtmlResource {
	public static String codemirrorCss;
	public static String showhintCss = "";
	public static String codemirrorJs = "";
	public static String showhintJs = "";
	public static String javascripthintJs = "";
	public static String javascriptJs = "";
	public static String markdownJs = "";

	public HtmlResource() {
		try {
			markdownJs = IOUtils.resourceToString("js/markdown.js", null, getClass().getClassLoader());
			codemirrorCss = IOUtils.resourceToString("styles/codemirror.css", null, getClass().getClassLoader());
			showhintCss = IOUtils.resourceToString("styles/show-hint.css", null, getClass().getClassLoader());
			codemirrorJs = IOUtils.resourceToString("js/codemirror.js", null, getClass().getClassLoader());
			showhintJs = IOUtils.resourceToString("js/show-hint.js", null, getClass().getClassLoader());
			javascripthintJs = IOUtils
					.resourceToString("js/javascript-hint.js", null, getClass().getClassLoader());
			javascriptJs = IOUtils.resourceToString("js/javascript.js", null, getClass().getClassLoader());
		} catch (IOException e) {
			// Loading stops at the first resource that cannot be read; fields read before it keep
			// their new text, and later ones keep their previous values.
			e.printStackTrace();
		}
	}


}
