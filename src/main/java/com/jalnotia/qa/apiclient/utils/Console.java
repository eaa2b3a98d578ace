package com.jalnotia.qa.apiclient.utils;

import java.io.OutputStream;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

/**
 * An output stream that appends what is written to a text area, on the FX thread.
 */
public class Console extends OutputStream {

	private final TextArea output;

	public Console(TextArea output) {
		this.output = output;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) {
		final String text = new String(b, off, len);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				output.appendText(text);
			}
		});
	}
}
