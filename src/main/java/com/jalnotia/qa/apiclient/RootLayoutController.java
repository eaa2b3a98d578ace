/*
 * Drives the main window: menu handlers create, open, save and save-as the project held by the
 * MainApp singleton, using XStreamUtils to convert it to and from XML, and then call showProject
 * to rebuild the left-hand tree from that project. Tree cells attach each item's own context menu.
 * On a double-click they build a detail pane for the selected item's kind and swap it into the
 * center pane with an opacity fade. Project state lives in MainApp; this controller only reads and
 * writes it through MainApp's getters and setters.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestCase.TestCaseTreeItem;
import com.jalnotia.qa.apiclient.objects.APITestStep.TestStepTreeItem;
import com.jalnotia.qa.apiclient.objects.APITestSuite.SuiteTreeItem;
import com.jalnotia.qa.apiclient.objects.AbstractTreeItem;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Project.ProjectTreeItem;
import com.jalnotia.qa.apiclient.objects.Service;
import com.jalnotia.qa.apiclient.objects.Service.ServiceTreeItem;
import com.jalnotia.qa.apiclient.objects.SoapInterface.SoapInterfaceTreeItem;
import com.jalnotia.qa.apiclient.objects.SoapOperation.SoapOpTreeItem;
import com.jalnotia.qa.apiclient.objects.SoapService.SoapServiceTreeItem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import javafx.animation.KeyFrame;
import javafx.animation.KeyValue;
import javafx.animation.Timeline;
import javafx.beans.property.DoubleProperty;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.CheckBoxTreeCell;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.util.Callback;
import javafx.util.Duration;

import org.apache.log4j.Logger;
import org.testng.util.Strings;

public class RootLayoutController {

	final static Logger logger = Logger.getLogger(RootLayoutController.class);

	/**
	 * Path of projectConfig.xml under the directory chosen in handleOpen; static, so every
	 * instance of this controller shares the value.
	 */
	private static String xmlFile;
	/**
	 * Directory last returned by the chooser in handleOpen; null before any open or after the
	 * dialog is cancelled.
	 */
	private File file = null;

	/**
	 * Tree on the left; showProject replaces its root and cell factory each time it runs.
	 */
	@FXML
	public TreeView<String> projTree;

	/**
	 * Host for the detail pane shown on a double-click; showProject empties it whenever the tree
	 * is rebuilt.
	 */
	@FXML
	AnchorPane centerPane;

	/**
	 * The tree is rebuilt only when the dialog returns true and a project has been set in MainApp,
	 * so cancelling keeps the current view.
	 */
	@FXML
	private void handleNew() {
		logger.info("Opening Project Dialog");
		if (MainApp.getInstance().showNewDialog()) {
			logger.info("Closed Project Dialog");

			logger.info("Is My Project Null :" + (MainApp.getInstance().getMyProj() != null));

			if (MainApp.getInstance().getMyProj() != null) {
				logger.info("Showing Project");
				showProject();
			}
		}
	}

	/**
	 * Writes to the path stored as project home (handleOpen sets it to the projectConfig.xml
	 * path); does nothing when no project is loaded.
	 */
	@FXML
	private void handleSave() throws IOException {
		if (MainApp.getInstance().getMyProj() != null) {
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
		}
	}

	/**
	 * Writes the project to a file the user picks; the project home is left unchanged, so a later
	 * Save still writes to the earlier path.
	 */
	@FXML
	private void handleSaveAs() throws IOException {
		FileChooser fileChooser = new FileChooser();
		fileChooser.setTitle("Save Project As");

		// Set extension filter
		FileChooser.ExtensionFilter extFilter = new FileChooser.ExtensionFilter("XML files (*.xml)", "*.xml");
		fileChooser.getExtensionFilters().add(extFilter);
		// A null result means the dialog was cancelled, and then nothing is written.
		File saveFile = fileChooser.showSaveDialog(MainApp.getInstance().getPrimaryStage());
		if (saveFile != null) {
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), saveFile.getAbsolutePath());
		}
	}

	/**
	 * Expects a project laid out like a Maven module: choosing directory proj makes it read
	 * proj/src/main/resources/projectConfig.xml, with the platform's separator between the parts.
	 */
	@FXML
	private void handleOpen() throws FileNotFoundException {

		// Show project directory dialog
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Select Project Root Directory");
		chooser.setInitialDirectory(new File(System.getProperty("user.home")));

		file = chooser.showDialog(MainApp.getInstance().getPrimaryStage());

		if (file != null) {
			xmlFile = file.getAbsolutePath() + File.separator + "src" + File.separator + "main" + File.separator
					+ "resources" + File.separator + "projectConfig.xml";
			logger.debug(xmlFile);
			// The file is checked before parsing, so a wrong directory gives an error alert
			// instead of a read failure.
			if (new File(xmlFile).exists()) {
				// Project home is set to the same config file, so a later handleSave writes back
				// to the file that was opened.
				MainApp.getInstance().setProjectHome(xmlFile);
				MainApp.getInstance().setMyProj((Project) XStreamUtils.getInstance().fromXML(new File(xmlFile)));
				showProject();
			} else {
				// Owned by the primary stage, so the alert is shown over the main window and
				// blocks until dismissed.
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.initOwner(MainApp.getInstance().getPrimaryStage());
				alert.setTitle("Open Project");
				alert.setHeaderText("Unable to Open project");
				alert.setContentText("Please select a valid project directory");
				alert.showAndWait();
			}
		}
	}

	@FXML
	private void handleAbout() {
		Alert alert = new Alert(Alert.AlertType.INFORMATION);
		alert.setTitle("About");
		alert.setHeaderText("Fire API Application");
		alert.setContentText("Version :Beta");

		alert.showAndWait();
	}

	/**
	 * Ends the JVM at once; the project is not saved first.
	 */
	@FXML
	private void handleExit() {
		System.exit(0);
	}

	/**
	 * Needs a project set in MainApp, because getMyProj() is dereferenced without a check;
	 * rebuilds the whole tree, then selects the item that was selected before.
	 */
	public void showProject() {

		// Cleared so a detail pane from the previous tree is not left on screen.
		centerPane.getChildren().clear();

		// Read before the root is replaced, because the new tree is built with it and it is
		// selected again at the end.
		TreeItem<String> selectedTreeItem = projTree.getSelectionModel().getSelectedItem();
		/**
		 * 
		 * First create the complete project tree and add it to the project tree view on left
		 * 
		 **/

		ProjectTreeItem rootItem = MainApp.getInstance().getMyProj().getProjectTreeItems(selectedTreeItem);
		// Every cell is a CheckBoxTreeCell whose text, graphic and context menu come from its
		// TreeItem.
		projTree.setCellFactory(new Callback<TreeView<String>, TreeCell<String>>() {
			@Override
			public TreeCell<String> call(final TreeView<String> p) {
				return new CheckBoxTreeCell<String>() {

					TreeCell<String> cell = CheckBoxTreeCell.<String>forTreeView().call(p);

					@Override
					public void updateItem(final String item, final boolean empty) {
						super.updateItem(item, empty);
						// Cells are reused as the tree scrolls, so an empty cell must drop the
						// text and graphic left from its last item.
						if (empty) {
							setText(null);
							setGraphic(null);
						} else {
							setText(getItem() == null ? "" : getItem().toString());
							setGraphic(getTreeItem().getGraphic());
							// The listed kinds get their own menu only when they have children; a
							// TestStepTreeItem gets one even as a leaf; any other item gets none.
							// The cast assumes each listed type extends AbstractTreeItem.
							if ((getTreeItem() instanceof ProjectTreeItem
									|| getTreeItem() instanceof TestStepTreeItem
									|| getTreeItem() instanceof TestStepTreeItem
									|| getTreeItem() instanceof ServiceTreeItem
									|| getTreeItem() instanceof SoapServiceTreeItem
									|| getTreeItem() instanceof SoapInterfaceTreeItem
									|| getTreeItem() instanceof SoapOpTreeItem
									|| getTreeItem() instanceof SuiteTreeItem
									|| getTreeItem() instanceof TestCaseTreeItem) && !getTreeItem().isLeaf() || getTreeItem() instanceof TestStepTreeItem)
								setContextMenu(((AbstractTreeItem) getTreeItem()).getMenu());
							else
								setContextMenu(null);
						}
						// Only a double-click acts; the pane is built from the tree's current
						// selection, not from this cell's item.
						setOnMouseClicked(new EventHandler<MouseEvent>() {
							@Override
							public void handle(MouseEvent event) {
								if (event.getClickCount() == 2) {
									TreeItem<String> item = projTree.getSelectionModel().getSelectedItem();
									logger.debug("Selected Text : " + item.getValue());
									// The center pane's opacity is what the fade timelines below
									// animate.
									DoubleProperty opacity = centerPane.opacityProperty();
									BorderPane bp = new BorderPane();
									// The new pane takes the center pane's preferred size as its
									// minimum, with 50 px padding except 70 px on the right.
									bp.setMinSize(centerPane.getPrefWidth(), centerPane.getPrefHeight());
									bp.setPadding(new Insets(50, 70, 50, 50));
									bp.setId("bp");
									// colunm (30%) is added twice to two-column panes, using 60%
									// of the width; col1 to col4 (25% each) fill 100% of the
									// test-step pane.
									ColumnConstraints colunm = new ColumnConstraints();
									colunm.setPercentWidth(30);
									ColumnConstraints col1 = new ColumnConstraints();
									col1.setPercentWidth(25);
									ColumnConstraints col2 = new ColumnConstraints();
									col2.setPercentWidth(25);
									ColumnConstraints col3 = new ColumnConstraints();
									col3.setPercentWidth(25);
									ColumnConstraints col4 = new ColumnConstraints();
									col4.setPercentWidth(25);
									// Dispatch is on the runtime class's simple name, so an item
									// of any other class leaves bp empty, but bp is still faded in
									// below.
									switch (item.getClass().getSimpleName()) {

									case "SuiteTreeItem":
										SuiteTreeItem testSuite = (SuiteTreeItem) item;
										logger.debug("Test Suite id is " + testSuite.getTestSuiteID());
										GridPane suitePane = testSuite
												.getSuiteItems(MainApp.getInstance().getMyProj()
														.getTestSuite(testSuite.getTestSuiteID()));
										suitePane.getColumnConstraints().add(colunm);
										suitePane.getColumnConstraints().add(colunm);
										suitePane.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										suitePane.setId("root");
										bp.setCenter(suitePane);
										break;
									case "ProjectTreeItem":
										ProjectTreeItem proj = (ProjectTreeItem) item;
										GridPane projectpane = proj.getProjectItems(MainApp.getInstance().getMyProj());
										projectpane.getColumnConstraints().add(colunm);
										projectpane.getColumnConstraints().add(colunm);
										projectpane.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										projectpane.setId("root");
										bp.setCenter(projectpane);
										break;
									case "TestCaseTreeItem":
										TestCaseTreeItem testCase = (TestCaseTreeItem) item;
										logger.debug("Test Case id is " + testCase.getTestCaseID());
										GridPane casePane = testCase.getTestCaseItems(MainApp.getInstance().getMyProj(), item);
										casePane.getColumnConstraints().add(colunm);
										casePane.getColumnConstraints().add(colunm);
										casePane.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										casePane.setId("root");
										bp.setCenter(casePane);
										break;
									case "TestStepTreeItem":
										TestStepTreeItem testStep = (TestStepTreeItem) item;
										logger.debug("Test Case id is " + testStep.getTestStepID());
										GridPane stepPane = testStep
												.getTestStepItems(MainApp.getInstance().getMyProj(), item);
										stepPane.getColumnConstraints().addAll(col1, col2, col3, col4);
										stepPane.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										stepPane.setId("root");
										bp.setCenter(stepPane);
										break;
									case "ServiceTreeItem":
										// Unlike the other cases, no column constraints are added
										// here.
										GridPane servicePane = ((ServiceTreeItem) item)
												.getServiceItems(MainApp.getInstance().getMyProj(), item);
										servicePane.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										servicePane.setId("root");
										bp.setCenter(servicePane);
										break;
									case "SoapServiceTreeItem":
										SoapServiceTreeItem service = (SoapServiceTreeItem) item;
										GridPane myService = service
												.getSOAPServiceItems(MainApp.getInstance().getMyProj(), item);
										// Four columns at 15, 35, 15 and 35 percent, adding up to
										// 100% of the width.
										ColumnConstraints gcol1 = new ColumnConstraints();
										gcol1.setPercentWidth(15);
										ColumnConstraints gcol2 = new ColumnConstraints();
										gcol2.setPercentWidth(35);
										ColumnConstraints gcol3 = new ColumnConstraints();
										gcol3.setPercentWidth(15);
										ColumnConstraints gcol4 = new ColumnConstraints();
										gcol4.setPercentWidth(35);
										myService.getColumnConstraints().addAll(gcol1, gcol2, gcol3, gcol4);
										myService.setMinSize(bp.getWidth() - 200, bp.getHeight() - 200);
										myService.setId("root");
										Button mybtn = new Button("Edit Service");
										mybtn.getStyleClass().add("button");
										// Button id carries the service type and service id separated by '%'
										mybtn.setId(service.getServiceType() + "%" + service.getSoapServiceID());
										mybtn.setAlignment(Pos.CENTER);
										mybtn.setOnAction(new EventHandler<ActionEvent>() {
											@Override
											public void handle(ActionEvent e) {
												logger.debug("Checkj event" + ((Button) e.getSource()).getId());
												// An id of TYPE%7 splits into the service type name
												// TYPE and the service id 7.
												String[] srcID = ((Button) e.getSource()).getId().split("%");
												// An empty or null WSDL URL opens the dialog as
												// RESTURI whatever type the id holds; otherwise the
												// type name from the id is parsed with valueOf.
												Service.ServiceType thisSrv = Strings.isNullOrEmpty(MainApp.getInstance().getMyProj()
														.getServiceByType(srcID[0]).getWsdlService(srcID[1]).getWsdlUrl())
																? Service.ServiceType.RESTURI
																: Service.ServiceType.valueOf(srcID[0]);
												MainApp.getInstance().showServiceDialog(false, srcID[1], thisSrv);
											}
										});
										// The button goes in column 0 of the first free row; for
										// children on rows 0 to 3, getRowCount returns 4.
										myService.add(mybtn, 0, getRowCount(myService));
										logger.debug("No of rows in the Gridpane is :" + getRowCount(myService));
										bp.setCenter(myService);
										break;

									}
									// When a pane is already shown, it fades to 0 over 800 ms. At
									// that frame child 0 is replaced by bp, which then fades in
									// over 300 ms. Otherwise bp is added directly and fades in
									// from 0 over 1500 ms.
									if (!centerPane.getChildren().isEmpty()) {
										Timeline fade = new Timeline(
												new KeyFrame(Duration.ZERO, new KeyValue(opacity, 1.0)),
												new KeyFrame(new Duration(800), new EventHandler<ActionEvent>() {
													@Override
													public void handle(ActionEvent event) {
														centerPane.getChildren().remove(0);
														centerPane.getChildren().add(0, bp);
														Timeline fadeIn = new Timeline(new KeyFrame(Duration.ZERO,
																new KeyValue(opacity, 0.0)),
																new KeyFrame(new Duration(300),
																		new KeyValue(opacity, 1.0)));
														fadeIn.play();
													}
												}, new KeyValue(opacity, 0.0)));
										fade.play();
									} else {
										setOpacity(1.0);
										centerPane.getChildren().add(bp);
										Timeline fadeIn = new Timeline(new KeyFrame(Duration.ZERO,
												new KeyValue(opacity, 0.0)),
												new KeyFrame(new Duration(1500), new KeyValue(opacity, 1.0)));
										fadeIn.play();
									}
								}
							}

						});

					}
				};
			}
		});
		// The root opens expanded. When the previous selection was a suite, its parent is expanded
		// as well, so the suite is visible again.
		rootItem.setExpanded(true);
		if (selectedTreeItem instanceof SuiteTreeItem) {
			selectedTreeItem.getParent().setExpanded(true);
		}

		// Replacing the root discards every old item, so any expansion state not set above is
		// lost.
		projTree.setRoot(rootItem);
		projTree.setEditable(true);
		projTree.visibleProperty().set(true);
		projTree.requestLayout();
		projTree.layout();
		// Selects the item that was selected before; if nothing was selected, the new tree has no
		// selection.
		projTree.getSelectionModel().select(selectedTreeItem);
		MainApp.getInstance().getPrimaryStage().show();

	}

	/**
	 * Row count is the larger of the number of row constraints and one past the highest row index
	 * among managed children. With no constraints and children on rows 0, 2 and 5, it returns 6.
	 * Unmanaged children are skipped.
	 */
	final int getRowCount(GridPane pane) {
		int numRows = pane.getRowConstraints().size();
		for (int i = 0; i < pane.getChildren().size(); i++) {
			Node child = pane.getChildren().get(i);
			if (child.isManaged()) {
				int rowIndex = GridPane.getRowIndex(child);
				int rowEnd = GridPane.getRowIndex(child);
				if (rowEnd == GridPane.REMAINING) {
					rowEnd = rowIndex;
				}
				numRows = Math.max(numRows, rowEnd + 1);
			}
		}
		return numRows;
	}

}
