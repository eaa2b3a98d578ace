package com.jalnotia.qa.utils;

import java.util.Properties;

/**
 * Properties shared by the runs of the program, such as "resultFile", the last results file.
 */
public class PropertyUtil {

	private static final Properties properties = new Properties();

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}
}
