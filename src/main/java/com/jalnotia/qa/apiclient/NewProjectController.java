/*
 * Backs the dialog that creates a project or edits the open one's name and description. The caller
 * sets the stage and then calls setNewWindow; false fills the fields from MainApp's project and
 * locks the folder. Create saves only when both validators pass. A new project gets
 * <folder>/<name>/src/main/resources, a SOAP service S01 and a REST service S02, and a projectHome
 * pointing at projectConfig.xml there. Either way the project is written to projectHome through
 * XStreamUtils, and isSaved then reports true.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.stage.DirectoryChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class NewProjectController {

	private static final Logger logger = Logger.getLogger(NewProjectController.class);
	private ValidationSupport validationSupport = new ValidationSupport();
	private Stage dialogStage;
	private boolean isNewWindow;
	private boolean saved = false;

	@FXML
	private TextField txtProjName;
	@FXML
	private TextField txtProjDesc;
	@FXML
	private TextField txtProjDir;
	@FXML
	private Button btnBrowse;
	@FXML
	private Button btnCreate;
	@FXML
	private Button btnCancel;

	/**
	 * FXML calls this after injecting the fields. Each validator reports an error while its field
	 * is empty.
	 */
	@FXML
	private void initialize() {
		validationSupport.registerValidator(txtProjName, Validator.createEmptyValidator("Project Name is required"));
		validationSupport.registerValidator(txtProjDir, Validator.createEmptyValidator("Project Folder is required"));
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * This must run after the FXML is loaded, because edit mode writes into the injected fields.
	 * Passing true only sets the flag.
	 */
	public void setNewWindow(boolean isNewWindow) {
		this.isNewWindow = isNewWindow;
		if (!isNewWindow) {
			Project project = MainApp.getInstance().getMyProj();
			txtProjName.setText(project.getProjectName());
			txtProjDesc.setText(project.getProjectDesc());
			txtProjDir.setText(MainApp.getInstance().getProjectHome());
			txtProjDir.setDisable(true);
			btnBrowse.setDisable(true);
			btnCreate.setText("Save");
		}
	}

	/**
	 * This becomes true only after the XML write succeeds. It stays false on Cancel and on an
	 * IOException.
	 */
	public boolean isSaved() {
		return saved;
	}

	@FXML
	private void handleBrowse(ActionEvent event) {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Select Project Folder");
		File dir = chooser.showDialog(dialogStage);
		if (dir != null) {
			txtProjDir.setText(dir.getAbsolutePath());
		}
	}

	@FXML
	private void handleCancel(ActionEvent event) {
		dialogStage.close();
	}

	@FXML
	private void handleCreate(ActionEvent event) {
		if (validationSupport.getValidationResult().getErrors().size() == 0) {
			try {
				if (isNewWindow) {
					File resources = new File(txtProjDir.getText().trim() + File.separator + txtProjName.getText().trim()
							+ File.separator + "src" + File.separator + "main" + File.separator + "resources");
					resources.mkdirs();
					Project project = new Project(txtProjName.getText().trim(), txtProjDesc.getText().trim(),
							new ArrayList<Service>(Arrays.asList(new Service("S01", Service.ServiceType.SOAP, null),
									new Service("S02", Service.ServiceType.REST, null))), null);
					// projectHome is the path of the XML file itself, not its folder.
					MainApp.getInstance().setProjectHome(resources.getAbsolutePath() + File.separator + "projectConfig.xml");
					MainApp.getInstance().setMyProj(project);
				} else {
					MainApp.getInstance().getMyProj().setProjectName(txtProjName.getText().trim());
					MainApp.getInstance().getMyProj().setProjectDesc(txtProjDesc.getText().trim());
				}
				XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
				saved = true;
				dialogStage.close();
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		} else {
			// Each invalid text field gets its message as a tooltip, and the tooltip is not
			// removed once the field is fixed.
			for (ValidationMessage msg : validationSupport.getValidationResult().getErrors()) {
				if (msg.getTarget() instanceof TextField) {
					Tooltip myTip = new Tooltip();
					myTip.setText(msg.getText());
					((TextField) msg.getTarget()).setTooltip(myTip);
				}
			}
		}
	}
}
