package com.jalnotia.qa.apiclient.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class Testing {
	
	/**
	 * Builds in memory the suite a testng.xml would describe, prints that XML, and runs
	 * TestExecutor with the given parameters.
	 */
	public static void runTestNGTest(Map<String, String> testngParams){
		
		
		TestNG myTestNG = new TestNG();
		// The property is set before run(), so every test started by this call can read it.
		System.setProperty("projectHome", "C:\\CheckEndpoint\\src\\main\\resources\\projectConfig.xml");
		
		// Create an object of XmlSuite
		XmlSuite mySuite = new XmlSuite();
		mySuite.setName("API Test Suite");
		mySuite.setDataProviderThreadCount(20);
		// Instances run on 6 threads, while data providers may use up to 20.
		mySuite.setParallel("instances");
		mySuite.setThreadCount(6);
		// These become suite-level parameters.
		mySuite.setParameters(testngParams);
	
		// Create an object of XmlTest and assign your suite to it
		XmlTest myTest = new XmlTest(mySuite);
		myTest.setName("API GUI Executor");
		
	
		// Create classes that must be added to the test
		List<XmlClass> myClasses = new ArrayList<XmlClass>();
		myClasses.add( new XmlClass("com.jalnotia.qa.api.TestExecutor"));
		
		// Assign that to the XmlTest Object created earlier
		myTest.setXmlClasses(myClasses);
		
		// Create a list of XmlTests and add the Xmltest you created earlier
		// to it.
		List<XmlTest> myTests = new ArrayList<XmlTest>();
		myTests.add(myTest);
	
		// add the list of tests to your Suite
		mySuite.setTests(myTests);
		// TestNG loads the listener by class name when the suite runs.
		mySuite.addListener("com.jalnotia.qa.api.common.TestNGListner");
	
		List<XmlSuite> mySuites = new ArrayList<XmlSuite>();
		mySuites.add(mySuite);
		System.out.println(mySuite.toXml());
		myTestNG.setXmlSuites(mySuites);
		
		// finally, Invoke TestNG 
		myTestNG.run();
		
	}
	public static void main(String[] args)
	{
		
		Map<String, String> testngParams = new HashMap<String, String>();
		
		runTestNGTest(testngParams);
		
		
	}
}
