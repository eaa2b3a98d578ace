/*
 * Lazily builds one shared XStream set up for the project's object model, and uses it to write any
 * object to an XML file and to read a Project back from one. Each public method checks the static
 * field first and initializes it when null, so callers need no setup call. Aliases set the element
 * names, Project's name and description are written as attributes, and NO_REFERENCES writes an
 * object reached twice as two full copies.
 */
package com.jalnotia.qa.apiclient.jfxUtils;

import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.objects.FieldValidation;
import com.jalnotia.qa.apiclient.objects.InputData;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.objects.StepData;
import com.jalnotia.qa.apiclient.objects.Validations;
import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class XStreamUtils {
	private XStreamUtils(){
		if (xstream == null){
			intializeXstream();
		}
	}
	
	private static XStream xstream = null;
	
	/**
	 * Default security is applied first, then only the model types under the objects package and
	 * its subpackages ("**") are added to what may be read back.
	 */
	private static void intializeXstream(){
		xstream = new XStream();
		XStream.setupDefaultSecurity(xstream);
		xstream.allowTypesByWildcard(new String[] {"com.jalnotia.qa.apiclient.objects.**"});
		// In this mode shared objects are duplicated in the XML, and an object graph with cycles
		// cannot be written.
		xstream.setMode(XStream.NO_REFERENCES);
		// Lets @XStreamAsAttribute fields, such as APITestCase's id, be written as attributes when
		// the class is processed.
		xstream.autodetectAnnotations(true);
		xstream.alias("testsuite", APITestSuite.class);
		xstream.alias("service", Service.class);
		xstream.alias("SoapService", SoapService.class);
		xstream.alias("SoapInterface", SoapInterface.class);
		xstream.alias("SoapOperation", SoapOperation.class);
		xstream.alias("StepData", StepData.class);
		xstream.alias("InputData", InputData.class);
		xstream.alias("Validations", Validations.class);
		xstream.alias("FieldValidation", FieldValidation.class);
		xstream.alias("testCase", APITestCase.class);
		xstream.alias("testStep", APITestStep.class);
	    xstream.alias("Project", Project.class);
	    xstream.useAttributeFor(Project.class, "projectName");
	    xstream.useAttributeFor(Project.class, "projectDesc");
	}
	
	public static XStream getInstance(){
		if (xstream == null){
			intializeXstream();
		}
		return xstream;
	}
	
	/**
	 * FileWriter creates or truncates the file and uses the platform default charset;
	 * try-with-resources closes it even when toXML throws.
	 */
	public static void toXMLFile(Object objTobeXMLTranslated, String fileName) throws IOException{
		if (xstream == null){
			intializeXstream();
		}
		try (FileWriter writer = new FileWriter(fileName)) {
			xstream.toXML(objTobeXMLTranslated,writer);
		}
	}
	
	/**
	 * Throws ClassCastException if the file's root element does not map to a Project.
	 */
	public static Project getProjectFromXML(File file) {
		if (xstream == null){
			intializeXstream();
		}
		return (Project) xstream.fromXML(file);
	}

}
