package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.APITestCase;
import com.jalnotia.qa.apiclient.objects.APITestStep;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.objects.StepData;
import com.jalnotia.qa.apiclient.objects.Validations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.Labeled;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;

/**
 * Helpers for the main window: its menus, the project tree, the details pane and the native file choosers.
 */
public abstract class TreeTestBase extends DialogTestBase {

	@SuppressWarnings("unchecked")
	protected static <T extends Node> T main(String selector) throws Exception {
		// Scene.lookup gives the first node matching the selector. The cast to T is unchecked.
		return (T) fx(() -> MainApp.getInstance().getPrimaryStage().getScene().lookup(selector));
	}

	/** Fires the main menu's item (File > New, ...), without waiting for the dialog it opens. */
	protected static void mainMenu(String text) throws Exception {
		MenuBar bar = main(".menu-bar");
		// later lets the test continue while a dialog opened by the item is showing. get() throws
		// if no menu item has this text.
		later(() -> bar.getMenus().stream().flatMap(m -> m.getItems().stream()).filter(i -> text.equals(i.getText()))
				.findFirst().get().fire());
	}

	/** Shows the open project in the main window. */
	protected static void showProject() throws Exception {
		fx(() -> MainApp.getInstance().initRootLayout());
	}

	protected static TreeItem<String> item(String value) throws Exception {
		TreeView<String> tree = main("#projTree");
		return fx(() -> find(tree.getRoot(), value));
	}

	/**
	 * Depth-first, parents before children: returns the first item whose value equals, or null.
	 */
	private static TreeItem<String> find(TreeItem<String> item, String value) {
		if (value.equals(item.getValue())) {
			return item;
		}
		for (TreeItem<String> child : item.getChildren()) {
			TreeItem<String> found = find(child, value);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The cell that shows the tree item, once its parents are expanded. */
	@SuppressWarnings("unchecked")
	protected static TreeCell<String> cell(String value) throws Exception {
		TreeItem<String> item = item(value);
		TreeView<String> tree = main("#projTree");
		fx(() -> {
			// Expanding every parent gives the item a row. scrollTo and layout make the tree build
			// a cell for it.
			for (TreeItem<String> p = item.getParent(); p != null; p = p.getParent()) {
				p.setExpanded(true);
			}
			tree.scrollTo(tree.getRow(item));
			tree.layout();
		});
		// get() throws if no visible cell shows the item.
		return fx(() -> (TreeCell<String>) tree.lookupAll(".tree-cell").stream().filter(c -> ((TreeCell<String>) c).getTreeItem() == item)
				.findFirst().get());
	}

	/** Double-clicks the tree item and returns the texts of the details pane it shows. */
	protected static List<String> details(String value) throws Exception {
		TreeCell<String> cell = cell(value);
		TreeView<String> tree = main("#projTree");
		AnchorPane center = main("#centerPane");
		fx(() -> {
			tree.getSelectionModel().select(cell.getTreeItem());
			// Cleared so the polling below collects only the texts of the pane this click shows.
			center.getChildren().clear();
			// A primary-button click event with click count 2 and no modifier keys, marked still
			// since press.
			cell.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 1, 1, 1, 1, MouseButton.PRIMARY, 2, false, false, false, false, false,
					false, false, false, false, true, null));
		});
		List<String> texts = new ArrayList<String>();
		// Polls up to 50 × 100 ms (5 s) until the pane shows any text.
		for (int i = 0; i < 50 && texts.isEmpty(); i++) {
			Thread.sleep(100);
			fx(() -> texts(center, texts));
		}
		return texts;
	}

	/**
	 * A Labeled contributes only its own text. Its children are not walked, as the else-if stops
	 * there.
	 */
	private static void texts(Node node, List<String> texts) {
		if (node instanceof Labeled) {
			texts.add(((Labeled) node).getText());
		} else if (node instanceof Parent) {
			((Parent) node).getChildrenUnmodifiable().forEach(n -> texts(n, texts));
		}
	}

	/** Fires the details pane's button with this text, without waiting for the dialog it opens. */
	protected static void paneButton(String text) throws Exception {
		AnchorPane center = main("#centerPane");
		Button button = fx(() -> (Button) center.lookupAll(".button").stream().filter(b -> text.equals(((Button) b).getText())).findFirst().get());
		later(() -> button.fire());
	}

	/** Double-clicks the tree item, fires its pane's button, sets one field of the dialog it opens and saves. */
	protected static void editFromPane(String value, String button, String title, String field, String text) throws Exception {
		details(value);
		paneButton(button);
		Stage dialog = window(title);
		type(dialog, field, text);
		fire(dialog, "btnCreate");
		waitClosed(dialog);
	}

	/** Fires the item of the context menu that right-clicking the tree item shows. */
	protected static void contextMenu(String value, String text) throws Exception {
		TreeCell<String> cell = cell(value);
		MenuItem menuItem = fx(() -> cell.getContextMenu().getItems().stream().filter(i -> text.equals(i.getText())).findFirst().get());
		later(() -> menuItem.fire());
	}

	/** Types the path into the native file chooser with this title, as a user does, and accepts it. */
	protected static void choose(String title, String path) throws Exception {
		// Waits for a visible window with this title, focuses it and sends ctrl+l so a path can be
		// typed.
		xdotool("search", "--sync", "--onlyvisible", "--name", title, "windowfocus", "--sync", "key", "ctrl+l");
		xdotool("type", path);
		Thread.sleep(500);
		// Delete drops any text after the cursor before Return accepts the path.
		xdotool("key", "Delete", "Return");
	}

	private static void xdotool(String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add("xdotool");
		for (String arg : args) {
			command.add(arg);
		}
		Process process = new ProcessBuilder(command).inheritIO().start();
		// search --sync waits until the window appears, so hitting the 20 s limit means no such
		// window showed.
		if (!process.waitFor(20, TimeUnit.SECONDS)) {
			process.destroyForcibly();
			throw new AssertionError("xdotool found no window: " + command);
		}
		// A short pause after every command lets the window react before the next one.
		Thread.sleep(300);
	}

	/** Opens a project with suite TS1 > case TC1 > step ST1 on the SOAP operation S01%W1%I1%O1. */
	protected void sampleProject() throws Exception {
		// The step's service ID matches the S01 / W1 / I1 / O1 IDs added below.
		APITestStep step = new APITestStep("TS1%TC1%ST1", false, "S01%W1%I1%O1", "Step One", new StepData(false, "", null),
				new Validations(false, "", null), false, "", "");
		openProject(list(new APITestSuite("TS1", "Suite One", "first", list(new APITestCase("TS1%TC1", false, "Case One", "g1", list(step))))));
		// Added on the FX thread, like the other changes to the open project.
		fx(() -> MainApp.getInstance().getMyProj().getService("S01").getWsdlService().add(new SoapService("file:/echo.wsdl", "W1",
				list(new SoapInterface("EchoBinding", "I1", list(new SoapOperation("Echo", "O1", "POST", "<e/>", "<e/>", "<r/>", "<r/>")),
						new String[] { "http://localhost/echo" })))));
	}

	@SafeVarargs
	protected static <T> List<T> list(T... items) {
		// A new ArrayList, so the list can grow and shrink, unlike Arrays.asList.
		return new ArrayList<T>(Arrays.asList(items));
	}

	protected static String rootValue() throws Exception {
		TreeView<String> tree = main("#projTree");
		return fx(() -> tree.getRoot().getValue());
	}
}
