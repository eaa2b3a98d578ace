package com.jalnotia.qa.apiclient.jfxUtils;

import com.jalnotia.qa.apiclient.objects.FieldValidation;

/**
 * The editing cell of the validation table.
 */
public class VallidationEditingCell extends EditingCell<FieldValidation> {
}
