/*
 * Holds one operation of a SOAP or REST service: its name, ID, HTTP method, endpoint, content
 * type, sample and default request and response bodies, and a map of typed parameters. Parameters
 * enter through the third constructor, setParams or addParams, which all merge into the single
 * restParams map. getHeaderParams, getURLParams and getQueryParams read that map back by filtering
 * on each entry's field type. XStream annotations make the name, ID, method and query-string flag
 * XML attributes, while the other fields become child elements. SoapOpTreeItem and
 * getSoapOperationTreeItems give a one-node JavaFX tree view of the operation.
 */
package com.jalnotia.qa.apiclient.objects;

import com.thoughtworks.xstream.annotations.XStreamAsAttribute;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeItem;

public class SoapOperation {

    @XStreamAsAttribute
    private String oprName;
    @XStreamAsAttribute
    private String oprID;
    @XStreamAsAttribute
    private boolean postAsQueryString;
    @XStreamAsAttribute
    private String oprMethod;
    /**
     * Endpoint the operation is sent to; the second and third constructors fill it from their
     * _serviceURl argument, and the first leaves it null.
     */
    private String actionUrl;
    private String contentType;
    private String sampleRequest;
    private String defaultRequest;
    private String sampleResponse;
    private String defaultResponse;
    /**
     * Keyed by the name given to addParams or setParams; each RestParams value also carries its
     * own field name, value and a type such as HEADER, URL or QUERY that the getters below filter
     * on. Stays null until a constructor or setParams supplies it.
     */
    private Map<String, RestParams> restParams;

    /**
     * Fills the request and response texts but leaves actionUrl, contentType and restParams null
     * and postAsQueryString false.
     */
    public SoapOperation(String oprName, String oprID, String oprMethod, String sampleRequest,
                         String defaultRequest, String sampleResponse, String defaultResponse) {
        this.oprName = oprName;
        this.oprID = oprID;
        this.oprMethod = oprMethod;
        this.sampleRequest = sampleRequest;
        this.defaultRequest = defaultRequest;
        this.sampleResponse = sampleResponse;
        this.defaultResponse = defaultResponse;
    }

    public SoapOperation(String oprName, String oprID, String _serviceURl, String oprMethod, String defaultRequest, String contentType) {
        this.oprName = oprName;
        this.oprID = oprID;
        this.oprMethod = oprMethod;
        this.defaultRequest = defaultRequest;
        this.setContentType(contentType);
        this.actionUrl = _serviceURl;
    }

    public SoapOperation(String oprName, String oprID, String _serviceURl, String oprMethod,
                         String defaultRequest, String contentType, Map<String, RestParams> params,
                         Map<String, String> headerInfo, boolean isQueryString) {
        this.oprName = oprName;
        this.oprID = oprID;
        this.oprMethod = oprMethod;
        this.defaultRequest = defaultRequest;
        this.setContentType(contentType);
        // The caller's map is kept itself, not copied, so when it is non-null the header entries
        // added below go into that same map; if params is null, the first addParams call creates a
        // fresh HashMap.
        this.restParams = params;
        this.actionUrl = _serviceURl;
        this.postAsQueryString = isQueryString;
        // Each header becomes a HEADER-typed RestParams keyed by its name, so a header whose name
        // equals an existing params key replaces that entry.
        if (headerInfo != null) headerInfo.forEach((k, v) -> addParams(k, new RestParams(k, v, "HEADER")));
    }

    public String getOprName() {
        return oprName;
    }

    public void setOprName(String oprName) {
        this.oprName = oprName;
    }

    public String getOprID() {
        return oprID;
    }

    public void setOprID(String oprID) {
        this.oprID = oprID;
    }

    public String getSampleRequest() {
        return sampleRequest;
    }

    public void setSampleRequest(String sampleRequest) {
        this.sampleRequest = sampleRequest;
    }

    public String getDefaultRequest() {
        return defaultRequest;
    }

    public void setDefaultRequest(String defaultRequest) {
        this.defaultRequest = defaultRequest;
    }

    public String getSampleResponse() {
        return sampleResponse;
    }

    public void setSampleResponse(String sampleResponse) {
        this.sampleResponse = sampleResponse;
    }

    public String getDefaultResponse() {
        return defaultResponse;
    }

    public void setDefaultResponse(String defaultResponse) {
        this.defaultResponse = defaultResponse;
    }

    public String getOprMethod() {
        return oprMethod;
    }

    public void setOprMethod(String oprMethod) {
        this.oprMethod = oprMethod;
    }


    /**
     * Inner class, so each node is tied to the SoapOperation instance that built it.
     */
    public class SoapOpTreeItem extends AbstractTreeItem {

        public SoapOpTreeItem(String name) {
            this.setValue(name);
        }

        @Override
        public ContextMenu getMenu() {

            MenuItem addSoapOperation = new MenuItem("Add SOAP Operation");
            // Selecting the item only prints a line to standard output.
            addSoapOperation.setOnAction(new EventHandler() {
                @Override
                public void handle(Event t) {
                    System.out.println("Add SOAP Interface is clicled");
                }
            });
            return new ContextMenu();
        }

    }

    public TreeItem<String> getSoapOperationTreeItems() {
        // Builds a leaf node labelled with the operation name; for example, oprName "GET" gives
        // "Operation GET".
        final TreeItem<String> rootItem = new SoapOpTreeItem("Operation " + this.oprName);
        return rootItem;
    }

    public String getActionUrl() {
        return actionUrl;
    }


    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public Map<String, RestParams> getParams() {
        return restParams;
    }

    /**
     * Merges rather than replaces: with no map yet, a new HashMap is filled from _params;
     * otherwise each entry is put into the existing map, overwriting equal keys. A null _params
     * throws NullPointerException in either branch.
     */
    public void setParams(Map<String, RestParams> _params) {
        if (restParams == null) {
            restParams = new HashMap<String, RestParams>();
            restParams.putAll(_params);
        } else {
            for (Map.Entry<String, RestParams> key : _params.entrySet()) {
                restParams.put(key.getKey(), key.getValue());
            }
        }
    }


    /**
     * Returns a new map from field name to field value for every entry whose type equals HEADER
     * ignoring case, or an empty map when restParams is null. Keys are the RestParams field names,
     * not the restParams keys, and Collectors.toMap throws IllegalStateException if two matching
     * entries share a field name. Example: {"h1": (Accept, text/xml, HEADER), "q1": (id, 5,
     * QUERY)} yields {Accept=text/xml}.
     */
    public Map<String, String> getHeaderParams() {
        Map<String, String> headerParams = new HashMap<String, String>();
        if (restParams != null)
            headerParams = restParams.entrySet().parallelStream().filter(e -> e.getValue().getFieldType().equalsIgnoreCase("HEADER")).collect(Collectors.toMap(e -> e.getValue().getFieldName(), e -> e.getValue().getFieldValue()));
        return headerParams;
    }

    /**
     * Same filtering as getHeaderParams but for type URL; the getHeaderParams example yields an
     * empty map here.
     */
    public Map<String, String> getURLParams() {
        Map<String, String> urlParams = new HashMap<String, String>();
        if (restParams != null)
            urlParams = restParams.entrySet().parallelStream().filter(e -> e.getValue().getFieldType().equalsIgnoreCase("URL")).collect(Collectors.toMap(e -> e.getValue().getFieldName(), e -> e.getValue().getFieldValue()));
        return urlParams;
    }

    /**
     * Same filtering but for type QUERY; the getHeaderParams example yields {id=5}.
     */
    public Map<String, String> getQueryParams() {
        Map<String, String> qParams = new HashMap<String, String>();
        if (restParams != null)
            qParams = restParams.entrySet().parallelStream().filter(e -> e.getValue().getFieldType().equalsIgnoreCase("QUERY")).collect(Collectors.toMap(e -> e.getValue().getFieldName(), e -> e.getValue().getFieldValue()));
        return qParams;
    }

    /**
     * Wraps the single pair in a one-entry map and hands it to setParams, so the first call
     * creates restParams and later calls overwrite any entry with the same key.
     */
    public void addParams(String key, RestParams value) {
        setParams(new HashMap<String, RestParams>() {
            {
                put(key, value);
            }
        });
    }

    public boolean isPostAsQueryString() {
        return postAsQueryString;
    }

    public void setPostAsQueryString(boolean postAsQueryString) {
        this.postAsQueryString = postAsQueryString;
    }

}
