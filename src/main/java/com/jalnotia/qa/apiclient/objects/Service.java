/*
 * Models a service as an ID, a type and a list of SoapService entries, which are found and removed
 * by ID, matched ignoring case. The nested enum gives each type a fixed integer value.
 * getServiceTreeItems makes a tree node carrying the service ID, and that node's getServiceItems
 * later uses the ID to fetch the Service from a Project and lay out its SOAP services, interfaces
 * and operations in a grid. The list getter swaps a null or empty list for a new one, while the
 * lookup methods leave the list untouched.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.GridPane;

import org.apache.commons.collections.CollectionUtils;

public class Service {

	@XStreamAsAttribute
	private String					serviceID;
 
	@XStreamAsAttribute
	private ServiceType				serviceType;

	private List<SoapService>		wsdlService;

	
	public Service(String serviceID,  ServiceType serviceType, List<SoapService> _wsdlService) {
		this.serviceID = serviceID;
	 
		this.serviceType = serviceType;
		// Null becomes an empty list so getServiceTreeItems can iterate it; a given list is kept
		// by reference.
		wsdlService = _wsdlService == null ? new ArrayList<SoapService>() : _wsdlService;
	}

	public List<SoapService> getWsdlService() {
		// CollectionUtils.isEmpty is also true for null, so both cases get a new ArrayList and
		// callers always receive a non-null list to add to.
		if (CollectionUtils.isEmpty(wsdlService) || wsdlService == null) {
			wsdlService = new ArrayList<SoapService>();
		}
		return wsdlService;
	}

	/**
	 * To Get the SoapService for a given ID
	 * 
	 * @param _ID
	 * @return
	 */
	public SoapService getWsdlService(String _ID) {
		// Null and empty lists skip the loop and give null; otherwise the first SoapService whose
		// ID matches ignoring case is returned.
		if (!(CollectionUtils.isEmpty(wsdlService) || wsdlService == null)) {
			for (SoapService tService : wsdlService) {
				if (tService.getSoapServiceID().equalsIgnoreCase(_ID.toLowerCase()))
					return tService;
			}
		}
		return null;
	}

	/**
	 * To check if the given SoapService ID is not yet used, return true if valid
	 * 
	 * @param _ID
	 * @return
	 */
	public boolean isValidServiceID(String _ID) { 
		if (!(CollectionUtils.isEmpty(wsdlService) || wsdlService == null)) {
			for (SoapService tService : wsdlService) {
				if (tService.getSoapServiceID().equalsIgnoreCase(_ID.toLowerCase()))
					return false;
			}
		}
		return true;
	}

	/**
	 * To Remove the SoapService with the given ID, return true if removed
	 * 
	 * @param _ID
	 * @return
	 */
	public boolean removeService(String _ID) {
		if (!(CollectionUtils.isEmpty(wsdlService) || wsdlService == null)) {
			for (SoapService tService : wsdlService) {
				if (tService.getSoapServiceID().equalsIgnoreCase(_ID.toLowerCase())) {
					// Returning right after remove ends the for-each before its iterator is used
					// again, which would otherwise throw ConcurrentModificationException.
					wsdlService.remove(tService);
					return true;
				}
			}
		}
		return false;
	}

	public void setWsdlService(List<SoapService> wsdlService) {
		this.wsdlService = wsdlService;
	}

	public ServiceType getServiceType() {
		return serviceType;
	}

	public void setServiceType(ServiceType serviceType) {
		this.serviceType = serviceType;
	}

	public String getServiceID() {
		return serviceID;
	}

	public void setServiceID(String serviceID) {
		this.serviceID = serviceID;
	}

	
	public static enum ServiceType {
		/**
		 * getValue gives the fixed numbers 0, 1 and 2, while valueOf and name() work on the
		 * constant names.
		 */
		SOAP(0), RESTURI(1),  REST(2);
		private final int value;

		private ServiceType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

	}

	public class ServiceTreeItem extends AbstractTreeItem {
		
		/**
		 * Keeps the service's ID so getServiceItems can find the Service again in a project.
		 */
		private String serID = null;
		public ServiceTreeItem(String name,String _serId) {
			setValue(name);
			serID = _serId;
		}

		@Override
		public ContextMenu getMenu() {
			MenuItem addSoapService = new MenuItem("Add SOAP Service");
			addSoapService.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					System.out.println("Add SOAP Service is clicked");
				}
			});

			MenuItem addRestService = new MenuItem("Add REST Service");
			addRestService.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					System.out.println("Add REST Service is clicked");
				}
			});

			return new ContextMenu(addSoapService, addRestService);
		}

		public GridPane getServiceItems(Project myProj,TreeItem<String> item) {
			// The item must be a ServiceTreeItem or the cast throws ClassCastException; the
			// details come from the Service found by its ID, not from this node's enclosing
			// instance.
			Service serviceItem = myProj.getService(((ServiceTreeItem)item).getSerID());
			DropShadow dropShadow = new DropShadow();
			dropShadow.setOffsetX(5.0);
			dropShadow.setOffsetY(5.0);

			GridPane gridpane = new GridPane();
			gridpane.setAlignment(Pos.CENTER);
			gridpane.setGridLinesVisible(false);
			gridpane.setPadding(new Insets(10, 10, 10, 10));
			gridpane.setHgap(5);
			gridpane.setVgap(5);
			gridpane.setMinWidth(800.0);
			gridpane.setPrefWidth(800.0);

			gridpane.add(getHeadingLabel("Service Details", 690.0), 0, 0, 4, 1);

			gridpane.add(getLabel("Service ID"), 0, 1);
			gridpane.add(getTitleLabel(serviceItem.serviceID), 1, 1);
			
			gridpane.add(getLabel("Service Type "), 2, 1);
			gridpane.add(getTitleLabel(serviceItem.serviceType.name()), 3, 1);
			
			gridpane.add(getsubTitleLabel("Service Interface Details", 690.0), 0, 2, 4, 1);

			// From row 3 down, each WSDL URL takes one row, each interface one and each operation
			// two; one SOAP service with one interface and two operations fills rows 3 to 8 and
			// leaves rc at 9, which is printed.
			int rc = 3;
			for (SoapService tSoap : serviceItem.wsdlService) {
				
				gridpane.add(getLabel("Wsdl URL:"), 0, rc);
				gridpane.add(getTitleLabel(tSoap.getWsdlUrl()), 1, rc,3,1);
				rc++;
				for (SoapInterface tSoapInf : tSoap.getWsdlServiceInterface()) {
					gridpane.add(getLabel("Interface ID"), 0, rc);
					gridpane.add(getTitleLabel(tSoapInf.getInterfaceID()), 1, rc);
					
					gridpane.add(getLabel("Interface Name"), 2, rc);
					gridpane.add(getTitleLabel(tSoapInf.getInterfaceName()), 3, rc);
					rc++;
					for (SoapOperation tSoapOp : tSoapInf.getWsdlServiceIOperation()) {
						gridpane.add(getLabel("Operation ID"), 0, rc);
						gridpane.add(getTitleLabel(tSoapOp.getOprID()), 1, rc);
						
						gridpane.add(getLabel("Operation Name"), 2, rc);
						gridpane.add(getTitleLabel(tSoapOp.getOprName()), 3, rc);
						rc++;
						gridpane.add(getLabel("Operation Method"), 0, rc);
						gridpane.add(getTitleLabel(tSoapOp.getOprMethod()), 1, rc);
						rc++;
						
					}
				}
			}
			System.out.println("Row count in Grid Pane ctreation is : " + rc);
			return gridpane;
		}

		public String getSerID() {
			return serID;
		}

		public void setSerID(String serID) {
			this.serID = serID;
		}
		
		
	}

	public TreeItem<String> getServiceTreeItems() {
		// The node shows the type name and keeps the service ID; each SoapService adds a child
		// built with this service's type.
		ServiceTreeItem rootItem = new ServiceTreeItem(serviceType.name(),serviceID);
		for (SoapService tSoap : wsdlService) {
			rootItem.getChildren().add(tSoap.getWsdlServiceTreeItems(serviceType));
		}
		return rootItem;
	}

	
	
	
}
