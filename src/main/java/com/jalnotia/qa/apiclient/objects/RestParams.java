/*
 * One REST parameter: its name, its default value and its type text. TestExecutor sends a HEADER
 * as a header, fills a matching {name} in the URL, drops any other URL-type parameter and sends
 * the rest as query. A data-set value for the same name replaces fieldValue.
 */
package com.jalnotia.qa.apiclient.objects;

public class RestParams {

	private String fieldName;
	private String fieldValue;
	private String fieldType;

	public RestParams(String fieldName, String fieldValue, String fieldType) {
		this.fieldName = fieldName;
		this.fieldValue = fieldValue;
		this.fieldType = fieldType;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getFieldValue() {
		return fieldValue;
	}

	public void setFieldValue(String fieldValue) {
		this.fieldValue = fieldValue;
	}

	public String getFieldType() {
		return fieldType;
	}

	public void setFieldType(String fieldType) {
		this.fieldType = fieldType;
	}
}
