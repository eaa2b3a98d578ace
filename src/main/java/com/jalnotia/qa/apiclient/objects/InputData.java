package com.jalnotia.qa.apiclient.objects;

/**
 * A request field of a test step and its value: the same pair as a field validation.
 */
public class InputData extends FieldValidation {

	public InputData(String fieldName, String expectedValue) {
		super(fieldName, expectedValue);
	}
}
