/*
 * Backs a dialog that creates or edits one test suite of the current project and saves the whole
 * project as XML. The caller sets the stage and suite ID, then calls setNewWindow; in edit mode
 * that call loads the suite found by suite_ID, so the ID must already be set. handleCreate
 * requires non-empty ID and name. A new suite is added only if its ID passes the project's check,
 * while an edited one is removed and reinserted at its old index. saveTestSuite then writes the
 * project and closes the dialog.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestSuite;

import java.io.IOException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.Stage;

import org.apache.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class TestSuiteController {

	private static final Logger logger = Logger.getLogger(TestSuiteController.class);
	private ValidationSupport validationSupport = new ValidationSupport();
	private Stage dialogStage;
	private boolean isNewWindow;
	private APITestSuite tempTestSuite = null;
	private String suite_ID;
	/**
	 * -1 means append at the end of the suite list.
	 */
	private int index = -1;

	public boolean isNewWindow() {
		return isNewWindow;
	}

	public void setNewWindow(boolean isNewWindow) {
		this.isNewWindow = isNewWindow;
		// In edit mode the ID is locked. Disabling Save comes after the setText calls, because
		// those fire the text listeners that enable it; the button stays off until the user edits.
		if (!isNewWindow) {
			tempTestSuite = MainApp.getInstance().getMyProj().getTestSuite(suite_ID);
			txtSuiteID.setDisable(true);
			txtSuiteID.setText(tempTestSuite.getTestSuiteID());
			txtSuiteName.setText(tempTestSuite.getTestSuiteName());
			txtSuiteDesc.setText(tempTestSuite.getTestSuiteDesc());
			btnCreate.setText("Save");
			btnCreate.setDisable(true);
		}
	}

	@FXML
	private Button btnCancel;

	@FXML
	private TextField txtSuiteDesc;

	@FXML
	private Button btnCreate;

	@FXML
	private TextField txtSuiteName;

	@FXML
	private TextField txtSuiteID;

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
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
		// Used for validation of empty text fields
		validationSupport.registerValidator(txtSuiteID, Validator.createEmptyValidator("TestSuite ID is required"));
		validationSupport.registerValidator(txtSuiteName, Validator.createEmptyValidator("Test Suite Name is required"));

		// TextField listeners
		txtSuiteName.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(@SuppressWarnings("rawtypes") ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				// Edits to name or description enable the button; changes to the ID field do not.
				btnCreate.setDisable(false);
			}
		});
		txtSuiteDesc.textProperty().addListener(new ChangeListener<String>() {

			@Override
			public void changed(@SuppressWarnings("rawtypes") ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				btnCreate.setDisable(false);
			}
		});
	}

	@FXML
	private void handleCreate(ActionEvent event) throws IOException {
		// With validation errors, each empty field gets a tooltip carrying its message, and
		// nothing is saved.
		if (validationSupport.getValidationResult().getErrors().size() == 0) {
			if (isNewWindow) {
				// On a rejected ID, the field is styled "error" and given a tooltip, and the
				// dialog stays open.
				if (MainApp.getInstance().getMyProj().isValidTestSuiteID(txtSuiteID.getText().trim())) {
					tempTestSuite = new APITestSuite(txtSuiteID.getText().trim(), txtSuiteName.getText().trim(),
							txtSuiteDesc.getText().trim(), null);
					saveTestSuite(index);
				} else {
					txtSuiteID.getStyleClass().add("error");
					txtSuiteID.setEditable(true);
					Tooltip myTip = new Tooltip();
					myTip.setText("Service ID already exists");
					txtSuiteID.setTooltip(myTip);
				}
			} else {
				tempTestSuite.setTestSuiteDesc(txtSuiteDesc.getText().trim());
				tempTestSuite.setTestSuiteName(txtSuiteName.getText().trim());
				// removeSuite returns the old position, which saveTestSuite reuses so the edited
				// suite keeps its place.
				index = MainApp.getInstance().getMyProj().removeSuite(txtSuiteID.getText().trim());
				saveTestSuite(index);
			}
		} else {
			for (ValidationMessage msg : validationSupport.getValidationResult().getErrors()) {
				if (msg.getTarget() instanceof TextField) {
					Tooltip myTip = new Tooltip();
					myTip.setText(msg.getText());
					((TextField) msg.getTarget()).setTooltip(myTip);
				}
			}
		}
	}

	private void saveTestSuite(int index) {
		// -1 appends; any other index inserts there and shifts later suites right.
		if (index == -1) {
			MainApp.getInstance().getMyProj().getTestSuites().add(tempTestSuite);
		} else {
			MainApp.getInstance().getMyProj().getTestSuites().add(index, tempTestSuite);
		}

		// The dialog closes only if the write succeeds; on IOException the suite stays in the
		// in-memory list and an error alert is shown.
		try {
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
					MainApp.getInstance().getProjectHome());
			this.dialogStage.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
		}
	}

	/**
	 * Turns on error decoration when errors exist and returns true in every case.
	 */
	private boolean checkForValidInput() {

		if (validationSupport.getValidationResult().getErrors().size() != 0) {
			validationSupport.setErrorDecorationEnabled(true);
		}
		return true;
	}

}
