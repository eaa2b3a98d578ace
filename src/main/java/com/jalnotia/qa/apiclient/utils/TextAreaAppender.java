/*
 * Each event, formatted by the configured layout, is appended to the last text area set through
 * Platform.runLater, so it may log from any thread. Events are dropped while no area is set.
 */
package com.jalnotia.qa.apiclient.utils;

import javafx.application.Platform;
import javafx.scene.control.TextArea;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * A log4j appender that appends each formatted event to the text area set last.
 */
public class TextAreaAppender extends AppenderSkeleton {

	/**
	 * The field is static, so it is shared by every appender instance.
	 */
	private static TextArea textArea = null;

	public static void setTextArea(TextArea _textArea) {
		textArea = _textArea;
	}

	@Override
	protected void append(LoggingEvent event) {
		// A local copy keeps one area through the check and its use, even if setTextArea runs in
		// between.
		final TextArea area = textArea;
		if (area != null) {
			final String message = layout.format(event);
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					area.appendText(message);
				}
			});
		}
	}

	@Override
	public void close() {
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}
}
