/*
 * A table cell that shows its text and, while editing, puts a new TextField in its place. Enter or
 * a loss of focus commits the field's text, cancelEdit shows the item again, and updateItem keeps
 * the text or the field in step with the item.
 */
package com.jalnotia.qa.apiclient.jfxUtils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.TableCell;
import javafx.scene.control.TextField;

/**
 * A table cell that edits its text in a TextField and commits on Enter or when the field loses focus.
 */
public class EditingCell<S> extends TableCell<S, String> {

	private TextField textField;

	@Override
	public void startEdit() {
		// An empty cell cannot be edited.
		if (!isEmpty()) {
			super.startEdit();
			textField = new TextField(getItem());
			textField.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					commitEdit(textField.getText());
				}
			});
			textField.focusedProperty().addListener(new ChangeListener<Boolean>() {
				@Override
				public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
					// The isEditing check stops a second commit when the field loses focus after
					// Enter has already ended the edit.
					if (!newValue && isEditing()) {
						commitEdit(textField.getText());
					}
				}
			});
			setText(null);
			setGraphic(textField);
			textField.selectAll();
			textField.requestFocus();
		}
	}

	@Override
	public void cancelEdit() {
		super.cancelEdit();
		setText(getItem());
		setGraphic(null);
	}

	@Override
	public void updateItem(String item, boolean empty) {
		super.updateItem(item, empty);
		if (empty) {
			setText(null);
			setGraphic(null);
		} else if (isEditing()) {
			// An item update during an edit overwrites the text being typed.
			textField.setText(item);
			setText(null);
			setGraphic(textField);
		} else {
			setText(item);
			setGraphic(null);
		}
	}
}
