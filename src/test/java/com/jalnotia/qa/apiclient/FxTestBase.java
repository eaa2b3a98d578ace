package com.jalnotia.qa.apiclient;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;

/**
 * Starts the program once (MainApp on a real stage) and drives its windows as a user would.
 */
public abstract class FxTestBase {

	/**
	 * Platform.startup may run once per JVM. This flag keeps every test class on the same program.
	 */
	private static boolean started = false;

	@BeforeClass
	public static synchronized void startProgram() throws Exception {
		if (!started) {
			final CountDownLatch latch = new CountDownLatch(1);
			Platform.startup(new Runnable() {
				@Override
				public void run() {
					// Without this, closing the last dialog could end the FX thread between tests.
					Platform.setImplicitExit(false);
					// This instance becomes MainApp.getInstance() through the constructor.
					new MainApp().start(new Stage());
					latch.countDown();
				}
			});
			// The wait is capped at 30 s; its result is not checked.
			latch.await(30, TimeUnit.SECONDS);
			started = true;
		}
	}

	/** Runs the action on the FX thread and waits for it, with the pending FX work before it. */
	public static <T> T fx(Callable<T> action) throws Exception {
		FutureTask<T> task = new FutureTask<T>(action);
		// runLater runs tasks in order, so FX work queued earlier finishes first. An exception in
		// the action comes back from get() as an ExecutionException.
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	public static void fx(final Runnable action) throws Exception {
		fx(new Callable<Object>() {
			@Override
			public Object call() {
				action.run();
				return null;
			}
		});
	}

	/** Starts a (blocking) action on the FX thread without waiting, as a menu click that opens a dialog. */
	public static void later(Runnable action) {
		Platform.runLater(action);
	}

	/** Waits for the showing window with this title. */
	public static Stage window(final String title) throws Exception {
		// 300 polls 100 ms apart give up after about 30 s.
		for (int i = 0; i < 300; i++) {
			Stage stage = fx(new Callable<Stage>() {
				@Override
				public Stage call() {
					for (Window w : Window.getWindows()) {
						if (w instanceof Stage && w.isShowing() && title.equals(((Stage) w).getTitle())) {
							return (Stage) w;
						}
					}
					return null;
				}
			});
			if (stage != null) {
				return stage;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("No window " + title);
	}

	public static void waitClosed(Stage stage) throws Exception {
		for (int i = 0; i < 300 && fx(() -> stage.isShowing()); i++) {
			Thread.sleep(100);
		}
		Assert.assertFalse(fx(() -> stage.isShowing()), stage.getTitle() + " is still open");
	}

	@SuppressWarnings("unchecked")
	public static <T extends Node> T find(Stage stage, String id) throws Exception {
		// lookup returns null when no node has this ID. The cast is unchecked, so a wrong type
		// fails at the caller.
		return (T) fx(() -> stage.getScene().lookup("#" + id));
	}

	/** Answers the alert with this title by its button. */
	public static String answer(String title, ButtonType button) throws Exception {
		Stage alert = window(title);
		String text = fx(() -> {
			DialogPane pane = (DialogPane) alert.getScene().getRoot();
			((javafx.scene.control.Button) pane.lookupButton(button)).fire();
			return pane.getHeaderText() + " " + pane.getContentText();
		});
		// Waits for the FX work started by the button, so the alert's result is handled before
		// returning.
		fx(() -> null);
		return text;
	}

	public static File tempDir() throws Exception {
		// Each call makes a new, separate folder.
		return Files.createTempDirectory("fireapi").toFile();
	}
}
