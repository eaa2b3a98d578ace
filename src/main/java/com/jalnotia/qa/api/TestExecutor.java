/*
 * Runs the test cases of a saved project as TestNG tests. createInstances reads the project file
 * and the suite, group and test selections from system properties, and makes one instance for each
 * selected test case. For each instance, dataSets loads every data-driven step's spreadsheet rows
 * or files into the shared dataSets map. execute then runs the steps once for each data-set index,
 * sending each request through the shared HttpClient and checking the response. The map must be
 * filled before execute reads it, which TestNG's data-provider order guarantees. Each check fails
 * through TestNG's Assert, which throws, so the first failing check ends that invocation and skips
 * its remaining steps.
 */
package com.jalnotia.qa.api;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.objects.FieldValidation;
import com.jalnotia.qa.apiclient.objects.InputData;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.utils.GroovyCheck;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.testng.Assert;
import org.testng.ITest;
import org.testng.ITestResult;
import org.testng.Reporter;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Factory;
import org.testng.annotations.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import groovy.json.JsonSlurper;

/**
 * The engine of the "Execute Tests" dialog: one instance a selected test case, one invocation a data set.
 */
public class TestExecutor implements ITest {
	private static final Logger logger = Logger.getLogger(TestExecutor.class);
	/**
	 * One HTTP/1.1 client is shared by every instance and by the parallel data-set invocations.
	 */
	private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();

	private final Project project;
	private final APITestCase testCase;
	/**
	 * Maps a step id to its loaded data sets. Only data-driven steps get an entry, and a step with
	 * no entry runs on the values written in the step itself.
	 */
	private final Map<String, List<DataSet>> dataSets = new HashMap<String, List<DataSet>>();

	public TestExecutor(Project project, APITestCase testCase) {
		this.project = project;
		this.testCase = testCase;
	}

	/**
	 * A blank or unset selection property selects everything. A case is kept when any one of its
	 * comma-separated groups is selected, so a case with no group (the single group "") drops out
	 * once a groups list is given, unless that list holds an empty item.
	 */
	@Factory
	public static Object[] createInstances() {
		// projectHome is the path of the project's XML file, not its folder.
		Project project = XStreamUtils.getProjectFromXML(new File(System.getProperty("projectHome")));
		String suites = System.getProperty("suite");
		String groups = System.getProperty("groups");
		String tests = System.getProperty("tests");
		List<Object> instances = new ArrayList<Object>();
		for (APITestSuite suite : project.getTestSuites()) {
			if (!isSelected(suites, suite.getTestSuiteName())) {
				continue;
			}
			for (APITestCase tc : suite.getTestCases()) {
				boolean inGroup = false;
				for (String group : StringUtils.defaultString(tc.getTcGroup()).split(",")) {
					// The |= sets the flag on any matching group and does not stop the loop early.
					inGroup |= isSelected(groups, group);
				}
				// The instance is built before the test filter runs, because the test name it is
				// matched against comes from getTestName.
				TestExecutor instance = new TestExecutor(project, tc);
				if (inGroup && isSelected(tests, instance.getTestName())) {
					instances.add(instance);
				}
			}
		}
		logger.info("Executing " + instances.size() + " test case(s)");
		return instances.toArray();
	}

	// items are joined with "," by the dialog, and the names themselves may hold commas
	private static boolean isSelected(String list, String item) {
		// Both sides are wrapped in commas and the spaces around commas are dropped, so only whole
		// names match. For example, the list "Login , Smoke" becomes ",Login,Smoke,", which
		// contains ",Smoke," but not ",Log,". A name that itself holds a comma, such as "A, B",
		// still matches as ",A,B,".
		return StringUtils.isBlank(list) || ("," + normalize(list) + ",").contains("," + normalize(item) + ",");
	}

	private static String normalize(String text) {
		return StringUtils.defaultString(text).trim().replaceAll("\\s*,\\s*", ",");
	}

	@Override
	public String getTestName() {
		// Gives names such as "Login(TC01)". TestNG shows this name as the test's name, and
		// createInstances matches the tests selection against it.
		return testCase.getTestcaseSummary() + "(" + testCase.getDisplayId() + ")";
	}

	/**
	 * The number of invocations is the largest data-set count among the data-driven steps. For
	 * example, with step A at 3 sets and step B at 2, there are 3 invocations, and the one at
	 * index 2 skips B. With no data-driven steps there is one invocation, index 0 with an empty
	 * label. If data-driven steps exist but all of them load zero sets, count stays 0 and nothing
	 * runs. Because parallel is true, invocations can run at the same time.
	 */
	@DataProvider(name = "dataSets", parallel = true)
	public Object[][] dataSets() throws Exception {
		int count = 0;
		for (APITestStep step : testCase.getTestSteps()) {
			if (Boolean.TRUE.equals(step.getIsDataDriven())) {
				dataSets.put(step.getId(), loadDataSets(step));
				count = Math.max(count, dataSets.get(step.getId()).size());
			}
		}
		if (dataSets.isEmpty()) {
			return new Object[][] { { 0, "" } };
		}
		Object[][] rows = new Object[count][];
		for (int i = 0; i < count; i++) {
			// The index is 0-based, but the label counts from 1, as in "data set 1".
			rows[i] = new Object[] { i, "data set " + (i + 1) };
		}
		return rows;
	}

	@Test(dataProvider = "dataSets")
	public void execute(int index, String dataSet) throws Exception {
		// The "step" attribute names the step running now. If a step throws, the attribute keeps
		// that step's name for the report. If every step passes, it is replaced at the end by the
		// list of all steps run.
		ITestResult result = Reporter.getCurrentTestResult();
		List<String> stepsRun = new ArrayList<String>();
		for (APITestStep step : testCase.getTestSteps()) {
			String stepName = step.getStepSummary() + "(" + step.getDisplayID() + ")";
			// A step-only data set is built first and keeps the provider's label, such as " [data
			// set 2]". Data-driven steps replace it with their own set at this index.
			DataSet data = newDataSet(step, StringUtils.isEmpty(dataSet) ? "" : " [" + dataSet + "]");
			if (dataSets.containsKey(step.getId())) {
				if (index >= dataSets.get(step.getId()).size()) {
					// A step with fewer sets than this index is neither run nor listed in
					// stepsRun.
					continue;
				}
				data = dataSets.get(step.getId()).get(index);
			}
			result.setAttribute("step", stepName);
			stepsRun.add(stepName);
			if (step.shouldWaitForExecution()) {
				Thread.sleep((long) (NumberUtils.toDouble(step.getWaitTime()) * 1000));
			}
			runStep(step, data, "Test case " + getTestName() + ", step " + stepName + data.name);
		}
		result.setAttribute("step", StringUtils.join(stepsRun, ", "));
	}

	/** The data set of the values given in the step itself. */
	private static DataSet newDataSet(APITestStep step, String name) {
		DataSet data = new DataSet(name);
		for (InputData input : step.getStepData().getInputData()) {
			if (StringUtils.isNotBlank(input.getExpectedValue())) {
				data.inputs.put(input.getFieldName(), input.getExpectedValue());
			}
		}
		for (FieldValidation validation : step.getValidations().getFieldValidation()) {
			if (StringUtils.isNotBlank(validation.getExpectedValue())) {
				data.expected.put(validation.getFieldName(), validation.getExpectedValue());
			}
		}
		return data;
	}

	/**
	 * The request is built for a SOAP or a REST service and then sent. The response is checked in
	 * order: expected field values first, then the expected whole body, then the step's Groovy
	 * script. The first failed check throws an AssertionError.
	 */
	private void runStep(APITestStep step, DataSet data, String where) throws Exception {
		SoapOperation opr = project.getServiceOperation(step.getServiceID());
		// Only file-driven data sets set body; other data sets send the operation's default
		// request.
		String body = data.body != null ? data.body : opr.getDefaultRequest();
		HttpRequest.Builder request;
		String method = "POST";
		// Any service type other than "SOAP" is built as a REST request. SOAP requests keep method
		// POST.
		if ("SOAP".equals(project.getServiceType(step.getServiceID()))) {
			request = HttpRequest.newBuilder(URI.create(project.getServiceUrl(step.getServiceID())));
			request.header("Content-Type", StringUtils.defaultIfEmpty(opr.getContentType(), "text/xml;charset=UTF-8"));
			request.header("SOAPAction", "\"" + StringUtils.defaultString(opr.getActionUrl()) + "\"");
			body = fillSoapRequest(body, data.inputs);
		} else {
			method = opr.getOprMethod().toUpperCase();
			String url = opr.getActionUrl();
			List<String> query = new ArrayList<String>();
			Map<String, String> headers = new LinkedHashMap<String, String>();
			if (opr.getParams() != null) {
				for (RestParams param : opr.getParams().values()) {
					String name = param.getFieldName();
					// A data-set value for the parameter's name replaces the parameter's own
					// value, and a null value becomes "".
					String value = StringUtils.defaultString(data.inputs.containsKey(name) ? data.inputs.get(name) : param.getFieldValue());
					// Placement works in this order: a HEADER becomes a header; a name that
					// appears as {name} in the URL is filled into the path; any other URL-type
					// parameter is dropped; everything else goes to the query.
					if ("HEADER".equalsIgnoreCase(param.getFieldType())) {
						headers.put(name, value);
					} else if (url.contains("{" + name + "}")) {
						// URLEncoder writes a space as "+", so "+" is swapped for "%20" in the
						// path. For example, "a b" becomes /items/a%20b. A literal "+" in the
						// value is already encoded as "%2B", so the swap does not touch it.
						url = url.replace("{" + name + "}", encode(value).replace("+", "%20"));
					} else if (!"URL".equalsIgnoreCase(param.getFieldType())) {
						// QUERY, or the XSD type of a WADL param
						query.add(encode(name) + "=" + encode(value));
					}
				}
			}
			// Only POST and PUT carry a body. For any other method the body is cleared below, even
			// a body read from a file.
			boolean hasBody = method.equals("POST") || method.equals("PUT");
			if (hasBody && opr.isPostAsQueryString()) {
				// With postAsQueryString, the query parameters become a form body instead; for
				// example, q=x and page=2 give the body "q=x&page=2".
				body = StringUtils.join(query, "&");
				headers.put("Content-Type", "application/x-www-form-urlencoded");
			} else if (!query.isEmpty()) {
				// The query is joined with "&" when the URL already has a "?".
				url = url + (url.contains("?") ? "&" : "?") + StringUtils.join(query, "&");
			}
			// A Content-Type given as a HEADER parameter, or set for a form body, takes priority
			// over the operation's content type.
			if (hasBody && !headers.containsKey("Content-Type") && StringUtils.isNotBlank(opr.getContentType())) {
				headers.put("Content-Type", opr.getContentType());
			}
			if (!hasBody) {
				body = null;
			}
			request = HttpRequest.newBuilder(URI.create(url));
			for (Map.Entry<String, String> header : headers.entrySet()) {
				request.header(header.getKey(), header.getValue());
			}
		}
		request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
		HttpRequest httpRequest = request.build();
		logger.info(where + ": " + method + " " + httpRequest.uri());
		// The status code is only logged and fails nothing by itself. Only the checks below fail a
		// step.
		HttpResponse<String> response = client.send(httpRequest, HttpResponse.BodyHandlers.ofString());
		String responseText = response.body();
		logger.debug(where + ": response " + response.statusCode() + " " + responseText);

		for (Map.Entry<String, String> check : data.expected.entrySet()) {
			// A field missing from the response gives null, which never equals an expected value,
			// so the failure message reads 'null'.
			String actual = fieldValue(responseText, check.getKey());
			if (!check.getValue().equals(actual)) {
				Assert.fail(where + ": field " + check.getKey() + " expected '" + check.getValue() + "' but was '" + actual + "'");
			}
		}
		// Only file-driven data sets set expectedBody.
		if (data.expectedBody != null && !sameResponse(data.expectedBody, responseText)) {
			Assert.fail(where + ": field response (file " + data.fileName + ") expected '" + data.expectedBody
					+ "' but was '" + responseText + "'");
		}
		if (StringUtils.isNotBlank(step.getScriptText())) {
			GroovyCheck check = new GroovyCheck(step.getScriptText());
			check.setVariable("response", responseText);
			try {
				check.run();
			} catch (Throwable e) {
				// Any Throwable from the script, assertion errors included, becomes a TestNG
				// failure carrying the script's message and cause.
				Assert.fail(where + ": script failed: " + e.getMessage(), e);
			}
		}
	}

	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	/**
	 * The parser is namespace-aware so that getElementsByTagNameNS("*", name) can match an element
	 * by its local name whatever its prefix.
	 */
	private static Document parseXml(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * With no inputs, the request text is returned untouched. Otherwise the request is parsed and
	 * written out again, so its formatting can change. Each input sets the text of only the first
	 * element with that local name, replacing that element's children, and names that match no
	 * element are ignored.
	 */
	private static String fillSoapRequest(String request, Map<String, String> inputs) throws Exception {
		if (inputs.isEmpty()) {
			return request;
		}
		Document doc = parseXml(request);
		for (Map.Entry<String, String> input : inputs.entrySet()) {
			Node node = doc.getElementsByTagNameNS("*", input.getKey()).item(0);
			if (node != null) {
				node.setTextContent(input.getValue());
			}
		}
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}

	/** The text of the first element (XML) or field (JSON) of the given name, null when there is none. */
	private static String fieldValue(String response, String name) throws Exception {
		// Text that starts with "<" once trimmed is read as XML. All other text goes to
		// JsonSlurper, which throws on text that is not JSON.
		if (response.trim().startsWith("<")) {
			Node node = parseXml(response).getElementsByTagNameNS("*", name).item(0);
			return node == null ? null : node.getTextContent();
		}
		Object value = findJsonField(new JsonSlurper().parseText(response), name);
		// A value is compared by its string form, so JSON 10 matches the expected text "10".
		return value == null ? null : String.valueOf(value);
	}

	/**
	 * The search is depth-first, and a map's own key is checked before its children; children are
	 * tried in map-value order or list order. A key that is present with a JSON null still returns
	 * null at once from that map. For example, in {"a":{"id":1},"id":null}, looking up id finds
	 * null and never reaches a.id.
	 */
	private static Object findJsonField(Object node, String name) {
		List<?> children = null;
		if (node instanceof Map) {
			if (((Map<?, ?>) node).containsKey(name)) {
				return ((Map<?, ?>) node).get(name);
			}
			children = new ArrayList<Object>(((Map<?, ?>) node).values());
		} else if (node instanceof List) {
			children = (List<?>) node;
		}
		if (children != null) {
			for (Object child : children) {
				Object value = findJsonField(child, name);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}

	private static boolean sameResponse(String expected, String actual) {
		if (expected.trim().startsWith("<")) {
			// XML is compared as text after removing the whitespace between tags, so a different
			// attribute order or namespace prefix counts as a mismatch.
			return expected.replaceAll(">\\s+<", "><").trim().equals(actual.replaceAll(">\\s+<", "><").trim());
		}
		// JSON is compared as parsed structures, so key order and whitespace do not matter, but 1
		// and 1.0 parse to different number types and differ.
		return new JsonSlurper().parseText(expected).equals(new JsonSlurper().parseText(actual));
	}

	private List<DataSet> loadDataSets(APITestStep step) throws Exception {
		List<DataSet> sets = new ArrayList<DataSet>();
		// In file mode, each file in the input folder, in sorted path order, is one request body.
		// The file with the same name in the validation folder is its expected response, and it
		// must exist or reading it throws. The input path must be a directory, because listFiles
		// gives null for anything else.
		if (step.getStepData().isUseFiles()) {
			File[] files = new File(step.getStepData().getInputFilePath()).listFiles();
			Arrays.sort(files);
			for (File file : files) {
				DataSet data = newDataSet(step, " [file " + file.getName() + "]");
				data.fileName = file.getName();
				data.body = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
				data.expectedBody = FileUtils.readFileToString(new File(step.getValidations().getValidationfilepath(),
						file.getName()), StandardCharsets.UTF_8);
				sets.add(data);
			}
		} else {
			// The workbook is opened read-only with no password. It must hold both the "InputData"
			// and the "ValidationData" sheets.
			Workbook workbook = WorkbookFactory.create(new File(step.getStepData().getInputFilePath()), null, true);
			Sheet inputs = workbook.getSheet("InputData");
			Sheet expected = workbook.getSheet("ValidationData");
			// Row 0 holds the headers, so r counts data rows from 1, which is the spreadsheet's
			// row number minus one. The input sheet's last row sets the number of sets, so extra
			// rows in ValidationData are ignored. A blank row still makes a set that holds only
			// the step's own values.
			for (int r = 1; r <= inputs.getLastRowNum(); r++) {
				DataSet data = newDataSet(step, " [row " + r + "]");
				readRow(inputs, r, data.inputs);
				readRow(expected, r, data.expected);
				sets.add(data);
			}
			workbook.close();
		}
		logger.info("Step " + step.getId() + " has " + sets.size() + " data set(s)");
		return sets;
	}

	/**
	 * Names come from row 0, and each cell is read as its displayed text. A blank name or blank
	 * value is skipped, so the step's own value stands. A sheet with no header row, or without
	 * this row, adds nothing.
	 */
	private static void readRow(Sheet sheet, int rowNum, Map<String, String> values) {
		DataFormatter formatter = new DataFormatter();
		Row header = sheet.getRow(0);
		Row row = sheet.getRow(rowNum);
		if (header == null || row == null) {
			return;
		}
		// getLastCellNum is one past the last cell index, or -1 for a row with no cells, which
		// skips the loop.
		for (int c = 0; c < header.getLastCellNum(); c++) {
			String name = formatter.formatCellValue(header.getCell(c));
			String value = formatter.formatCellValue(row.getCell(c));
			if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(value)) {
				values.put(name, value);
			}
		}
	}

	/** One data set of a step: the field values to send and the values expected back. */
	private static class DataSet {
		/**
		 * The name is a suffix with a leading space, such as " [row 2]", and is appended to log
		 * and failure messages.
		 */
		private final String name;
		/**
		 * Keys are REST parameter names, or the local element names of a SOAP request.
		 */
		private final Map<String, String> inputs = new LinkedHashMap<String, String>();
		private final Map<String, String> expected = new LinkedHashMap<String, String>();
		/**
		 * body, expectedBody and fileName are set only for file-driven data sets.
		 */
		private String body;
		private String expectedBody;
		private String fileName;

		private DataSet(String name) {
			this.name = name;
		}
	}
}
