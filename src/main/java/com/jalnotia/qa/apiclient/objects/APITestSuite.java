/*
 * Models a test suite with its id, name, description and list of test cases, and builds the tree
 * node and detail grid that show it. getSuiteTreeItems builds a suite node with a 'Test Cases'
 * child that holds each case's node, and expands the path to the selected node. SuiteTreeItem
 * supplies the node's context menu and detail grid; their actions go through MainApp to open
 * dialogs, or to remove the suite, save the project as XML and rebuild the root layout.
 * getTestCase, isValidTestCaseID and removeTestCase all match case ids ignoring letter case.
 */
package com.jalnotia.qa.apiclient.objects;

import com.jalnotia.qa.apiclient.MainApp;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;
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
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.apache.commons.collections.CollectionUtils;

public class APITestSuite {
	private String testSuiteName;
	/**
	 * XStream writes testSuiteID as an XML attribute of the suite element.
	 */
	@XStreamAsAttribute
	private String testSuiteID;
	private String testSuiteDesc;
	private List<APITestCase> testCases;

	public APITestSuite(String testSuiteID, String testSuiteName, String testSuiteDesc,
			List<APITestCase> testCases) {
		super();
		this.testSuiteName = testSuiteName;
		this.testSuiteID = testSuiteID;
		this.testSuiteDesc = testSuiteDesc;
		// A null list is replaced by an empty ArrayList so later loops can iterate it.
		this.testCases = (testCases == null) ? new ArrayList() : testCases;
	}

	public String getTestSuiteName() {
		return testSuiteName;
	}

	public void setTestSuiteName(String testSuiteName) {
		this.testSuiteName = testSuiteName;
	}

	public String getTestSuiteDesc() {
		return testSuiteDesc;
	}

	public void setTestSuiteDesc(String testSuiteDesc) {
		this.testSuiteDesc = testSuiteDesc;
	}

	public List<APITestCase> getTestCases() {
		// A null or empty list is replaced by a new ArrayList that is also stored, so callers get
		// the stored, non-null list and anything they add to it stays in the suite.
		if(CollectionUtils.isEmpty(testCases) || testCases == null){
			testCases = new ArrayList<APITestCase>();
		}
		return testCases;
	}

	public void setTestCases(List<APITestCase> testCases) {
		this.testCases = testCases;
	}

	/**
	 * Tree node for a suite; its context menu carries the suite id as its id so the delete handler
	 * can read it back from the popup.
	 */
	public class SuiteTreeItem extends AbstractTreeItem {

		private String testSuiteID = null;

		public SuiteTreeItem(String name, String tsID) {
			this.testSuiteID = tsID;
			this.setValue(name);
		}
		
		public String getTestSuiteID(){
			return testSuiteID;
		}

		@Override
		public ContextMenu getMenu() {
			MenuItem addTestCase = new MenuItem("Add Test Case");
			addTestCase.setOnAction(new EventHandler() {
				public void handle(Event t) {
					System.out.println("Add Test Case is clicled");
					MainApp.getInstance().showTestCaseDialog(true, testSuiteID);
				}
			});

			MenuItem deleteTestSuite = new MenuItem("Delete Test Suite");
			deleteTestSuite.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					System.out.println("Delete Test Suite is clicled");
					MenuItem item = (MenuItem) event.getSource();
					Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
					alert.setTitle("Delete Test Suite");
					alert.setHeaderText("Are you sure you want to delete Test Suite " + item.getParentPopup().getId()
							+ "?");

					Optional<ButtonType> result = alert.showAndWait();
					// Only OK removes the suite. It is removed from the in-memory project first,
					// then the project is saved, and the layout is rebuilt even if saving failed
					// and showed an error alert.
					if (result.get() == ButtonType.OK) {
						System.out.println("ID Being delete is " + item.getParentPopup().getId());
						MainApp.getInstance().getMyProj().removeSuite(item.getParentPopup().getId());
						try {
							XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
									MainApp.getInstance().getProjectHome());
						} catch (Exception e) {
							e.printStackTrace();
							new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
						}
						MainApp.getInstance().initRootLayout();
					} else {
						System.out.println("No Action Taken");
					}

					System.out.println("Delete Test Suite is clicled");

				}
			});
			ContextMenu sContext = new ContextMenu(addTestCase, deleteTestSuite);
			sContext.setId(testSuiteID);
			return sContext;
		}

		/**
		 * Lays out a two-column grid: heading on row 0, id, name and description on rows 1 to 3,
		 * the edit button on row 4, the case heading on row 5, then one row per test case.
		 */
		public GridPane getSuiteItems(APITestSuite testSuite) {
			DropShadow dropShadow = new DropShadow();
			dropShadow.setOffsetX(5.0);
			dropShadow.setOffsetY(5.0);
			// Creating a grid Pane
			GridPane gridpane = new GridPane();
			gridpane.setAlignment(Pos.CENTER);
			ColumnConstraints column = new ColumnConstraints();
			column.setPercentWidth(50);
			gridpane.setGridLinesVisible(false);
			gridpane.setPadding(new Insets(25, 25, 25, 25));
			gridpane.setHgap(10);
			gridpane.setVgap(10);
			gridpane.getColumnConstraints().add(column);	
			gridpane.getColumnConstraints().add(column);
			gridpane.add(getHeadingLabel("Test Suite Details", 451.0), 0, 0, 2, 1);
			gridpane.add(getLabel("Test Suite ID"), 0, 1);
			gridpane.add(getTitleLabel(testSuite.testSuiteID), 1, 1);
			gridpane.add(getLabel("Test Suite Name"), 0, 2);
			gridpane.add(getTitleLabel(testSuite.testSuiteName), 1, 2);
			gridpane.add(getLabel("Test Suite Description"), 0, 3);
			gridpane.add(getTitleLabel(testSuite.testSuiteDesc), 1, 3);
			gridpane.getColumnConstraints().clear();
			Button edit = getGridbutton("Edit Suite Details");
			edit.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(final ActionEvent e) {
					// The button text turns red before the edit dialog is opened, and its label is
					// set again once the call returns.
					edit.setTextFill(Color.FIREBRICK);
					MainApp.getInstance().showTestSuiteDialog(false, testSuite.testSuiteID );
					edit.setText("Edit Suite Details");
				}
			});
			gridpane.add(edit, 0, 4);
			gridpane.add(getsubTitleLabel("Test Cases", 451.0), 0, 5, 2, 1);
			// Case rows start at 6, so rowCount-5 numbers them from 1: the first case is shown as
			// 'Test Case (1)' on row 6.
			int rowCount = 6;
			if(!CollectionUtils.isEmpty(testCases)){
				for(APITestCase tCase : testSuite.getTestCases()){
					gridpane.add(getLabel("Test Case (" + (rowCount-5)  + ")"), 0, rowCount);
					gridpane.add(getTitleLabel(tCase.getTestcaseSummary()), 1, rowCount);
					rowCount++;
				}
			}
			return gridpane;
		}
	}

	/**
	 * The suite node is expanded when its label matches the selected node's text, or when any of
	 * its case nodes came back expanded. The 'Test Cases' node is expanded only in the second
	 * case, which opens the path down to a selection inside this suite.
	 */
	public TreeItem<String> getSuiteTreeItems(TreeItem<String> selectedTreeItem) {
		boolean shoudlExpand = false;
		SuiteTreeItem rootItem = new SuiteTreeItem("Test Suite " + testSuiteName, this.testSuiteID);
		if((selectedTreeItem != null) && (selectedTreeItem.getValue().equals(rootItem.getValue()))){
			shoudlExpand = true;
		}
		TreeItem<String> item = new TreeItem("Test Cases");
		rootItem.getChildren().add(item);

		if (!CollectionUtils.isEmpty(testCases)) {
			for (APITestCase tCase : testCases) {
				// Each case builds its subtree against the same selection, and an expanded result
				// marks this branch as holding the selection.
				TreeItem<String> thisItem = tCase.getTestCaseTreeItems(selectedTreeItem);
				if(thisItem.isExpanded()){
					shoudlExpand = true;
					item.setExpanded(shoudlExpand);
				}
				item.getChildren().add(thisItem);
			}
		}
		rootItem.setExpanded(shoudlExpand);
		return rootItem;
	}

	public String getTestSuiteID() {
		return testSuiteID;
	}

	public void setTestSuiteID(String testSuiteID) {
		this.testSuiteID = testSuiteID;
	}
	
	/**
	 * Linear search ignoring letter case that prints each comparison to standard output; returns
	 * null when the list is empty or nothing matches.
	 */
	public APITestCase getTestCase(String testCaseID) {
		APITestCase testCase = null;
		if (!CollectionUtils.isEmpty(testCases)) {
			for (APITestCase tCase : testCases) {
				System.out.println("Actual is "+tCase.getId() +"Expected id "+ testCaseID.toLowerCase());
				System.out.println(tCase.getId().equalsIgnoreCase(testCaseID.toLowerCase()));
				if (tCase.getId().equalsIgnoreCase(testCaseID.toLowerCase())) {
					testCase = tCase;
					break;
				}
			}
		} else {
			return null;
		}
		return testCase;
	}
	

	/**
	 * Returns true when the id is free: false as soon as an existing case has the same id ignoring
	 * case, and true for an empty list.
	 */
	public boolean isValidTestCaseID(String testCaseID) {
		if (!CollectionUtils.isEmpty(testCases)) {
			for (APITestCase tCase : testCases) {
				if (tCase.getId().equalsIgnoreCase(testCaseID.toLowerCase())) {
					return false;
				}
			}
		} else {
			return true;
		}
		return true;
	}
	
	/**
	 * Removes the first case whose id matches ignoring case and returns its former index. When
	 * nothing matches it returns the list size, which is never a valid index, e.g. 3 for a
	 * three-case list. It reads testCases directly, so it needs a non-null list.
	 */
	public int removeTestCase(String testCaseID) {
		for (int i = 0; i < testCases.size(); i++) {
			if (testCases.get(i).getId().equalsIgnoreCase(testCaseID.toLowerCase())) {
				testCases.remove(testCases.get(i));
				return i;
			}
		}
		return testCases.size();
		
	}
}
