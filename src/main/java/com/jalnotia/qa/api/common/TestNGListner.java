/*
 * Builds one HTML table from every TestNG result of the run, one row for each invocation. Each row
 * shows the case name with its data-set label, the "step" attribute that TestExecutor set, the
 * status and the failure message. The table is written to target/APITestResults.html under the
 * project root found above projectHome, and PropertyUtil "resultFile" then holds its path.
 */
package com.jalnotia.qa.api.common;

import com.jalnotia.qa.utils.PropertyUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.testng.IReporter;
import org.testng.ISuite;
import org.testng.ISuiteResult;
import org.testng.ITestResult;
import org.testng.xml.XmlSuite;

/**
 * Writes the results of a run of the TestExecutor as one HTML table under the project's target folder, and keeps
 * its path in PropertyUtil "resultFile".
 */
public class TestNGListner implements IReporter {
	private static final Logger logger = Logger.getLogger(TestNGListner.class);

	@Override
	public void generateReport(List<XmlSuite> xmlSuites, List<ISuite> suites, String outputDirectory) {
		List<String> rows = new ArrayList<String>();
		int passed = 0;
		int failed = 0;
		for (ISuite suite : suites) {
			for (ISuiteResult suiteResult : suite.getResults().values()) {
				List<ITestResult> results = new ArrayList<ITestResult>();
				results.addAll(suiteResult.getTestContext().getPassedTests().getAllResults());
				results.addAll(suiteResult.getTestContext().getFailedTests().getAllResults());
				results.addAll(suiteResult.getTestContext().getSkippedTests().getAllResults());
				for (ITestResult result : results) {
					String status = result.getStatus() == ITestResult.SUCCESS ? "PASS"
							: result.getStatus() == ITestResult.FAILURE ? "FAIL" : "SKIP";
					passed += result.getStatus() == ITestResult.SUCCESS ? 1 : 0;
					// The second counter counts both failures and skips.
					failed += result.getStatus() == ITestResult.SUCCESS ? 0 : 1;
					String testCase = StringUtils.defaultString(result.getTestName(), result.getName());
					// The second parameter is the data-set label from TestExecutor's data
					// provider. It is empty when a case has no data-driven step, and then no
					// suffix is added.
					if (result.getParameters().length > 1 && StringUtils.isNotEmpty((String) result.getParameters()[1])) {
						testCase += " [" + result.getParameters()[1] + "]";
					}
					String message = result.getThrowable() == null ? "" : result.getThrowable().getMessage();
					// A result that never set "step" shows the text "null".
					rows.add("<tr><td>" + StringEscapeUtils.escapeHtml(testCase) + "</td><td>"
							+ StringEscapeUtils.escapeHtml(String.valueOf(result.getAttribute("step"))) + "</td><td class=\""
							+ status + "\">" + status + "</td><td>" + StringEscapeUtils.escapeHtml(message) + "</td></tr>");
				}
			}
		}
		// Rows are sorted as whole HTML strings, which begin with the test case name, so they are
		// ordered by name.
		Collections.sort(rows);

		// The loop walks up to the nearest ancestor named "src" and uses that folder's parent as
		// the root. For example, /work/Proj/src/main/resources/projectConfig.xml gives
		// /work/Proj/target/APITestResults.html. If there is no "src" ancestor, target is placed
		// beside the project file.
		File target = new File(System.getProperty("projectHome")).getParentFile();
		while (target != null && !target.getName().equals("src")) {
			target = target.getParentFile();
		}
		target = target == null ? new File(System.getProperty("projectHome")).getParentFile() : target.getParentFile();
		File resultFile = new File(new File(target, "target"), "APITestResults.html");
		String html = "<html><head><title>API Test Results</title><style>table{border-collapse:collapse}"
				+ "td,th{border:1px solid #999;padding:4px;white-space:pre-wrap}.PASS{background:#dfd}.FAIL,.SKIP{background:#fdd}"
				+ "</style></head><body><h2>API Test Results</h2><p>Passed: " + passed + ", Failed or skipped: " + failed
				+ "</p><table><tr><th>Test Case</th><th>Step</th><th>Status</th><th>Message</th></tr>\n"
				+ StringUtils.join(rows, "\n") + "\n</table></body></html>";
		try {
			FileUtils.writeStringToFile(resultFile, html, StandardCharsets.UTF_8);
			PropertyUtil.setProperty("resultFile", resultFile.getAbsolutePath());
			logger.info("Results written to " + resultFile.getAbsolutePath());
		} catch (IOException e) {
			logger.error("Could not write the results file " + resultFile, e);
		}
	}
}
