/*
 * Imports a WSDL with soapUI, turns each interface and its operations into SoapService,
 * SoapInterface and SoapOperation objects, and writes the element paths of every operation's
 * sample request and response into a two-sheet Excel workbook. populateSoapService drives the
 * flow: it releases the previously imported project, imports the WSDL into a new one, builds the
 * model, and then calls writeInterfacesToFile. That method uses ReqResElements to get the paths
 * and writeToExcel to save them. The soapUI project lives in a static field, so all instances
 * share it and each call replaces the project from the call before.
 */
package com.jalnotia.qa.apiclient.utils;

import com.eviware.soapui.impl.wsdl.WsdlInterface;
import com.eviware.soapui.impl.wsdl.WsdlOperation;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.wsdl.WsdlImporter;
import com.eviware.soapui.model.iface.Operation;
import com.eviware.soapui.support.SoapUIException;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.xmlbeans.XmlException;
import org.xml.sax.SAXException;

public class SOAPInputGenerator {

	private static final String REQUEST_FILE_NAME= "WSDL_Req_Res.xlsx";
	private static final Logger log = Logger.getLogger(SOAPInputGenerator.class);
	/**
	 * Shared by every instance; closeProj must run before this is reassigned so that the earlier
	 * project's services are released.
	 */
	private static WsdlProject project;

	/**
	 * Returns null when any exception is thrown during import, modelling or writing, because each
	 * catch only prints the stack trace and falls through to the return.
	 */
	public SoapService populateSoapService(String wsdlUrl) {
		SoapService soapService = null;

		try {
			closeProj();
			project = new WsdlProject();

			List<SoapInterface> soapInterface = new ArrayList<SoapInterface>();

			WsdlInterface[] wsdl = WsdlImporter.importWsdl(project, wsdlUrl);

			for (WsdlInterface wsdlInterface : wsdl) {

				List<SoapOperation> soapOperation = new ArrayList<SoapOperation>();

				// Reads the first endpoint, so an interface with no endpoints throws
				// ArrayIndexOutOfBoundsException; the generic handler below catches it and the
				// method returns null.
				log.debug(wsdlInterface.getEndpoints()[0]);

				for (Operation operation : wsdlInterface.getOperationList()) {

					operation.getRequestList();

					log.debug(wsdlInterface.getEndpoints().toString());

					// createRequest(true) and createResponse(true) each build a fresh sample
					// message from the WSDL schema; writeInterfacesToFile later parses these
					// messages into paths.
					SoapOperation soapOp = new SoapOperation(operation.getName(), operation.getId(), null,
							((WsdlOperation) operation).createRequest(true), ((WsdlOperation) operation).createRequest(true),
							((WsdlOperation) operation).createResponse(true), ((WsdlOperation) operation).createResponse(true));
					soapOp.setActionUrl(((WsdlOperation) operation).getAction());
					// The content type comes from the interface's SOAP version, so every operation
					// of one interface gets the same value.
					soapOp.setContentType((wsdlInterface.getSoapVersion().getContentType()));

					soapOperation.add(soapOp);
				}

				SoapInterface soapInt = new SoapInterface(wsdlInterface.getName(), wsdlInterface.getId(), soapOperation,
						wsdlInterface.getEndpoints());

				soapInterface.add(soapInt);
			}

			soapService = new SoapService(wsdlUrl, null, soapInterface);

			writeInterfacesToFile(soapService.getWsdlServiceInterface());

		} catch (XmlException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SoapUIException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return soapService;
	}

	/**
	 * Both sheets get the same layout, with their row counters advanced in step: one row holds the
	 * interface name, then each operation adds a row with its name and a row with one path per
	 * cell. An interface with two operations takes 1 + 2×2 = 5 rows on each sheet, and an empty
	 * list still produces a workbook with two empty sheets.
	 */
	public void writeInterfacesToFile(List<SoapInterface> resultSoapInterfaces) throws ParserConfigurationException, SAXException, IOException {

		Workbook workbook = new XSSFWorkbook();
		int reqRowIndex=0;
		int resRowIndex=0;
		Sheet req_file = workbook.createSheet("Request");
		Sheet res_file = workbook.createSheet("Response");
		ReqResElements reqResElements = new ReqResElements();

		for(SoapInterface soapInterface:resultSoapInterfaces){

			Row interface_req_row = req_file.createRow(reqRowIndex++);
			Row interface_res_row = res_file.createRow(resRowIndex++);
            int reqInterfaceCellIndex=0;
			int resInterfaceCellIndex=0;
            interface_req_row.createCell(reqInterfaceCellIndex++).setCellValue(soapInterface.getInterfaceName());
			interface_res_row.createCell(resInterfaceCellIndex++).setCellValue(soapInterface.getInterfaceName());

			List<SoapOperation> soapOperations = soapInterface.getWsdlServiceIOperation();

			for (SoapOperation soapOperation : soapOperations) {

				Row operation_row_req = req_file.createRow(reqRowIndex++);
				Row operation_row_res = res_file.createRow(resRowIndex++);
				int reqOperationCellIndex=0;
				int resOperationCellIndex=0;
				operation_row_req.createCell(reqOperationCellIndex++).setCellValue(soapOperation.getOprName());
				operation_row_res.createCell(resOperationCellIndex++).setCellValue(soapOperation.getOprName());

				List<String> reqPaths = reqResElements.parseSOAPOperation(soapOperation.getOprName(), soapOperation.getSampleRequest());
				List<String> resPaths = reqResElements.parseSOAPOperation(soapOperation.getOprName(), soapOperation.getSampleResponse());

				Row req_paths_row = req_file.createRow(reqRowIndex++);
				Row res_paths_row = res_file.createRow(resRowIndex++);
				int reqPathsCellIndex=0;
				int resPathsCellIndex=0;
				for(String req_paths: reqPaths){
					req_paths_row.createCell(reqPathsCellIndex++).setCellValue(req_paths);
				}
				for(String res_paths:resPaths){
					res_paths_row.createCell(resPathsCellIndex++).setCellValue(res_paths);
				}
			}
		}

		writeToExcel(workbook);

	}

	private static void closeProj() {
		if (project != null) {
			// Release all services and their sub-components
			project.release();
			project = null;
		}
	}

	/**
	 * Writes to a fixed file name relative to the working directory, replacing any existing file;
	 * I/O failures are printed, not thrown, so callers cannot tell whether the file was written.
	 */
	private void writeToExcel(Workbook workbook){
		try (FileOutputStream fos = new FileOutputStream (REQUEST_FILE_NAME)) {
			workbook.write(fos);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Imports one fixed WSDL and, as a side effect, writes the workbook; the returned service is
	 * only read and nothing from it is printed.
	 */
	public static void main(String arg[]) {
		SOAPInputGenerator so = new SOAPInputGenerator();

		SoapService s = so.populateSoapService("http://www.webservicex.net/CurrencyConvertor.asmx?WSDL");

		so = null;

		s.getWsdlServiceInterface();
	}

}
