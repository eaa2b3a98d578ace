/*
 * Tests the main window as a user drives it: menus, New, Open, Save, Save As, About, the project
 * tree's panes and context menus, and editing the project details. All tests share the one running
 * program and its open project, so each test opens or creates the project it needs. They click
 * through helpers inherited from TreeTestBase and DialogTestBase, then check the saved
 * projectConfig.xml, the tree's root value or alert text.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.stage.Stage;

import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * The main window, File and Help, the project tree and the project pane.
 */
public class MainWindowTest extends TreeTestBase {

	@Test
	public void startShowsMenusTreeAndPane() throws Exception {
		// This is the real stage started once by FxTestBase.
		Stage stage = MainApp.getInstance().getPrimaryStage();
		Assert.assertTrue(fx(() -> stage.isShowing()));
		Assert.assertEquals(fx(() -> stage.getTitle()), "Fire API Application");
		MenuBar bar = main(".menu-bar");
		// Each menu is rendered as its text followed by its item texts, for example "File[New,
		// Open, ...]".
		Assert.assertEquals(fx(() -> bar.getMenus().stream().map(m -> m.getText()
				+ m.getItems().stream().map(MenuItem::getText).collect(Collectors.toList())).collect(Collectors.toList())).toString(),
				"[File[New, Open, Save, Save As, Exit], Help[About]]");
		Assert.assertNotNull(main("#projTree"));
		Assert.assertNotNull(main("#centerPane"));
	}

	@Test
	public void newMakesTheProjectWithBothServicesAndRefusesAnEmptyName() throws Exception {
		File dir = tempDir();
		mainMenu("New");
		Stage dialog = window("New Project");
		// Creating with an empty name must leave the dialog open.
		fire(dialog, "btnCreate");
		Assert.assertTrue(fx(() -> dialog.isShowing()), "an empty name is refused");
		type(dialog, "txtProjName", "Demo");
		type(dialog, "txtProjDesc", "A demo");
		type(dialog, "txtProjDir", dir.getPath());
		fire(dialog, "btnCreate");
		waitClosed(dialog);
		// New writes the project under <dir>/<name>/src/main/resources/projectConfig.xml, so
		// "Demo" gives dir/Demo/src/main/resources/projectConfig.xml.
		Project saved = XStreamUtils.getProjectFromXML(new File(dir, "Demo/src/main/resources/projectConfig.xml"));
		Assert.assertEquals(saved.getProjectDesc(), "A demo");
		// A new project gets a SOAP service S01 and a REST service S02.
		Assert.assertEquals(saved.getService("S01").getServiceType(), Service.ServiceType.SOAP);
		Assert.assertEquals(saved.getService("S02").getServiceType(), Service.ServiceType.REST);
		Assert.assertEquals(rootValue(), "Project Demo");
	}

	@Test
	public void openReadsTheChosenProjectAndRefusesAFolderWithoutOne() throws Exception {
		File dir = tempDir();
		File xml = new File(dir, "Opened/src/main/resources/projectConfig.xml");
		xml.getParentFile().mkdirs();
		// a second folder beside each, so that the chooser completes neither typed path
		new File(dir, "x").mkdir();
		new File(dir, "Opened/docs").mkdir();
		XStreamUtils.toXMLFile(new Project("Opened", "on disk", null, null), xml.getPath());
		mainMenu("Open");
		choose("Select Project Root Directory", dir.getPath() + "/Opened/");
		// Opening happens on the FX thread after the chooser returns, so the tree root is polled
		// for up to about five seconds.
		for (int i = 0; i < 50 && !"Project Opened".equals(rootValue()); i++) {
			Thread.sleep(100);
		}
		Assert.assertEquals(rootValue(), "Project Opened");
		// projectHome is the config file's path, not the chosen folder.
		Assert.assertEquals(MainApp.getInstance().getProjectHome(), xml.getPath());

		mainMenu("Open");
		// The root folder has no projectConfig.xml, so Open must raise the "Open Project" alert.
		choose("Select Project Root Directory", dir.getPath() + "/");
		Assert.assertTrue(answer("Open Project", ButtonType.OK).contains("Unable to Open project"));
	}

	@Test
	public void saveWritesTheProjectAndSaveAsTheChosenFile() throws Exception {
		// This writes and opens project P with services S01 and S02 and no suites.
		openProject(null);
		showProject();
		fx(() -> MainApp.getInstance().getMyProj().setProjectDesc("changed"));
		mainMenu("Save");
		// The save was queued on the FX thread. Waiting for an empty task lets it finish before
		// the file is read.
		fx(() -> null);
		Assert.assertEquals(savedProject().getProjectDesc(), "changed");

		File copy = new File(tempDir(), "copy.xml");
		mainMenu("Save As");
		choose("Save Project As", copy.getPath());
		// Save As writes only after the chooser closes, so the test waits for the file to appear.
		for (int i = 0; i < 50 && !copy.exists(); i++) {
			Thread.sleep(100);
		}
		Assert.assertEquals(XStreamUtils.getProjectFromXML(copy).getProjectDesc(), "changed");
	}

	@Test
	public void aboutNamesTheProgram() throws Exception {
		mainMenu("About");
		Assert.assertTrue(answer("About", ButtonType.OK).contains("Fire API Application"));
	}

	@Test
	public void doubleClickShowsEachItemsPaneAndRightClickItsMenu() throws Exception {
		sampleProject();
		showProject();
		Assert.assertTrue(details("Project P").contains("Project Details"));
		Assert.assertTrue(details("SOAP").contains("Service Details"));
		// The service pane must show both its heading and the Edit Service button.
		List<String> service = details("Service ID :W1");
		Assert.assertTrue(service.contains("SOAP Service Details") && service.contains("Edit Service"), service.toString());
		Assert.assertTrue(details("Test Suite Suite One").contains("Test Suite Details"));
		Assert.assertTrue(details("Test Case Case One").contains("Test Case Details"));
		Assert.assertTrue(details("Test Step Step One").contains("Test Step Details"));
		// Items are compared in menu order, so a reordered menu fails this check.
		Assert.assertEquals(contextMenuItems("Project P"), "[Add Test Suite, Add SOAP Service, Add WADL Service, Add REST Service, Execute Tests]");
		Assert.assertEquals(contextMenuItems("Test Suite Suite One"), "[Add Test Case, Delete Test Suite]");
		Assert.assertEquals(contextMenuItems("Test Case Case One"), "[Add Test Step, Delete Test Case]");
	}

	private static String contextMenuItems(String value) throws Exception {
		javafx.scene.control.TreeCell<String> cell = cell(value);
		// The context menu is read on the FX thread.
		return fx(() -> cell.getContextMenu().getItems().stream().map(MenuItem::getText).collect(Collectors.toList())).toString();
	}

	@Test
	public void editProjectDetailsRenamesTheProject() throws Exception {
		openProject(null);
		showProject();
		// Edit Project Details opens showNewDialog(false). Its showAndRefresh redraws the tree
		// after the dialog closes, which is why the root shows the new name.
		editFromPane("Project P", "Edit Project Details", "Edit Project", "txtProjName", "Renamed");
		Assert.assertEquals(savedProject().getProjectName(), "Renamed");
		Assert.assertEquals(rootValue(), "Project Renamed");
	}
}
