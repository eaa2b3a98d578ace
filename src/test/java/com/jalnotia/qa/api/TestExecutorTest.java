/*
 * Tests the test execution engine end to end against a local HTTP server. setUp starts a server
 * that answers a SOAP greet call and a REST user lookup by echoing what it receives. It writes an
 * Excel data file and a project with one SOAP and one REST service and two suites, and points
 * MainApp's projectHome at that project. Each test then runs the engine through
 * TestExecutionController by suite, group or test name. It reads the HTML results file named by
 * the "resultFile" property and checks each row for PASS or FAIL and its message.
 */
package com.jalnotia.qa.api;

import com.jalnotia.qa.apiclient.MainApp;
import com.jalnotia.qa.apiclient.TestExecutionController;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.objects.FieldValidation;
import com.jalnotia.qa.apiclient.objects.InputData;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.Service;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.objects.StepData;
import com.jalnotia.qa.apiclient.objects.Validations;
import com.jalnotia.qa.utils.PropertyUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

public class TestExecutorTest {
	/**
	 * The name element holds "?". The handler echoes back whatever text the engine puts there, so
	 * the step's input for field name must arrive in g:name.
	 */
	private static final String REQUEST = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:g=\"urn:greet\"><soapenv:Body><g:greet><g:name>?</g:name></g:greet></soapenv:Body></soapenv:Envelope>";
	private HttpServer server;
	private File projectDir;

	@BeforeClass
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port. Its real number is read back below to build
		// base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/soap", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				// Takes the text after the first "name>" up to the next "<". For example,
				// "<g:name>World</g:name>" gives "World", and the reply is "Hello World".
				Matcher name = Pattern.compile("name>([^<]*)<").matcher(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
				name.find();
				// The SOAPAction header is echoed with its quotes removed. The "action" validation
				// ("urn:greet") therefore checks the action the engine sent.
				respond(exchange, "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><r:greetResponse xmlns:r=\"urn:greet\">"
						+ "<r:message>Hello " + name.group(1) + "</r:message><r:action>"
						+ exchange.getRequestHeaders().getFirst("SOAPAction").replace("\"", "") + "</r:action></r:greetResponse></s:Body></s:Envelope>");
			}
		});
		// The context matches any path under /rest/users/. For "/rest/users/7?name=Ann" with
		// X-Token "abc", the reply is {"user":{"id":7,"name":"Ann","token":"abc"}}.
		server.createContext("/rest/users/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				respond(exchange, "{\"user\":{\"id\":" + path.substring(path.lastIndexOf('/') + 1) + ",\"name\":\""
						+ exchange.getRequestURI().getQuery().replace("name=", "") + "\",\"token\":\""
						+ exchange.getRequestHeaders().getFirst("X-Token") + "\"}}");
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();

		projectDir = new File(Files.createTempDirectory("fireapi").toFile(), "proj");
		File excel = new File(projectDir, "data/greet.xlsx");
		excel.getParentFile().mkdirs();
		Workbook workbook = new XSSFWorkbook();
		// Each sheet gets column 0 only: row 0 names the field, rows 1 and 2 are data sets. Row 2
		// pairs "Bob" with "Hello Robert", so the second data set fails while the first passes.
		fillSheet(workbook.createSheet("InputData"), "name", "Ann", "Bob");
		fillSheet(workbook.createSheet("ValidationData"), "message", "Hello Ann", "Hello Robert");
		FileOutputStream out = new FileOutputStream(excel);
		workbook.write(out);
		out.close();
		workbook.close();

		List<SoapOperation> soapOps = new ArrayList<SoapOperation>();
		// The SOAP operation has ID OP1 and action "urn:greet", the value echoed back in r:action.
		soapOps.add(new SoapOperation("greet", "OP1", "urn:greet", "POST", REQUEST, "text/xml;charset=UTF-8"));
		Map<String, RestParams> params = new HashMap<String, RestParams>();
		// The kinds URL, QUERY and HEADER match what the handler reads: the last path segment, the
		// query string and the X-Token header. The step's InputData replaces the default id 1 with
		// 7.
		params.put("id", new RestParams("id", "1", "URL"));
		params.put("name", new RestParams("name", "Ann", "QUERY"));
		params.put("X-Token", new RestParams("X-Token", "abc", "HEADER"));
		List<SoapOperation> restOps = new ArrayList<SoapOperation>();
		// "{id}" in the path is where the URL parameter must be placed for the handler to see it.
		restOps.add(new SoapOperation("getUser", "OP1", base + "/rest/users/{id}", "GET", "", "application/json", params, null, false));
		List<Service> services = new ArrayList<Service>();
		services.add(new Service("S01", Service.ServiceType.SOAP, list(new SoapService(base + "/soap?wsdl", "WS1",
				list(new SoapInterface("GreetBinding", "IF1", soapOps, new String[] { base + "/soap" }))))));
		services.add(new Service("S02", Service.ServiceType.REST, list(new SoapService(base, "RS1",
				list(new SoapInterface("users", "IF1", restOps, new String[0]))))));

		// A step refers to its operation by the IDs of service, SoapService, interface and
		// operation joined by '%'.
		String soap = "S01%WS1%IF1%OP1";
		String rest = "S02%RS1%IF1%OP1";
		List<APITestSuite> suites = new ArrayList<APITestSuite>();
		// In suite Alpha, TC1 is expected to pass both steps. TC2 expects "Hello Mars" where the
		// server answers "Hello World", so it fails.
		suites.add(new APITestSuite("SU1", "Alpha", "", list(
				testCase("SU1%TC1", "Greet and fetch", "smoke, rest",
						step("SU1%TC1%ST1", soap, new InputData("name", "World"), new FieldValidation("message", "Hello World"),
								new FieldValidation("action", "urn:greet")),
						step("SU1%TC1%ST2", rest, new InputData("id", "7"), new FieldValidation("id", "7"),
								new FieldValidation("name", "Ann"), new FieldValidation("token", "abc"))),
				testCase("SU1%TC2", "Wrong greeting", "smoke",
						step("SU1%TC2%ST1", soap, new InputData("name", "World"), new FieldValidation("message", "Hello Mars"))))));
		// Unlike step(), this gives StepData and Validations the Excel path and no inline list.
		// runsGroupWithOneTestPerExcelRow expects one result per data row.
		APITestStep ddStep = new APITestStep("SU2%TC3%ST1", true, soap, "Greet rows", new StepData(false, excel.getPath(), null),
				new Validations(false, excel.getPath(), null), false, "", "");
		APITestStep scriptStep = step("SU2%TC4%ST1", rest, new InputData("name", "Ann"));
		// The REST reply has no "nope", so this assert fails and TC4 is reported as "script
		// failed".
		scriptStep.setScriptText("assert response.contains('nope')");
		suites.add(new APITestSuite("SU2", "Beta", "", list(testCase("SU2%TC3", "Data driven greet", "dd", ddStep),
				testCase("SU2%TC4", "Script check", "script", scriptStep))));

		// run() later expects the results in projectDir/target, beside this src folder.
		File config = new File(projectDir, "src/main/resources/projectConfig.xml");
		config.getParentFile().mkdirs();
		XStreamUtils.toXMLFile(new Project("P", "", services, suites), config.getPath());
		// The engine finds the project through MainApp's projectHome. Only the setter is used, so
		// no FX stage is needed.
		MainApp.getInstance().setProjectHome(config.getPath());
	}

	@AfterClass
	public void tearDown() {
		server.stop(0);
	}

	private static void respond(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The content length is the UTF-8 byte count, which differs from the string length for
		// non-ASCII text.
		exchange.sendResponseHeaders(200, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	private static void fillSheet(Sheet sheet, String... values) {
		for (int i = 0; i < values.length; i++) {
			sheet.createRow(i).createCell(0).setCellValue(values[i]);
		}
	}

	@SafeVarargs
	private static <T> List<T> list(T... items) {
		// A copy is made because Arrays.asList is fixed-size.
		return new ArrayList<T>(Arrays.asList(items));
	}

	private static APITestCase testCase(String id, String summary, String groups, APITestStep... steps) {
		return new APITestCase(id, false, summary, groups, list(steps));
	}

	private static APITestStep step(String id, String serviceId, InputData input, FieldValidation... checks) {
		// A plain step has one inline input and an inline validation list, with an empty Excel
		// path.
		return new APITestStep(id, false, serviceId, "Call", new StepData(false, "", list(input)),
				new Validations(false, "", list(checks)), false, "", "");
	}

	/** Runs the engine as the dialog does and returns the rows of its results file. */
	private List<String> run(String key, String value) throws IOException {
		// key selects by "suite", "groups" or "tests", and value names what to run.
		TestExecutionController.runTestNGTest(key, value, 2);
		File results = new File(PropertyUtil.getProperty("resultFile"));
		Assert.assertEquals(results.getParentFile(), new File(projectDir, "target"));
		String html = FileUtils.readFileToString(results, StandardCharsets.UTF_8);
		// Splitting on each row's start leaves everything before the first row as element 0, which
		// is removed. Two rows therefore give three pieces and two results.
		List<String> rows = new ArrayList<String>(Arrays.asList(html.split("<tr><td>")));
		rows.remove(0);
		return rows;
	}

	@Test
	public void runsSuiteAndChecksFields() throws Exception {
		List<String> rows = run("suite", "Alpha");
		Assert.assertEquals(rows.size(), 2, rows.toString());
		Assert.assertTrue(rows.get(0).matches("(?s).*Greet and fetch\\(TC1\\).*Call\\(ST1\\), Call\\(ST2\\).*PASS.*"), rows.get(0));
		Assert.assertTrue(rows.get(1).matches("(?s).*Wrong greeting\\(TC2\\).*FAIL.*Test case Wrong greeting\\(TC2\\), step Call\\(ST1\\): "
				+ "field message expected 'Hello Mars' but was 'Hello World'.*"), rows.get(1));
	}

	@Test
	public void runsGroupWithOneTestPerExcelRow() throws Exception {
		// Only TC3 is in group "dd". Its two Excel data rows yield two result rows.
		List<String> rows = run("groups", "dd");
		Assert.assertEquals(rows.size(), 2, rows.toString());
		Assert.assertTrue(rows.get(0).matches("(?s).*Data driven greet\\(TC3\\) \\[data set 1\\].*PASS.*"), rows.get(0));
		Assert.assertTrue(rows.get(1).matches("(?s).*\\[data set 2\\].*FAIL.*step Greet rows\\(ST1\\) \\[row 2\\]: field message "
				+ "expected 'Hello Robert' but was 'Hello Bob'.*"), rows.get(1));
	}

	@Test
	public void runsTestCaseFailingOnScriptAssert() throws Exception {
		// A test is named by its summary followed by its short ID in parentheses, the same form as
		// in the result rows.
		List<String> rows = run("tests", "Script check(TC4)");
		Assert.assertEquals(rows.size(), 1, rows.toString());
		Assert.assertTrue(rows.get(0).matches("(?s).*Script check\\(TC4\\).*FAIL.*step Call\\(ST1\\): script failed: assert response.contains.*"),
				rows.get(0));
	}
}
