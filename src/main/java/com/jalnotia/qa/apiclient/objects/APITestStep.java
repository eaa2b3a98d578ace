/*
 * Holds one test step and builds the tree node and detail grid the UI shows for it. The step is
 * keyed by a '%'-separated id whose first segment is the suite id and whose part before the last
 * '%' is the test case id. getTestStepTreeItems creates a TestStepTreeItem that carries that id.
 * The node's context menu and the grid's delete button read the id back to find the step in
 * MainApp's project, remove it, write the project to XML and rebuild the root layout. The detail
 * grid finds the step again through the project by walking the node's ancestors, rather than using
 * the enclosing instance.
 */
package com.jalnotia.qa.apiclient.objects;

import com.jalnotia.qa.apiclient.MainApp;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.Optional;

import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.GridPane;

import org.apache.log4j.Logger;

public class APITestStep {
	private static final Logger logger = Logger.getLogger(APITestStep.class);
	/**
	 * XStream writes the four annotated fields as XML attributes of the step element and the other
	 * instance fields as child elements; id looks like S1%C1%ST1, with suite, test case and step
	 * segments.
	 */
	@XStreamAsAttribute
	private String id;
	@XStreamAsAttribute
	private Boolean isDataDriven;
	@XStreamAsAttribute
	private boolean waitForExecution;
	@XStreamAsAttribute
	private String waitTime;
	/**
	 * serviceID is also '%'-separated; getServiceDisplayID shows only its last segment.
	 */
	private String serviceID, stepSummary;
	private StepData stepData;
	private Validations validations;
	private String scriptText;

	/**
	 * Stores every argument as given, with no null checks; waitforExecution and timeToWait are
	 * kept as waitForExecution and waitTime.
	 */
	public APITestStep(String id, Boolean isDataDriven, String serviceID, String stepSummary, StepData stepData,
			Validations validations, boolean waitforExecution, String timeToWait, String script) {
		super();
		this.id = id;
		this.isDataDriven = isDataDriven;
		this.serviceID = serviceID;
		this.stepSummary = stepSummary;
		this.stepData = stepData;
		this.validations = validations;
		this.waitForExecution = waitforExecution;
		this.waitTime = timeToWait;
		this.scriptText =script;
	}

	public String getStepSummary() {
		return stepSummary;
	}

	public void setStepSummary(String stepSummary) {
		this.stepSummary = stepSummary;
	}

	/**
	 * Tree node for one step. As an inner class it needs an enclosing APITestStep, but its
	 * handlers find the step through MainApp's project by id rather than through that instance.
	 */
	public class TestStepTreeItem extends AbstractTreeItem {

		/**
		 * Full '%'-separated step id; getMenu copies it onto the context menu so the delete
		 * handler can recover it from the popup.
		 */
		private String testStepID = null;
		
		public TestStepTreeItem(String name, String _testStepID) {
			this.setValue(name);
			this.testStepID = _testStepID;
		}

		@Override
		public ContextMenu getMenu() {
			MenuItem deleteTestStep = new MenuItem("Delete Test Step");
			// Raw EventHandler, so the event is untyped and its source has to be cast to the
			// clicked MenuItem.
			deleteTestStep.setOnAction(new EventHandler() {
				public void handle(Event t) {
					logger.debug("Add Test nothing is clicledE");
					MenuItem item = (MenuItem) t.getSource();
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setTitle("Delete Test Step");
					// The popup id is the step id set on the context menu in getMenu.
					alert.setHeaderText("Are you sure you want to delete Test Step " + item.getParentPopup().getId() + "?");
					

					Optional<ButtonType> result = alert.showAndWait();
					// Only OK deletes; any other button leaves the project unchanged.
					if (result.get() == ButtonType.OK){
						String testStepID = item.getParentPopup().getId();
						// For S1%C1%ST1 the suite is S1 and the case id keeps the suite prefix,
						// S1%C1, the same form getTestCaseID returns.
						String testSuite = testStepID.split("%")[0];
						String tcase = testStepID.substring(0, testStepID.lastIndexOf("%"));
						logger.debug("ID Being delete is " + item.getParentPopup().getId() + "of Parent "+ item.getParentPopup().getId().split("%")[0]);
						MainApp.getInstance().getMyProj().getTestSuite(testSuite).getTestCase(tcase).removeTestStep(testStepID);
						// The step is already removed in memory before saving, so if the save
						// fails it stays removed there while only an error alert reports the
						// failure.
						try {
							XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
									MainApp.getInstance().getProjectHome());
						} catch (Exception e) {
							e.printStackTrace();
							new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
						}
						// Rebuilds the whole window from the project so the removed node
						// disappears; this runs whether or not the save succeeded.
						MainApp.getInstance().initRootLayout();
					} else {
						logger.debug("No Action Taken");
					}

					logger.debug("Delete Test Suite is clicled");
				}
			});
			ContextMenu testStepContext = new ContextMenu(deleteTestStep);

			// This id on the popup is what the delete handler reads back through getParentPopup.
			testStepContext.setId(testStepID);
			return testStepContext;
		}

		/**
		 * The item's grandparent must be a TestCaseTreeItem and its fourth ancestor a
		 * SuiteTreeItem, otherwise the casts throw ClassCastException. The step found this way is
		 * laid out in a four-column grid.
		 */
		public GridPane getTestStepItems(Project myProj, TreeItem<String> item) {
			APITestStep testStep = myProj.getTestSuite(((APITestSuite.SuiteTreeItem) item.getParent().getParent().getParent().getParent()).getTestSuiteID())
			.getTestCase(((APITestCase.TestCaseTreeItem) item.getParent().getParent()).getTestCaseID())
			.getTestStep(((TestStepTreeItem)item).getTestStepID());

			DropShadow dropShadow = new DropShadow();
			dropShadow.setOffsetX(5.0);
			dropShadow.setOffsetY(5.0);
			// Creating a grid Pane
			GridPane gridpane = new GridPane();
			gridpane.setAlignment(Pos.CENTER);
			gridpane.setGridLinesVisible(false);
			gridpane.setPadding(new Insets(10, 10, 10, 10));
			gridpane.setHgap(5);
			gridpane.setVgap(5);
			gridpane.add(getHeadingLabel("Test Step Details", 690.0), 0, 0, 4, 1);
			
			gridpane.add(getLabel("Test Step ID"), 0, 1);
			gridpane.add(getTitleLabel(testStep.getDisplayID()), 1, 1);
			gridpane.add(getLabel("Test Step Summary"), 2, 1);
			gridpane.add(getTitleLabel(testStep.stepSummary), 3, 1);
			
			gridpane.add(getLabel("Is Data Driven Test?"), 0, 2);
			gridpane.add(getTitleLabel(String.valueOf(testStep.isDataDriven)), 1, 2);
			gridpane.add(getLabel("Service ID"), 2, 2);
			gridpane.add(getTitleLabel(testStep.serviceID), 3, 2);
			
			gridpane.getColumnConstraints().clear();
			Button edit = getGridbutton("Edit Test Step");
			edit.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent e) {
					MainApp.getInstance().showTestStepDialog(false, testStepID );
				}
			});
			
			Button delete = getGridbutton("Delete Test Step");
			delete.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent e) {
					// Same confirm, remove, save and rebuild sequence as the context menu, but it
					// reads this node's testStepID field directly instead of the popup id.
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setTitle("Delete Test Step");
					alert.setHeaderText("Are you sure you want to delete Test Step " + testStepID + "?");
					

					Optional<ButtonType> result = alert.showAndWait();
					if (result.get() == ButtonType.OK){
						String testSuite = testStepID.split("%")[0];
						String tcase = testStepID.substring(0, testStepID.lastIndexOf("%"));
						logger.debug("ID Being delete is " + testStepID + "of Parent "+ testStepID.split("%")[0]);
						MainApp.getInstance().getMyProj().getTestSuite(testSuite).getTestCase(tcase).removeTestStep(testStepID);
						try {
							XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
									MainApp.getInstance().getProjectHome());
						} catch (Exception ex) {
							ex.printStackTrace();
							new Alert(Alert.AlertType.ERROR, "Unable to save project: " + ex.getMessage()).showAndWait();
						}
						MainApp.getInstance().initRootLayout();
					} else {
						logger.debug("No Action Taken");
					}
				}
			});
			gridpane.add(edit, 0, 3);
			gridpane.add(delete, 1, 3);
			
			gridpane.add(getLabel(""), 0, 4);
			gridpane.add(getsubTitleLabel("Step Data Details", 690.0), 0, 5, 4, 1);
			gridpane.add(getLabel("User Pre Configured Input Files?"), 0, 6);
			// Row 6 shows whether input files are used, then either the files directory or only
			// the data source caption.
			gridpane.add(getTitleLabel(String.valueOf(testStep.stepData.isUseFiles())), 1, 6, 2, 1);
			if(testStep.stepData.isUseFiles()){
				gridpane.add(getLabel("Input Files Directory"), 2, 6);
				gridpane.add(getTitleLabel(String.valueOf(testStep.stepData.getInputFilePath())), 3, 6);
			} else {
				gridpane.add(getLabel("Data Source File path"), 2, 6);
			}
			gridpane.add(getsubTitleLabel("Test Step Validations", 690.0), 0, 7, 4, 1);
			gridpane.add(getLabel(""), 0, 8, 4, 1);
			// Validation rows start at 9 and rowCount grows by one per row added. For example,
			// with no validation file and two field validations, rows 10 and 11 hold the
			// sub-heading and column headings, the fields go to rows 12 and 13, and rowCount ends
			// at 14.
			int rowCount = 9;
			gridpane.add(getLabel("Use Expected Files for Validation"), 1, rowCount, 2,1);
			gridpane.add(getLabel(String.valueOf(testStep.validations.isHasvalidationfile())), 2, rowCount, 2,1);
			rowCount++;
			if(testStep.validations.isHasvalidationfile()){
				gridpane.add(getLabel("Vallidation Files Directory"), 1, rowCount);
				gridpane.add(getTitleLabel(testStep.validations.getValidationfilepath()), 2, rowCount);
			} else {
				gridpane.add(getsubTitleLabel("Input Data Fields", 451.0), 1, rowCount, 2, 1);
				rowCount++;
				gridpane.add(getLabel("Field Name"), 1, rowCount);
				gridpane.add(getLabel("Expected Value"), 2, rowCount);
				rowCount++;
				// Iterates getFieldValidation directly, so that list must be non-null whenever
				// there is no validation file.
				for(FieldValidation fVal : testStep.validations.getFieldValidation()){
					gridpane.add(getLabel(fVal.getFieldName()), 1, rowCount);
					gridpane.add(getLabel(fVal.getExpectedValue()), 2, rowCount);
					rowCount++;
				}
			}
			return gridpane;
		}

		public String getTestStepID() {
			return testStepID;
		}

		public void setTestStepID(String testStepID) {
			this.testStepID = testStepID;
		}
	}

	/**
	 * The node is labelled 'Test Step ' plus the summary. It is expanded when the selected node's
	 * text equals that label, so matching is by text, not id, and another step with the same
	 * summary also expands.
	 */
	public TreeItem<String> getTestStepTreeItems(TreeItem<String> selectedTreeItem) {
		TestStepTreeItem rootItem = new TestStepTreeItem("Test Step " + stepSummary, this.id);
		if((selectedTreeItem != null) && (selectedTreeItem.getValue().equals(rootItem.getValue()))){
			rootItem.setExpanded(true);
		}
		return rootItem;
	}

	public StepData getStepData() {
		return stepData;
	}

	public void setStepData(StepData stepData) {
		this.stepData = stepData;
	}

	public String getId() {
		return id;
	}
	
	/**
	 * Last segment of id, e.g. ST1 for S1%C1%ST1; an id without '%' is returned whole.
	 */
	public String getDisplayID(){
		return id.substring(id.lastIndexOf("%") + 1);
	}
	
	/**
	 * Everything before the last '%', e.g. S1%C1; an id with no '%' makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public String getTestCaseID() {
		return id.substring(0, id.lastIndexOf("%"));
	}

	public void setId(String id) {
		this.id = id;
	}

	public Boolean getIsDataDriven() {
		return isDataDriven;
	}

	public void setIsDataDriven(Boolean isDataDriven) {
		this.isDataDriven = isDataDriven;
	}

	public String getServiceID() {
		return serviceID;
	}

	/**
	 * Last segment of serviceID, or all of it when it has no '%'.
	 */
	public String getServiceDisplayID() {
		return serviceID.substring(serviceID.lastIndexOf("%") + 1);
	}
	
	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	public Validations getValidations() {
		return validations;
	}

	public void setValidations(Validations validations) {
		this.validations = validations;
	}

	public boolean shouldWaitForExecution() {
		return waitForExecution;
	}

	public void setWaitForExecution(boolean shouldWait) {
		this.waitForExecution = shouldWait;
	}

	public String getWaitTime() {
		return waitTime;
	}

	public void setWaitTime(String waitTime) {
		this.waitTime = waitTime;
	}

	public String getScriptText() {
		return scriptText;
	}

	public void setScriptText(String scriptText) {
		this.scriptText = scriptText;
	}
}
