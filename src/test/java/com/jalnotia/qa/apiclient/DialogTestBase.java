package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.APITestSuite;
import com.jalnotia.qa.apiclient.objects.Project;
import com.jalnotia.qa.apiclient.objects.Service;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javafx.scene.Node;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TextInputControl;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.commons.io.FileUtils;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.AfterSuite;

/** Helpers for the dialogs of the project's context menu. */
public abstract class DialogTestBase extends FxTestBase {

	/** The program writes these into the working directory: the WSDL importer's sheet, Execute Tests' reports. */
	static final List<File> LITTER = Stream.of("WSDL_Req_Res.xlsx", "test-output").map(File::new).filter(f -> !f.exists()).toList();

	/**
	 * LITTER was fixed when the class loaded and lists only files absent then, so anything that
	 * existed before the run survives.
	 */
	@AfterSuite(alwaysRun = true)
	public static void removeLitter() {
		LITTER.forEach(FileUtils::deleteQuietly);
	}

	/** Writes a project (services S01 SOAP, S02 REST) and opens it, as File > Open does. */
	static void openProject(List<APITestSuite> suites) throws Exception {
		// This is the same layout the program uses: <root>/src/main/resources/projectConfig.xml.
		File xml = new File(tempDir(), "p/src/main/resources/projectConfig.xml");
		xml.getParentFile().mkdirs();
		XStreamUtils.toXMLFile(new Project("P", "", new ArrayList<>(List.of(new Service("S01", Service.ServiceType.SOAP, null),
				new Service("S02", Service.ServiceType.REST, null))), suites), xml.getPath());
		// Set on the FX thread, where the program reads these values.
		fx(() -> {
			MainApp.getInstance().setProjectHome(xml.getPath());
			MainApp.getInstance().setMyProj(XStreamUtils.getProjectFromXML(xml));
		});
	}

	/** The service of this type, open and as saved in projectConfig.xml. */
	static List<Service> services(String type) {
		// Element 0 is the open project's service; element 1 is the one read back from disk.
		return List.of(MainApp.getInstance().getMyProj().getServiceByType(type), savedProject().getServiceByType(type));
	}

	/** The open project as saved in projectConfig.xml. */
	static Project savedProject() {
		return XStreamUtils.getProjectFromXML(new File(MainApp.getInstance().getProjectHome()));
	}

	/** Fires the project's context menu item (without waiting: its dialog blocks) and finds the dialog. */
	static Stage menu(String item, String title) throws Exception {
		// Queued without waiting, because the item opens a modal dialog that blocks the FX
		// thread's caller. A missing item makes get() throw on the FX thread.
		later(() -> MainApp.getInstance().getMyProj().getProjectTreeItems(null).getMenu().getItems().stream()
				.filter(i -> item.equals(i.getText())).findFirst().get().fire());
		return window(title);
	}

	/** As the Edit Service button of the service pane. */
	static Stage edit(String id, Service.ServiceType type, String title) throws Exception {
		later(() -> MainApp.getInstance().showServiceDialog(false, id, type));
		return window(title);
	}

	/**
	 * Returns a file: URI to a new file holding the text, usable wherever a URL is typed.
	 */
	static String url(String name, String text) throws Exception {
		File file = new File(tempDir(), name);
		Files.writeString(file.toPath(), text);
		return file.toURI().toString();
	}

	static <N extends Node, T> T get(Stage stage, String id, Function<N, T> value) throws Exception {
		N node = find(stage, id);
		return fx(() -> value.apply(node));
	}

	static <N extends Node> void on(Stage stage, String id, Consumer<N> action) throws Exception {
		N node = find(stage, id);
		fx(() -> action.accept(node));
	}

	static String text(Stage stage, String id) throws Exception {
		// ComboBoxes give their value, other nodes their text. Any other node type throws
		// ClassCastException.
		return get(stage, id, (Node n) -> n instanceof ComboBox ? (String) ((ComboBox<?>) n).getValue() : ((TextInputControl) n).getText());
	}

	@SuppressWarnings("unchecked")
	static void type(Stage stage, String id, String text) throws Exception {
		on(stage, id, (Node n) -> {
			if (n instanceof ComboBox) {
				((ComboBox<String>) n).setValue(text);
			} else {
				((TextInputControl) n).setText(text);
			}
		});
	}

	static void fire(Stage stage, String id) throws Exception {
		on(stage, id, ButtonBase::fire);
	}

	static void key(Stage stage, String id, KeyCode code) throws Exception {
		on(stage, id, (Node n) -> n.fireEvent(new KeyEvent(KeyEvent.KEY_PRESSED, "", "", code, false, false, false, false)));
	}

	/** A click of the primary button (without waiting: it may open an alert). */
	static void click(Node node) throws Exception {
		later(() -> node.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, false, false, false,
				false, false, true, null)));
		// FX runs queued tasks in order, so this waits until the click has been handled or has
		// opened its alert.
		fx(() -> null);
	}

	/** Selects row i of the list and clicks its (controller-made) cell. */
	static void clickRow(Stage stage, String list, int i) throws Exception {
		// Up to 50 tries 100 ms apart, about 5 s. A cell counts only once it has a click handler,
		// that is, once the controller's cell factory has built it.
		for (int n = 0; n < 50; n++, Thread.sleep(100)) {
			Optional<Node> cell = get(stage, list, (ListView<?> l) -> {
				l.getSelectionModel().select(i);
				return l.lookupAll(".list-cell").stream().filter(c -> ((ListCell<?>) c).getIndex() == i && c.getOnMouseClicked() != null).findFirst();
			});
			if (cell.isPresent()) {
				click(cell.get());
				return;
			}
		}
		throw new AssertionError("No row " + i + " in " + list);
	}

	/** Closes the dialogs a failed test left open. */
	@AfterMethod(alwaysRun = true)
	public void closeDialogs() throws Exception {
		// The window list is copied first, because hiding windows changes it during iteration.
		fx(() -> new ArrayList<>(Window.getWindows()).stream().filter(w -> w != MainApp.getInstance().getPrimaryStage()).forEach(Window::hide));
	}
}
