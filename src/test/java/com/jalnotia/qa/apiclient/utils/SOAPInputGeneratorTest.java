/*
 * Builds a WSDL whose one port type has operations Add and Echo. The port type is bound twice,
 * once for SOAP 1.1 and once for SOAP 1.2, and each binding has its own port. The test writes the
 * WSDL to a temp file and checks that populateSoapService returns one interface per binding, with
 * endpoints, SOAP actions, content types and sample messages. It also checks the Excel sheet the
 * generator writes into the working folder. Because that sheet lands in a fixed place, it is
 * deleted after each test.
 */
package com.jalnotia.qa.apiclient.utils;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.Test;

public class SOAPInputGeneratorTest {

	/**
	 * A relative path, so it resolves against the working folder, where the test expects the
	 * generator to write.
	 */
	private static final File EXCEL = new File("WSDL_Req_Res.xlsx");

	/**
	 * Builds a document-literal binding named name, using the given SOAP prefix;
	 * binding("CalcSoap", "soap") gives Add the soapAction "urn:calc/Add" and Echo
	 * "urn:calc/Echo".
	 */
	private static String binding(String name, String soap) {
		String ops = "";
		for (String op : new String[] { "Add", "Echo" }) {
			ops += "<operation name='" + op + "'><" + soap + ":operation soapAction='urn:calc/" + op + "'/><input><" + soap
					+ ":body use='literal'/></input><output><" + soap + ":body use='literal'/></output></operation>";
		}
		return "<binding name='" + name + "' type='tns:CalcPort'><" + soap + ":binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ ops + "</binding>";
	}

	@AfterMethod
	public void deleteExcel() {
		// File.delete returns false without throwing when no sheet was written.
		EXCEL.delete();
	}

	@Test
	public void populatesInterfacesOperationsAndSamplesFromWsdl() throws Exception {
		// elementFormDefault is qualified, and the request check below expects the operation
		// element to carry a namespace prefix.
		String wsdl = "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
				+ " xmlns:soap12='http://schemas.xmlsoap.org/wsdl/soap12/' xmlns:xs='http://www.w3.org/2001/XMLSchema'"
				+ " xmlns:tns='urn:calc' targetNamespace='urn:calc'>"
				+ "<types><xs:schema targetNamespace='urn:calc' elementFormDefault='qualified'>"
				+ "<xs:element name='Add'><xs:complexType><xs:sequence><xs:element name='a' type='xs:int'/><xs:element name='b' type='xs:int'/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name='AddResponse'><xs:complexType><xs:sequence><xs:element name='sum' type='xs:int'/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name='Echo'><xs:complexType><xs:sequence><xs:element name='text' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
				+ "<xs:element name='EchoResponse'><xs:complexType><xs:sequence><xs:element name='text' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
				+ "</xs:schema></types>"
				+ "<message name='AddIn'><part name='p' element='tns:Add'/></message><message name='AddOut'><part name='p' element='tns:AddResponse'/></message>"
				+ "<message name='EchoIn'><part name='p' element='tns:Echo'/></message><message name='EchoOut'><part name='p' element='tns:EchoResponse'/></message>"
				+ "<portType name='CalcPort'><operation name='Add'><input message='tns:AddIn'/><output message='tns:AddOut'/></operation>"
				+ "<operation name='Echo'><input message='tns:EchoIn'/><output message='tns:EchoOut'/></operation></portType>"
				+ binding("CalcSoap", "soap") + binding("CalcSoap12", "soap12")
				+ "<service name='Calc'><port name='P11' binding='tns:CalcSoap'><soap:address location='http://localhost:8080/calc'/></port>"
				+ "<port name='P12' binding='tns:CalcSoap12'><soap12:address location='http://localhost:8080/calc12'/></port></service>"
				+ "</definitions>";
		Path file = Files.createTempDirectory("wsdl").resolve("calc.wsdl");
		Files.write(file, wsdl.getBytes("UTF-8"));

		SoapService service = new SOAPInputGenerator().populateSoapService(file.toUri().toString());

		// Interfaces are expected in the order the bindings appear: SOAP 1.1 first, then 1.2.
		assertEquals(service.getWsdlServiceInterface().size(), 2);
		// Rows hold the binding name, its single port address and the content type; SOAP 1.1 maps
		// to text/xml, SOAP 1.2 to application/soap+xml.
		String[][] expected = { { "CalcSoap", "http://localhost:8080/calc", "text/xml" },
				{ "CalcSoap12", "http://localhost:8080/calc12", "application/soap+xml" } };
		for (int i = 0; i < 2; i++) {
			SoapInterface soapInterface = service.getWsdlServiceInterface().get(i);
			assertEquals(soapInterface.getInterfaceName(), expected[i][0]);
			assertEquals(Arrays.asList(soapInterface.getWsdlEndpoints()), Arrays.asList(expected[i][1]));
			assertEquals(soapInterface.getWsdlServiceIOperation().size(), 2);
			for (SoapOperation operation : soapInterface.getWsdlServiceIOperation()) {
				assertEquals(operation.getActionUrl(), "urn:calc/" + operation.getOprName());
				assertEquals(operation.getContentType(), expected[i][2]);
				// (?s) lets . cross line breaks; [ >] after the name makes "<ns1:Add>" match, but
				// "<ns1:AddResponse>" does not count as the Add element.
				assertTrue(operation.getSampleRequest().matches("(?s).*Envelope.*<\\w+:" + operation.getOprName() + "[ >].*"), operation.getSampleRequest());
				assertTrue(operation.getSampleResponse().contains(operation.getOprName() + "Response"), operation.getSampleResponse());
			}
			// Looks up the first listed operation by its generated ID and expects Add back, which
			// also expects operations in binding order.
			assertEquals(soapInterface.getOperation(soapInterface.getWsdlServiceIOperation().get(0).getOprID()).getOprName(), "Add");
		}

		try (Workbook workbook = WorkbookFactory.create(EXCEL)) {
			// Third row (index 2), first cell of the Request sheet: the path of Add's first input
			// field, expected to end in ":a".
			String addPath = workbook.getSheet("Request").getRow(2).getCell(0).getStringCellValue();
			assertTrue(addPath.contains("Add/") && addPath.endsWith(":a"), addPath);
		}
	}
}
