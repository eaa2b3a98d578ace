/*
 * Runs the Execute Tests dialog on a project whose only suite, Smoke, holds one case without
 * steps, and checks the console text and that the run leaves the JVM's http.proxyHost property
 * unset. execute picks the execution type, checks the one item it offers, fires Execute and polls
 * for the results button. System.out and System.err are captured when the instance is built and
 * restored after every test method, even a failed one.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestSuite;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.Node;
import javafx.stage.Stage;

import org.controlsfx.control.CheckComboBox;
import org.testng.Assert;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** The Execute Tests dialog. */
public class TestExecutionTest extends DialogTestBase {

	/**
	 * Captured before any run can replace the standard streams, so restore() can put the originals
	 * back.
	 */
	final PrintStream out = System.out, err = System.err;

	@BeforeClass
	public void project() throws Exception {
		openProject(new ArrayList<>(List.of(new APITestSuite("TS01", "Smoke", "", new ArrayList<>(List.of(new APITestCase("TS01%TC01", false, "Empty", "g1", new ArrayList<>())))))));
	}

	@AfterMethod(alwaysRun = true)
	public void restore() {
		System.setOut(out);
		System.setErr(err);
	}

	/** Chooses the type (and checks the item, if any), executes and waits for the results button. */
	static Stage execute(String type, String item) throws Exception {
		Stage stage = menu("Execute Tests", "Execute Tests");
		type(stage, "cmbExecutionType", type);
		Assert.assertTrue(get(stage, "cmbExecutionItems", Node::isVisible));
		if (item != null) {
			// The items offered for the type must be exactly the one given.
			Assert.assertEquals(get(stage, "cmbExecutionItems", (CheckComboBox<String> c) -> c.getItems()), List.of(item));
			on(stage, "cmbExecutionItems", (CheckComboBox<String> c) -> c.getCheckModel().check(item));
		}
		fire(stage, "btnExecute");
		// Polls at most 600 times at 100 ms, about a minute; the assertion below fails if the
		// button never shows.
		for (int i = 0; i < 600 && !get(stage, "btnRes", Node::isVisible); i++) {
			Thread.sleep(100);
		}
		Assert.assertTrue(get(stage, "btnRes", Node::isVisible), "results button");
		return stage;
	}

	@Test
	public void executeSuite() throws Exception {
		Stage stage = execute("Suite", "Smoke");
		Assert.assertTrue(get(stage, "txtConsole", Node::isVisible));
		Assert.assertTrue(text(stage, "txtConsole").contains("Executing 1 test case(s)"), text(stage, "txtConsole"));
		Assert.assertNull(System.getProperty("http.proxyHost"), "a run sends the JVM's requests through no proxy of its own");
	}
}
