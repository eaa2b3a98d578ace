/*
 * Runs the JavaFX program and opens each of its dialogs over the main window. start() keeps the
 * primary stage and loads the root layout. Each show method then has createDialogStage load a view
 * into a window-modal stage owned by that window, passes the controller its stage, mode and IDs,
 * and calls showAndRefresh. That call blocks until the dialog closes, then redraws the project
 * through the root controller if a project is open. So initRootLayout must run before any dialog,
 * since dialogs need primaryStage and rootController.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;

import java.io.IOException;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.stage.Modality;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class MainApp extends Application {

	private static final Logger logger = Logger.getLogger(MainApp.class);
	/**
	 * The constructor sets this field, so after launch() getInstance returns the launched
	 * application and its stage.
	 */
	private static MainApp instance = null;
	private Stage primaryStage;
	private RootLayoutController rootController;
	private Project myProj;
	private String projectHome;

	public MainApp() {
		instance = this;
	}

	/**
	 * An instance made here, before any launch, has no stage or controller until start is called
	 * on it.
	 */
	public static MainApp getInstance() {
		if (instance == null) {
			instance = new MainApp();
		}
		return instance;
	}

	public static void main(String[] args) {
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) {
		// Stored first because initRootLayout sets the scene on this stage and dialogs use it as
		// their owner.
		this.primaryStage = primaryStage;
		this.primaryStage.setTitle("Fire API Application");
		initRootLayout();
	}

	/**
	 * Loads the root layout into the primary stage and shows the open project, if any.
	 */
	public void initRootLayout() {
		try {
			FXMLLoader loader = new FXMLLoader(MainApp.class.getResource("/RootLayout.fxml"));
			Parent rootLayout = loader.load();
			// Kept so that showAndRefresh can redraw the project after each dialog.
			rootController = loader.getController();
			primaryStage.setScene(createScene(rootLayout));
			// The project is redrawn only when one is loaded. A null project leaves the layout as
			// loaded.
			if (myProj != null) {
				rootController.showProject();
			}
			primaryStage.show();
		} catch (IOException e) {
			// If the layout fails to load, the error is logged and the stage is not shown.
			logger.error(e.getMessage(), e);
		}
	}

	public boolean showNewDialog() {
		return showNewDialog(true);
	}

	/**
	 * Opens the project dialog: a new project, or the open project's details. Returns true when it was saved.
	 */
	public boolean showNewDialog(boolean isNew) {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage = createDialogStage(loader, "NewProject", isNew ? "New Project" : "Edit Project");
			NewProjectController controller = loader.getController();
			controller.setDialogStage(dialogStage);
			controller.setNewWindow(isNew);
			// Blocks until the dialog closes, so isSaved is read only after the user has finished.
			showAndRefresh(dialogStage);
			return controller.isSaved();
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
			// A dialog that failed to load counts as not saved.
			return false;
		}
	}

	public void showTestSuiteDialog(boolean isNew, String suiteID) {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage = createDialogStage(loader, "TestSuite", "Test Suite");
			TestSuiteController controller = loader.getController();
			controller.setDialogStage(dialogStage);
			controller.setSuite_ID(suiteID);
			controller.setNewWindow(isNew);
			showAndRefresh(dialogStage);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @param id the suite ID when adding, the test case ID when editing
	 */
	public void showTestCaseDialog(boolean isNew, String id) {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage = createDialogStage(loader, "TestCase", "Test Case");
			TestCaseController controller = loader.getController();
			controller.setDialogStage(dialogStage);
			// The same id is the parent's ID when adding and the item's own ID when editing.
			if (isNew) {
				controller.setSuite_ID(id);
			} else {
				controller.setTestCase_ID(id);
			}
			controller.setNewWindow(isNew);
			showAndRefresh(dialogStage);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * @param id the test case ID when adding, the test step ID when editing
	 */
	public void showTestStepDialog(boolean isNew, String id) {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage = createDialogStage(loader, "TestStep", "Test Step");
			TestStepController controller = loader.getController();
			controller.setDialogStage(dialogStage);
			if (isNew) {
				controller.setTestCase_ID(id);
			} else {
				controller.setTestStep_ID(id);
			}
			controller.setNewWindow(isNew);
			// Called after the ID and mode setters, so the controller has both before the dialog
			// shows.
			controller.showExistingTestStep();
			showAndRefresh(dialogStage);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void showServiceDialog(boolean isNew, String soapServiceID, Service.ServiceType type) {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage;
			// SOAP opens the SOAPServices view, REST opens the WADLServices view, and any other
			// type opens RESTService. Each gets the same service ID. A null type throws
			// NullPointerException at this switch.
			switch (type) {
			case SOAP:
				dialogStage = createDialogStage(loader, "SOAPServices", "SOAP Service");
				SOAPServicesController soapController = loader.getController();
				soapController.setDialogStage(dialogStage);
				soapController.setService_ID(soapServiceID);
				soapController.setNewWindow(isNew);
				break;
			case REST:
				dialogStage = createDialogStage(loader, "WADLServices", "WADL Service");
				WADLServicesController wadlController = loader.getController();
				wadlController.setDialogStage(dialogStage);
				wadlController.setService_ID(soapServiceID);
				wadlController.setNewWindow(isNew);
				break;
			default:
				dialogStage = createDialogStage(loader, "RESTService", "REST Service");
				RESTServiceController restController = loader.getController();
				restController.setDialogStage(dialogStage);
				restController.setService_ID(soapServiceID);
				restController.setNewWindow(isNew);
				break;
			}
			showAndRefresh(dialogStage);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	public void showExecuteDialog() {
		try {
			FXMLLoader loader = new FXMLLoader();
			Stage dialogStage = createDialogStage(loader, "TestExecution", "Execute Tests");
			TestExecutionController controller = loader.getController();
			controller.setDialogStage(dialogStage);
			showAndRefresh(dialogStage);
		} catch (IOException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The caller passes its own loader so that it can call getController after this returns. For
	 * example, "TestStep" loads "/TestStep.fxml".
	 */
	private Stage createDialogStage(FXMLLoader loader, String view, String title) throws IOException {
		loader.setLocation(MainApp.class.getResource("/" + view + ".fxml"));
		Parent page = loader.load();
		Stage dialogStage = new Stage();
		dialogStage.setTitle(title);
		// Window-modal with the primary stage as owner, so only the main window is blocked while
		// the dialog is open.
		dialogStage.initModality(Modality.WINDOW_MODAL);
		dialogStage.initOwner(primaryStage);
		dialogStage.setScene(createScene(page));
		return dialogStage;
	}

	private void showAndRefresh(Stage dialogStage) {
		// showAndWait blocks until the dialog closes and must run on the FX thread.
		dialogStage.showAndWait();
		if (myProj != null) {
			rootController.showProject();
		}
	}

	private Scene createScene(Parent root) {
		Scene scene = new Scene(root);
		// Every scene, main and dialog, gets the same stylesheet.
		scene.getStylesheets().add(MainApp.class.getResource("/styles/FireAPI.css").toExternalForm());
		return scene;
	}

	public Stage getPrimaryStage() {
		return primaryStage;
	}

	public Project getMyProj() {
		return myProj;
	}

	public void setMyProj(Project myProj) {
		this.myProj = myProj;
	}

	public String getProjectHome() {
		return projectHome;
	}

	public void setProjectHome(String projectHome) {
		this.projectHome = projectHome;
	}
}
