/*
 * Uses the project tree's context menus and details pane to add, edit and delete test suites,
 * cases and steps, checking each change in savedProject and, for data-driven cases, the files made
 * on disk. Each add goes through a dialog found by its title, and each create waits for that
 * dialog to close before the project is read back. For suites, cases and steps, an existing ID
 * keeps the dialog open with the ID field marked error. The steps test first opens a project
 * without services to see Add Test Step refused, then loads sampleProject and gives its operation
 * one query parameter, so the input table starts with one row.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.Service;

import java.io.File;
import java.io.FileInputStream;

import javafx.concurrent.Worker;
import javafx.event.ActionEvent;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.testng.Assert;
import org.testng.annotations.Test;

/**
 * Test suites, test cases and test steps, added, edited and deleted from the tree.
 */
public class TestItemsTest extends TreeTestBase {

	@Test
	public void suitesAreAddedEditedAndDeletedAndDuplicateOrEmptyIDsRefused() throws Exception {
		openProject(null);
		showProject();
		contextMenu("Project P", "Add Test Suite");
		Stage dialog = window("Test Suite");
		fire(dialog, "btnCreate");
		Assert.assertTrue(fx(() -> dialog.isShowing()), "an empty ID is refused");
		type(dialog, "txtSuiteID", "TS1");
		type(dialog, "txtSuiteName", "Smoke");
		fire(dialog, "btnCreate");
		waitClosed(dialog);
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestSuiteName(), "Smoke");

		// ts1 differs from TS1 only in case and must still be refused.
		refusedAsDuplicate("Project P", "Add Test Suite", "Test Suite", "txtSuiteID", "ts1", "txtSuiteName");

		// Editing must rename the suite in place: still one suite, now named Regression.
		editFromPane("Test Suite Smoke", "Edit Suite Details", "Test Suite", "txtSuiteName", "Regression");
		Assert.assertEquals(savedProject().getTestSuites().size(), 1);
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestSuiteName(), "Regression");

		// The tree now labels the suite with its edited name.
		contextMenu("Test Suite Regression", "Delete Test Suite");
		answer("Delete Test Suite", ButtonType.OK);
		Assert.assertTrue(savedProject().getTestSuites().isEmpty());
	}

	@Test
	public void casesMakeTheirDataFilesAndAreEditedAndDeleted() throws Exception {
		sampleProject();
		showProject();
		// The data folders lie three directories above the project home, under
		// test/resources/TS1/, with one folder per case ID.
		String resources = new File(MainApp.getInstance().getProjectHome()).getParentFile().getParentFile().getParent() + "/test/resources/TS1/";
		// -1 makes a plain case, which still gets TC2.properties and TC2_ignore.properties.
		addCase("TC2", "Plain", -1);
		Assert.assertTrue(new File(resources + "TC2/TC2.properties").isFile() && new File(resources + "TC2/TC2_ignore.properties").isFile());
		refusedAsDuplicate("Test Suite Suite One", "Add Test Case", "Test Case", "testCaseID", "TC2", "testCaseDesc");
		// 1 makes an Excel case, whose TestData.xlsx must have InputData and ValidationData
		// sheets.
		addCase("TC3", "Excel", 1);
		try (XSSFWorkbook book = new XSSFWorkbook(new FileInputStream(resources + "TC3/TestData.xlsx"))) {
			Assert.assertNotNull(book.getSheet("InputData"));
			Assert.assertNotNull(book.getSheet("ValidationData"));
		}
		// 0 makes an existing-files case, which gets InputData and ValidationData directories.
		addCase("TC4", "Files", 0);
		Assert.assertTrue(new File(resources + "TC4/InputData").isDirectory() && new File(resources + "TC4/ValidationData").isDirectory());
		// Case IDs are stored as suite%case, so TC3 is looked up as TS1%TC3.
		APITestCase excel = savedProject().getTestSuite("TS1").getTestCase("TS1%TC3");
		Assert.assertTrue(excel.isDataDriven() && excel.isExcelFile());

		editFromPane("Test Case Plain", "Edit Test Case Details", "Test Case", "testCaseDesc", "Plain edited");
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestCase("TS1%TC2").getTestcaseSummary(), "Plain edited");

		// The tree now labels the case with its edited summary.
		contextMenu("Test Case Plain edited", "Delete Test Case");
		answer("Delete Test Case", ButtonType.OK);
		Assert.assertNull(savedProject().getTestSuite("TS1").getTestCase("TS1%TC2"));
	}

	/** Add with an ID that exists: the dialog stays open and marks its ID field. */
	private static void refusedAsDuplicate(String owner, String item, String title, String idField, String id, String otherField) throws Exception {
		contextMenu(owner, item);
		Stage duplicate = window(title);
		type(duplicate, idField, id);
		type(duplicate, otherField, "Again");
		fire(duplicate, "btnCreate");
		TextField field = find(duplicate, idField);
		// Both checks run in one FX call, so they see the same dialog state.
		Assert.assertTrue(fx(() -> duplicate.isShowing() && field.getStyleClass().contains("error")), title + ": a duplicate ID is refused");
		fire(duplicate, "btnCancel");
	}

	/** Adds a case to suite TS1; dataSource -1 is a plain case, 0 existing files, 1 an Excel file. */
	private void addCase(String id, String summary, int dataSource) throws Exception {
		contextMenu("Test Suite Suite One", "Add Test Case");
		Stage dialog = window("Test Case");
		// dataSource is used as the ddType index: 0 for existing files, 1 for Excel; -1 skips
		// data-driven.
		if (dataSource >= 0) {
			ToggleButton dataDriven = find(dialog, "btnDD");
			ComboBox<String> type = find(dialog, "ddType");
			// the data type is chosen before the ID is typed, then data-driven is turned off and on again
			fx(() -> {
				dataDriven.fire();
				type.getSelectionModel().select(dataSource);
				dataDriven.fire();
				dataDriven.fire();
			});
		}
		type(dialog, "testCaseID", id);
		type(dialog, "testCaseDesc", summary);
		type(dialog, "testCaseGroup", "g1,g2");
		fire(dialog, "btnCreate");
		waitClosed(dialog);
	}

	@Test
	public void stepsNeedAServiceAndAreAddedEditedAndDeleted() throws Exception {
		// Its only case has no steps and the project has no services, so Add Test Step answers
		// that services are required.
		openProject(list(new com.jalnotia.qa.apiclient.objects.APITestSuite("TS1", "Suite One", "", list(new APITestCase("TS1%TC1", false,
				"Case One", "g1", null)))));
		showProject();
		contextMenu("Test Case Case One", "Add Test Step");
		Assert.assertTrue(answer("Adding Test Step", ButtonType.OK).contains("Services are required"));

		sampleProject();
		// Gives operation O1 the single QUERY parameter name, so the step's input table starts
		// with exactly one row.
		fx(() -> MainApp.getInstance().getMyProj().getService("S01").getWsdlService("W1").getInterface("I1").getOperation("O1")
				.addParams("name", new RestParams("name", "", "QUERY")));
		showProject();
		// ST1 is the sample step's ID: the second Add is refused
		for (String id : new String[] { "ST2", "ST1" }) {
			contextMenu("Test Case Case One", "Add Test Step");
			Stage dialog = window("Test Step");
			type(dialog, "txtStepID", id);
			type(dialog, "txtStepSummary", "Echo hello");
			ComboBox<Service> serviceType = find(dialog, "cmbServiceType");
			// Index 0 of the type and then of each dependent combo, in this order, leads to
			// S01%W1%I1%O1, checked after the loop.
			fx(() -> serviceType.getSelectionModel().select(0));
			for (String combo : new String[] { "cmbService", "cmbInterface", "cmbOper" }) {
				ComboBox<?> box = find(dialog, combo);
				fx(() -> box.getSelectionModel().select(0));
			}
			fire(dialog, "btnDetNext");
			fire(dialog, "btnDetNext");
			Assert.assertEquals(get(dialog, "tblInputFeilds", (TableView<?> t) -> t.getItems().size()), Integer.valueOf(1), "the operation's one parameter, once");
			// The added row becomes the last one, which editCell fills with name and hello; it is
			// input index 1 in the saved step.
			fire(dialog, "btnInputAdd");
			editCell(dialog, "tblInputFeilds", 0, "name");
			editCell(dialog, "tblInputFeilds", 1, "hello");
			fire(dialog, "btnReqNext");
			fire(dialog, "btnValAdd");
			editCell(dialog, "tblResField", 0, "greeting");
			editCell(dialog, "tblResField", 1, "Hello hello");
			WebView script = find(dialog, "gScriptView");
			// The script editor is a web page: executeScript waits up to 100 × 100 ms for it to
			// load, then sets the text through the page's editor object.
			for (int i = 0; i < 100 && fx(() -> script.getEngine().getLoadWorker().getState()) != Worker.State.SUCCEEDED; i++) {
				Thread.sleep(100);
			}
			fx(() -> script.getEngine().executeScript("editor.setValue('assert response')"));
			fire(dialog, "btnSave");
			// ST1 clashes with the sample step: Save leaves the dialog open with the ID marked,
			// and Cancel closes it so waitClosed returns.
			if (id.equals("ST1")) {
				TextField stepID = find(dialog, "txtStepID");
				Assert.assertTrue(fx(() -> dialog.isShowing() && stepID.getStyleClass().contains("error")), "a duplicate step ID is refused");
				fire(dialog, "btnCancel");
			}
			waitClosed(dialog);
		}
		// ST2 plus the sample ST1.
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestSteps().size(), 2);
		APITestStep step = savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestStep("TS1%TC1%ST2");
		Assert.assertEquals(step.getServiceID(), "S01%W1%I1%O1");
		// Index 1 is the row added with Add, after the operation's own name row at index 0.
		Assert.assertEquals(step.getStepData().getInputData().get(1).getExpectedValue(), "hello");
		Assert.assertEquals(step.getValidations().getFieldValidation().get(0).getFieldName(), "greeting");
		Assert.assertEquals(step.getScriptText(), "assert response");

		details("Test Step Echo hello");
		paneButton("Edit Test Step");
		Stage edit = window("Test Step");
		ComboBox<?> operation = find(edit, "cmbOper");
		// Edit must preselect the saved operation before any page is stepped through.
		Assert.assertNotNull(fx(() -> operation.getValue()), "the step's operation is selected");
		type(edit, "txtStepSummary", "Echo edited");
		// Only the summary changes; Next is pressed on each page to reach Save.
		fire(edit, "btnDetNext");
		fire(edit, "btnReqNext");
		fire(edit, "btnSave");
		waitClosed(edit);
		// Still two: Edit replaced ST2 rather than adding a step.
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestSteps().size(), 2);
		Assert.assertEquals(savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestStep("TS1%TC1%ST2").getStepSummary(), "Echo edited");

		details("Test Step Echo edited");
		paneButton("Delete Test Step");
		answer("Delete Test Step", ButtonType.OK);
		Assert.assertNull(savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestStep("TS1%TC1%ST2"));

		// The sample step is deleted from the context menu instead of the pane, leaving the case
		// with no steps.
		contextMenu("Test Step Step One", "Delete Test Step");
		answer("Delete Test Step", ButtonType.OK);
		Assert.assertTrue(savedProject().getTestSuite("TS1").getTestCase("TS1%TC1").getTestSteps().isEmpty());
	}

	/** Edits the cell of the table's last row as a user does: the cell's text field, then Enter. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static void editCell(Stage dialog, String table, int column, String text) throws Exception {
		TableView view = find(dialog, table);
		TextField field = null;
		// Up to 50 tries, 100 ms apart, since an editing cell exists only after layout; the sleep
		// sits in the update clause, so it runs after each try.
		for (int i = 0; i < 50 && field == null; i++, Thread.sleep(100)) {
			field = fx(() -> {
				view.layout();
				// Always the last row, the one just added, in the given column index.
				view.edit(view.getItems().size() - 1, (TableColumn) view.getColumns().get(column));
				// The editing cell's graphic is taken as its TextField; null while no cell is
				// editing.
				return (TextField) view.lookupAll(".table-cell").stream().filter(c -> ((TableCell) c).isEditing())
						.map(c -> ((TableCell) c).getGraphic()).findFirst().orElse(null);
			});
		}
		// A final copy for the lambda; if every try failed it is null, and the call below throws
		// NullPointerException.
		TextField editor = field;
		fx(() -> {
			editor.setText(text);
			// The ActionEvent stands in for Enter, committing the typed text to the cell.
			editor.fireEvent(new ActionEvent());
		});
	}
}
