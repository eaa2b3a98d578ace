/*
 * Models one API test case whose attributes XStream writes as XML attributes, and which owns an
 * ordered list of APITestStep objects that are looked up, checked and removed by case-insensitive
 * id. The inner TestCaseTreeItem is the JavaFX tree node for a case. It supplies a context menu to
 * add a step or delete the case, and builds a details grid from the case found in the project.
 * getTestCaseTreeItems builds the case's subtree from each step's own subtree. getDataSrcPath
 * resolves the stored relative data path against the project home.
 */
package com.jalnotia.qa.apiclient.objects;

import com.jalnotia.qa.apiclient.MainApp;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javafx.event.ActionEvent;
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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class APITestCase {
	private static final Logger logger = Logger.getLogger(APITestCase.class);
	
	@XStreamAsAttribute
	private String id;
	@XStreamAsAttribute
	private Boolean isDataDriven;
	@XStreamAsAttribute
	private Boolean isExcelFile;
	
	/**
	 * For a case without a data source, isExcelFile and dataSrcPath are set to null, overriding
	 * the "" initializer. A null list becomes an empty ArrayList, so the loops below never meet a
	 * null list from construction.
	 */
	public APITestCase(String id, Boolean isDataDriven, String testcaseSummary, String tcGroup, List<APITestStep> testSteps) {
		super();
		this.id = id;
		this.isDataDriven = isDataDriven;
		this.isExcelFile = null;
		dataSrcPath = null;
		this.testcaseSummary = testcaseSummary;
		this.tcGroup = tcGroup;
		this.testSteps = (testSteps == null) ? new ArrayList<APITestStep>():testSteps;
	}
	
	public APITestCase(String id, Boolean isDataDriven, Boolean isExcelFile, String dataSrcPath, String testcaseSummary, String tcGroup, List<APITestStep> testSteps) {
		super();
		this.id = id;
		this.isDataDriven = isDataDriven;
		this.isExcelFile = isExcelFile;
		this.dataSrcPath = dataSrcPath;
		this.testcaseSummary = testcaseSummary;
		this.tcGroup = tcGroup;
		this.testSteps = (testSteps == null) ? new ArrayList<APITestStep>():testSteps;
	}
	
	/**
	 * getDataSrcPath passes this through StringUtils.defaultString, so a null here adds nothing to
	 * the resolved path.
	 */
	@XStreamAsAttribute
	private String dataSrcPath ="";

	private String testcaseSummary;
	private String tcGroup;
	private List<APITestStep> testSteps;

	/**
	 * Setter shares its name with the getter and is told apart only by its parameter.
	 */
	public void isDataDriven(Boolean isDataDriven){
		this.isDataDriven = isDataDriven;
	}
	
	public Boolean isDataDriven() {
		return isDataDriven;
	}
	
	public void isExcelFile(Boolean isExcelFile){
		this.isExcelFile = isExcelFile;
	}
	
	public Boolean isExcelFile() {
		return isExcelFile;
	}

	public String getId() {
		return id;
	}
	
	// The stored id is prefixed with the parent suite id, separated by '%'
	public String getDisplayId() {
		// Example: "TS01%TC01" gives lastIndexOf 4 and returns "TC01"; an id with no '%' gives -1,
		// so the whole id is returned.
		return id.substring(id.lastIndexOf("%") + 1);
	}
	
	public String getTestcaseSummary() {
		return testcaseSummary;
	}
	public void setTestcaseSummary(String testcaseSummary) {
		this.testcaseSummary = testcaseSummary;
	}
	public String getTcGroup() {
		return tcGroup;
	}
	public void setTcGroup(String tcGroup) {
		this.tcGroup = tcGroup;
	}
	public List<APITestStep> getTestSteps() {
		// When the field is null, a new empty list is returned and anything added to it is lost;
		// otherwise the live list is returned.
		return testSteps == null?new ArrayList<APITestStep>():testSteps;
	}
	public void setTestSteps(List<APITestStep> testSteps) {
		this.testSteps = testSteps;
	}
	
    /**
     * Inner, non-static class, so each node is bound to an APITestCase instance and can read its
     * fields directly.
     */
    public class TestCaseTreeItem extends AbstractTreeItem{
    	private String testCaseID = null;
    	public TestCaseTreeItem(String name, String _testCaseID){
    		setValue(name);
    		testCaseID = _testCaseID;
    	}

    	@Override
    	public ContextMenu getMenu() {
    		MenuItem addTestStep = new MenuItem("Add Test Step");
    		addTestStep.setOnAction(new EventHandler<ActionEvent>() {
    			@Override
    			public void handle(ActionEvent t) {
    		        // A step can only be added when service S01 or S02 has at least one WSDL
    		        // service.
    		        if ((MainApp.getInstance().getMyProj().getService("S01").getWsdlService().size() <= 0) && (MainApp.getInstance().getMyProj().getService("S02").getWsdlService().size() <= 0)){
    			        Alert alert = new Alert(Alert.AlertType.INFORMATION);
    			        alert.setTitle("Adding Test Step");
    			        alert.setHeaderText(null);
    			        alert.setContentText("Services are required to configure Test Steps. Please add Services.....");
    			        alert.showAndWait();
    		        }else{
    			        MainApp.getInstance().showTestStepDialog(true, testCaseID);
    		        }
    			}
    		});

    		MenuItem delTestCase = new MenuItem("Delete Test Case");
    		delTestCase.setOnAction(new EventHandler<ActionEvent>() {
    			@Override
    			public void handle(ActionEvent t) {
    				// The popup's id is this node's full "suite%case" id, set below. Splitting it
    				// on '%' and taking the first part gives the suite id, so "TS01%TC01" yields
    				// "TS01".
    				MenuItem item = (MenuItem) t.getSource();
    				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
    				alert.setTitle("Delete Test Case");
    				alert.setHeaderText("Are you sure you want to delete Test Case " + item.getParentPopup().getId()+"?");
    				Optional<ButtonType> result = alert.showAndWait();
    				if (result.get() == ButtonType.OK){
    					logger.debug("ID Being delete is " + item.getParentPopup().getId() + "of Parent " + item.getParentPopup().getId().split("%")[0]);
    					MainApp.getInstance().getMyProj().getTestSuite(item.getParentPopup().getId().split("%")[0]).removeTestCase(item.getParentPopup().getId());
    					// The whole project is saved to the project home and the layout is
    					// rebuilt. If the save fails, an error is shown, but the case stays
    					// removed in memory and the layout is still rebuilt.
    					try {
							XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
						} catch (Exception e) {
							e.printStackTrace();
							new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
						}
						MainApp.getInstance().initRootLayout();
    				} else {
    					logger.debug("No Action Taken");
    				} 
     		        logger.debug("Delete Test Suite is clicled");
    			}
    		});
    		ContextMenu testCaseContext = new ContextMenu(addTestStep, delTestCase);
    		testCaseContext.setId(testCaseID);
    		return testCaseContext;
    	}

		public String getTestCaseID() {
			return testCaseID;
		}

		public void setTestCaseID(String testCaseID) {
			this.testCaseID = testCaseID;
		}

		public GridPane getTestCaseItems(Project myProj, TreeItem<String> item) {
			// Expects the grandparent of this node to be a SuiteTreeItem; any other tree shape
			// throws ClassCastException.
			APITestCase testCase = myProj.getTestSuite(((APITestSuite.SuiteTreeItem)item.getParent().getParent()).getTestSuiteID()).getTestCase(((TestCaseTreeItem)item).testCaseID);

            DropShadow dropShadow = new DropShadow();
            dropShadow.setOffsetX(5.0f);
            dropShadow.setOffsetY(5.0f);

            GridPane gridpane = new GridPane();
            gridpane.setAlignment(Pos.CENTER);
            // The same constraint object is added twice to make two 50% columns.
            final ColumnConstraints column = new ColumnConstraints();
            column.setPercentWidth(50d);
            gridpane.setGridLinesVisible(false);
            gridpane.setPadding(new Insets(25, 25, 25, 25));
            gridpane.setHgap(10);
            gridpane.setVgap(10);
            gridpane.getColumnConstraints().add(column);
            gridpane.getColumnConstraints().add(column);

            gridpane.add(getHeadingLabel("Test Case Details", 450d), 0, 0, 2, 1);
            gridpane.add(getLabel("Test Case ID"), 0, 1);
            gridpane.add(getTitleLabel(testCase.getDisplayId()), 1, 1);
            gridpane.add(getLabel("Test Case Summary"), 0, 2);
            gridpane.add(getTitleLabel(testCase.testcaseSummary), 1, 2);
            gridpane.add(getLabel("Group"), 0, 3);
            gridpane.add(getTitleLabel(testCase.tcGroup), 1, 3);
            gridpane.getColumnConstraints().clear();
            
        	Button edit = getGridbutton("Edit Test Case Details");
    		edit.setOnAction(new EventHandler<ActionEvent>() {
    			@Override
    			public void handle(ActionEvent e) {
    				MainApp.getInstance().showTestCaseDialog(false, testCaseID);
    			}
    		});
    		gridpane.add(edit, 0, 4);

            gridpane.add(getsubTitleLabel("Test Steps", 451d), 0, 5, 2, 1);
            // Rows 0–5 hold the heading, the details, the edit button and the subtitle, so steps
            // start at row 6 with one row each.
            int rowCount = 6;
            // The emptiness check reads the enclosing case's list, while the rows come from the
            // case looked up in myProj.
            if (!CollectionUtils.isEmpty(APITestCase.this.testSteps)){
            	for (APITestStep tStep : testCase.getTestSteps()){
                    gridpane.add(getLabel("Test Step " + tStep.getDisplayID()), 0, rowCount);
                    gridpane.add(getTitleLabel(tStep.getStepSummary()), 1, rowCount);
            		rowCount++;
            	}
            }
            return gridpane;
		}
    	
    }

	/**
	 * Builds a "Test Case <summary>" node with a single "Test Steps" child that holds each step's
	 * subtree. The case expands when the selected item's label equals this node's label, so all
	 * cases with that summary match. It also expands when any step subtree comes back expanded,
	 * which expands "Test Steps" as well.
	 */
	public TreeItem<String> getTestCaseTreeItems(TreeItem<String> selectedTreeItem) {
		boolean shoudlExpand = false;
		TestCaseTreeItem rootItem = new TestCaseTreeItem("Test Case "+ testcaseSummary, id);
		TreeItem<String> item = new TreeItem<String>("Test Steps");
		if ((selectedTreeItem != null) && selectedTreeItem.getValue().equals(rootItem.getValue())){
			shoudlExpand = true;
		}
		if (!CollectionUtils.isEmpty(testSteps)){
			for (APITestStep tStep : testSteps){
				TreeItem<String> thisItem = tStep.getTestStepTreeItems(selectedTreeItem);
				if (thisItem.isExpanded()){
					shoudlExpand = true;
					item.setExpanded(shoudlExpand);
				}
				item.getChildren().add(thisItem);
			}
		}
		rootItem.setExpanded(shoudlExpand);
		rootItem.getChildren().add(item);
		return rootItem;
	}
	
	/**
	 * Linear, case-insensitive search that returns the first match, or null when the list is empty
	 * or nothing matches.
	 */
	public APITestStep getTestStep(String testStepID){
		APITestStep testStep = null;
		if (!CollectionUtils.isEmpty(testSteps)){
			for (APITestStep tStep : testSteps){
				if (tStep.getId().equalsIgnoreCase(testStepID.toLowerCase())){
					testStep = tStep;
					break;
				}
			}
		}
		return testStep;
	}

	/**
	 * "Valid" means the id is free: returns false as soon as a step already uses it, and true
	 * otherwise, including when there are no steps.
	 */
	public boolean isValidTestStep(String _testStepID) {
		if (!CollectionUtils.isEmpty(testSteps)){
			for (APITestStep tCase : testSteps){
				if (tCase.getId().equalsIgnoreCase(_testStepID.toLowerCase())){
					 return false;
				}
			}
		}
		return true;
	}
	
	/**
	 * Returns the index of the removed step, or size() when none matched, which is never a valid
	 * index.
	 */
	public int removeTestStep(String testStepID){
		for (int i=0; i<testSteps.size(); i++){
			if (testSteps.get(i).getId().equalsIgnoreCase(testStepID.toLowerCase())){
				testSteps.remove(testSteps.get(i));
				return i;
			}
		}
		return testSteps.size();
	}

	public String getDataSrcPath() {
		// Uses the projectHome system property when it is set and not blank, otherwise MainApp's
		// project home. The part before the first "src" is kept and the data path appended, so
		// "/w/p/src/x.xml" plus "d/t.xlsx" gives "/w/p/d/t.xlsx" with system separators.
		if ((System.getProperty("projectHome") == null) || (StringUtils.isBlank(System.getProperty("projectHome")))){
			return FilenameUtils.separatorsToSystem(MainApp.getInstance().getProjectHome().split("src")[0] + StringUtils.defaultString(dataSrcPath));
		}else {
			return FilenameUtils.separatorsToSystem(System.getProperty("projectHome").split("src")[0] + StringUtils.defaultString(dataSrcPath));
		}
	}

	public void setDataSrcPath(String dataSrcPath) {
		this.dataSrcPath = dataSrcPath;
	}
}
