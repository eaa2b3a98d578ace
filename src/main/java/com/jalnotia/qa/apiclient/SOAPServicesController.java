/*
 * Runs a dialog that adds a SOAP service to the project or edits one already stored. The caller
 * sets the stage, and for edits the service ID, before calling setNewWindow, which picks add or
 * update mode; update mode loads the stored service and fills the lists through initService. In
 * add mode the user enters a WSDL URL, getWsdlDetails builds the service through
 * SOAPInputGenerator, and the save handler checks the ID before saveService adds the service to
 * the project's SOAP services and writes the whole project to XML. Choosing an interface loads its
 * operations, and choosing an operation shows its sample and default requests; the edited default
 * request is held in a static field until it is saved.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.jfxUtils.XStreamUtils;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;
import com.jalnotia.qa.apiclient.utils.CommonUtils;
import com.jalnotia.qa.apiclient.utils.SOAPInputGenerator;

import java.io.IOException;
import java.util.Optional;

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
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;
import javafx.util.Callback;

import org.apache.log4j.Logger;

public class SOAPServicesController {
	private static final Logger logger = Logger.getLogger(SOAPServicesController.class);
	private Stage dialogStage;
	private boolean isNewWindow;
	private String service_ID;
	private SOAPInputGenerator wsdlgen = null;
	private SoapService thisService = null;
	/**
	 * Static, so it is shared by every instance of the dialog. It holds the last text put into the
	 * default-request area and is the value that handleSaveDefaultRequest stores, so it stays null
	 * until that area changes.
	 */
	private static String updatedDefaultRequest = null;

	@FXML
	private ListView<SoapOperation> operationList;
	@FXML
	private Pane servicePane;
	@FXML
	private Tooltip sUrlTxtToolTip1;
	@FXML
	private TextField serviceID;
	@FXML
	private TextField sUrlTxt;
	@FXML
	private Button cancelBtn;
	@FXML
	private Tooltip sUrlTxtToolTip;
	@FXML
	private TextArea dRequestTxtArea;
	@FXML
	private Button saveDRequest;
	@FXML
	private ListView<SoapInterface> interfaceList;
	@FXML
	private AnchorPane serviceAnchor;
	@FXML
	private TextArea sRequestTxtArea;
	@FXML
	private Button getServiceBtn;
	@FXML
	private Button saveBtn;

	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	public boolean isNewWindow() {
		return isNewWindow;
	}

	@FXML
	private void initialize() {
		// Fires on every change, including the setText calls made when an operation is clicked or
		// the layout is reset. This is why resetLayout and the interface click handler disable the
		// save button again right after clearing the area.
		dRequestTxtArea.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				saveDRequest.setDisable(false);
				updatedDefaultRequest = newValue;
			}
		});

		// Gaining focus clears the error style that a failed save put on the ID field, so the mark
		// lasts only until the user returns to the field.
		serviceID.focusedProperty().addListener(new ChangeListener<Boolean>() {
			@Override
			public void changed(ObservableValue<? extends Boolean> arg0, Boolean oldPropertyValue,
					Boolean newPropertyValue) {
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

	@FXML
	private void handleSaveService(ActionEvent event) throws IOException {
		// Add mode rejects a blank or taken ID and marks the field. Update mode first removes the
		// stored entry under the ID in the field, so that saveService can add the edited service
		// back without a duplicate.
		if (isNewWindow) {

			// Trimming makes an ID of only spaces count as blank.
			if (serviceID.getText().trim().length() <= 0) {
				serviceID.getStyleClass().add("error");
				serviceID.setEditable(true);
				sUrlTxtToolTip1.setText("Please enter Service ID");

			} else {

				// check the service_id if already exists
				if (MainApp.getInstance().getMyProj().getServiceByType("SOAP")
						.isValidServiceID(serviceID.getText().trim())) {
					saveService();
				} else {
					serviceID.getStyleClass().add("error");
					serviceID.setEditable(true);
					sUrlTxtToolTip1.setText("Service ID already exists");
				}

			}
		} else {
			MainApp.getInstance().getMyProj().getServiceByType("SOAP").removeService(serviceID.getText().trim());
			saveService();
		}

	}

	/**
	 * Must run after setDialogStage and, for edits, after setService_ID, because it reads both.
	 * Add mode hides the lower pane and shrinks the window to 200 pixels high until a WSDL is
	 * fetched. Update mode keeps save and Get disabled until the user confirms editing the URL.
	 */
	public void setNewWindow(boolean _isNewWindow) {
		this.isNewWindow = _isNewWindow;
		wsdlgen = new SOAPInputGenerator();

		if (isNewWindow) {
			saveBtn.setText("Add Service");
			saveBtn.setPrefWidth(100);
			this.serviceID.setEditable(true);
			servicePane.setVisible(false);
			dialogStage.setHeight(200);

			this.sUrlTxt.requestLayout();

		} else {

			this.sUrlTxt.requestFocus();
			saveBtn.setText("Update Service");
			saveBtn.setPrefWidth(100);
			saveBtn.setDisable(true);
			getServiceBtn.setDisable(true);
			// Looks up the stored service by the ID passed to setService_ID; initService then
			// reads its interfaces.
			thisService = MainApp.getInstance().getMyProj().getServiceByType("SOAP").getWsdlService(service_ID);

			this.sUrlTxt.setText(thisService.getWsdlUrl());
			this.sUrlTxt.setEditable(false);
			this.serviceID.setText(service_ID);
			initService();

		}

	}

	@FXML
	public void getWsdlDetails(ActionEvent event) {
		logger.debug("This wsdl url is  details" + this.sUrlTxt.getText());
		// A valid URL replaces thisService with a freshly parsed service and rebuilds the lists.
		// An invalid URL leaves thisService unchanged and shows an error alert.
		if (CommonUtils.isValidateURL(sUrlTxt.getText())) {

			thisService = wsdlgen.populateSoapService(sUrlTxt.getText());
			initService();
			System.err.println(thisService.getWsdlUrl());
		} else {

			sUrlTxtToolTip.setText("Please enter valid URL..");
			sUrlTxtToolTip.requestFocus();
			sUrlTxt.requestFocus();
			Alert alert = new Alert(Alert.AlertType.ERROR);
			alert.setTitle("Input Error");
			alert.setHeaderText("Ooops, there was an error!");
			alert.setContentText("Please Enter Valid WSDL");
			alert.showAndWait();

		}

	}

	@FXML
	private void handleCancel(ActionEvent event) {
		dialogStage.close();

	}

	@FXML
	void displayOperations(ActionEvent event) {

	}

	@FXML
	void getUserConformation(MouseEvent event) {

		// Only update mode asks. Confirming unlocks the URL field and the save and Get buttons,
		// and resetLayout empties the lists, so the old interfaces stop showing.
		if (!isNewWindow) {

			Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
			alert.setTitle("Confirmation");
			alert.setHeaderText("Do you want to edit the WSDL?");
			Optional<ButtonType> result = alert.showAndWait();
			if (result.get() == ButtonType.OK) {
				saveBtn.setDisable(false);
				getServiceBtn.setDisable(false);
				sUrlTxt.setEditable(true);
				sUrlTxt.requestFocus();
				resetLayout();
			} else {
				logger.debug("No Action Taken");
			}

		}

	}

	@FXML
	void handleSaveDefaultRequest(ActionEvent event) throws IOException {
		logger.debug("Handle Save here");

		// Expects both an interface and an operation to be selected; their IDs locate the
		// operation whose default request changes.
		logger.debug("The Interface selected right now is " + interfaceList.getSelectionModel().getSelectedItem().getInterfaceID());
		logger.debug("The Operaation selected right now is " + operationList.getSelectionModel().getSelectedItem().getOprID());

		// A disabled save button means update mode before the user chose to edit the WSDL. In that
		// case the change goes straight into the stored project and is written to disk at once;
		// otherwise it goes into thisService and is kept only when the whole service is saved.
		if (saveBtn.isDisabled()) {

			MainApp.getInstance().getMyProj().getServiceByType("SOAP").getWsdlService(service_ID)
					.getInterface(interfaceList.getSelectionModel().getSelectedItem().getInterfaceID())
					.getOperation(operationList.getSelectionModel().getSelectedItem().getOprID())
					.setDefaultRequest(updatedDefaultRequest);

			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());

		} else {
			thisService
					.getInterface(interfaceList.getSelectionModel().getSelectedItem().getInterfaceID())
					.getOperation(operationList.getSelectionModel().getSelectedItem().getOprID())
					.setDefaultRequest(updatedDefaultRequest);
		}
		saveDRequest.setDisable(true);

	}

	public String getService_ID() {
		return service_ID;
	}

	public void setService_ID(String service_ID) {
		this.service_ID = service_ID;
	}

	// save the project and close the window
	private void saveService() {
		if (thisService == null) { // no Get yet: get the WSDL first
			getWsdlDetails(null);
			return;
		}
		// The ID in the field is written onto the service before it joins the project's SOAP list,
		// so an edit made under a new ID is stored under that new ID.
		thisService.setSoapServiceID(serviceID.getText().trim());
		MainApp.getInstance().getMyProj().getServiceByType("SOAP").getWsdlService().add(thisService);

		// The dialog closes only after the project file is written. On an I/O failure it stays
		// open and an alert shows the error message.
		try {
			XStreamUtils.toXMLFile(MainApp.getInstance().getMyProj(), MainApp.getInstance().getProjectHome());
			dialogStage.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error(e.getMessage());
			new Alert(Alert.AlertType.ERROR, "Unable to save project: " + e.getMessage()).showAndWait();
		}
	}

	public void initService() {

		// Only add mode needs to reveal the lower pane and grow the window to 850 pixels, because
		// setNewWindow hid that pane.
		if (isNewWindow) {
			servicePane.setVisible(true);
			dialogStage.setHeight(850);

		}

		// The list view is backed by the service's own interface list, which is wrapped rather
		// than copied, so a change to either one shows in the other.
		ObservableList<SoapInterface> myObservableList = FXCollections
				.observableList(thisService.getWsdlServiceInterface());
		interfaceList.setItems(myObservableList);
		interfaceList.setCellFactory(new Callback<ListView<SoapInterface>, ListCell<SoapInterface>>() {

			@Override
			public ListCell<SoapInterface> call(ListView<SoapInterface> p) {

				ListCell<SoapInterface> cell = new ListCell<SoapInterface>() {

					@Override
					protected void updateItem(SoapInterface t, boolean bln) {
						super.updateItem(t, bln);
						if (t != null) {
							setText(t.getInterfaceName() + ":" + t.getInterfaceID());
							// The cell's node ID carries the interface ID, so the click handler
							// below can find the interface from the clicked cell.
							setId(t.getInterfaceID());

						} else {
							setText(null);
							setId(null);
						}
					}

				};

				// A click clears the operation selection and both request areas, then loads the
				// clicked interface's operations. The operation cell factory is installed again on
				// every click.
				cell.setOnMouseClicked(new EventHandler<MouseEvent>() {

					@Override
					public void handle(MouseEvent event) {
						operationList.getSelectionModel().clearSelection();
						sRequestTxtArea.setText("");
						dRequestTxtArea.setText("");

						saveDRequest.setDisable(true);
						ObservableList<SoapOperation> oprObservableList = FXCollections
								.observableList(thisService
										.getInterface(((ListCell<SoapInterface>) event.getSource()).getId())
										.getWsdlServiceIOperation());
						logger.debug("clicked on " + ((ListCell<SoapInterface>) event.getSource()).getId());
						operationList.setItems(oprObservableList);

						operationList.setCellFactory(new Callback<ListView<SoapOperation>, ListCell<SoapOperation>>() {
							@Override
							public ListCell<SoapOperation> call(ListView<SoapOperation> p) {
								ListCell<SoapOperation> cell = new ListCell<SoapOperation>() {

									@Override
									protected void updateItem(SoapOperation t, boolean bln) {
										super.updateItem(t, bln);
										if (t != null) {
											setText(t.getOprName());
											setId(t.getOprID());
											logger.debug(t.getOprID() + " is set");
										} else {
											setText(null);
											setId(null);
										}
									}
								};
								cell.setOnMouseClicked(new EventHandler<MouseEvent>() {
									@Override
									public void handle(MouseEvent event) {

										logger.debug("Operation clicked on " + ((ListCell<SoapOperation>) event.getSource()).getId());
										logger.debug(((ListCell<SoapOperation>) event.getSource()).getParent().getId());
										logger.debug("Inter face id is" + interfaceList.getSelectionModel().getSelectedItem());
										logger.debug(((ListCell<SoapOperation>) event.getSource()).getId());
										// The operation is found under the currently selected
										// interface, using the ID stored on the clicked cell.
										// Setting the default area fires its listener, which
										// enables the save button and copies the text into
										// updatedDefaultRequest.
										SoapOperation tempOpr = interfaceList.getSelectionModel().getSelectedItem()
												.getOperation(((ListCell<SoapOperation>) event.getSource()).getId());
										sRequestTxtArea.setText(tempOpr.getSampleRequest());
										dRequestTxtArea.setText(tempOpr.getDefaultRequest());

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
	 * Swaps in fresh empty lists instead of clearing the current ones. Clearing would empty the
	 * service's own interface and operation lists, which the list views wrap.
	 */
	private void resetLayout() {

		interfaceList.setItems(FXCollections.observableArrayList());
		operationList.setItems(FXCollections.observableArrayList());

		sRequestTxtArea.setText("");
		dRequestTxtArea.setText("");
		saveDRequest.setDisable(true);

	}

}
