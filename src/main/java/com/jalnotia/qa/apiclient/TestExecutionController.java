/*
 * Runs a JavaFX dialog that picks what to execute from the current project and launches TestNG in
 * the background. initialize hides the option controls, fills the environment box from the
 * .properties files under the project's src/test/resources folder, and offers Suite, Groups or
 * TestCase; picking a type fills the checkable item list and sets commandKey. handleExecute joins
 * the checked items into commandValue, sends System.out and System.err to the console text area,
 * and starts a daemon Task that calls runTestNGTest with the chosen thread count. On success the
 * streams are restored and the results button appears, which opens the file named by the
 * resultFile property.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.utils.Console;
import com.jalnotia.qa.apiclient.utils.TextAreaAppender;
import com.jalnotia.qa.utils.PropertyUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.filefilter.WildcardFileFilter;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.controlsfx.control.CheckComboBox;
import org.testng.TestNG;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

public class TestExecutionController {
	private static final Logger logger = Logger.getLogger(TestExecutionController.class);
	private Stage dialogStage;
	/**
	 * commandKey and commandValue are written on the FX thread by the type listener and by
	 * handleExecute, then read by the background Task; runTestNGTest sets a system property named
	 * by the key to the value.
	 */
	private String commandKey = "";
	private String commandValue = "";
	
	@FXML
	private ResourceBundle resources;

	@FXML
	private URL location;

	@FXML
	private Button btnRes;

	@FXML
	private Button btnCancel;

	@FXML
	private Label lblExeType;

	@FXML
	private Button btnExecute;

	@FXML
	private TextArea txtConsole;

	@FXML
	private ComboBox<String> cmbExecutionType;

	@FXML
	private CheckComboBox<String> cmbExecutionItems;
	
	@FXML
    private CheckBox isParallel;

	@FXML
	private Label lblExeType1;
	
	@FXML
    private Label lblExeType11;

    @FXML
    private TextField txtThreadCount;
    @FXML
    private ComboBox<String> cmbEnv;

    @FXML
    private Label lblEnv;

	@FXML
	void initialize() {
		// Until a type is picked, only the type and environment choices are shown, and Execute
		// stays disabled.
		isParallel.setVisible(false);
		cmbExecutionItems.setVisible(false);
		lblExeType1.setVisible(false);
		lblExeType11.setVisible(false);
		txtThreadCount.setVisible(false);
		this.btnExecute.setDisable(true);
		this.txtConsole.setVisible(false);
		btnRes.setVisible(false);

		checkEnv();
		cmbExecutionType.getItems().addAll("Suite", "Groups", "TestCase");
		
		// The field is reset to 5 on both branches, so it shows 5 each time parallel is ticked
		// again.
		isParallel.selectedProperty().addListener(new ChangeListener<Boolean>() {

            public void changed(ObservableValue ov, Boolean old_val, Boolean new_val) {
                if (new_val) {
                	lblExeType11.setVisible(true);
            		txtThreadCount.setVisible(true);
            		txtThreadCount.setText("5");
                } else {
                	lblExeType11.setVisible(false);
            		txtThreadCount.setVisible(false);
            		txtThreadCount.setText("5");
                }
            }
        });

		cmbExecutionType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(@SuppressWarnings("rawtypes") ObservableValue observable, String oldValue,
					String newValue) {
				if (newValue != null) {
					// Items per type are suite names; group names split from each test case's
					// comma-separated tcGroup, with no trimming, so "smoke, api" gives "smoke" and
					// " api"; or one "summary(displayId)" entry per test case.
					List<String> itemArray = new ArrayList<>();
					if (newValue.equalsIgnoreCase("suite")) {
						commandKey = "suite";
						for (APITestSuite suite : MainApp.getInstance().getMyProj().getTestSuites()) {
							itemArray.add(suite.getTestSuiteName());
						}
					} else if (newValue.equalsIgnoreCase("groups")) {
						commandKey = "groups";
						for (APITestSuite suite : MainApp.getInstance().getMyProj().getTestSuites()) {
							for (APITestCase tc : suite.getTestCases()) {
								itemArray.addAll(Arrays.asList(tc.getTcGroup().split(",")));
							}
						}
					} else {
						commandKey = "TestCase";
						for (APITestSuite suite : MainApp.getInstance().getMyProj().getTestSuites()) {
							// When the project has at least one suite, commandKey ends as "tests";
							// "TestCase" remains only when there are no suites.
							commandKey = "tests";
							for (APITestCase tc : suite.getTestCases()) {
								itemArray.add(tc.getTestcaseSummary() + "(" + tc.getDisplayId() + ")");
							}
						}
					}
					// The HashSet pass drops duplicates, so a group shared by many cases appears
					// once, but the list order becomes unspecified.
					Set<String> setString = new HashSet<>(itemArray);
					itemArray.clear();
					itemArray.addAll(setString);
					// Checks are cleared before the items, so no value checked under the previous
					// type leaks into commandValue.
					cmbExecutionItems.getCheckModel().clearChecks();
					cmbExecutionItems.getItems().clear();
					cmbExecutionItems.getItems().addAll(itemArray);
					cmbExecutionItems.setVisible(true);
					lblExeType1.setVisible(true);
					isParallel.setVisible(true);
					System.out.println(cmbExecutionItems.getCheckModel().getCheckedItems().size());
				}
				// Execute is enabled even with nothing checked, in which case commandValue is
				// empty.
				btnExecute.setDisable(false);
			}
		});
		
    	cmbExecutionItems.getCheckModel().getCheckedItems().addListener(new ListChangeListener<String>() {
			@Override
			public void onChanged(ListChangeListener.Change<? extends String> c) {
			}
		});
	}
	
	private void checkEnv() {
		// Keeps the project home up to its first "src" and appends src/test/resources, e.g.
		// "/work/proj/src/main" gives "/work/proj/" followed by a separator and
		// "src/test/resources".
		String resourceFld = MainApp.getInstance().getProjectHome().split("src")[0] + File.separator + "src"
				+ File.separator + "test" + File.separator + "resources";
		resourceFld = FilenameUtils.separatorsToSystem(resourceFld);
		File dir = new File(resourceFld);
		String[] files = dir.list(new WildcardFileFilter("*.properties"));
		// When the folder can't be listed (null) or holds zero or one property file, only a locked
		// "default" is offered; with two or more, their base names are listed (e.g.
		// "qa.properties" becomes "qa") and none is preselected.
		if (files == null || files.length == 0 || files.length == 1) {
			cmbEnv.getItems().addAll("default");
			cmbEnv.setDisable(true);
			cmbEnv.getSelectionModel().select(0);
		} else {
			for(int i = 0; i < files.length; i++){
				files[i] = FilenameUtils.removeExtension(files[i]);
			}
			cmbEnv.getItems().addAll(Arrays.asList(files));
			cmbEnv.setDisable(false);
		}
	}
	
	@FXML
	private void handleClose(ActionEvent event) {
		dialogStage.close();
	}
	
	@FXML
    void openResultsFile(ActionEvent event) throws IOException {
    	File htmlFile = new File(PropertyUtil.getProperty("resultFile"));
    	Desktop.getDesktop().browse(htmlFile.toURI());
    }
	
	@FXML
	private void handleExecute(ActionEvent event) {
		txtConsole.setVisible(true);
		txtConsole.clear();
		// Checked items are joined with commas, e.g. "Login(TC1)" and "Logout(TC2)" give
		// "Login(TC1),Logout(TC2)"; none checked gives "".
		commandValue = cmbExecutionItems.getCheckModel().getCheckedItems().size() == 0 ? ""
				: StringUtils.join(cmbExecutionItems.getCheckModel().getCheckedItems(), ",");

		TextAreaAppender.setTextArea(txtConsole);
		Console console = new Console(txtConsole);
		PrintStream ps = new PrintStream(console, true);
		// The original streams are kept so the handlers can restore them; until then all TestNG
		// output lands in the text area.
		final PrintStream out = System.out, err = System.err;
		System.setOut(ps);
		System.setErr(ps);
		Task task = taskExecuteProject();
		// The failure handler prints the exception into the redirected stream before restoring the
		// originals; it does not close ps or console.
		task.setOnFailed(new EventHandler<WorkerStateEvent>() {
			public void handle(WorkerStateEvent event) {
				System.out.println("Failed: " + event.getSource().getException());
				System.setOut(out);
				System.setErr(err);
			}
		});
		task.setOnSucceeded(new EventHandler<WorkerStateEvent>() {
			public void handle(WorkerStateEvent t) {
				System.out.println("Passed");
				btnRes.setVisible(true);
				// Execute is disabled after a successful run, so each dialog runs only once.
				btnExecute.setDisable(true);
				ps.close();
				System.setOut(out);
				System.setErr(err);
				try {
					console.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});

		Thread t = new Thread(task);
		// As a daemon, the run thread does not keep the JVM alive once the application closes.
		t.setDaemon(true);
		t.start();
		System.setOut(System.out);
		System.setErr(System.err);
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
		// JavaFX only accepts initStyle before a stage is first shown, so this must be called
		// before the dialog is displayed.
		this.dialogStage.initStyle(StageStyle.UTILITY);
		
	}
	
	/**
	 * Builds one suite in memory holding a single test with the TestExecutor class and the
	 * listener. The selection is passed only as a system property named by executionTypekey, which
	 * is cleared together with projectHome after the run.
	 */
	public static void runTestNGTest(String executionTypekey, String executionTypeValue, int threadCount) {
		if (Boolean.getBoolean("localProxy")) { // only when asked (-DlocalProxy=true): a debugging proxy on this machine
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "8888");
			System.setProperty("https.proxyPort", "8888");
		}
		TestNG myTestNG = new TestNG();
		System.setProperty("projectHome", MainApp.getInstance().getProjectHome());
		System.out.println(" )(*)(*)(*)(*)(*)(*)*)(*)(*)(*)*)Project home is " + MainApp.getInstance().getProjectHome());
		logger.debug("Executing tests based on " + executionTypekey + " and values " + executionTypeValue);
		System.setProperty(executionTypekey, executionTypeValue);

		XmlSuite mySuite = new XmlSuite();
		mySuite.setName("API Test Suite");
		mySuite.setParallel("instances");
		// A thread count of 0 becomes 1 (5 stays 5); the data-provider pool gets the same value.
		mySuite.setThreadCount(threadCount == 0 ? 1 : threadCount);
		System.out.println("Thread count in function is " + threadCount);
		System.out.println("Thread count in function is " + (threadCount == 0 ? 1 : threadCount));
		mySuite.setDataProviderThreadCount(threadCount == 0 ? 1 : threadCount);
		XmlTest myTest = new XmlTest(mySuite);
		myTest.setName("API GUI Executor");

		List<XmlClass> myClasses = new ArrayList<XmlClass>();
		myClasses.add(new XmlClass("com.jalnotia.qa.api.TestExecutor"));
		myTest.setXmlClasses(myClasses);

		List<XmlTest> myTests = new ArrayList<XmlTest>();
		myTests.add(myTest);
		mySuite.setTests(myTests);
		mySuite.addListener("com.jalnotia.qa.api.common.TestNGListner");

		List<XmlSuite> mySuites = new ArrayList<XmlSuite>();
		mySuites.add(mySuite);
		System.out.println(mySuite.toXml());
		myTestNG.setXmlSuites(mySuites);
		// run blocks until the tests finish, so the properties are cleared only afterwards; if run
		// throws, they stay set.
		myTestNG.run();
		System.clearProperty(executionTypekey);
		System.clearProperty("projectHome");
	}

	private Task taskExecuteProject() {
		return new Task() {
			@Override
			protected Object call() throws Exception {
				// Unticked parallel always gives 1; ticked parses the field and turns 0 into 1;
				// non-numeric text throws NumberFormatException, failing the task so the onFailed
				// handler runs.
				int threadCount = isParallel.isSelected() ? (Integer.parseInt(txtThreadCount.getText()) == 0
						? 1 : Integer.parseInt(txtThreadCount.getText())) : 1;
				System.out.println("Thread count is &^&%^$%$$$#%%$^^&^&&&* " + threadCount);
				runTestNGTest(commandKey, commandValue, threadCount);
				System.out.println("Results file is " + PropertyUtil.getProperty("resultFile"));

				System.setOut(System.out);
				System.setErr(System.err);
				return true;
			}
		};
	}
	
	

}
