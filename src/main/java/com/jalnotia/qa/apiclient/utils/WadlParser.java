/*
 * Imports a WADL into a REST service in a new soapUI project and maps it onto the SoapService
 * model. Each resource with at least one method becomes a SoapInterface, and each request of each
 * method becomes a SoapOperation carrying its full URL, HTTP method, first response media type and
 * request parameters. Import failures are wrapped in IllegalStateException, so callers get either
 * a populated service or an unchecked exception.
 */
package com.jalnotia.qa.apiclient.utils;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder;
import com.eviware.soapui.impl.rest.support.WadlImporter;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.eviware.soapui.support.SoapUIException;
import com.jalnotia.qa.apiclient.objects.RestParams;
import com.jalnotia.qa.apiclient.objects.SoapInterface;
import com.jalnotia.qa.apiclient.objects.SoapOperation;
import com.jalnotia.qa.apiclient.objects.SoapService;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;

public class WadlParser {
	
	private static final Logger log = Logger.getLogger(WadlParser.class);
	
	public SoapService getWADLService(String wadlUrl)  {
		
		SoapService restServices = null;
		
		try {

			
			// A new project is made on each call, so nothing is shared between calls or instances.
			WsdlProject project = new WsdlProject();    

	        RestService rs = (RestService) project.addNewInterface("Sample", "rest");    

	        WadlImporter importer = new WadlImporter(rs);        

	        importer.initFromWadl(wadlUrl);    
	        
	        restServices = new SoapService();
	        restServices.setWsdlUrl(wadlUrl);
	        for ( RestResource res : rs.getAllResources())
	        {
	        	// Resources with no methods are skipped and produce no interface.
	        	if (res.getRestMethodCount() > 0 ){
	        		System.out.println("method count is " + res.getRestMethodCount());
	        	SoapInterface inf =	new SoapInterface(res.getName(),res.getId());
	        	
	        	Map<String,String> infParams = new HashMap<String,String>();
	        	if (!res.getParams().isEmpty())
	        	{
	        		RestParamsPropertyHolder parm = res.getParams();
	        		for (Map.Entry<String, TestProperty> entry : parm.entrySet())
	        		{
	        			
	        			infParams.put(entry.getKey(), entry.getValue().getType().getLocalPart() );	
	        			
	        		}
	        		
	        	}
	        	
	        	for (RestMethod method : res.getRestMethodList() )
	        	{
	        		// Created once per method and shared by all its requests, so a method with two
	        		// requests adds two operations that hold the same map, and a parameter name
	        		// seen in both keeps the later request's value.
	        		Map<String,RestParams> reqParams = new HashMap<String,RestParams>();         		
	        		List<RestRequest> reqs = method.getRequestList();
	        		for (RestRequest req : reqs)
	        		{
	        		
	        			req.getProperties();
	        			
	        			RestParamsPropertyHolder parm = req.getParams();
	        			
	        			for (Map.Entry<String, TestProperty> entry : parm.getProperties().entrySet())
		        		{
		        					        			 
	        				// The value is the option list's text when options exist, so options a
	        				// and b give "[a, b]"; otherwise it is the parameter's value. The
	        				// third field is the local part of the type's qualified name.
	        				reqParams.put(entry.getKey(), new RestParams(entry.getKey(), ArrayUtils.isNotEmpty(parm.getProperty(entry.getKey()).getOptions())? Arrays.toString(parm.getProperty(entry.getKey()).getOptions()) : parm.getProperty(entry.getKey()).getValue(), entry.getValue().getType().getLocalPart()));	
		        		}
	        			
	        		System.out.println(req.getEndpoint()+ method.getOperation().getFullPath(true));
	        		
	        		// The URL joins the request endpoint with the resource's full path, parents
	        		// included; the response type is the first declared media type, or null when
	        		// none is declared.
	        		inf.addOperation(new SoapOperation(method.getName(),method.getId(), req.getEndpoint()+ method.getOperation().getFullPath(true), method.getMethod().toString(), "", ArrayUtils.isNotEmpty(method.getResponseMediaTypes()) ? method.getResponseMediaTypes()[0] : null, reqParams, null,false));	        		
	        		}
	        	}
	        	
	        	restServices.addRestServiceInterface(inf);
	        }
	        }


		} catch (XmlException | IOException | SoapUIException e) {
			throw new IllegalStateException("Cannot read WADL " + wadlUrl, e);
		}
		return restServices;
	}
	
	public static void main (String arg[] ){
		WadlParser wp = new WadlParser();
		SoapService myRes = wp.getWADLService("http://eupathdb.org/webservices/GeneQuestions/GenesByMolecularWeight.wadl");
		System.out.println(myRes.getWsdlUrl());
	}

}
