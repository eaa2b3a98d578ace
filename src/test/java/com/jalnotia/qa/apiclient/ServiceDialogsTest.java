/*
 * Drives the Add and Edit dialogs for SOAP, WADL and REST services through their named controls,
 * then checks what each dialog stored in the open project's services. The class setup opens a
 * project and keeps, in wsdl and wadl, what url returns for a one-operation WSDL and a
 * two-resource WADL; the SOAP and WADL tests type these into the dialogs and compare them with the
 * saved URLs. Each test opens its dialog from the menu, fills fields and fires buttons. After Save
 * it waits for the stage to close before reading the saved services, and Edit reopens the same
 * service to check that its fields are filled back in. The static helpers read list names, the
 * first parameter row and the sorted REST parameter rows.
 */
package com.jalnotia.qa.apiclient;

import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.Service;
import com.jalnotia.qa.apiclient.objects.Service.ServiceType;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.stage.Stage;

import org.testng.Assert;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;

/** SOAP, WADL and REST services. */
public class ServiceDialogsTest extends DialogTestBase {

	/**
	 * Set once in project() and read by the SOAP and WADL tests, both as the URL typed into the
	 * dialog and as the expected saved URL.
	 */
	String wsdl, wadl;

	@BeforeClass
	public void project() throws Exception {
		openProject(null);
		// Has one binding, CalcBinding, with one document-style operation, Add, whose messages
		// carry the int element Add; the dialog's interface list is expected to show the binding's
		// name, not the port type Calc.
		wsdl = url("calc.wsdl", "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
				+ " xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:c' targetNamespace='urn:c'><types><xs:schema targetNamespace='urn:c'>"
				+ "<xs:element name='Add' type='xs:int'/></xs:schema></types><message name='M'><part name='p' element='t:Add'/></message>"
				+ "<portType name='Calc'><operation name='Add'><input message='t:M'/><output message='t:M'/></operation></portType>"
				+ "<binding name='CalcBinding' type='t:Calc'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ "<operation name='Add'><soap:operation soapAction='urn:add'/><input><soap:body use='literal'/></input><output><soap:body use='literal'/></output>"
				+ "</operation></binding><service name='S'><port name='P' binding='t:CalcBinding'><soap:address location='http://localhost:9/c'/></port></service></definitions>");
		// Resource items has method list (GET, with query param limit defaulting to 10) and method
		// add (POST, with query param name), and a nested {id} resource with a template param and
		// one GET.
		wadl = url("items.wadl", "<application xmlns='http://wadl.dev.java.net/2009/02' xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
				+ "<resources base='http://localhost:9/api/'><resource path='items'><method name='GET' id='list'><request>"
				+ "<param name='limit' style='query' type='xs:int' default='10'/></request></method><method name='POST' id='add'><request>"
				+ "<param name='name' style='query' type='xs:string'/></request></method><resource path='{id}'>"
				+ "<param name='id' style='template' type='xs:string'/><method name='GET' id='get'/></resource></resource></resources></application>");
	}

	/**
	 * SoapInterface items give their interface name, and any other item is cast to SoapOperation,
	 * so a list of another type throws ClassCastException.
	 */
	static List<String> names(Stage stage, String list) throws Exception {
		return get(stage, list, (ListView<?> l) -> l.getItems().stream()
				.map(o -> o instanceof SoapInterface ? ((SoapInterface) o).getInterfaceName() : ((SoapOperation) o).getOprName()).toList());
	}

	@Test
	public void soapAddAndEdit() throws Exception {
		Stage stage = menu("Add SOAP Service", "SOAP Service");
		type(stage, "sUrlTxt", wsdl);
		fire(stage, "getServiceBtn");
		Assert.assertTrue(get(stage, "servicePane", Node::isVisible));
		Assert.assertEquals(names(stage, "interfaceList"), List.of("CalcBinding"));
		clickRow(stage, "interfaceList", 0);
		Assert.assertEquals(names(stage, "operationList"), List.of("Add"));
		clickRow(stage, "operationList", 0);
		// Choosing the operation fills the sample request, which must mention the Add element; on
		// failure the message shows the actual text.
		Assert.assertTrue(text(stage, "sRequestTxtArea").contains("Add>"), text(stage, "sRequestTxtArea"));
		// The default request starts as a copy of the sample request, before it is overwritten
		// below.
		Assert.assertEquals(text(stage, "dRequestTxtArea"), text(stage, "sRequestTxtArea"));
		type(stage, "dRequestTxtArea", "<my-request/>");
		// The saved default request checked below is <my-request/>, so the typed text must reach
		// the operation before the service is saved.
		fire(stage, "saveDRequest");
		type(stage, "serviceID", "WS1");
		fire(stage, "saveBtn");
		waitClosed(stage);
		// Each service that services gives for SOAP must hold WS1 with the typed URL and the
		// edited request on its first interface's first operation.
		for (Service s : services("SOAP")) {
			SoapService ws = s.getWsdlService("WS1");
			Assert.assertEquals(ws.getWsdlUrl() + ws.getWsdlServiceInterface().get(0).getWsdlServiceIOperation().get(0).getDefaultRequest(), wsdl + "<my-request/>");
		}
		// Edit must rebuild the URL, ID and interface list from the saved WS1.
		Stage edit = edit("WS1", ServiceType.SOAP, "SOAP Service");
		Assert.assertEquals(List.of(text(edit, "sUrlTxt"), text(edit, "serviceID"), names(edit, "interfaceList")), List.of(wsdl, "WS1", List.of("CalcBinding")));
		addAfterEditKeeps(edit, "WS1", "SOAP", "Add SOAP Service", "SOAP Service");
	}

	/** Edit's ID field can't be changed; after Edit, Add with a new ID and no Get asks for the URL and leaves the edited service alone. */
	static void addAfterEditKeeps(Stage edit, String id, String type, String add, String title) throws Exception {
		Assert.assertFalse(get(edit, "serviceID", TextField::isEditable), "Edit's service ID is editable");
		fire(edit, "cancelBtn");
		Stage stage = menu(add, title);
		Assert.assertTrue(get(stage, "serviceID", TextField::isEditable), "Add's service ID is editable");
		type(stage, "serviceID", "NEW");
		// Save is fired through later so that answer can close the Input Error it raises, since no
		// Get has loaded a URL.
		later(() -> ((javafx.scene.control.Button) stage.getScene().lookup("#saveBtn")).fire());
		answer("Input Error", ButtonType.OK);
		// The filter must find only the edited ID, once: NEW was never stored and the edited
		// service is still there.
		for (Service s : services(type)) {
			Assert.assertEquals(s.getWsdlService().stream().map(SoapService::getSoapServiceID).filter(i -> i.equals(id) || i.equals("NEW")).toList(), List.of(id));
		}
	}

	@Test
	public void soapRefusesInvalidUrlAndDuplicateID() throws Exception {
		// Puts a service with ID DUP straight into service S01 on the FX thread, so the dialog's
		// duplicate check has something to find.
		fx(() -> MainApp.getInstance().getMyProj().getService("S01").getWsdlService().add(new SoapService(wsdl, "DUP", new ArrayList<>())));
		Stage stage = menu("Add SOAP Service", "SOAP Service");
		type(stage, "sUrlTxt", "no url");
		// Fired through later because the invalid URL raises an Input Error that answer must close
		// and read.
		later(() -> ((javafx.scene.control.Button) stage.getScene().lookup("#getServiceBtn")).fire());
		Assert.assertTrue(answer("Input Error", ButtonType.OK).contains("Please Enter Valid WSDL"));
		// dup in lower case must still clash with DUP, so the ID check is expected to ignore case.
		type(stage, "serviceID", "dup");
		fire(stage, "saveBtn");
		// The error style class and the tooltip text are joined into one string so a single
		// assertion reports both.
		Assert.assertEquals(get(stage, "serviceID", (TextField t) -> t.getStyleClass().contains("error") + " " + t.getTooltip().getText()), "true Service ID already exists");
		Assert.assertTrue(fx(() -> stage.isShowing()));
	}

	/** "Do you want to edit the WSDL?" OK empties the lists; then Cancel: the SOAP / WADL service keeps its interfaces. */
	@Test
	public void editConfirmedThenCancelledKeepsService() throws Exception {
		// One interface I1 with one operation O1, shared by both rounds; each round adds a KEEP
		// service holding it to the service of that type.
		SoapInterface i = new SoapInterface("B", "I1", new ArrayList<>(List.of(new SoapOperation("Op", "O1", null, "<a/>", "<a/>", null, null))), null);
		// Each entry gives the service type, the dialog title and the URL field whose click asks
		// to edit the WSDL.
		for (String[] dialog : List.of(new String[] { "SOAP", "SOAP Service", "sUrlTxt" }, new String[] { "REST", "WADL Service", "wadlUrlTxt" })) {
			Service service = MainApp.getInstance().getMyProj().getServiceByType(dialog[0]);
			fx(() -> service.getWsdlService().add(new SoapService(wsdl, "KEEP", new ArrayList<>(List.of(i)))));
			Stage stage = edit("KEEP", ServiceType.valueOf(dialog[0]), dialog[1]);
			clickRow(stage, "interfaceList", 0);
			// Clicking the URL field in Edit raises the Confirmation; OK empties the interface and
			// operation lists.
			click(find(stage, dialog[2]));
			answer("Confirmation", ButtonType.OK);
			for (String list : List.of("interfaceList", "operationList")) {
				// The painted cell texts are read after layout, not the items, so rows left over
				// from the emptied lists would show up; empty cells have null text and are
				// dropped.
				Assert.assertEquals(get(stage, list, (ListView<?> l) -> {
					l.layout();
					return l.lookupAll(".list-cell").stream().map(c -> ((ListCell<?>) c).getText()).filter(t -> t != null).toList();
				}), List.of(), dialog[1] + ": the emptied " + list + " shows no stale rows");
			}
			fire(stage, "cancelBtn");
			// After Cancel, the stored KEEP still has its one interface, so emptying the dialog's
			// lists did not reach the service.
			Assert.assertEquals(fx(() -> service.getWsdlService("KEEP").getWsdlServiceInterface().size()), Integer.valueOf(1), dialog[1]);
		}
	}

	/** The first parameter's name, value and type. */
	static List<Object> param(Stage stage) throws Exception {
		// Reads row 0 from each column in order, so with Name, Value(s) and Type this gives for
		// example [limit, 10, int].
		return get(stage, "paramTable", (TableView<?> t) -> t.getColumns().stream().map(c -> (Object) c.getCellData(0)).toList());
	}

	/** Add WADL Service, Get, then the first resource and its first method. */
	Stage wadl() throws Exception {
		// Interface 0 and operation 0 are /items and its list method, whose limit parameter fills
		// the table.
		Stage stage = menu("Add WADL Service", "WADL Service");
		type(stage, "wadlUrlTxt", wadl);
		fire(stage, "getServiceBtn");
		clickRow(stage, "interfaceList", 0);
		clickRow(stage, "operationList", 0);
		return stage;
	}

	@Test
	public void wadlAddAndEdit() throws Exception {
		Stage stage = wadl();
		// Resources show as their full paths, and the first resource's methods by their WADL ids.
		Assert.assertEquals(List.of(names(stage, "interfaceList"), names(stage, "operationList")), List.of(List.of("/items", "/items/{id}"), List.of("list", "add")));
		// The default 10 becomes the value, and xs:int shows as int without its prefix.
		Assert.assertEquals(param(stage), List.of("limit", "10", "int"));
		type(stage, "serviceID", "WD1");
		fire(stage, "saveBtn");
		waitClosed(stage);
		for (Service s : services("REST")) {
			// Interface 1 is /items/{id}, whose only method, GET, holds the template param id.
			SoapOperation get = s.getWsdlService("WD1").getWsdlServiceInterface().get(1).getWsdlServiceIOperation().get(0);
			Assert.assertEquals(s.getWsdlService("WD1").getWsdlUrl() + get.getActionUrl() + get.getParams().keySet(), wadl + "http://localhost:9/api/items/{id}[id]");
		}
		Stage edit = edit("WD1", ServiceType.REST, "WADL Service");
		Assert.assertEquals(List.of(text(edit, "wadlUrlTxt"), text(edit, "serviceID"), names(edit, "interfaceList").size()), List.of(wadl, "WD1", 2));
		addAfterEditKeeps(edit, "WD1", "REST", "Add WADL Service", "WADL Service");
	}

	/** A second method, then the first again: one set of Name / Value(s) / Type columns, the clicked method's parameters. */
	@Test
	public void wadlParamTableKeepsItsThreeColumns() throws Exception {
		Stage stage = wadl();
		clickRow(stage, "operationList", 1);
		// Clicking another method must not add a second set of columns: still 3.
		Assert.assertEquals(get(stage, "paramTable", (TableView<?> t) -> t.getColumns().size()), Integer.valueOf(3), "columns after a second method");
		// The add method's name param has no default, so its value is an empty string.
		Assert.assertEquals(param(stage), List.of("name", "", "string"));
		clickRow(stage, "operationList", 0);
		Assert.assertEquals(param(stage), List.of("limit", "10", "int"), "after the first method again");
	}

	static String rows(Stage stage) throws Exception {
		// Rows become name:type:value, sorted and joined with commas so that row order does not
		// matter; an empty table gives an empty string.
		return get(stage, "resourceTable", (TableView<RestParams> t) -> t.getItems().stream()
				.map(p -> p.getFieldName() + ":" + p.getFieldType() + ":" + p.getFieldValue()).sorted().collect(Collectors.joining(",")));
	}

	@Test
	public void restAddAndEdit() throws Exception {
		Stage stage = menu("Add REST Service", "REST Service");
		type(stage, "srvTxt", "RS1");
		// Enter splits the URL: {id} stays in the path as a URL row with an empty value, and
		// limit=10 and sort=asc become QUERY rows.
		type(stage, "sUrlTxt", "http://localhost:9/items/{id}?limit=10&sort=asc");
		key(stage, "sUrlTxt", KeyCode.ENTER);
		Assert.assertEquals(text(stage, "sUrlTxt") + " " + rows(stage), "http://localhost:9/items/{id} id:URL:,limit:QUERY:10,sort:QUERY:asc");
		type(stage, "rMethod", "POST");
		type(stage, "rContent", "application/json");
		type(stage, "reqBodytxt", "{}");
		// Add Row appends a fourth row, index 3, which is selected and deleted, leaving the three
		// parsed rows.
		fire(stage, "rAddBtn");
		on(stage, "resourceTable", (TableView<?> t) -> t.getSelectionModel().select(3));
		key(stage, "resourceTable", KeyCode.DELETE);
		Assert.assertEquals(rows(stage), "id:URL:,limit:QUERY:10,sort:QUERY:asc");
		fire(stage, "saveBtn");
		waitClosed(stage);
		for (Service s : services("REST")) {
			// The REST service is saved as interface INT01 with operation OPR01, holding the
			// method, content type, body and both param maps.
			SoapOperation op = s.getWsdlService("RS1").getInterface("INT01").getOperation("OPR01");
			Assert.assertEquals(List.of(op.getActionUrl(), op.getOprMethod(), op.getContentType(), op.getDefaultRequest(), op.getQueryParams(), op.getURLParams()),
					List.of("http://localhost:9/items/{id}", "POST", "application/json", "{}", java.util.Map.of("limit", "10", "sort", "asc"), java.util.Map.of("id", "")));
		}
		// Edit opens the service as ServiceType.RESTURI, while services looks it up under REST.
		Stage edit = edit("RS1", ServiceType.RESTURI, "REST Service");
		Assert.assertEquals(List.of(text(edit, "srvTxt"), text(edit, "sUrlTxt"), text(edit, "reqBodytxt"), text(edit, "rMethod"), rows(edit)),
				List.of("RS1", "http://localhost:9/items/{id}", "{}", "POST", "id:URL:,limit:QUERY:10,sort:QUERY:asc"));
		// The Confirmation is accepted before the ID is changed; Save must then replace RS1 with
		// RS2 and keep the body {}.
		click(find(edit, "sUrlTxt"));
		answer("Confirmation", ButtonType.OK);
		type(edit, "srvTxt", "RS2");
		fire(edit, "saveBtn");
		waitClosed(edit);
		for (Service s : services("REST")) {
			Assert.assertEquals(List.of(s.getWsdlService("RS1") == null, s.getWsdlService("RS2").getInterface("INT01").getOperation("OPR01").getDefaultRequest()), List.of(true, "{}"), "renamed in Edit");
		}
	}

	/** Add Row selects the new row, so Delete takes it away again. */
	@Test
	public void restAddedRowIsSelected() throws Exception {
		Stage stage = menu("Add REST Service", "REST Service");
		// Delete comes straight after Add Row with no selection step, so an empty table shows that
		// the new row was selected.
		fire(stage, "rAddBtn");
		key(stage, "resourceTable", KeyCode.DELETE);
		Assert.assertEquals(rows(stage), "", "rows after Add Row, Delete");
	}

	/** A SOAP operation has no REST params: its header, URL and query maps are empty. */
	@Test
	public void soapOperationHasNoParams() {
		SoapOperation op = new SoapOperation("Add", "O1", "urn:add", "POST", "<a/>", "text/xml");
		// The expected values are empty maps, so a null from any getter fails here.
		Assert.assertEquals(List.of(op.getHeaderParams(), op.getURLParams(), op.getQueryParams()), List.of(java.util.Map.of(), java.util.Map.of(), java.util.Map.of()));
	}
}
