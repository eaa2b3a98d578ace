package com.jalnotia.qa.apiclient.jfxUtils;

import com.jalnotia.qa.apiclient.objects.RestParams;

/**
 * The editing cell of the REST parameters table.
 */
public class ListEditingCell extends EditingCell<RestParams> {
}
