/*
 * Builds a small sample Project in memory and prints its XStream XML form to standard output.
 * Objects are nested bottom-up: field validations and one operation feed an interface, which feeds
 * a SOAP service and then a Service of type SOAP. Three test steps are shared by three test cases,
 * which are in turn shared by two suites. XStreamUtils.getInstance supplies the serializer, and
 * toXML turns the whole graph into one string.
 */
package com.jalnotia.qa.apiclient.objects;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

public class TestMain {

    public static void main(String[] args) throws ParserConfigurationException {


        final List<APITestSuite> testSuites = new ArrayList<>();
        final List<Service> service = new ArrayList<>();
        final List<SoapService> soapService = new ArrayList<>();
        final List<SoapInterface> soapInter = new ArrayList<>();
        final List<SoapOperation> soapOp = new ArrayList<>();
        final List<FieldValidation> fields = new ArrayList<>();
        final List<APITestCase> testCases = new ArrayList<>();
        final List<APITestStep> testSteps = new ArrayList<>();

        fields.add(new FieldValidation("TestElemtn1", "Expected Value 1"));
        fields.add(new FieldValidation("TestElemtn2", "Expected Value 2"));
        fields.add(new FieldValidation("TestElemtn3", "Expected Value 3"));

        // The arguments map to name, ID and method, then to sample request, default request,
        // sample response and default response, all four given the same XML text.
        soapOp.add(new SoapOperation("GET", "O01", "GET", "<Service id=\"string\" serviceType=\"REST\"><WSDL URL=\"string\"><Interface name=\"string\" id=\"string\">", "<Service id=\"string\" serviceType=\"REST\"><WSDL URL=\"string\"><Interface name=\"string\" id=\"string\">", "<Service id=\"string\" serviceType=\"REST\"><WSDL URL=\"string\"><Interface name=\"string\" id=\"string\">", "<Service id=\"string\" serviceType=\"REST\"><WSDL URL=\"string\"><Interface name=\"string\" id=\"string\">"));
        soapInter.add(new SoapInterface("getTemp", "INT01", soapOp, null));

        soapService.add(new SoapService("https://test.com", "S01", soapInter));

        service.add(new Service("S01", Service.ServiceType.SOAP, soapService));


        // Steps TS01 and TS02 name service S01, which is built above, while TS03 names S02, for
        // which no Service is built here. Each step gets its own StepData with useFiles true and
        // an empty input list, and its own Validations using the shared fields list.
        testSteps.add(new APITestStep("TS01", true, "S01", "Summart1", new StepData(true, "C:\\Alex.txt"), new Validations(false, null, fields), false, "", ""));
        testSteps.add(new APITestStep("TS02", true, "S01", "Summart1", new StepData(true, "C:\\Alex.txt"), new Validations(false, null, fields), false, "", ""));
        testSteps.add(new APITestStep("TS03", true, "S02", "Summart1", new StepData(true, "C:\\Alex.txt"), new Validations(false, null, fields), false, "", ""));

        // All three test cases receive the same testSteps list object, and both suites below
        // receive the same testCases list object.
        testCases.add(new APITestCase("TC01", true, "testcaseSummary", "tcGroup", testSteps));
        testCases.add(new APITestCase("TC02", true, "testcaseSummary", "tcGroup", testSteps));
        testCases.add(new APITestCase("TC03", true, "testcaseSummary", "tcGroup", testSteps));

        testSuites.add(new APITestSuite("TS01", "testSuiteName", "testSuiteDesc", testCases));
        testSuites.add(new APITestSuite("TS02", "testSuiteName", "testSuiteDesc", testCases));


        Project myproj = new Project("Alex", "projectDesc", service, testSuites);
        myproj.getProjectTreeItems(null);

        String xml = XStreamUtils.getInstance().toXML(myproj);
        System.out.println(xml);
    }
}
