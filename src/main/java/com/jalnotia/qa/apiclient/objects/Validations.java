/*
 * Holds the checks for one test step: whether a validation file is used, its path and a list of
 * FieldValidation entries, with the flag written as an XML attribute by XStream.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

public class Validations {

    @XStreamAsAttribute
    private boolean hasvalidationfile;
    private String validationfilepath;
    private List<FieldValidation> fieldValidation = null;

    /**
     * A null _fieldValidation is replaced by an empty list, so the list is non-null after
     * construction, though setFieldValidation can still store null afterwards.
     */
    public Validations(boolean hasvalidationfile, String validationfilepath, List<FieldValidation> _fieldValidation) {
        this.hasvalidationfile = hasvalidationfile;
        this.validationfilepath = validationfilepath;
        this.fieldValidation = _fieldValidation != null ? _fieldValidation : new ArrayList<FieldValidation>();
    }

    public boolean isHasvalidationfile() {
        return hasvalidationfile;
    }

    public void setHasvalidationfile(boolean hasvalidationfile) {
        this.hasvalidationfile = hasvalidationfile;
    }

    public String getValidationfilepath() {
        return validationfilepath;
    }

    public void setValidationfilepath(String validationfilepath) {
        this.validationfilepath = validationfilepath;
    }

    public List<FieldValidation> getFieldValidation() {
        return fieldValidation;
    }

    public void setFieldValidation(List<FieldValidation> fieldValidation) {
        this.fieldValidation = fieldValidation;
    }


}
