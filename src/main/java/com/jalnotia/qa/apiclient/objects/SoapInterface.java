/*
 * Models one interface of a SOAP service: its name, ID, optional SOAP version, endpoint URLs and
 * list of operations. Operations are looked up by ID ignoring case, and
 * getServiceInterfaceTreeItems turns the interface into a tree node with one child for each
 * operation. The three constructors fill different fields, so which of the endpoints, the version
 * and the operation list can be null depends on which constructor built the object.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;

public class SoapInterface {
	/**
	 * These four fields are marked for XStream to write as XML attributes; the operation list is
	 * not.
	 */
	@XStreamAsAttribute
	private String				interfaceName;
	@XStreamAsAttribute
	private String				soapVersion;
 
	@XStreamAsAttribute
	private String				interfaceID;
	@XStreamAsAttribute
	private String[]			wsdlEndpoints;
	private List<SoapOperation>	wsdlServiceIOperation;

	/**
	 * Takes endpoints but no SOAP version; the operation list is stored as given.
	 */
	public SoapInterface(String  interfaceName, String  interfaceID, List<SoapOperation> wsdlServiceIOperation,String[] interfaceEndPoints) {
		this.interfaceName = interfaceName;
		this.interfaceID = interfaceID;
		this.wsdlServiceIOperation = wsdlServiceIOperation;
		this.wsdlEndpoints = interfaceEndPoints;
		this.soapVersion = null;
	}

	/**
	 * Takes a SOAP version but no endpoints, so wsdlEndpoints stays null.
	 */
	public SoapInterface(String  interfaceName, String  interfaceID,String _soapVersion, List<SoapOperation> wsdlServiceIOperation) {
		this.interfaceName = interfaceName;
		this.interfaceID = interfaceID;
		this.wsdlServiceIOperation = wsdlServiceIOperation;
		this.soapVersion = _soapVersion;
	}
	
	
	/**
	 * Starts with an empty operation list so addOperation works at once; endpoints and version
	 * stay null.
	 */
	public SoapInterface(String  interfaceName, String  interfaceID) {
		this.interfaceName = interfaceName;
		this.interfaceID = interfaceID;
		this.wsdlServiceIOperation = new ArrayList<SoapOperation>();
	}

	

	/**
	 * @return the wsdlEndpoints
	 */
	public String[] getWsdlEndpoints() {
		return wsdlEndpoints;
	}

	/**
	 * @param wsdlEndpoints the wsdlEndpoints to set
	 */
	public void setWsdlEndpoints(String[] wsdlEndpoints) {
		this.wsdlEndpoints = wsdlEndpoints;
	}

	/**
	 * @return the interfaceName
	 */
	public String  getInterfaceName() {
		return interfaceName;
	}

	/**
	 * @param interfaceName the interfaceName to set
	 */
	public void setInterfaceName(String  interfaceName) {
		this.interfaceName = interfaceName;
	}

	/**
	 * @return the interfaceID
	 */
	public String  getInterfaceID() {
		return interfaceID;
	}

	/**
	 * @param interfaceID the interfaceID to set
	 */
	public void setInterfaceID(String  interfaceID) {
		this.interfaceID = interfaceID;
	}

	/**
	 * @return the wsdlServiceIOperation
	 */
	public List<SoapOperation> getWsdlServiceIOperation() {
		return wsdlServiceIOperation;
	}

	/**
	 * Appends to the list held, which must be non-null and modifiable, since the first two
	 * constructors and the setter store the list exactly as given.
	 */
	public void addOperation(SoapOperation opr) { 
		this.wsdlServiceIOperation.add(opr);
	}
	
	/**
	 * @param wsdlServiceIOperation the wsdlServiceIOperation to set
	 */
	public void setWsdlServiceIOperation(List<SoapOperation> wsdlServiceIOperation) {
		this.wsdlServiceIOperation = wsdlServiceIOperation;
	}

	/**
	 * @return the soapVersion
	 */
	public String getSoapVersion() {
		return soapVersion;
	}

	/**
	 * @param soapVersion the soapVersion to set
	 */
	public void setSoapVersion(String soapVersion) {
		this.soapVersion = soapVersion;
	}

	
	/**
	 * To Get the Operations for a give operationID
	 * @param _operationID
	 * @return
	 */
	public SoapOperation getOperation(String _operationID) {
		for(SoapOperation tOperation:wsdlServiceIOperation)
		{
			// Returns the first operation whose ID matches ignoring case, or null when none does.
			if(tOperation.getOprID().equalsIgnoreCase(_operationID.toLowerCase()))
			{
				return tOperation;
			}
		}
		return null;
	}
	

	 
	public class SoapInterfaceTreeItem extends AbstractTreeItem {

		public SoapInterfaceTreeItem(String name) {
			setValue(name);
		}

		@Override
		public ContextMenu getMenu() {
			MenuItem addSoapOperation = new MenuItem("Add SOAP Operation");
			addSoapOperation.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					System.out.println("Add SOAP Interface is clicled");
				}
			});
			return new ContextMenu();
		}

	}

	public TreeItem<String> getServiceInterfaceTreeItems() {
		// The node is labelled "Interface : " plus the name and gets one child per operation, in
		// list order.
		SoapInterfaceTreeItem rootItem = new SoapInterfaceTreeItem("Interface : " + interfaceName);
		for (SoapOperation tSoap : wsdlServiceIOperation) {
			rootItem.getChildren().add(tSoap.getSoapOperationTreeItems());
		}
		return rootItem;
	}

	
	 
}
