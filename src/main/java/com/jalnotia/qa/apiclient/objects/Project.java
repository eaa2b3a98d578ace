/*
 * Holds one project's test suites and services, answers lookups on them by ID, and turns them into
 * JavaFX tree nodes and a details grid. Suite and service IDs are matched ignoring case. A
 * composite service ID of four %-separated parts walks from a Service down through its SoapService
 * and interface to an operation or endpoint. getProjectTreeItems builds the tree from each suite's
 * and service's own nodes, and the inner ProjectTreeItem supplies the root's context menu and
 * details pane, sending menu actions to MainApp dialogs. The getters hand out the live lists, so
 * changes through them alter the project.
 */
package com.jalnotia.qa.apiclient.objects;

import com.jalnotia.qa.apiclient.MainApp;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.paint.Color;

import org.apache.log4j.Logger;

public class Project {
	private static final Logger	logger	= Logger.getLogger(Project.class);
	/**
	 * Name and description are marked for XStream to write as XML attributes rather than child
	 * elements.
	 */
	@XStreamAsAttribute
	private String				projectName;
	@XStreamAsAttribute
	private String				projectDesc;
	private List<APITestSuite>	testSuites;
	private List<Service>		services;

	public Project(String projectName, String projectDesc, List<Service> service, List<APITestSuite> testSuites) {
		this.projectName = projectName;
		this.projectDesc = projectDesc;
		// Null lists become empty ones so the lookup loops can iterate without a null check; a
		// non-null list is kept by reference, not copied.
		this.services = service == null ? new ArrayList<Service>() : service;
		this.testSuites = testSuites == null ? new ArrayList<APITestSuite>() : testSuites;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getProjectDesc() {
		return projectDesc;
	}

	public void setProjectDesc(String projectDesc) {
		this.projectDesc = projectDesc;
	}

	public List<APITestSuite> getTestSuites() {
		return this.testSuites;
	}

	public APITestSuite getTestSuite(String testSuiteID) {
		// Ends up as the first suite whose ID matches ignoring case, or stays null if none does; a
		// null testSuiteID throws NullPointerException at toLowerCase.
		APITestSuite testSuite = null;
		for (APITestSuite tSuite : testSuites) {
			if (tSuite.getTestSuiteID().equalsIgnoreCase(testSuiteID.toLowerCase())) {
				testSuite = tSuite;
				break;
			}
		}
		return testSuite;
	}

	/**
	 * To check if the given TestSuiteID is not yet used, return true if valid
	 * 
	 * @param _ID
	 * @return
	 */
	public boolean isValidTestSuiteID(String _ID) {

		// An ID counts as taken once any suite matches it ignoring case, so "Suite1" and "SUITE1"
		// are treated as the same ID.
		for (APITestSuite tSuite : testSuites) {
			if (tSuite.getTestSuiteID().equalsIgnoreCase(_ID.toLowerCase()))
				return false;
		}
		return true;
	}

	/**
	 * To Remove the TestSuite with the given TestSuiteID, returns its index if removed, otherwise the suite count
	 * 
	 * @param _ID
	 * @return
	 */
	public int removeSuite(String _ID) {

		for (int i = 0; i < testSuites.size(); i++) {
			// Removing and then returning at once keeps the index loop from carrying on over the
			// shifted list.
			if (testSuites.get(i).getTestSuiteID().equalsIgnoreCase(_ID.toLowerCase())) {
				testSuites.remove(testSuites.get(i));
				return i;
			}
		}
		return testSuites.size();
	}

	/**
	 * Get the service form project
	 * 
	 * @param serviceID
	 * @return
	 */
	public Service getService(String serviceID) {
		for (Service tService : services) {
			if (tService.getServiceID().equalsIgnoreCase(serviceID.toLowerCase()))
				return tService;
		}
		return null;
	}

	/**
	 * Get the service form project by its type
	 * 
	 * @param serviceType
	 * @return
	 */
	public Service getServiceByType(String serviceType) {
		for (Service tService : services) {
			// valueOf needs an exact constant name (SOAP, RESTURI or REST) and throws
			// IllegalArgumentException for any other string; only the first service of that type
			// is returned.
			if (tService.getServiceType() == Service.ServiceType.valueOf(serviceType))
				return tService;
		}
		return null;
	}

	/**
	 * To the interface Name for the serviceID
	 * 
	 * @param serviceID
	 * @return
	 */
	public String getInterFaceName(String serviceID) {
		// The ID is split into service ID, SOAP service ID, interface ID and operation ID, e.g.
		// "svc%ws%if1%op1" gives four parts; String.split drops trailing empty parts, so
		// "svc%ws%if1%" gives three and is rejected.
		String[] splitArr = serviceID.split("%");
		if (splitArr.length == 4)
			return getService(splitArr[0]).getWsdlService(splitArr[1]).getInterface(splitArr[2]).getInterfaceName();
		else {
			logger.info("In valid service Id" + serviceID);
			return null;
		}

	}

	/**
	 * to get the Service URL for a Interface
	 * 
	 * @param serviceID
	 * @return
	 */
	public String getServiceUrl(String serviceID) {
		// Takes the same four-part ID as getInterFaceName; the operation part is only counted, not
		// used.
		String[] splitArr = serviceID.split("%");
		if (splitArr.length == 4) {
			String[] ePoints = getService(splitArr[0]).getWsdlService(splitArr[1]).getInterface(splitArr[2]).getWsdlEndpoints();

			// The interface's first endpoint wins; with an empty endpoint array the SOAP service's
			// WSDL URL is returned instead.
			if (ePoints.length > 0) {
				return ePoints[0].toString();
			} else {
				return getService(splitArr[0]).getWsdlService(splitArr[1]).getWsdlUrl();
			}

		} else {
			logger.info("In valid service Id" + serviceID);
			return null;
		}
	}

	/**
	 * To get the Operation form service
	 * 
	 * @param serviceID
	 * @return
	 */
	public SoapOperation getServiceOperation(String serviceID) {
		String[] splitArr = serviceID.split("%");
		if (splitArr.length == 4) {
			return getService(splitArr[0]).getWsdlService(splitArr[1]).getInterface(splitArr[2]).getOperation(splitArr[3]);
		} else {
			logger.info("In valid service Id" + serviceID);
			return null;
		}

	}

	/**
	 * To get the service type for the serviceID
	 * 
	 * @param serviceID
	 * @return
	 */
	public String getServiceType(String serviceID) {
		String[] splitArr = serviceID.split("%");
		if (splitArr.length == 4) {
			// Only the first part is looked up; the result is the enum constant name, e.g. "SOAP".
			return getService(splitArr[0]).getServiceType().name();
		} else {
			logger.info("In valid service Id" + serviceID);
			return null;
		}

	}

	public ProjectTreeItem getProjectTreeItems(TreeItem<String> selectedTreeItem) {
		// Each suite builds its own node from selectedTreeItem; once any comes back expanded, the
		// TestSuites node and the project root are opened, while the Services node is left
		// collapsed.
		boolean shoudlExpand = false;
		// The root is labelled "Project " plus the name, and its children are the TestSuites node
		// followed by the Services node.
		ProjectTreeItem rootItem = new ProjectTreeItem("Project " + projectName);
		TreeItem<String> item = new TreeItem<String>("TestSuites");
		TreeItem<String> servicesItem = new TreeItem<String>("Services");
		rootItem.getChildren().add(item);
		rootItem.getChildren().add(servicesItem);
		for (APITestSuite tSuite : testSuites) {
			TreeItem<String> thisItem = tSuite.getSuiteTreeItems(selectedTreeItem);
			if (thisItem.isExpanded()) {
				shoudlExpand = true;
				item.setExpanded(shoudlExpand);
			}

			item.getChildren().add(thisItem);
		}

		for (Service tService : services) {
			servicesItem.getChildren().add(tService.getServiceTreeItems());
		}
		rootItem.setExpanded(shoudlExpand);
		return rootItem;
	}

	/**
	 * To set the Test Suites
	 */
	public void setTestSuites(List<APITestSuite> testSuites) {
		this.testSuites = testSuites;
	}

	/**
	 * As an inner class each instance is tied to the Project that built it, though getProjectItems
	 * reads the Project passed in.
	 */
	public class ProjectTreeItem extends AbstractTreeItem {

		public ProjectTreeItem(String name) {
			setValue(name);
		}

		@Override
		public ContextMenu getMenu() {
			// A new menu is built on every call; the WADL entry opens the service dialog with
			// ServiceType.REST and the REST entry with ServiceType.RESTURI.
			MenuItem addTestSuite = new MenuItem("Add Test Suite");
			addTestSuite.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					MainApp.getInstance().showTestSuiteDialog(true, null);
				}
			});

			MenuItem addService = new MenuItem("Add SOAP Service");
			addService.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					MainApp.getInstance().showServiceDialog(true, null, Service.ServiceType.SOAP);
				}
			});

			MenuItem addWADLService = new MenuItem("Add WADL Service");
			addWADLService.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					MainApp.getInstance().showServiceDialog(true, null, Service.ServiceType.REST);
				}
			});

			MenuItem addRESTService = new MenuItem("Add REST Service");
			addRESTService.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					MainApp.getInstance().showServiceDialog(true, null, Service.ServiceType.RESTURI);
				}
			});

			MenuItem addExecute = new MenuItem("Execute Tests");
			addExecute.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent t) {
					MainApp.getInstance().showExecuteDialog();
				}
			});

			return new ContextMenu(addTestSuite, addService, addWADLService,addRESTService, addExecute);
		}

		/**
		 * Lays out a two-column grid: heading, name, description and an edit button, then one row
		 * for each suite and one for each service.
		 */
		public GridPane getProjectItems(Project p) {

			DropShadow dropShadow = new DropShadow();
			dropShadow.setOffsetX(5.0);
			dropShadow.setOffsetY(5.0);

			GridPane gridpane = new GridPane();
			gridpane.setAlignment(Pos.CENTER);
			ColumnConstraints column = new ColumnConstraints();
			column.setPercentWidth(50.0);
			gridpane.setGridLinesVisible(false);
			gridpane.setPadding(new Insets(25, 25, 25, 25));
			gridpane.setHgap(10);
			gridpane.setVgap(10);

			gridpane.getColumnConstraints().add(column);
			gridpane.getColumnConstraints().add(column);

			gridpane.add(getHeadingLabel("Project Details", 450.0), 0, 0, 2, 1);
			gridpane.add(getLabel("Project Name"), 0, 1);
			gridpane.add(getTitleLabel(p.projectName), 1, 1);

			gridpane.add(getLabel("Project Description"), 0, 2);
			gridpane.add(getTitleLabel(p.projectDesc), 1, 2);
			gridpane.getColumnConstraints().clear();
			Button edit = getGridbutton("Edit Project Details");
			edit.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent e) {
					// Recolours the button text, then opens the dialog with false, where the add
					// actions in getMenu pass true to theirs.
					edit.setTextFill(Color.FIREBRICK);
					MainApp.getInstance().showNewDialog(false);
				}
			});

			gridpane.add(edit, 0, 3);

			gridpane.add(getsubTitleLabel("Test Suites", 451.0), 0, 4, 2, 1);
			// Suites start on row 5, below the heading, name, description, edit button and
			// subtitle; the number shown is rowCount - 4, so two suites fill rows 5 and 6 as (1)
			// and (2), and the Services subtitle takes row 7.
			int rowCount = 5;
			for (APITestSuite suite : p.getTestSuites()) {
				gridpane.add(getLabel("Test Suite (" + (rowCount - 4) + ")"), 0, rowCount);
				gridpane.add(getTitleLabel(suite.getTestSuiteName()), 1, rowCount);
				rowCount++;
			}

			gridpane.add(getsubTitleLabel("Services", 451.0), 0, rowCount++, 2, 1);

			// Each service row shows only its type name, not its ID.
			for (Service tService : p.getService()) {
				gridpane.add(getLabel("Service"), 0, rowCount);
				gridpane.add(getTitleLabel(tService.getServiceType().name()), 1, rowCount);
				rowCount++;
			}

			return gridpane;
		}

	}

	public List<Service> getService() {
		return services;
	}

	public void setService(List<Service> service) {
		this.services = service;
	}

}
