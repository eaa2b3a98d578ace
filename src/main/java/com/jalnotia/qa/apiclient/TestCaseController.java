/*
 * Runs a dialog that creates a test case in a suite or edits an existing one. The caller sets the
 * stage, plus the suite ID for a new case or the full test case ID for an edit, before calling
 * setNewWindow; in edit mode that method takes the suite ID from the front of the test case ID and
 * fills the form. handleCreate validates the form and builds or updates an APITestCase.
 * saveTestCase then puts the case into the suite's list, creates its data file or folders, and
 * writes the project to XML. The data-driven toggle decides whether a data source type and path
 * are recorded.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.utils.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class TestCaseController {
	private static final Logger logger = Logger.getLogger(TestCaseController.class);
	/**
	 * Requires a non-empty ID and description, and also a data type while data-driven is on;
	 * handleCreate saves only when it reports no errors.
	 */
	private ValidationSupport validationSupport = new ValidationSupport();
	private Stage dialogStage;
	private boolean isNewWindow;
	private APITestCase tempTestCase = null;
	private String suite_ID;
	private String testCase_ID;
	private String ddPath = "";
	/**
	 * Position of the case in the suite list. -1 means append, and an edit sets it to the spot
	 * where the old entry was removed, so the updated case goes back in the same place.
	 */
	private int index = -1;

	@FXML
	private Button btnCancel;
	@FXML
	private TextField testCaseDesc;
	@FXML
	private ToggleButton btnDD;
	@FXML
	private TextField testCaseGroup;
	@FXML
	private Button btnCreate;
	@FXML
	private TextField testCaseID;
	@FXML
	private VBox ddQues;
	@FXML
	private ComboBox<String> ddType;

	public boolean isNewWindow() {
		return isNewWindow;
	}

	/**
	 * Must run after setTestCase_ID for edits. Test case IDs take the form suite%case, so
	 * splitting on % gives the suite; for example, S1%TC1 gives suite S1.
	 */
	public void setNewWindow(boolean isNewWindow) {
		this.isNewWindow = isNewWindow;

		if (!isNewWindow) {
			suite_ID = testCase_ID.split("%")[0];
			tempTestCase = MainApp.getInstance().getMyProj().getTestSuite(suite_ID).getTestCase(testCase_ID);
			this.testCaseID.setDisable(true);
			testCaseID.setText(tempTestCase.getDisplayId());
			testCaseDesc.setText(tempTestCase.getTestcaseSummary());
			testCaseGroup.setText(tempTestCase.getTcGroup());
			btnCreate.setText("Save");
			// Disabled after the fields are filled, because those setText calls already fired the
			// change listeners. Selecting the data type below fires its listener too, which
			// enables the button again for data-driven cases.
			btnCreate.setDisable(true);

			btnDD.setSelected(tempTestCase.isDataDriven());
			btnDD.setText(tempTestCase.isDataDriven() ? "Yes" : "No");
			if (tempTestCase.isDataDriven()) {
				// Index 1 is Excel File and index 0 is Existing Files, matching the order in which
				// initialize adds them.
				ddType.getSelectionModel().select(tempTestCase.isExcelFile() ? 1 : 0);
				ddQues.setVisible(true);
			}
		}

	}

	public void setDialogStage(Stage stage) {
		dialogStage = stage;

	}

	public String getSuite_ID() {
		return suite_ID;
	}

	public void setSuite_ID(String suite_ID) {
		this.suite_ID = suite_ID;
	}

	@FXML
	private void handleCancel(ActionEvent event) {
		dialogStage.close();

	}

	@FXML
	private void initialize() {

		// Validators for TextFields and DropDown
		validationSupport.registerValidator(testCaseID, Validator.createEmptyValidator("TestCase ID is required"));
		validationSupport.registerValidator(testCaseDesc,
				Validator.createEmptyValidator("Test Case Description is required"));
		ddQues.setVisible(false);
		ddType.getItems().addAll("Existing Files", "Excel File");

		testCaseID.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				btnCreate.setDisable(false);
			}
		});
		testCaseDesc.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				btnCreate.setDisable(false);
			}
		});
		testCaseGroup.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				btnCreate.setDisable(false);
			}
		});
		// Builds the data path under src/test/resources/<suite>/<case>/ from the ID as typed at
		// selection time. The Excel choice ends in TestData.xlsx, while Existing Files ends at the
		// folder with a trailing separator.
		ddType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(ObservableValue observable, String oldValue, String newValue) {
				if (StringUtils.isNotEmpty(newValue)) {
					btnCreate.setDisable(false);
					if (!newValue.equalsIgnoreCase("Existing Files")) {
						ddPath = "src" + File.separator + "test" + File.separator + "resources" + File.separator
								+ suite_ID + File.separator + testCaseID.getText().trim() + File.separator
								+ "TestData.xlsx";
					} else {
						ddPath = "src" + File.separator + "test" + File.separator + "resources" + File.separator
								+ suite_ID + File.separator + testCaseID.getText().trim() + File.separator;

					}
					System.out.println("DD Path is " + ddPath);

				}

			}

		});
		// Turning data-driven on shows the data type choice and makes it required. Turning it off
		// hides the choice, sets the path to null and drops the requirement.
		btnDD.setOnAction((ActionEvent event) -> {
			ToggleButton source = (ToggleButton) event.getSource();
			if (source.isSelected()) {
				btnDD.setText("Yes");
				ddQues.setVisible(true);
				validationSupport.registerValidator(ddType, Validator.createEmptyValidator("Please select data "));
				ValidationSupport.setRequired(ddType, true);

				btnCreate.setDisable(false);

			} else {
				btnDD.setText("No");
				ddQues.setVisible(false);
				ddPath = null;
				ValidationSupport.setRequired(ddType, false);
				btnCreate.setDisable(false);

			}
		});

	}

	@FXML
	private void handleCreate(ActionEvent event) throws IOException {
		// Any validation error leaves the dialog open and sets each message as a tooltip on the
		// text field it belongs to.
		if (validationSupport.getValidationResult().getErrors().size() == 0) {
			if (btnDD.isSelected()) { // the data path follows the ID and data type as they are now
				ddPath = "src" + File.separator + "test" + File.separator + "resources" + File.separator + suite_ID + File.separator
						+ testCaseID.getText().trim() + File.separator + (ddType.getSelectionModel().getSelectedIndex() != 0 ? "TestData.xlsx" : "");
			}
			if (isNewWindow) {

				// The full ID is suite%case, and the suite must report it unused before a new case
				// is built.
				if (MainApp.getInstance().getMyProj().getTestSuite(suite_ID)
						.isValidTestCaseID(suite_ID + "%" + testCaseID.getText().trim())) {
					if (!btnDD.isSelected()) {
						tempTestCase = new APITestCase(suite_ID + "%" + testCaseID.getText().trim(), btnDD.isSelected(),
								testCaseDesc.getText().trim(), testCaseGroup.getText().trim(), null);
					} else {
						// A data-driven case also records whether its source is an Excel file and
						// the path computed above.
						tempTestCase = new APITestCase(suite_ID + "%" + testCaseID.getText().trim(), btnDD.isSelected(),
								(ddType.getSelectionModel().getSelectedIndex()) != 0, ddPath,
								testCaseDesc.getText().trim(), testCaseGroup.getText().trim(), null);

					}

					saveTestCase(index);

				} else {
					testCaseID.getStyleClass().add("error");
					testCaseID.setEditable(true);

					Tooltip myTip = new Tooltip();
					myTip.setText("Test Case ID already exists");
					testCaseID.setTooltip(myTip);

				}
			} else {
				// Edit mode updates the loaded case in place, then removes it from the suite and
				// reinserts it at the position the removal returns.
				tempTestCase.setTestcaseSummary(testCaseDesc.getText().trim());
				tempTestCase.isDataDriven(btnDD.isSelected());
				tempTestCase.setTcGroup(testCaseGroup.getText().trim());
				tempTestCase.isDataDriven(btnDD.isSelected());
				if (btnDD.isSelected()) {
					tempTestCase.isExcelFile((ddType.getSelectionModel().getSelectedIndex()) != 0);
				} else {
					tempTestCase.isExcelFile(null);
				}
				tempTestCase.setDataSrcPath(ddPath);
				index = MainApp.getInstance().getMyProj().getTestSuite(suite_ID).removeTestCase(tempTestCase.getId());
				saveTestCase(index);

			}
		} else {
			System.out.println("In -ve Validator");
			for (ValidationMessage msg : validationSupport.getValidationResult().getErrors()) {
				if (msg.getTarget() instanceof TextField) {
					Tooltip myTip = new Tooltip();
					myTip.setText(msg.getText());
					((TextField) msg.getTarget()).setTooltip(myTip);
				}
			}

		}

	}

	/**
	 * -1 appends; any other value inserts at that position and shifts later cases down by one.
	 */
	private void saveTestCase(int index) {
		if (index == -1) {
			MainApp.getInstance().getMyProj().getTestSuite(suite_ID).getTestCases().add(tempTestCase);
		} else {
			MainApp.getInstance().getMyProj().getTestSuite(suite_ID).getTestCases().add(index, tempTestCase);
		}

		try {
			// Create New File if Data Driven
			if (tempTestCase.isDataDriven()) {
				if (tempTestCase.isExcelFile()) {
					ExcelUtil xl = new ExcelUtil();
					xl.createExcelDataFile(tempTestCase.getDataSrcPath());
				} else {
					new File(tempTestCase.getDataSrcPath() + "InputData").mkdirs();
					new File(tempTestCase.getDataSrcPath() + "ValidationData").mkdirs();

				}

			} else {
				// Plain cases get a folder under the part of the project home before its first
				// "src"; for example, /work/app/src/p.xml gives
				// /work/app/src/test/resources/<suite>/<case>/. Each empty properties file is
				// written only if it is missing, so existing entries survive.
				String tcDir = MainApp.getInstance().getProjectHome().split("src")[0] + "src" + File.separator + "test"
						+ File.separator + "resources" + File.separator + suite_ID + File.separator
						+ testCaseID.getText().trim() + File.separator;
				new File(tcDir).mkdirs();
				Properties props = new Properties();
				String tcPropFilename = tcDir + File.separator + tempTestCase.getDisplayId() + ".properties";
				String igPropFilename = tcDir + File.separator + tempTestCase.getDisplayId() + "_ignore.properties";

				if (!(new File(tcPropFilename).exists())) {
					FileOutputStream tcos = new FileOutputStream(
							tcDir + File.separator + tempTestCase.getDisplayId() + ".properties");
					props.store(tcos, "Test Case properties file");
					tcos.close();
				}

				if (!(new File(igPropFilename).exists())) {
					FileOutputStream igos = new FileOutputStream(
							tcDir + File.separator + tempTestCase.getDisplayId() + "_ignore.properties");
					props.store(igos, "Test Case ignore properties file");
					igos.close();
				}

			}
			// The dialog closes only after the project is written. An I/O error keeps it open and
			// shows an alert, while the case stays in the suite's list in memory.
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
			dialogStage.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
		}
	}

	public String getTestCase_ID() {
		return testCase_ID;
	}

	public void setTestCase_ID(String testCase_ID) {
		this.testCase_ID = testCase_ID;
	}

}
