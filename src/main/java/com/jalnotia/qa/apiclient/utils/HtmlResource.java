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
			markdownJs = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("js/markdown.js"));
			codemirrorCss = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("styles/codemirror.css"));
			showhintCss = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("styles/show-hint.css"));
			codemirrorJs = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("js/codemirror.js"));
			showhintJs = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("js/show-hint.js"));
			javascripthintJs = IOUtils
					.toString(getClass().getClassLoader().getResourceAsStream("js/javascript-hint.js"));
			javascriptJs = IOUtils.toString(getClass().getClassLoader().getResourceAsStream("js/javascript.js"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


}
