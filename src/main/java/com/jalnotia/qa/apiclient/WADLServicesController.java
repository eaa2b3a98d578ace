/*
 * A JavaFX dialog controller for adding a WADL-described service to the project's "S02" service,
 * or for editing one already stored there. The caller runs setDialogStage first, then
 * setService_ID when editing, and only then setNewWindow, because setNewWindow resizes the stage
 * and loads the stored service by that ID. A Get reads the URL into thisService, and initService
 * then fills the interface list. A click on an interface fills the operation list, and a click on
 * an operation fills the parameter table and captures its default request. Saving adds thisService
 * to the project and writes the whole project to XML under the project home.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.utils.WadlParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.Optional;

import javafx.beans.property.SimpleStringProperty;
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
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class WADLServicesController {
	private static final Logger logger = Logger
			.getLogger(WADLServicesController.class);
	/**
	 * Closed on cancel or on a save that succeeds; its height is changed when the dialog switches
	 * between the collapsed and full layouts.
	 */
	private Stage dialogStage;
	/**
	 * Chooses between add mode (true) and edit mode (false); only setNewWindow sets it.
	 */
	private boolean isNewWindow;
	/**
	 * ID of the stored service in edit mode; used to load that service and to find the operation
	 * whose default request is updated.
	 */
	private String service_ID;
	@FXML
	private Button cancelBtn;
	@FXML
	private ListView<SoapInterface> interfaceList;
	@FXML
	private AnchorPane serviceAnchor;
	@FXML
	private Button saveDRequest;
	@FXML
	private Button getServiceBtn;
	/**
	 * Created by setNewWindow, so getWadlDetails can only work after that call.
	 */
	private WadlParser wadlParser = null;
	@FXML
	private Pane servicePane;
	@FXML
	private Tooltip sUrlTxtToolTip1;
	@FXML
	private ListView<SoapOperation> operationList;
	@FXML
	private Tooltip sUrlTxtToolTip;
	@FXML
	private TextField serviceID;
	@FXML
	private TextField wadlUrlTxt;
	@FXML
	private Button saveBtn;
	@FXML
	private TableView<java.util.Map.Entry> paramTable;

	/**
	 * Service on display: either parsed by a Get or loaded from the project in edit mode. It stays
	 * null until one of these happens, which saveService checks.
	 */
	private SoapService thisService = null;
	/**
	 * Static, so every instance of this controller shares it. Clicking an operation sets it to
	 * that operation's default request, and handleSaveDefaultRequest writes it back.
	 */
	private static String updatedDefaultRequest = null;

	/**
	 * Sets the stage of this dialog.
	 * 
	 * @param dialogStage
	 */
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	/**
	 * Returns true if the dialog is used to add a new service, false when
	 * editing an existing one.
	 *
	 * @return
	 */
	public boolean isNewWindow() {
		return isNewWindow;
	}

	/**
	 * Initializes the controller class. This method is automatically called
	 * after the fxml file has been loaded.
	 */

	@FXML
	private void initialize() {

		// Clears the error style that handleSaveService adds for a blank or duplicate ID as soon
		// as the field gets focus again.
		serviceID.focusedProperty().addListener(
				new ChangeListener<Boolean>() {
					@Override
					public void changed(
							ObservableValue<? extends Boolean> arg0,
							Boolean oldPropertyValue, Boolean newPropertyValue) {
						if (newPropertyValue) {
							if (serviceID.getStyleClass().contains("error")) {
								serviceID.getStyleClass().remove("error");
								serviceID.setEditable(true);
							}
						} else {
							logger.debug("Textfield out focus");
						}
					}
				});
	}

	@SuppressWarnings("static-access")
	@FXML
	private void handleSaveService(ActionEvent event) throws IOException {

		// In add mode the trimmed ID is checked first: "   " trims to length 0 and is flagged. A
		// taken ID is flagged as a duplicate. Only an accepted ID goes on to saveService.
		if (isNewWindow) {
			if (serviceID.getText().trim().length() <= 0) {
				serviceID.getStyleClass().add("error");
				serviceID.setEditable(true);
				sUrlTxtToolTip1.setText("Please enter Service ID");
			} else if (MainApp
					.getInstance()
					.getMyProj()
					.getService("S02")
					.isValidServiceID((serviceID.getText().trim()))) {
				saveService();
			} else {
				serviceID.getStyleClass().add("error");
				serviceID.setEditable(true);
				sUrlTxtToolTip1.setText("Service ID already exists");

			}
		} else {
			// Edit mode removes the stored entry with this ID before saveService adds thisService
			// again, so the list ends up holding the edited service in place of the old one.
			MainApp.getInstance().getMyProj().getService("S02")
					.removeService(serviceID.getText().trim());
			saveService();
		}
	}

	public void setNewWindow(boolean _isNewWindow) {
		this.isNewWindow = _isNewWindow;
		wadlParser = new WadlParser();

		// Add mode hides the service pane and shrinks the dialog to 200 high; initService shows
		// the pane again at 850 once a WADL has been read.
		if (isNewWindow) {
			saveBtn.setText("Add Service");
			saveBtn.setPrefWidth(100);
			serviceID.setEditable(true);
			servicePane.setVisible(false);
			dialogStage.setHeight(200);
			wadlUrlTxt.requestLayout();
		} else {
			wadlUrlTxt.requestFocus();
			saveBtn.setText("Update Service");
			saveBtn.setPrefWidth(100);
			// In edit mode Save and Get stay disabled and the URL stays read-only until the user
			// confirms editing in getUserConformation.
			saveBtn.setDisable(true);
			getServiceBtn.setDisable(true);
			thisService = MainApp.getInstance().getMyProj().getService("S02")
					.getWsdlService(service_ID);
			wadlUrlTxt.setText(thisService.getWsdlUrl());
			wadlUrlTxt.setEditable(false);
			serviceID.setText(service_ID);
			initService();
		}
	}

	@FXML
	public void getWadlDetails(ActionEvent event) {
		logger.debug("This wsdl url is  details" + wadlUrlTxt.getText());
		// isValidateURL opens the URL, so a URL that parses but cannot be reached is rejected here
		// as well.
		if (isValidateURL(wadlUrlTxt.getText())) {
			// Replaces any service read earlier; after this, a save stores the newly parsed one.
			thisService = wadlParser.getWADLService(wadlUrlTxt.getText());
			initService();
		} else {
			sUrlTxtToolTip.setText("Please enter valid URL..");
			sUrlTxtToolTip.requestFocus();
			wadlUrlTxt.requestFocus();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Input Error");
			alert.setHeaderText("Ooops, there was an error!");
			alert.setContentText("Please Enter Valid WSDL");
			alert.showAndWait();
		}
	}

	/**
	 * Called when the user clicks cancel.
	 */
	@FXML
	private void handleCancel(ActionEvent event) {
		dialogStage.close();
	}

	@FXML
	void displayOperations(ActionEvent event) {
	}

	@FXML
	void getUserConformation(MouseEvent event) {
		// Does nothing in add mode, since the fields there are editable from the start.
		if (!this.isNewWindow) {
			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Confirmation");
			alert.setHeaderText("Do you want to edit the WSDL?");

			Optional<ButtonType> result = alert.showAndWait();
			// OK unlocks Save, Get and the URL field, then empties both lists so the old service's
			// data is not shown beside a new URL.
			if (result.get() == ButtonType.OK) {

				saveBtn.setDisable(false);
				getServiceBtn.setDisable(false);
				wadlUrlTxt.setEditable(true);
				wadlUrlTxt.requestFocus();
				resetLayout();

			} else {
				logger.debug("No Action Taken");
			}
		}
	}

	@SuppressWarnings("static-access")
	@FXML
	void handleSaveDefaultRequest(ActionEvent event) throws IOException {
		logger.debug("Handle Save here");
		logger.debug("The Interface selected right now is "
				+ interfaceList.getSelectionModel().getSelectedItem()
						.getInterfaceID());
		logger.debug("The Operaation selected right now is "
				+ operationList.getSelectionModel().getSelectedItem()
						.getOprID());

		// A disabled Save button means edit mode without a confirmed edit. In that case the stored
		// operation is updated and the project is written at once. Otherwise only the in-memory
		// thisService changes, and the new request is kept when the service itself is saved.
		if (saveBtn.isDisabled()) {
			MainApp.getInstance().getMyProj().getService("S02")
					.getWsdlService(service_ID)
					.getInterface(interfaceList.getSelectionModel().getSelectedItem().getInterfaceID())
					.getOperation(operationList.getSelectionModel().getSelectedItem().getOprID())
					.setDefaultRequest(updatedDefaultRequest);
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
					MainApp.getInstance().getProjectHome());
		} else {
			thisService
					.getInterface(interfaceList.getSelectionModel()
							.getSelectedItem().getInterfaceID())
					.getOperation(operationList.getSelectionModel().getSelectedItem().getOprID())
					.setDefaultRequest(updatedDefaultRequest);
		}
		// The interface click handler also disables this button.
		saveDRequest.setDisable(true);
	}

	public String getService_ID() {
		return service_ID;
	}

	public void setService_ID(String service_ID) {
		this.service_ID = service_ID;
	}

	private void saveService() {
		// Without a fetched service, the save only runs a Get and returns; the user has to press
		// save again to store it.
		if (thisService == null) { // no Get yet: get the WADL first
			getWadlDetails(null);
			return;
		}
		thisService.setSoapServiceID(serviceID.getText().trim());
		MainApp.getInstance().getMyProj().getService("S02").getWsdlService()
				.add(thisService);
		try {
			// The dialog closes only if the project file is written. If writing fails, an alert is
			// shown and the dialog stays open, with the service already added to the in-memory
			// list.
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(),
					MainApp.getInstance().getProjectHome());
			dialogStage.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
		}
	}

	public void initService() {

		if (isNewWindow) {
			servicePane.setVisible(true);
			dialogStage.setHeight(850);
		}
		// The list is built over the service's own interface list rather than a copy made here, so
		// changes made through either one are seen by the other.
		ObservableList<SoapInterface> myObservableList = FXCollections
				.observableList(thisService.getWsdlServiceInterface());
		interfaceList.setItems(myObservableList);
		interfaceList.setCellFactory(new Callback<ListView<SoapInterface>, ListCell<SoapInterface>>() {
					@Override
					public ListCell<SoapInterface> call(ListView<SoapInterface> listView) {
						ListCell<SoapInterface> cell = new ListCell<SoapInterface>() {
							@Override
							protected void updateItem(SoapInterface item,boolean empty) {
								super.updateItem(item, empty);
								if (item != null) {
									setText(item.getInterfaceName() + ":" + item.getInterfaceID());
									// The cell's id holds the interface ID; the click handler
									// below uses it to find which interface was clicked.
									setId(item.getInterfaceID());
								} else {
									// Cells are reused, so an empty cell must drop its text and
									// id, or a click on it would act on the interface it showed
									// before.
									setText(null);
									setId(null);
								}
							}
						};
						// Adding Mouse Event to listView
						cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
							@Override
							public void handle(MouseEvent event) {
								// A new interface clears the operation selection and disables
								// saving a default request until an operation from this interface
								// is chosen.
								operationList.getSelectionModel().clearSelection();
								saveDRequest.setDisable(true);
								ObservableList<SoapOperation> oprObservableList = FXCollections
										.observableList(thisService.getInterface(((ListCell<?>) event.getSource()).getId())
												.getWsdlServiceIOperation());
								logger.debug("clicked on " + ((ListCell<?>) event.getSource()).getId());
								operationList.setItems(oprObservableList);

								// A fresh cell factory is installed on each interface click.
								// Operation cells work like the interface cells, storing the
								// operation ID as their id.
								operationList.setCellFactory(new Callback<ListView<SoapOperation>, ListCell<SoapOperation>>() {
												@Override
												public ListCell<SoapOperation> call(ListView<SoapOperation> listView) {
													ListCell<SoapOperation> cell = new ListCell<SoapOperation>() {
														@Override
														protected void updateItem(SoapOperation item,boolean empty) {
															super.updateItem(item, empty);
															if (item != null) {
																setText(item.getOprName());
																setId(item.getOprID());
																logger.debug(item.getOprID()+ " is set");
															} else {
																setText(null);
																setId(null);
															}
														}
													};

													// Adding Mouse Event to listView
													cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
														// These three columns are created once for each
														// operation cell and reused on every click on that
														// cell; setAll below swaps them into the table.
														TableColumn<java.util.Map.Entry, String> nameCol = new TableColumn<>("Name");
														TableColumn<java.util.Map.Entry, String> typeCol = new TableColumn<>("Type");
														TableColumn<java.util.Map.Entry, String> valCol = new TableColumn<>("Value(s)");
														@Override
														public void handle(MouseEvent event) {

															logger.debug("Operation clicked on "+ ((ListCell<?>) event.getSource()).getId());
															logger.debug(((ListCell<?>) event.getSource()).getParent().getId());
															logger.debug("Inter face id is" + interfaceList.getSelectionModel().getSelectedItem());
															logger.debug(((ListCell<?>) event.getSource()).getId());
															// The operation is taken from the currently selected
															// interface, using the clicked cell's id, rather
															// than from the operation list's items.
															final SoapOperation tempOpr = interfaceList.getSelectionModel().getSelectedItem().getOperation(((ListCell<?>) event.getSource()).getId());
															updatedDefaultRequest = tempOpr.getDefaultRequest();
															// Each row is one entry of the operation's parameter
															// map. Each column reads the map again by that
															// entry's key and shows one field: name, type or
															// value.
															ObservableList<java.util.Map.Entry> items = FXCollections.observableArrayList(tempOpr.getParams().entrySet());
															nameCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<java.util.Map.Entry, String>, ObservableValue<String>>() {
																@Override
																public ObservableValue<String> call(TableColumn.CellDataFeatures<java.util.Map.Entry, String> cellData) {
																	return new SimpleStringProperty(tempOpr.getParams().get(cellData.getValue().getKey()).getFieldName());
																}
															});
															typeCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<java.util.Map.Entry, String>, ObservableValue<String>>() {
																@Override
																public ObservableValue<String> call(TableColumn.CellDataFeatures<java.util.Map.Entry, String> cellData) {
																	return new SimpleStringProperty(tempOpr.getParams().get(cellData.getValue().getKey()).getFieldType());
																}
															});

															valCol.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<java.util.Map.Entry, String>, ObservableValue<String>>() {
																@Override
																public ObservableValue<String> call(TableColumn.CellDataFeatures<java.util.Map.Entry, String> cellData) {
																	return new SimpleStringProperty(tempOpr.getParams().get(cellData.getValue().getKey()).getFieldValue());
																}
															});

															// The columns appear in the order Name, Value(s),
															// Type, whatever order they were built in.
															paramTable.getColumns().setAll(nameCol, valCol, typeCol);
															paramTable.setItems(items);
														}
													});
													return cell;
												}
											});

							}
						});
						return cell;
					}
				});

	}

	/**
	 * Returns true only if the text parses as a URL and a stream to it opens. For example, "abc"
	 * throws MalformedURLException and an unknown host throws UnknownHostException, so both give
	 * false.
	 */
	public boolean isValidateURL(String urlAddress) {
		boolean result = false;
		try {
			URL url = new URL(urlAddress);
			InputStream stream = null;
			try {
				stream = url.openStream();
			} catch (UnknownHostException ex) {
				logger.debug("THIS URL IS NOT VALID");
				result = false;
			} catch (IOException e) {
				logger.debug("URL not found");
				System.err.println(e.getMessage());
				result = false;
			}
			// The stream is only opened to test that the URL can be reached and is closed without
			// being read; the parser fetches the URL again itself.
			if (stream != null) {
				logger.debug("Its working");
				result = true;
				try {
					stream.close();
				} catch (IOException e) {
					logger.debug(e.getMessage());
				}
			}

		} catch (MalformedURLException e) {
			System.err.println(e.getMessage());
		}
		return result;
	}

	// This method is for resetting the Layout in case of new Input as WSDL URL
	private void resetLayout() {
		// New empty lists are set rather than clearing the old ones, because the old lists are
		// backed by thisService's own lists, and clearing them would erase its interfaces and
		// operations.
		interfaceList.setItems(FXCollections.observableArrayList());
		operationList.setItems(FXCollections.observableArrayList());
	}

}
