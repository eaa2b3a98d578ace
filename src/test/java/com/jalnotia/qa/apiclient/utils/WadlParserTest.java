/*
 * Writes a WADL with resource /items holding a nested {id} resource, which has one GET method. The
 * test checks that getWADLService maps each resource with methods to an interface named by its
 * full path. Each method becomes an operation carrying its URL, media type and merged parameters.
 * A second test expects a missing file to raise IllegalStateException.
 */
package com.jalnotia.qa.apiclient.utils;

import static org.testng.Assert.assertEquals;

import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeSet;

import org.testng.annotations.Test;

public class WadlParserTest {

	@Test
	public void readsResourcesMethodsAndParamsFromWadl() throws Exception {
		// Only the nested resource has a method, and a single interface is expected, so /items
		// itself is not listed.
		String wadl = "<application xmlns='http://wadl.dev.java.net/2009/02' xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<resources base='http://localhost:8080/api/'><resource path='/items'><resource path='{id}'>"
				+ "<param name='id' style='template' type='xs:int'/>"
				+ "<method id='getItem' name='GET'><request>"
				+ "<param name='format' style='query' type='xs:string'><option value='full'/><option value='short'/></param>"
				+ "<param name='limit' style='query' type='xs:int' default='10'/>"
				+ "</request><response><representation mediaType='application/json'/></response></method>"
				+ "</resource></resource></resources></application>";
		Path file = Files.createTempDirectory("wadl").resolve("api.wadl");
		Files.write(file, wadl.getBytes("UTF-8"));

		SoapService service = new WadlParser().getWADLService(file.toUri().toString());

		assertEquals(service.getWsdlServiceInterface().size(), 1);
		SoapInterface resource = service.getWsdlServiceInterface().get(0);
		assertEquals(resource.getInterfaceName(), "/items/{id}");
		assertEquals(resource.getWsdlServiceIOperation().size(), 1);
		SoapOperation method = resource.getWsdlServiceIOperation().get(0);
		assertEquals(method.getOprName(), "getItem");
		assertEquals(method.getOprMethod(), "GET");
		assertEquals(method.getActionUrl(), "http://localhost:8080/api/items/{id}");
		assertEquals(method.getContentType(), "application/json");
		Map<String, RestParams> params = method.getParams();
		// Sorting makes the check independent of map order; id comes from the resource and format
		// and limit from the request.
		assertEquals(new TreeSet<String>(params.keySet()).toString(), "[format, id, limit]");
		// No default gives an empty value, and xs:int is reported as plain int.
		assertEquals(params.get("id").getFieldValue() + ":" + params.get("id").getFieldType(), ":int");
		// The options full and short become the value "[full, short]".
		assertEquals(params.get("format").getFieldValue() + ":" + params.get("format").getFieldType(), "[full, short]:string");
		// The default attribute 10 becomes the value.
		assertEquals(params.get("limit").getFieldValue() + ":" + params.get("limit").getFieldType(), "10:int");
	}

	@Test(expectedExceptions = IllegalStateException.class)
	public void aMissingWadlIsReportedNotReturnedAsNull() throws Exception {
		new WadlParser().getWADLService(Files.createTempDirectory("wadl").resolve("missing.wadl").toUri().toString());
	}
}
