/*
 * Drives a JavaFX dialog that creates or edits one API test step inside a test case of the project
 * held by MainApp. On the Details tab, four combo boxes form a cascade: service type, service,
 * interface, operation. Each choice fills the next combo and, through showHideItems, resets
 * everything below it. The Input, Validations and Script tabs then collect request fields,
 * expected response fields and a script typed into a CodeMirror editor inside a WebView. The
 * caller sets the IDs, then calls setNewWindow, and when editing also showExistingTestStep to
 * replay the saved combo choices. handleSave builds an APITestStep from the widgets, inserts or
 * replaces it in its test case and writes the whole project to XML.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.EditingCell;
import com.jalnotia.qa.apiclient.jfxUtils.VallidationEditingCell;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.FieldValidation;
import com.jalnotia.qa.apiclient.objects.InputData;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.objects.StepData;
import com.jalnotia.qa.apiclient.objects.Validations;
import com.jalnotia.qa.apiclient.utils.HtmlResource;
import com.jalnotia.qa.utils.ExcelUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableColumn.CellEditEvent;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.web.WebView;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.util.Callback;
import javafx.util.StringConverter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

/**
 * State is split between instance fields that belong to one dialog and static fields (template,
 * validator, project) that every instance overwrites in its initialize.
 */
public class TestStepController {
	
	private final static Logger logger = Logger.getLogger(TestStepController.class);
	private HtmlResource htmlres;
	/**
	 * HTML page for the script editor, rebuilt in initialize; the literal ${code} marks where
	 * setNewWindow inserts the saved script.
	 */
	private static String editingTemplate;
	/**
	 * Static, so it is shared by every open dialog; each initialize replaces it with one that
	 * checks that dialog's step ID field.
	 */
	private static ValidationSupport validationSupport = null;
	private Stage dialogStage;
	/**
	 * True while creating a step, false while editing; only setNewWindow sets it, and it also
	 * loads the form for the chosen mode.
	 */
	private boolean isNewWindow;
	/**
	 * The step being edited, fetched in setNewWindow(false); after a save it holds the newly built
	 * step.
	 */
	private APITestStep tempTestStep = null;
	/**
	 * Test case that owns the step; its data-driven flags and data source path choose the default
	 * input and validation sources.
	 */
	private APITestCase parent=null;
	/**
	 * Full step ID including its suite and test case prefixes, set by the caller before
	 * setNewWindow when editing.
	 */
	private String testStep_ID;
	private String testCase_ID;
	/**
	 * Static cache of the project, used by the combo listeners to look services up by ID.
	 */
	private static Project thisProject=null;
	private int index=-1;
	
	/**
	 * Rows of the input table; initInputTable binds the table to this list, so adding or clearing
	 * here updates the view directly.
	 */
	private ObservableList<InputData> data = FXCollections.observableArrayList();

	/**
	 * Rows of the validation table, bound the same way by initValidationTable.
	 */
	private ObservableList<FieldValidation> validationData =  FXCollections.observableArrayList();
	/**
	 * Kept so that gotoInputTab can detach the listener it attached on an earlier Next before
	 * attaching a new one.
	 */
	private ChangeListener<String> useFilesListener = null;

	public Stage getDialogStage() {
		return dialogStage;
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isNewWindow() {
		return isNewWindow;
	}

	/**
	 * Must run after setTestStep_ID when editing or setTestCase_ID when creating, because it
	 * resolves the step or owning test case from those IDs.
	 */
	public void setNewWindow(boolean isNewWindow) {
		this.isNewWindow = isNewWindow;
		
		if(!this.isNewWindow){
			// Example: "TS1%TC1%ST1" gives suite "TS1" (text before the first %) and test case
			// "TS1%TC1" (text before the last %).
			tempTestStep = MainApp.getInstance().getMyProj().getTestSuite(testStep_ID.substring(0, testStep_ID.indexOf("%"))).getTestCase(testStep_ID.substring(0, testStep_ID.lastIndexOf("%"))).getTestStep(testStep_ID);
			testCase_ID = tempTestStep.getTestCaseID();
			// Owner is looked up again from the step's own test case ID, whose first %-separated
			// part is the suite.
			parent=MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID);
			// The ID is fixed when editing because handleSave replaces the old step by this same
			// ID.
			txtStepID.setDisable(true);
			txtStepID.setText(tempTestStep.getDisplayID());
			txtStepSummary.setText(tempTestStep.getStepSummary());
			// Ticking isWait fires its listener, which clears waitTime, so the saved wait time is
			// written only after the checkbox.
			isWait.setSelected(tempTestStep.shouldWaitForExecution());
			waitTime.setText(tempTestStep.getWaitTime());
			// The script is HTML-escaped so characters such as < or & stay text inside the
			// textarea instead of being read as markup; an empty script fills the placeholder with
			// nothing.
			gScriptView.getEngine().loadContent(editingTemplate.replace("${code}",StringUtils.isEmpty(tempTestStep.getScriptText())?"":StringEscapeUtils.escapeHtml(tempTestStep.getScriptText())));
		}else{
			// A new step needs only testCase_ID; the editor starts empty.
			parent=MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID);
			gScriptView.getEngine().loadContent(editingTemplate.replace("${code}",""));

		}
			
	}

	public String getTestStep_ID() {
		return testStep_ID;
	}

	/**
	 * Set before setNewWindow(false), which resolves the step from this ID.
	 */
	public void setTestStep_ID(String testStep_ID) {
		this.testStep_ID = testStep_ID;
	}

	public TestStepController() {
	}

	// TextField for File Path
	@FXML
	private TextField txtFilePath;

	@FXML
	private Label lblFile1;

	@FXML
	private TextField txtStepID;

	@FXML
	private Label lblInterFace;

	@FXML
	private Label lblService;

	@FXML
	private Label lblOpr;

	@FXML
	private Button btnDetNext;

	@FXML
	private Label lblReqPair;

	@FXML
	private Button btnCancel;

	@FXML
	private Button btnReqNext;

	@FXML
	private Button btnReqBrowse;

	// Buttons for adding and removing rows in table (Input Data)
	@FXML
	private Button btnInputAdd;

	@FXML
	private Button btnInputDelete;

	// Table FOR INSERTING INPUT DATA REQUEST DATA
	@FXML
	private TableView<InputData> tblInputFeilds;

	@FXML
	private GridPane fieldsSection;

	@FXML
	private GridPane inpDataTbl;

	// table view for output data
	@FXML
	private TableView<FieldValidation> tblResField;

	// Button For Validation Tab
	@FXML
	private Button btnSave;

	// Combobox FOR SERVICES
	@FXML
	private ComboBox<SoapService> cmbService;

	@FXML
	private Pane dataDrivenPane;

	@FXML
	private Tab inputTab;

	@FXML
	private Pane dataDrivenPane1;

	@FXML
	private TabPane stepTabPane;

	// TextField for Validation Data File
	@FXML
	private TextField txtResFilePath;

	@FXML
	private TextField txtStepSummary;

	// Combobox For Operation
	@FXML
	private ComboBox<SoapOperation> cmbOper;

	// Combo Box For Interface
	@FXML
	private ComboBox<SoapInterface> cmbInterface;

	@FXML
	private ComboBox<String> cmbUseFiles;

	// Button To browse the folder
	@FXML
	private Button btnBrowseRes;

	@FXML
	private Tab detailsTab;

	@FXML
	private Tab validationsTab;

	// Buttons For Validation Table
	@FXML
	private Button btnValAdd;

	@FXML
	private Button btnValDelete;

	@FXML
	private Label lblFile;

	@FXML
	private GridPane filesSection;

	@FXML
	private ComboBox<String> cmbUseResFiles;

	@FXML
	private ComboBox<Service> cmbServiceType;

	@FXML
	private CheckBox isWait;

	@FXML
	private Label lblWait;

	@FXML
	private TextField waitTime;
	
	@FXML
	private WebView gScriptView;

	@FXML
	private Tab scriptTab;

	/**
	 * Picks the input data location to match cmbUseFiles: Yes opens a folder chooser starting in
	 * the user's home directory, No opens a chooser for one Excel or CSV file, and None does
	 * nothing. Cancelling a chooser leaves the path as it was. The error style set by a failed
	 * check is removed first.
	 */
	@FXML
	void selReqFolder(ActionEvent event) {
		txtFilePath.getStyleClass().remove("error");
		if (cmbUseFiles.getSelectionModel().getSelectedItem().equalsIgnoreCase("yes")) {
			DirectoryChooser chooser = new DirectoryChooser();
			chooser.setTitle("Select Request Files Directory");
			chooser.setInitialDirectory(new File(System.getProperty("user.home")));
			File selectedDirectory = chooser.showDialog(MainApp.getInstance().getPrimaryStage());
			if (selectedDirectory != null) {
				txtFilePath.setText(selectedDirectory.getAbsolutePath());
			}
		} else if (cmbUseFiles.getSelectionModel().getSelectedItem().equalsIgnoreCase("no")) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Open Resource File");
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("Excel Files", "*.xls", "*.xlsx"),
					new FileChooser.ExtensionFilter("CSV Files", "*.csv"));
			File file = fileChooser.showOpenDialog(MainApp.getInstance().getPrimaryStage());
			if (file != null) {
				txtFilePath.setText(file.getAbsolutePath());
			}
		}
	}

	/**
	 * Same as selReqFolder, but for the validation data path, driven by cmbUseResFiles.
	 */
	@FXML
	void selResFolder(ActionEvent event) {
		txtResFilePath.getStyleClass().remove("error");
		if (cmbUseResFiles.getSelectionModel().getSelectedItem().equalsIgnoreCase("yes")) {
			DirectoryChooser chooser = new DirectoryChooser();
			chooser.setTitle("Select Request Files Directory");
			chooser.setInitialDirectory(new File(System.getProperty("user.home")));
			File selectedDirectory = chooser.showDialog(MainApp.getInstance().getPrimaryStage());
			if (selectedDirectory != null) {
				txtResFilePath.setText(selectedDirectory.getAbsolutePath());
			}
		} else if (cmbUseResFiles.getSelectionModel().getSelectedItem().equalsIgnoreCase("no")) {
			FileChooser fileChooser = new FileChooser();
			fileChooser.setTitle("Open Resource File");
			fileChooser.getExtensionFilters().addAll(
					new FileChooser.ExtensionFilter("Excel Files", "*.xls", "*.xlsx"),
					new FileChooser.ExtensionFilter("CSV Files", "*.csv"));
			File file = fileChooser.showOpenDialog(MainApp.getInstance().getPrimaryStage());
			if (file != null) {
				txtResFilePath.setText(file.getAbsolutePath());
			}
		}
	}

	@FXML
	private void initialize() {
		// The step ID must be non-empty before gotoInputTab lets the user leave the Details tab.
		validationSupport = new ValidationSupport();
		validationSupport.registerValidator(this.txtStepID, Validator.createEmptyValidator("Test Step ID is required"));
		
		this.htmlres = new HtmlResource();
		// Inlines the CodeMirror styles and scripts held by HtmlResource. The script turns the
		// textarea into a JavaScript editor with line numbers and Ctrl-Space autocomplete, stored
		// in the global variable editor that getScriptText reads.
		editingTemplate ="<html><html><head>  \r\n"+ "</head><body>"+
		"<style>"+this.htmlres.codemirrorCss+"</style>"+
		"<style>"+this.htmlres.showhintCss+"</style>"+
		"<script>"+this.htmlres.codemirrorJs+"</script>"+
		"<script>"+this.htmlres.showhintJs+"</script>"+
		"<script>"+this.htmlres.javascripthintJs+"</script>"+
		"<script>"+this.htmlres.javascriptJs+"</script>"+
		"<script>"+this.htmlres.markdownJs+"</script>"+
		"<form><textarea id=\"code\" name=\"code\">\r\n${code}</textarea></form>\r\n"+
		"\r\n\r\n<script>  \r\n" + 
		"\r\nvar editor = CodeMirror.fromTextArea(document.getElementById(\"code\"), {\r\n" + 
		"  lineNumbers: true,\r\n" + 
		"  extraKeys: {\"Ctrl-Space\": \"autocomplete\"},\r\n" + 
		"  mode: {name: \"javascript\", globalVars: true}\r\n" + 
		"});\r\n" + 
		"\r\n" + 
		"if (typeof Promise !== \"undefined\") {\r\n" + 
		"  var comp = [\r\n" + 
		"    [\"here\", \"hither\"],\r\n" + 
		"    [\"asynchronous\", \"nonsynchronous\"],\r\n" + 
		"    [\"completion\", \"achievement\", \"conclusion\", \"culmination\", \"expirations\"],\r\n" + 
		"    [\"hinting\", \"advive\", \"broach\", \"imply\"],\r\n" + 
		"    [\"function\",\"action\"],\r\n" + 
		"    [\"provide\", \"add\", \"bring\", \"give\"],\r\n" + 
		"    [\"synonyms\", \"equivalents\"],\r\n" + 
		"    [\"words\", \"token\"],\r\n" + 
		"    [\"each\", \"every\"],\r\n" + 
		"  ]\r\n" + 
		"\r\n" + 
		"  function synonyms(cm, option) {\r\n" + 
		"    return new Promise(function(accept) {\r\n" + 
		"      setTimeout(function() {\r\n" + 
		"        var cursor = cm.getCursor(), line = cm.getLine(cursor.line)\r\n" + 
		"        var start = cursor.ch, end = cursor.ch\r\n" + 
		"        while (start && /\\w/.test(line.charAt(start - 1))) --start\r\n" + 
		"        while (end < line.length && /\\w/.test(line.charAt(end))) ++end\r\n" + 
		"        var word = line.slice(start, end).toLowerCase()\r\n" + 
		"        for (var i = 0; i < comp.length; i++) if (comp[i].indexOf(word) != -1)\r\n" + 
		"          return accept({list: comp[i],\r\n" + 
		"                         from: CodeMirror.Pos(cursor.line, start),\r\n" + 
		"                         to: CodeMirror.Pos(cursor.line, end)})\r\n" + 
		"        return accept(null)\r\n" + 
		"      }, 100)\r\n" + 
		"    });\r\n" + 
		"  };\r\n" + 
		"}</script> </body></html>";
		
		// Read from MainApp here and shared statically with the combo listeners set up below.
		thisProject = MainApp.getInstance().getMyProj();
		
		// Starts with only the service type combo visible and Next disabled until an operation is
		// chosen.
		showHideItems("Clear All");
		for (Service c : thisProject.getService()) {
			cmbServiceType.getItems().add(c);
			setServiceTypeCombo();
		}
		// The Input tab stays locked until gotoInputTab succeeds, and the Validations tab until
		// gotoValidationTab runs.
		if(!isNewWindow)
			inputTab.setDisable(true);
		validationsTab.setDisable(true);
		initInputTable();
		initValidationTable();
		waitTime.setVisible(false);
		lblWait.setVisible(false);
		// The wait time field is visible only while the checkbox is ticked, and is emptied each
		// time it becomes ticked.
		isWait.selectedProperty().addListener(new ChangeListener<Boolean>()
		{
			public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
			{
				if(newValue)
				{
					waitTime.setVisible(true);
					lblWait.setVisible(true);
					waitTime.setText("");
				}
				else
				{
					waitTime.setVisible(false);
					lblWait.setVisible(false);
				}
			}
		});
		
		
		// Loads the template with its ${code} placeholder still in place; setNewWindow later
		// replaces the page with the step's script.
		gScriptView.getEngine().loadContent(editingTemplate);
	}

	/**
	 * Next on the Details tab. It opens the Input tab only when the step ID validator reports no
	 * errors; otherwise each failing text field gets a tooltip with its message and the tab stays
	 * locked. The Use Files combo is disabled, so the code picks the input source from the test
	 * case and, when editing, from the saved step.
	 */
	@FXML
	private void gotoInputTab(ActionEvent event) {
		if(validationSupport.getValidationResult().getErrors().size()==0){
			inputTab.setDisable(false);
			stepTabPane.getSelectionModel().select(inputTab);
			lblFile.setVisible(false);
			txtFilePath.setVisible(false);
			btnReqBrowse.setVisible(false);
			inpDataTbl.setVisible(true);
			tblInputFeilds.setVisible(true);
			btnReqNext.setDisable(true);
	
			cmbUseFiles.setDisable(true);
			data.clear(); // the rows of this visit only
			// Index order matters: 0 is Yes, 1 is No and 2 is None, and the select calls below
			// rely on it.
			cmbUseFiles.setItems(FXCollections.observableArrayList("Yes", "No", "None"));
			
			if (useFilesListener != null) // the listener of an earlier Next
				cmbUseFiles.getSelectionModel().selectedItemProperty().removeListener(useFilesListener);
			// Each selection adds one empty-valued row per parameter of the chosen operation, then
			// enables Next. Yes and No also show the path field, which showHideItems empties.
			cmbUseFiles.getSelectionModel().selectedItemProperty().addListener(useFilesListener = new ChangeListener<String>() {
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					if (newValue != null) {
						if (newValue.equalsIgnoreCase("yes")) {
							showHideItems("show request file");
							lblFile.setText("Input Data Folder Path  ");
							tblInputFeilds.getItems().size();
			
							if (cmbOper.getValue().getParams() != null && !cmbOper.getValue().getParams().isEmpty()) {
								cmbOper.getValue().getParams()
										.forEach((k, v) -> data.add(new InputData(v.getFieldName(), "")));
							}
			
						} else if (newValue.equalsIgnoreCase("no")) {
							showHideItems("show request file");
							lblFile.setText("Input Data Folder Path  ");
							tblInputFeilds.getItems().size();
			
							if (cmbOper.getValue().getParams() != null && !cmbOper.getValue().getParams().isEmpty()) {
								cmbOper.getValue().getParams()
										.forEach((k, v) -> data.add(new InputData(v.getFieldName(), "")));
							}
						} else {
							showHideItems("hide file section");
							tblInputFeilds.getItems().size();
			
							if (cmbOper.getValue().getParams() != null && !cmbOper.getValue().getParams().isEmpty()) {
								cmbOper.getValue().getParams()
										.forEach((k, v) -> data.add(new InputData(v.getFieldName(), "")));
							}
						}
					}
					btnReqNext.setDisable(false);
				}
			});
			
			// The default source follows the owning test case. An Excel source selects No with its
			// path. A folder source selects Yes with an InputData subfolder, so /data/ becomes
			// /data/InputData/ where the separator is /. A test case that is not data-driven
			// selects None. The path is set after select because the listener fired by select
			// empties txtFilePath.
			if (parent.isDataDriven()) {
				if (parent.isExcelFile()) {
					cmbUseFiles.getSelectionModel().select(1);
					txtFilePath.setText(parent.getDataSrcPath());
				} else {
					cmbUseFiles.getSelectionModel().select(0);
					txtFilePath.setText(parent.getDataSrcPath()+ "InputData" + File.separator);
				}
			} else {
				cmbUseFiles.getSelectionModel().select(2);
			}
			
			// When editing, the saved rows replace the parameter rows the listener just added, and
			// the saved step's own file setting overrides the test case default. Again, each path
			// is written after its selection so the listener cannot wipe it.
			if(!isNewWindow) {
				data.clear();
				data.addAll(tempTestStep.getStepData().getInputData());
				validationData.clear();
				validationData.addAll(tempTestStep.getValidations().getFieldValidation());
				if (tempTestStep.getIsDataDriven()) {
					if (tempTestStep.getStepData().isUseFiles()) {
							cmbUseFiles.getSelectionModel().select(0);
							lblFile.setText("Select Input Data Folder   ");
							txtFilePath.setText(tempTestStep.getStepData().getInputFilePath());
							btnReqBrowse.setDisable(false);
							
					} else if (!tempTestStep.getStepData().isUseFiles()) {
							cmbUseFiles.getSelectionModel().select(1);
							lblFile.setText("Select Input Data File Path   ");
							txtFilePath.setText(tempTestStep.getStepData().getInputFilePath());
							btnReqBrowse.setDisable(false);
							
					}
				}
				else {
					cmbUseFiles.getSelectionModel().clearAndSelect(2);
				}
			}
		}else {
			// Only TextField targets get a tooltip; messages for other controls are not shown
			// here.
			for (ValidationMessage msg : validationSupport.getValidationResult().getErrors()) {
				if(msg.getTarget() instanceof TextField) {
					Tooltip myTip = new Tooltip();
					myTip.setText(msg.getText());
					((TextField)msg.getTarget()).setTooltip(myTip);
				}
			}
		}
	}

	/**
	 * Checks the chosen source for the input screen ("input" in any case) or the validation screen
	 * (anything else). Yes passes only when the path is an existing directory, and No only when it
	 * is an existing file; a missing path gets the error style and fails. For None, the switch
	 * matches "Input" and "Output" exactly. Example: isDataValid("Input") with None, no input rows
	 * and two validation rows returns true, while "input" in lower case returns false at once. A
	 * null selection fails.
	 */
	private boolean isDataValid(String screenType){
		String currectSelection = screenType.equalsIgnoreCase("input")? cmbUseFiles.getValue():cmbUseResFiles.getValue();
		boolean errorStatus = false;
		
		if(currectSelection != null) {
			if(!currectSelection.trim().equalsIgnoreCase("none")) {
				String filepath = screenType.equalsIgnoreCase("input")? txtFilePath.getText():txtResFilePath.getText();
				if(new File(filepath).exists()) {
					if(currectSelection.trim().equalsIgnoreCase("yes")) {
						errorStatus = new File(filepath).isDirectory();
					}
					else if(currectSelection.trim().equalsIgnoreCase("no")) {
						errorStatus = new File(filepath).isFile();
					}
				}
				else {
					if(screenType.equalsIgnoreCase("input")) {
						txtFilePath.getStyleClass().add("error");
					}
					else {
						txtResFilePath.getStyleClass().add("error");
					}
				}
			}
			else {
				switch (screenType) {
				case "Input":
					if(data.size()>0) 
						errorStatus = true;
					break;
				case "Output":
					break;
				default:
					return errorStatus;
				}
				if(validationData.size()>0)
					errorStatus = true;
			}
		}
		return errorStatus;
	}
	
	/**
	 * Next on the Input tab. It hides the validation path controls, attaches a listener to this
	 * tab's Use Files combo, then copies the input tab's choice into it. The combo is then locked,
	 * so validation data uses the same kind of source as input data.
	 */
	@FXML
	private void gotoValidationTab(ActionEvent event) {
			validationsTab.setDisable(false);
			stepTabPane.getSelectionModel().select(validationsTab);
			lblFile1.setVisible(false);
			txtResFilePath.setVisible(false);
			btnBrowseRes.setVisible(false);
			fieldsSection.setVisible(false);
		
			cmbUseResFiles.setDisable(false);
			cmbUseResFiles.setItems(FXCollections.observableArrayList("Yes", "No", "None"));
			// Yes points at a ValidationData subfolder of the test case's data source. No reuses
			// the input file path and disables browsing. None shows only the field table.
			// showHideItems empties the path first, which is why each text is set after it.
			cmbUseResFiles.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
				public void changed(ObservableValue observable, String oldValue, String newValue) {
					logger.info("The new value in validation section is " + newValue + " and the old value is " + oldValue);
					if (newValue != null) {
						if (newValue.equalsIgnoreCase("yes")) {
							showHideItems("show reponse file");
							lblFile1.setText("Select Validation Data Folder   ");
							txtResFilePath.setText(parent.getDataSrcPath()+ "ValidationData" + File.separator);
							btnBrowseRes.setDisable(false);
						} else if (newValue.equalsIgnoreCase("no")) {
							showHideItems("show reponse file");
							lblFile1.setText("Select Validation Data File     ");
							txtResFilePath.setPromptText("Select Validation Data File");
							txtResFilePath.setText(txtFilePath.getText());
							btnBrowseRes.setDisable(true);
						} else {
							showHideItems("hide request file");
							fieldsSection.setVisible(true);
						}
					}
				}
			});
			// Setting the value after the listener is attached makes the listener run for the
			// mirrored choice.
			cmbUseResFiles.setValue(cmbUseFiles.getValue());
			cmbUseResFiles.setDisable(true);
	}
	
	/**
	 * Opens the Script tab, which showHideItems locks again whenever an upstream combo changes.
	 */
	@FXML
	private void gotoScriptPage(ActionEvent event) {
		scriptTab.setDisable(false);
		stepTabPane.getSelectionModel().select(scriptTab);
	}

	/**
	 * Closes the dialog without calling handleSave, so the test case's step list is unchanged and
	 * nothing is written to XML.
	 */
	@FXML
	private void handleCancel(ActionEvent event) {
		dialogStage.close();
	}

	// Will Be called when save button is clicked

	@FXML
	private void handleSave(ActionEvent event) {
		
			// Builds the step from the widgets and stores it. Yes copies both tables and keeps
			// both folder paths. No records only the file paths with no rows, after creating an
			// Excel data file at the validation path; a failure there is logged and the save
			// continues. None copies both tables with empty paths.
			boolean createValFolder = false;
			StepData stepData = null;
			Validations validations = null;
			List<InputData> listData = new ArrayList<InputData>();
			List<FieldValidation> validData = new ArrayList<FieldValidation>();
			logger.info("Test Case ID is : " + testCase_ID + " and Test Step ID is " + testStep_ID);
			// Joins the four combo IDs with % in cascade order, which showExistingTestStep splits
			// back apart; all four combos need a selection at this point.
			String serviceID = cmbServiceType.getValue().getServiceID() + "%"+ cmbService.getValue().getSoapServiceID() + "%"
									+ cmbInterface.getValue().getInterfaceID() + "%"+ cmbOper.getValue().getOprID();
	
			// Data-driven means Yes or No; None gives false.
			boolean dataDriven = cmbUseFiles.getValue().equalsIgnoreCase("yes")||cmbUseFiles.getValue().equalsIgnoreCase("no");
			if (cmbUseFiles.getValue().equalsIgnoreCase("yes") && !cmbUseFiles.getValue().equalsIgnoreCase("none")) {
				
				data.forEach(tab -> listData.add(tab));
				validationData.forEach(dt -> validData.add(dt));
	
				stepData = new StepData(true, txtFilePath.getText().trim(), listData);
				validations = new Validations(true, txtResFilePath.getText().trim(), validData);
				createValFolder = true;
			} else if (cmbUseFiles.getValue().equalsIgnoreCase("no") && !cmbUseFiles.getValue().equalsIgnoreCase("none")) {
				
				// In No mode, the validation path names the Excel data file created here.
				ExcelUtil xl =new ExcelUtil();
				try {
					xl.createExcelDataFile(txtResFilePath.getText().trim());
				} catch (IOException e) {
					logger.error(e.getMessage(), e);
				}
				stepData = new StepData(false, txtFilePath.getText(), null);
				validations = new Validations(false, txtResFilePath.getText().trim(), null);
			} else {	
				data.forEach(tab -> listData.add(tab));
				validationData.forEach(dt -> validData.add(dt));
				stepData = new StepData(false, "", listData);
				validations = new Validations(false, "", validData);
			}
	
			// A new step is added only if isValidTestStep accepts its full ID. Otherwise the ID
			// field is marked, the Details tab is shown and nothing is saved. Both path folders
			// are then created with mkdirs, which leaves existing folders as they are.
			if (isNewWindow) {
				if(MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID).isValidTestStep(testCase_ID+"%"+txtStepID.getText().trim())){
					tempTestStep = new APITestStep(testCase_ID+"%"+txtStepID.getText().trim(),dataDriven,serviceID, txtStepSummary.getText(),stepData, validations,isWait.isSelected(),waitTime.getText(),getScriptText());
					MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID).getTestSteps().add(tempTestStep);
					new File(txtFilePath.getText()).mkdirs();
					new File(txtResFilePath.getText()).mkdirs();
				} else {
					txtStepID.getStyleClass().add("error");
					txtStepID.setTooltip(new Tooltip("Test Step ID already exists"));
					stepTabPane.getSelectionModel().selectFirst();
					return;
				}
			} else {
				// Editing replaces the step in place: removeTestStep returns the old position and
				// the new object is inserted there, keeping step order.
				tempTestStep = new APITestStep(testCase_ID+"%"+txtStepID.getText().trim(),dataDriven,serviceID, txtStepSummary.getText(),stepData, validations,isWait.isSelected(),waitTime.getText(),getScriptText());
				
				int itemIndex = MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID).removeTestStep(tempTestStep.getId());
				MainApp.getInstance().getMyProj().getTestSuite(testCase_ID.split("%")[0]).getTestCase(testCase_ID).getTestSteps().add(itemIndex,tempTestStep);
			}
			// The whole project is serialized, not just this step. The dialog closes only if
			// writing succeeds; otherwise an error alert is shown and the dialog stays open.
			try {
				XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
				dialogStage.close();
			} catch (IOException e) {
				e.printStackTrace();
				logger.error(e.getMessage());
				new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
			}

	}
	


	/**
	 * Replays a saved step's service choice; it does nothing for a new step. Order matters,
	 * because selecting each combo fires its listener, which fills the next combo. Example:
	 * "S01%SVC%IF1%OP1" selects type S01, then service SVC, interface IF1 and operation OP1.
	 */
	public void showExistingTestStep() {
		if (!isNewWindow) {
			String serviceID = tempTestStep.getServiceID();
			String[] split = serviceID.split("%");
			selectCombo("Type", split[0]);
			selectCombo("Service", split[1]);
			selectCombo("Interface", split[2]);
			selectCombo("Operation", split[3]);

		}
	}

	/**
	 * Case-insensitive linear search by ID. With no match the selection stays as it was; if
	 * several items match, the last one ends up selected. An unknown type does nothing.
	 */
	private void selectCombo(String type, String value) {
		switch (type) {
		case "Type":
			for (Service s : cmbServiceType.getItems()) {
				if (s.getServiceID().equalsIgnoreCase(value))
					cmbServiceType.getSelectionModel().select(s);
			}
			break;
		case "Service":
			for (SoapService s : cmbService.getItems()) {
				if (s.getSoapServiceID().equalsIgnoreCase(value))
					cmbService.getSelectionModel().select(s);
			}
			break;
		case "Interface":
			for (SoapInterface s : cmbInterface.getItems()) {
				if (s.getInterfaceID().equalsIgnoreCase(value))
					cmbInterface.getSelectionModel().select(s);
			}
			break;
		case "Operation":
			for (SoapOperation s : cmbOper.getItems()) {
				if (s.getOprID().equalsIgnoreCase(value))
					cmbOper.getSelectionModel().select(s);
			}
			break;
		default:
			break;
		}
	}

	// Add items In ComboBox FOR SERVICE TYPE
	private void  setServiceTypeCombo() {
	    // Each service is shown by its service type name, with the service ID as the cell id.
	    Callback<ListView<Service>, ListCell<Service>> cellFactory = new Callback<ListView<Service>, ListCell<Service>>() {
	        
	        @Override
	        public ListCell<Service> call(ListView<Service> param) {
	            
	            final ListCell<Service> cell = new ListCell<Service>() {
	                
	                @Override
	                protected void updateItem(Service t, boolean empty) {
	                    super.updateItem(t, empty);
	                    if (t != null) {
	                        setText(t.getServiceType().name());
	                        setId(t.getServiceID());
	                    }
	                    
	                }
	            };
	            return cell;
	        }
	    };
	    this.cmbServiceType.setCellFactory(cellFactory);
	    // fromString returns null, so typed text never maps back to an item; the same holds for
	    // the other three combos.
	    StringConverter<Service> converter = new StringConverter<Service>() {
	        
	        @Override
	        public String toString(Service object) {
	            if (object != null) {
	                return object.getServiceType().name();
	            }
	            return "";
	        }

			@Override
			public Service fromString(String string) {
				return null;
			}
	    };
	    this.cmbServiceType.setConverter(converter);
		
		// A new service type makes showHideItems reset the service, interface and operation combos
		// and lock the later tabs. Then, for IDs S01 and S02, the matching project service's WSDL
		// services fill cmbService; any other ID leaves it empty.
		cmbServiceType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				Service thisService = thisProject.getService(((Service)newValue).getServiceID());
				showHideItems("Show service");

				if (thisService.getServiceID().equalsIgnoreCase("S01")) {

					for (SoapService ss : thisService.getWsdlService()) {
						cmbService.getItems().add(ss);
						setServiceCombo();
					}
				} else if (thisService.getServiceID().equalsIgnoreCase("S02")) {
					for (SoapService ss : thisService.getWsdlService()) {
						cmbService.getItems().add(ss);
						setServiceCombo();
					}
				}
			}

		});//End of add items into ComboBox FOR SERVICE TYPE

	}
	
	/**
	 * SOAP services use their ID both as display text and as cell id.
	 */
	private void  setServiceCombo() {
	    Callback<ListView<SoapService>, ListCell<SoapService>> cellFactory = new Callback<ListView<SoapService>, ListCell<SoapService>>() {
	        
	        @Override
	        public ListCell<SoapService> call(ListView<SoapService> param) {
	            
	            final ListCell<SoapService> cell = new ListCell<SoapService>() {
	                
	                @Override
	                protected void updateItem(SoapService t, boolean empty) {
	                    super.updateItem(t, empty);
	                    if (t != null) {
	                        setText(t.getSoapServiceID());
	                        setId(t.getSoapServiceID());
	                    }
	                    
	                }
	            };
	            return cell;
	        }
	    };
	    this.cmbService.setCellFactory(cellFactory);
	    StringConverter<SoapService> converter = new StringConverter<SoapService>() {
	        
	        @Override
	        public String toString(SoapService object) {
	            if (object != null) {
	                return object.getSoapServiceID();
	            }
	            return "";
	        }

			@Override
			public SoapService fromString(String string) {
				return null;
			}
	    };
	    this.cmbService.setConverter(converter);
		
		// Clearing cmbService's items on a new service type deselects it, and that null value
		// clears the operation list. A real selection resets the interface and operation combos
		// and lists the chosen service's interfaces, found again through the project by type and
		// service ID.
		cmbService.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
			@SuppressWarnings("unchecked")
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				if (newValue != null) {
					Service service = cmbServiceType.getSelectionModel().getSelectedItem();
					SoapService thisSoapService = thisProject.getService(service.getServiceID()).getWsdlService(((SoapService) newValue).getSoapServiceID());
					showHideItems("Show interface");
					for (SoapInterface si : thisSoapService.getWsdlServiceInterface()) {
						cmbInterface.getItems().add(si);
						setInterfaceCombo();
					}
				} else {
					cmbOper.getItems().clear();
				}
			}
		});//End of add items into ComboBox FOR SERVICE

	}

	/**
	 * Interfaces are displayed by name but matched by interface ID, as selectCombo does.
	 */
	private void  setInterfaceCombo() {
	    Callback<ListView<SoapInterface>, ListCell<SoapInterface>> cellFactory = new Callback<ListView<SoapInterface>, ListCell<SoapInterface>>() {
	        
	        @Override
	        public ListCell<SoapInterface> call(ListView<SoapInterface> param) {
	            
	            final ListCell<SoapInterface> cell = new ListCell<SoapInterface>() {
	                
	                @Override
	                protected void updateItem(SoapInterface t, boolean empty) {
	                    super.updateItem(t, empty);
	                    if (t != null) {
	                        setText(t.getInterfaceName());
	                        setId(t.getInterfaceID());
	                    }
	                    
	                }
	            };
	            return cell;
	        }
	    };
	    this.cmbInterface.setCellFactory(cellFactory);
	    StringConverter<SoapInterface> converter = new StringConverter<SoapInterface>() {
	        
	        @Override
	        public String toString(SoapInterface object) {
	            if (object != null) {
	                return object.getInterfaceName();
	            }
	            return "";
	        }

			@Override
			public SoapInterface fromString(String string) {
				return null;
			}
	    };
	    this.cmbInterface.setConverter(converter);
		
		// The interface is looked up through the currently selected type and service; its
		// operations then replace the operation list.
		cmbInterface.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
			@SuppressWarnings("unchecked")
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				if (newValue != null) {
					Service service = cmbServiceType.getSelectionModel().getSelectedItem();
					SoapService soapService = cmbService.getSelectionModel().getSelectedItem();
					SoapInterface thisSoapInterface = thisProject.getService(service.getServiceID()).getWsdlService(soapService.getSoapServiceID()).getInterface(((SoapInterface) newValue).getInterfaceID());
					showHideItems("Show operation");
					for (SoapOperation so : thisSoapInterface.getWsdlServiceIOperation()) {
						cmbOper.getItems().add(so);
						setOperationCombo();
					}
				}
			}
		});//End of add items into ComboBox FOR INTERFACE

	}
	
	/**
	 * Operation cells show the operation name; empty cells get null text so a reused cell does not
	 * keep a stale name.
	 */
	private void  setOperationCombo() {
	    Callback<ListView<SoapOperation>, ListCell<SoapOperation>> cellFactory = new Callback<ListView<SoapOperation>, ListCell<SoapOperation>>() {
	        
	        @Override
	        public ListCell<SoapOperation> call(ListView<SoapOperation> param) {
	            
	            final ListCell<SoapOperation> cell = new ListCell<SoapOperation>() {
	                
	                @Override
	                protected void updateItem(SoapOperation t, boolean empty) {
	                	super.updateItem(t, empty);
	                	if(t!=null){
		                    setText(t.getOprName());
		                    setId(t.getOprID());
	                	} else {
	                		setText(null);
	                	}
	                }
	            };
	            return cell;
	        }
	    };
	    this.cmbOper.setCellFactory(cellFactory);
	    StringConverter<SoapOperation> converter = new StringConverter<SoapOperation>() {
	        
	        @Override
	        public String toString(SoapOperation object) {
	            if (object != null) {
	                return object.getOprName();
	            }
	            return "";
	        }

			@Override
			public SoapOperation fromString(String string) {
				return null;
			}
	    };
	    this.cmbOper.setConverter(converter);
		
		// Any change of operation enables Next. The show cases in showHideItems disable Next only
		// after clearing the operation combo, so that clearing does not leave Next enabled.
		cmbOper.getSelectionModel().selectedItemProperty().addListener(new ChangeListener() {
			@Override
			public void changed(ObservableValue observable, Object oldValue, Object newValue) {
				btnDetNext.setDisable(false);
			}
		});//End of add items into ComboBox FOR OPERATION
		
	}

	/**
	 * Appends an empty row to the input or validation table (tableType in any case) and selects it
	 * in the column that had focus. The first row is selected and focused beforehand so the table
	 * holds focus. Example: with three rows, the new row is index 3 (size 4 minus 1).
	 */
	public void addRow(String tableType) {
		if (tableType.equalsIgnoreCase("input")) {
			TablePosition pos = tblInputFeilds.getFocusModel().getFocusedCell();
			tblInputFeilds.getSelectionModel().clearSelection();
			tblInputFeilds.requestFocus();
			tblInputFeilds.getSelectionModel().selectFirst();
			tblInputFeilds.getFocusModel().focus(0);
			data.add(new InputData("", ""));
			int row = tblInputFeilds.getItems().size() - 1;
			tblInputFeilds.getSelectionModel().select(row, pos.getTableColumn());
		} else if (tableType.equalsIgnoreCase("validation")) {
			TablePosition pos = tblResField.getFocusModel().getFocusedCell();
			tblResField.getSelectionModel().clearSelection();
			tblResField.requestFocus();
			tblResField.getSelectionModel().selectFirst();
			tblResField.getFocusModel().focus(0);
			validationData.add(new FieldValidation("", ""));
			int row = tblResField.getItems().size() - 1;
			tblResField.getSelectionModel().select(row, pos.getTableColumn());
		}
	}

	// Remove Selected Row From Data Table
	public void removeSelectedRow(String tableType) {
		// Removes every selected row of the chosen table, then clears the selection; with nothing
		// selected, no row is removed.
		if (tableType.equalsIgnoreCase("input")) {
			tblInputFeilds.getItems().removeAll(tblInputFeilds.getSelectionModel().getSelectedItems());

			tblInputFeilds.getSelectionModel().clearSelection();
		} else if (tableType.equalsIgnoreCase("validation")) {
			tblResField.getItems().removeAll(tblResField.getSelectionModel().getSelectedItems());
			tblResField.getSelectionModel().clearSelection();
		}
	}

	/**
	 * Central switch for widget visibility, matched case-insensitively. The service, interface and
	 * operation cases each clear the combos below the level shown and lock Next and the later tabs
	 * again, so the cascade cannot keep choices from an old parent. The file cases hide the browse
	 * buttons and make the path fields read-only. Unknown names do nothing.
	 */
	private void showHideItems(String property) {
		switch (property.toLowerCase()) {
		case "clear all":
			lblInterFace.setVisible(false);
			lblService.setVisible(false);
			lblOpr.setVisible(false);
			cmbService.setVisible(false);
			cmbInterface.setVisible(false);
			cmbOper.setVisible(false);
			btnDetNext.setDisable(true);
			break;
		case "show service":
			lblService.setVisible(true);
			cmbService.getItems().clear();
			cmbInterface.getSelectionModel().clearSelection();
			cmbInterface.getItems().clear();
			cmbOper.getSelectionModel().clearSelection();
			cmbOper.valueProperty().set(null);
			cmbOper.getItems().clear();
			cmbService.setVisible(true);
			btnDetNext.setDisable(true);
			inputTab.setDisable(true);
			validationsTab.setDisable(true);
			scriptTab.setDisable(true);
			break;
		case "show interface":
			lblInterFace.setVisible(true);
			cmbInterface.getItems().clear();
			cmbInterface.getSelectionModel().clearSelection();
			cmbOper.getItems().clear();
			cmbOper.getSelectionModel().clearSelection();
			cmbInterface.setVisible(true);
			btnDetNext.setDisable(true);
			inputTab.setDisable(true);
			validationsTab.setDisable(true);
			scriptTab.setDisable(true);
			break;
		case "show operation":
			lblOpr.setVisible(true);
			cmbOper.getSelectionModel().clearSelection();
			cmbOper.getItems().clear();
			cmbOper.setVisible(true);
			btnDetNext.setDisable(true);
			inputTab.setDisable(true);
			validationsTab.setDisable(true);
			scriptTab.setDisable(true);
			break;
		// Empties the path, which is why callers set txtFilePath only after this runs.
		case "show request file":
			lblFile.setVisible(true);
			txtFilePath.setVisible(true);
			txtFilePath.setEditable(false);
			btnReqBrowse.setVisible(false);
			btnReqBrowse.setDisable(false);
			inpDataTbl.setVisible(true);
			txtFilePath.setText("");
			break;
		// Empties the validation path, so callers must set txtResFilePath after this runs.
		case "show reponse file":
			lblFile1.setVisible(true);
			txtResFilePath.setVisible(true);
			txtResFilePath.setEditable(false);
			btnBrowseRes.setVisible(false);
			btnBrowseRes.setDisable(false);
			fieldsSection.setVisible(true);
			tblResField.setVisible(true);
			txtResFilePath.setText("");
			break;
		case "hide file section":
			lblFile.setVisible(false);
			txtFilePath.setVisible(false);
			btnReqBrowse.setVisible(false);
			inpDataTbl.setVisible(true);
			break;
		case "hide request file":
			lblFile1.setVisible(false);
			txtResFilePath.setVisible(false);
			btnBrowseRes.setVisible(false);
			inpDataTbl.setVisible(true);
			break;
		default:
			break;
		}
	}

	// Reffreshes the table
	@SuppressWarnings("rawtypes")
	public static void refresh_table(TableView table) {
		// Hiding and reshowing each column makes the table re-render its cells, picking up changes
		// made to row objects in place.
		for (int i = 0; i < table.getColumns().size(); i++) {
			((TableColumn) table.getColumns().get(i)).setVisible(false);
			((TableColumn) table.getColumns().get(i)).setVisible(true);
		}
	}

	/**
	 * Builds both columns in code. PropertyValueFactory reads the fieldName and expectedValue
	 * properties of each InputData row by name, so a property that does not match leaves its
	 * column blank.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initInputTable() {
		tblInputFeilds.setEditable(true);

		TableColumn tblColName = new TableColumn("Field Name");
		tblColName.setCellValueFactory(new PropertyValueFactory<InputData, String>("fieldName"));
		tblColName.setOnEditCommit(new EventHandler<CellEditEvent<InputData, String>>() {
			@Override
			public void handle(CellEditEvent<InputData, String> t) {
				// A commit writes straight into the row object at the edited index; the list is
				// not replaced, so no list change event is raised.
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setFieldName(t.getNewValue());
			}
		});
		tblColName.setPrefWidth(200);

		TableColumn tblColValue = new TableColumn("Field Value");
		tblColValue.setCellValueFactory(new PropertyValueFactory<>("expectedValue"));
		tblColValue.setOnEditCommit(new EventHandler<CellEditEvent<InputData, String>>() {
			@Override
			public void handle(CellEditEvent<InputData, String> t) {
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setExpectedValue(t.getNewValue());
			}
		});
		tblColValue.setPrefWidth(120);

		tblColName.setCellFactory(new Callback<TableColumn<InputData, String>, TableCell<InputData, String>>() {
			@Override
			public TableCell<InputData, String> call(TableColumn<InputData, String> param) {
				return new EditingCell();
			}
		});

		tblColValue.setCellFactory(new Callback<TableColumn<InputData, String>, TableCell<InputData, String>>() {
			@Override
			public TableCell<InputData, String> call(TableColumn<InputData, String> param) {
				return new EditingCell();
			}
		});

		// Binding to data means later clear and addAll calls on data show up in the table.
		tblInputFeilds.getColumns().addAll(tblColName, tblColValue);
		tblInputFeilds.setItems(data);

		// Buttons are wired here rather than in FXML; "Input" works because addRow and
		// removeSelectedRow ignore case.
		btnInputAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				addRow("Input");
			}
		});

		btnInputDelete.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				removeSelectedRow("Input");
			}
		});

	}

	/**
	 * Mirror of initInputTable for the validation table, using VallidationEditingCell cells and
	 * the validationData list.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void initValidationTable() {
		tblResField.setEditable(true);

		TableColumn tblColName = new TableColumn("Field Name");
		tblColName.setCellValueFactory(new PropertyValueFactory<FieldValidation, String>("fieldName"));
		tblColName.setOnEditCommit(new EventHandler<CellEditEvent<FieldValidation, String>>() {
			@Override
			public void handle(CellEditEvent<FieldValidation, String> t) {
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setFieldName(t.getNewValue());
			}
		});
		tblColName.setPrefWidth(200);

		TableColumn tblColValue = new TableColumn("Field Value");
		tblColValue.setCellValueFactory(new PropertyValueFactory<>("expectedValue"));
		tblColValue.setOnEditCommit(new EventHandler<CellEditEvent<FieldValidation, String>>() {
			@Override
			public void handle(CellEditEvent<FieldValidation, String> t) {
				t.getTableView().getItems().get(t.getTablePosition().getRow()).setExpectedValue(t.getNewValue());
			}
		});
		tblColValue.setPrefWidth(120);

		tblColName.setCellFactory(new Callback<TableColumn<FieldValidation, String>, TableCell<FieldValidation, String>>() {
			@Override
			public TableCell<FieldValidation, String> call(TableColumn<FieldValidation, String> param) {
				return new VallidationEditingCell();
			}
		});

		tblColValue.setCellFactory(new Callback<TableColumn<FieldValidation, String>, TableCell<FieldValidation, String>>() {
			@Override
			public TableCell<FieldValidation, String> call(TableColumn<FieldValidation, String> param) {
				return new VallidationEditingCell();
			}
		});

		tblResField.getColumns().addAll(tblColName, tblColValue);
		tblResField.setItems(validationData);

		btnValAdd.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				addRow("Validation");
			}
		});

		btnValDelete.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent e) {
				removeSelectedRow("Validation");
			}
		});
	}
	
	/**
	 * Returns the editor text by running JavaScript in the WebView. editor is the CodeMirror
	 * instance the template creates, so the page must have finished loading.
	 */
	public String getScriptText() {
		return (String) gScriptView.getEngine().executeScript("editor.getValue();");
	}
	
	public String getTestCase_ID() {
		return testCase_ID;
	}

	/**
	 * Set before setNewWindow(true); the first %-separated part of this ID names the suite.
	 */
	public void setTestCase_ID(String testCase_ID) {
		this.testCase_ID = testCase_ID;
	}
}
