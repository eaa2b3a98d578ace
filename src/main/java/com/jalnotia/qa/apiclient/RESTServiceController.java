/*
 * Backs a JavaFX dialog for adding or editing a REST service definition held in the project's
 * "S02" service group. On Enter, the URL field is parsed into parameter rows in the table. On
 * save, the form and the rows are packed into one service with one interface and one operation,
 * and the whole project is written to XML. setService_ID must be called before
 * setNewWindow(false), because edit mode loads the existing service by that ID. setNewWindow must
 * run after FXML injection, since it touches injected controls.
 */
package com.jalnotia.qa.apiclient;

import com.eviware.soapui.config.RestParametersConfig;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;
import com.eviware.soapui.impl.rest.support.RestUtils;
import com.eviware.soapui.impl.rest.support.XmlBeansRestParamsTestPropertyHolder;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.jalnotia.qa.apiclient.jfxUtils.ListEditingCell;
import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TablePosition;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.control.cell.ComboBoxTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.controlsfx.validation.ValidationMessage;
import org.controlsfx.validation.ValidationSupport;
import org.controlsfx.validation.Validator;

public class RESTServiceController  {

	private static final Logger logger = Logger.getLogger(RESTServiceController.class);
	private Stage dialogStage;
	private boolean isNewWindow;
	private String service_ID;
	private RestUtils rUtils;

	ObservableList<String> rOptions = FXCollections.observableArrayList("GET", "POST", "PUT");
	ObservableList<String> tOptions = FXCollections.observableArrayList("application/json", "application/xml",
			"text/plain");

	/**
	 * Static, so every open dialog of this class shares it. It is replaced by a fresh service on
	 * each save and by the loaded service in edit mode.
	 */
	private static SoapService thisService = new SoapService();
	private ObservableList<RestParams> resourceData = FXCollections.observableArrayList();
	/**
	 * Static and recreated by each initialize, so it holds the validators of the most recently
	 * loaded dialog.
	 */
	private static ValidationSupport validationSupport = null;

	/**
	 * Becomes true once the user accepts the edit prompt, which stops the prompt being shown again
	 * for this dialog.
	 */
	private boolean userConfirmed = false;
	
	@FXML
	private TextArea reqBodytxt;

	@FXML
	private Button hAddBtn;

	@FXML
	private ComboBox<String> rMethod;

	@FXML
	private ComboBox<String> rContent;

	@FXML
	private TextField sUrlTxt;

	@FXML
	private Button cancelBtn;

	@FXML
	private AnchorPane serviceAnchor;

	@FXML
	private Tooltip sUrlTxtToolTip;

	@FXML
	private Button rAddBtn;

	@FXML
	private Button saveBtn;

	@FXML
	private TextField srvTxt;

	@FXML
	private TableView<RestParams> resourceTable;

	@FXML
	private CheckBox postAsQueryString;
	

	@FXML
	private void initialize() {

		// Each validator only flags an empty value. handleSaveService refuses to save while any of
		// the four fields is empty.
		validationSupport = new ValidationSupport();
		validationSupport.registerValidator(sUrlTxt, Validator.createEmptyValidator("Rest URL  is required"));
		validationSupport.registerValidator(rMethod, Validator.createEmptyValidator("Rest Method type is required"));
		validationSupport.registerValidator(rContent, Validator.createEmptyValidator("Content type is required"));
		validationSupport.registerValidator(srvTxt, Validator.createEmptyValidator("Service ID is required"));
		rMethod.getItems().addAll(rOptions);
		rContent.getItems().addAll(tOptions);
		reqBodytxt.setDisable(true);
		postAsQueryString.setDisable(true);

		rMethod.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				// GET disables the body and the query-string option and unticks the option. Any
				// other method enables both and clears the body text.
				if (newValue.equalsIgnoreCase("GET")) {
					reqBodytxt.setDisable(true);
					postAsQueryString.setDisable(true);
					postAsQueryString.setSelected(false);
				} else {
					reqBodytxt.setDisable(false);
					postAsQueryString.setDisable(false);
					reqBodytxt.setText("");
				}
			}
		});

		sUrlTxt.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				if (event.getCode() == KeyCode.ENTER) {
					String rUrl = sUrlTxt.getText();
					
					RestUtils.extractTemplateParams(rUrl);
					// A fresh, empty holder, so only parameters found in the current URL text are
					// reported.
					RestParamsPropertyHolder params = new XmlBeansRestParamsTestPropertyHolder(null,RestParametersConfig.Factory.newInstance()); 
					RestUtils.extractParams(rUrl, params, true);

					for (Map.Entry<String, TestProperty> entry : params.getProperties().entrySet()) {
						logger.debug(
								entry.getValue().getType().getLocalPart() + ":" + params.getProperty(entry.getKey()).getStyle() + Arrays.toString(params.getProperty(entry.getKey()).getOptions()));
						// If the parameter has options, the value shown is their list as text;
						// otherwise it is the plain value. TEMPLATE-style parameters are shown
						// with type "URL", and others keep their style name. addRestparam merges
						// rows by name, so pressing Enter twice updates rows rather than
						// duplicating them.
						addRestparam(new RestParams(entry.getKey(),ArrayUtils.isNotEmpty(params.getProperty(entry.getKey()).getOptions()) ? 
								Arrays.toString(params.getProperty(entry.getKey()).getOptions()) : 
								params.getProperty(entry.getKey()).getValue(),params.getProperty(entry.getKey()).getStyle().toString().equalsIgnoreCase("TEMPLATE") ? "URL" : params.getProperty(entry.getKey()).getStyle().toString()));

					}
					// strip the query string, if any, from the URL
					int queryStart = rUrl.indexOf("?");
					if (queryStart >= 0) {
						sUrlTxt.setText(rUrl.substring(0, queryStart));
					}
				}
			}
		});

		sUrlTxt.setOnMouseClicked(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent mouseEvent) {
				// In edit mode, a single primary click on the read-only URL asks once whether to
				// unlock editing.
				if (mouseEvent.getButton().equals(MouseButton.PRIMARY)) {
					if (mouseEvent.getClickCount() == 1 && !userConfirmed) {
						getUserConformation();
					}
				}

			}
		});

		resourceTable.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent event) {
				RestParams selectedItem = resourceTable.getSelectionModel().getSelectedItem();
				if (selectedItem != null) {
					// Delete removes the selected row from the backing list, which also drops it
					// from what saveService stores.
					if (event.getCode().equals(KeyCode.DELETE)) {
						resourceTable.getItems().removeAll(selectedItem);
						resourceTable.getSelectionModel().clearSelection();
					}
				}
			}
		});

		TableColumn<RestParams, String> rNameCol = new TableColumn("Name");
		rNameCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RestParams, String>, ObservableValue<String>>() {

					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RestParams, String> data) {
						// The cell value is a detached wrapper, so edits reach the RestParams only
						// through the onEditCommit handlers below.
						return new ReadOnlyStringWrapper(data.getValue().getFieldName());
					}
				});
		rNameCol.setCellFactory(new Callback<TableColumn<RestParams, String>, TableCell<RestParams, String>>() {
			@Override
			public TableCell<RestParams, String> call(TableColumn<RestParams, String> p) {
				return new ListEditingCell();
			}
		});
		rNameCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<RestParams, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<RestParams, String> t) {

				// The commit writes back to the item at the edited row index.
				t.getTableView().getItems().get(t.getTablePosition().getRow())
						.setFieldName(t.getNewValue());
			}
		});

		TableColumn<RestParams, String> typeCol = new TableColumn("Type");
		typeCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RestParams, String>, ObservableValue<String>>() {

					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RestParams, String> data) {
						return new ReadOnlyStringWrapper(data.getValue().getFieldType());
					}
				});
		// Restricts the type to the three choices the rest of the dialog produces.
		typeCol.setCellFactory(ComboBoxTableCell.forTableColumn("URL", "HEADER", "QUERY"));
		typeCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<RestParams, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<RestParams, String> t) {

				t.getTableView().getItems().get(t.getTablePosition().getRow())
						.setFieldType(t.getNewValue());
				if (t.getNewValue().equalsIgnoreCase("url")) {
					String lastPart = sUrlTxt.getText().substring(sUrlTxt.getText().lastIndexOf("/") + 1,
							sUrlTxt.getText().length());
					sUrlTxt.setText(sUrlTxt.getText().substring(0, sUrlTxt.getText().lastIndexOf("/") + 1) +

							(lastPart.indexOf("?") > 0
									? lastPart.substring(0, lastPart.indexOf("?")) + "/{"
											+ t.getRowValue().getFieldName() + "}"
											+ lastPart.substring(lastPart.indexOf("?"), lastPart.length())
									: lastPart + "/{" + t.getRowValue().getFieldName() + "}"));

					logger.debug(sUrlTxt.getText());
				}
			}
		});

		TableColumn<RestParams, String> rValueCol = new TableColumn("Value");
		rValueCol.setCellValueFactory(
				new Callback<TableColumn.CellDataFeatures<RestParams, String>, ObservableValue<String>>() {

					@Override
					public ObservableValue<String> call(TableColumn.CellDataFeatures<RestParams, String> data) {
						return new ReadOnlyStringWrapper(data.getValue().getFieldValue());
					}
				});
		rValueCol.setCellFactory(new Callback<TableColumn<RestParams, String>, TableCell<RestParams, String>>() {
			@Override
			public TableCell<RestParams, String> call(TableColumn<RestParams, String> p) {
				return new ListEditingCell();
			}
		});
		rValueCol.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<RestParams, String>>() {
			@Override
			public void handle(TableColumn.CellEditEvent<RestParams, String> t) {

				t.getTableView().getItems().get(t.getTablePosition().getRow())
						.setFieldValue(t.getNewValue());
			}
		});

		resourceTable.getColumns().addAll(rNameCol, typeCol, rValueCol);
		resourceTable.setItems(resourceData);
	}

	/**
	 * Names are compared case-insensitively. The first matching row takes the new type and value
	 * but keeps its own spelling of the name. If nothing matches, the row is appended.
	 */
	protected void addRestparam(RestParams restParams) {
		boolean doesExsits = false;
		for (RestParams eachRow : resourceData) {
			if (eachRow.getFieldName().equalsIgnoreCase(restParams.getFieldName())) {
				resourceData.get(resourceData.indexOf(eachRow)).setFieldType(restParams.getFieldType());
				resourceData.get(resourceData.indexOf(eachRow)).setFieldValue(restParams.getFieldValue());
				doesExsits = true;
				break;
			}
		}
		if (!doesExsits) {
			resourceData.add(restParams);
		}

	}

	/**
	 * Only edit windows prompt, and only until the user has confirmed once. OK enables saving and
	 * makes the URL and body editable. Any other choice leaves the dialog read-only.
	 */
	void getUserConformation() {
		if (!isNewWindow) {
			if (!userConfirmed) {
				Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
				alert.setTitle("Confirmation");
				alert.setHeaderText("Do you want to edit the Service?");

				Optional<ButtonType> result = alert.showAndWait();
				if (result.get() == ButtonType.OK) {
					saveBtn.setDisable(false);
					sUrlTxt.setEditable(true);
					sUrlTxt.requestFocus();
					reqBodytxt.setEditable(true);
					saveBtn.setDisable(false);
					userConfirmed = true;
				} else {
					logger.debug("No Action Taken");
				}
			}
		}
	}

	@FXML
	void handleSaveService(ActionEvent event) {
		// Saves only with no validation errors. Otherwise each failing text field gets a tooltip
		// with its message.
		if(validationSupport.getValidationResult().getErrors().size() == 0){
			if (isNewWindow) {
				if (srvTxt.getText().trim().length() > 0) {
	
					// A new service is saved only when the "S02" group accepts the trimmed ID.
					// Otherwise the field is styled as an error and left editable.
					if (MainApp.getInstance().getMyProj().getService("S02").isValidServiceID(srvTxt.getText().trim())) {
						saveService();
					} else {
						srvTxt.getStyleClass().add("error");
						srvTxt.setEditable(true);
					}
	
				} else {
					srvTxt.getStyleClass().add("error");
					srvTxt.setEditable(true);
					srvTxt.setText("Please enter Service ID");
				}
	
			} else {
				// An update removes the stored service under its original ID and then adds the
				// rebuilt one. A changed ID therefore replaces the old entry rather than adding a
				// second one.
				MainApp.getInstance().getMyProj().getService("S02").removeService(service_ID);
				saveService();
	
			}
		}else{
			for (final ValidationMessage msg : validationSupport.getValidationResult().getErrors()) {
	            System.out.println(msg);
	            if (msg.getTarget() instanceof TextField) {
	                final Tooltip myTip = new Tooltip();
	                myTip.setText(msg.getText());
	                ((TextField)msg.getTarget()).setTooltip(myTip);
	            }
	        }
		}
	}

	private void saveService() {
		thisService = new SoapService();
		thisService.setSoapServiceID(srvTxt.getText());
		// Keyed by field name, so of rows with the same exact name only the last one is kept.
		Map<String, RestParams> restParams = new HashMap<String, RestParams>();
		for (RestParams eachRow : resourceData) {
			restParams.put(eachRow.getFieldName(), eachRow);
		}
		SoapOperation sOp = new SoapOperation(sUrlTxt.getText().substring(0, sUrlTxt.getText().lastIndexOf("/") + 1),
				"OPR01", sUrlTxt.getText(), rMethod.getValue(), reqBodytxt.getText(), rContent.getValue(), restParams,
				null,postAsQueryString.isSelected());
		// The fixed IDs "INT01" and "OPR01" are the ones setNewWindow uses to read the operation
		// back.
		thisService.addRestServiceInterface(new SoapInterface("RestServiceByURL", "INT01",
				new ArrayList<SoapOperation>(Arrays.asList(sOp)), null));

		MainApp.getInstance().getMyProj().getService("S02").getWsdlService().add(thisService);
		try {
			// The whole project is written out. The dialog closes only on success; on IOException
			// it stays open and shows an error alert.
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
			dialogStage.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
		}
	}

	@FXML
	void handleCancel(ActionEvent event) {
		dialogStage.close();
	}

	@FXML
	void addResourceRow(ActionEvent event) {
		// Records the focused cell's column before the selection is reset, so the new row is
		// selected in that same column.
		final TablePosition pos = resourceTable.getFocusModel().getFocusedCell();
		resourceTable.getSelectionModel().clearSelection();
		resourceTable.requestFocus();
		resourceTable.getSelectionModel().selectFirst();
		resourceTable.getFocusModel().focus(0);
		resourceData.add(new RestParams("", "", ""));
		// The new row is last because it was appended to the list the table shows.
		final int row = resourceTable.getItems().size() - 1;
		resourceTable.getSelectionModel().clearSelection();
		resourceTable.getSelectionModel().select(row, pos.getTableColumn());

	}

	public Stage getDialogStage() {
		return dialogStage;
	}

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isNewWindow() {
		return isNewWindow;
	}

	/**
	 * True sets up an empty add form. False loads the service for service_ID from "S02" into the
	 * form, makes the URL and body read-only and disables saving until the user confirms through
	 * getUserConformation.
	 */
	public void setNewWindow(boolean isNewWindow) {
		this.isNewWindow = isNewWindow;
		if (isNewWindow) {
			saveBtn.setText("Add Service");
			sUrlTxt.requestLayout();
		} else {
			sUrlTxt.requestFocus();
			saveBtn.setText("Update Service");

			thisService = MainApp.getInstance().getMyProj().getService("S02").getWsdlService(service_ID);
			srvTxt.setText(thisService.getSoapServiceID());
			sUrlTxt.setText(thisService.getInterface("INT01").getOperation("OPR01").getActionUrl());
			sUrlTxt.setEditable(false);
			rMethod.setValue(thisService.getInterface("INT01").getOperation("OPR01").getOprMethod());
			rContent.setValue(thisService.getInterface("INT01").getOperation("OPR01").getContentType());
			// Rows come from the stored parameter map's values, in that map's iteration order.
			resourceData.addAll(thisService.getInterface("INT01").getOperation("OPR01").getParams().values());
			reqBodytxt.setText(thisService.getInterface("INT01").getOperation("OPR01").getDefaultRequest());
			reqBodytxt.setEditable(false);
			postAsQueryString.setSelected(thisService.getInterface("INT01").getOperation("OPR01").isPostAsQueryString());
			saveBtn.setDisable(true);
		}
	}

	public String getService_ID() {
		return service_ID;
	}

	public void setService_ID(String service_ID) {
		this.service_ID = service_ID;
	}

}
