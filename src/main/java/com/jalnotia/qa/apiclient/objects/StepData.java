/*
 * Holds the input for one test step: a flag for using files, a file path and a list of InputData,
 * with useFiles written as an XML attribute by XStream.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

public class StepData {

    @XStreamAsAttribute
    private boolean useFiles;
    private String inputFilePath;
    private List<InputData> inputData;

    /**
     * Substitutes an empty list for a null _inputData, so the list is non-null after this
     * constructor and after the next one.
     */
    public StepData(boolean useFiles, String inputFilePath, List<InputData> _inputData) {
        this.useFiles = useFiles;
        this.inputFilePath = inputFilePath;
        this.inputData = _inputData == null ? new ArrayList<InputData>() : _inputData;
    }

    public StepData(boolean useFiles, String inputFilePath) {

        this.useFiles = useFiles;
        this.inputFilePath = inputFilePath;
        this.inputData = new ArrayList<InputData>();
    }

    /**
     * Keeps _inputData as given, even null, and leaves useFiles false and inputFilePath null.
     */
    public StepData(List<InputData> _inputData) {
        this.inputData = _inputData;
    }

    public boolean isUseFiles() {
        return useFiles;
    }

    public void setUseFiles(boolean useFiles) {
        this.useFiles = useFiles;
    }

    public String getInputFilePath() {
        return inputFilePath;
    }

    public void setInputFilePath(String inputFilePath) {
        this.inputFilePath = inputFilePath;
    }

    public List<InputData> getInputData() {
        return inputData;
    }

    public void setInputData(List<InputData> inputData) {
        this.inputData = inputData;
    }


}
