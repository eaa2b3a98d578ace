/*
 * Pairs a field name with the value expected for it. TestExecutor uses these pairs as response
 * checks and ignores a blank expected value.
 */
package com.jalnotia.qa.apiclient.objects;

public class FieldValidation {

	private String fieldName;
	private String expectedValue;

	public FieldValidation(String fieldName, String expectedValue) {
		this.fieldName = fieldName;
		this.expectedValue = expectedValue;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getExpectedValue() {
		return expectedValue;
	}

	public void setExpectedValue(String expectedValue) {
		this.expectedValue = expectedValue;
	}
}
