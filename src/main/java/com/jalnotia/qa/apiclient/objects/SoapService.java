/*
 * Models a SOAP service as a WSDL URL, an ID, an optional base URL and an ordered list of
 * SoapInterface objects, each holding its own operations. getInterface looks an interface up by
 * ID, and addRestServiceInterface appends one, creating the list if it is absent.
 * getWsdlServiceTreeItems builds a JavaFX tree with the service as root and one child per
 * interface. The inner SoapServiceTreeItem remembers the service ID and type, so
 * getSOAPServiceItems can later find the service again in a Project and lay out its details in a
 * GridPane.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.ArrayList;
import java.util.List;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;
import javafx.scene.effect.DropShadow;
import javafx.scene.layout.GridPane;

public class SoapService {

    @XStreamAsAttribute
    private String wsdlUrl;
    @XStreamAsAttribute
    private String soapServiceID;
    private String baseUrl;


    /**
     * The order of this list is the order of the tree children and of the rows in the details
     * grid.
     */
    private List<SoapInterface> wsdlServiceInterface;

    /**
     * Stores the given list as is, which may be null; the no-argument constructor instead starts
     * with an empty list.
     */
    public SoapService(String wsdlUrl, String _soapServiceID, List<SoapInterface> wsdlServiceInterface) {
        this.wsdlUrl = wsdlUrl;
        this.wsdlServiceInterface = wsdlServiceInterface;
        this.soapServiceID = _soapServiceID;
    }

    public SoapService() {
        this.wsdlServiceInterface = new ArrayList<SoapInterface>();
    }


    public List<SoapInterface> getWsdlServiceInterface() {
        return wsdlServiceInterface;
    }


    public void setWsdlServiceInterface(List<SoapInterface> wsdlServiceInterface) {
        this.wsdlServiceInterface = wsdlServiceInterface;
    }


    public String getWsdlUrl() {
        return wsdlUrl;
    }


    public void setWsdlUrl(String wsdlUrl) {
        this.wsdlUrl = wsdlUrl;
    }


    public String getSoapServiceID() {
        return soapServiceID;
    }


    public void setSoapServiceID(String soapServiceID) {
        this.soapServiceID = soapServiceID;
    }


    public String getBaseUrl() {
        return baseUrl;
    }


    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Matches interface IDs ignoring case and returns the first hit, or null when none matches. A
     * null _interfaceID throws NullPointerException as soon as the list is non-empty.
     */
    public SoapInterface getInterface(String _interfaceID) {
        for (SoapInterface tInterface : this.wsdlServiceInterface) {
            if (tInterface.getInterfaceID().equalsIgnoreCase(_interfaceID.toLowerCase())) {
                return tInterface;
            }
        }
        return null;
    }

    /**
     * Appends to the end of the list, first creating it if a constructor or setter left it null.
     */
    public void addRestServiceInterface(SoapInterface _restServiceInterface) {
        if (wsdlServiceInterface == null) {
            wsdlServiceInterface = new ArrayList<SoapInterface>();
        }
        wsdlServiceInterface.add(_restServiceInterface);
    }

    /**
     * Inner class that keeps, besides the label, the service ID and the service type's enum name,
     * which getSOAPServiceItems uses to find the service again.
     */
    public class SoapServiceTreeItem extends AbstractTreeItem {
        private String serID = null;
        private String sType = null;

        public String getSoapServiceID() {
            return serID;
        }

        public void setSoapServiceID(String serID) {
            this.serID = serID;
        }

        public String getServiceType() {
            return sType;
        }

        /**
         * Stores only the enum constant's name; for example, ServiceType.SOAP becomes "SOAP".
         */
        public void setServiceType(Service.ServiceType _sType) {
            this.sType = _sType.name();
        }

        public SoapServiceTreeItem(String name, String _serId, Service.ServiceType sType) {
            this.setValue(name);
            this.setSoapServiceID(_serId);
            this.setServiceType(sType);
        }

        @Override
        public ContextMenu getMenu() {

            MenuItem addSoapService = new MenuItem("Add SOAP Service");
            addSoapService.setOnAction(new EventHandler() {
                @Override
                public void handle(Event t) {
                    System.out.println("Add SOAP Service is clicled");
                }
            });
            return new ContextMenu();
        }

        /**
         * Expects item to be a SoapServiceTreeItem whose parent's value names a service type known
         * to myProj; the ID is read from item, not from this node. Passing a node of another class
         * throws ClassCastException.
         */
        public GridPane getSOAPServiceItems(Project myProj, TreeItem<String> item) {
            Service serviceItem = myProj.getServiceByType(item.getParent().getValue());
            SoapService soapServiceItem = serviceItem.getWsdlService(((SoapServiceTreeItem) item).getSoapServiceID());
            DropShadow dropShadow = new DropShadow();
            dropShadow.setOffsetX(5.0f);
            dropShadow.setOffsetY(5.0f);
            GridPane gridpane = new GridPane();
            gridpane.setAlignment(Pos.CENTER);
            gridpane.setGridLinesVisible(false);
            gridpane.setPadding(new Insets(10, 10, 10, 10));
            gridpane.setHgap(5);
            gridpane.setVgap(5);
            gridpane.setMinWidth(800);
            gridpane.setPrefWidth(800);

            // Rows 0 to 2 hold the heading, then the service ID and WSDL URL side by side, then a
            // subheading; both headings span all four columns.
            gridpane.add(getHeadingLabel("SOAP Service Details", 690.0), 0, 0, 4, 1);
            gridpane.add(getLabel("Service ID"), 0, 1);
            gridpane.add(getTitleLabel(soapServiceItem.getSoapServiceID()), 1, 1);
            gridpane.add(getLabel("Service Endpoint "), 2, 1);
            gridpane.add(getTitleLabel(soapServiceItem.getWsdlUrl()), 3, 1);
            gridpane.add(getsubTitleLabel("Service Interface Details", 690.0), 0, 2, 4, 1);

            // From row 3 onward, each interface takes one row and each of its operations takes
            // two: the name in columns 2 and 3, then the method in columns 0 and 1. One interface
            // with two operations fills rows 3 to 7 and leaves rc at 8.
            int rc = 3;
            for (SoapInterface tSoapInf : soapServiceItem.getWsdlServiceInterface()) {
                gridpane.add(getLabel("Interface Name"), 2, rc);
                gridpane.add(getTitleLabel(tSoapInf.getInterfaceName()), 3, rc);
                rc++;
                for (SoapOperation tSoapOp : tSoapInf.getWsdlServiceIOperation()) {
                    gridpane.add(getLabel("Operation Name"), 2, rc);
                    gridpane.add(getTitleLabel(tSoapOp.getOprName()), 3, rc);
                    rc++;
                    gridpane.add(getLabel("Operation Method"), 0, rc);
                    gridpane.add(getTitleLabel(tSoapOp.getOprMethod()), 1, rc);
                    rc++;
                }
            }
            System.out.println("Row count in Grid Pane ctreation is : " + rc);
            return gridpane;
        }
    }

    public TreeItem<String> getWsdlServiceTreeItems(Service.ServiceType serviceType) {
        // The root label prefixes the ID, as in "Service ID :S01"; each SoapInterface builds its
        // own child node, in list order.
        final TreeItem<String> rootItem = new SoapServiceTreeItem("Service ID :" + soapServiceID, soapServiceID, serviceType);
        for (SoapInterface tSoap : wsdlServiceInterface) {
            rootItem.getChildren().add(tSoap.getServiceInterfaceTreeItems());
        }
        return rootItem;
    }
}
