// Fire API Application's own replacement for SoapUI: reads a WADL (with soa-model) into a RestService.
package com.eviware.soapui.impl.rest.support;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.impl.rest.RestService;
import com.eviware.soapui.impl.rest.support.RestParamsPropertyHolder.ParameterStyle;
import com.eviware.soapui.model.testsuite.TestProperty;
import com.predic8.wadl.Method;
import com.predic8.wadl.Option;
import com.predic8.wadl.Param;
import com.predic8.wadl.Representation;
import com.predic8.wadl.Resource;
import com.predic8.wadl.Resources;
import com.predic8.wadl.WADLParser;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

public class WadlImporter {

	private final RestService service;

	public WadlImporter(RestService service) {
		this.service = service;
	}

	public void initFromWadl(String wadlUrl) {
		for (Resources resources : new WADLParser().parse(wadlUrl).getRscss()) {
			addResources(resources.getBase().replaceAll("/+$", ""), "", new RestParamsPropertyHolder(), resources.getResources());
		}
	}

	private void addResources(String base, String parentPath, RestParamsPropertyHolder parentParams, List<Resource> resources) {
		for (Resource resource : resources) {
			String path = resource.getPath().replaceAll("^/+|/+$", "");
			RestResource res = new RestResource(path.isEmpty() ? parentPath : parentPath + "/" + path);
			addParams(res.getParams(), resource.getParams());
			RestParamsPropertyHolder pathParams = new RestParamsPropertyHolder();
			pathParams.putAll(parentParams);
			pathParams.putAll(res.getParams());
			for (Method method : resource.getMethods()) {
				RestParamsPropertyHolder params = new RestParamsPropertyHolder();
				params.putAll(pathParams);
				if (method.getRequest() != null) {
					addParams(params, method.getRequest().getParams());
				}
				List<String> mediaTypes = new ArrayList<String>();
				if (method.getResponse() != null) {
					for (Representation representation : method.getResponse().getRepresentations()) {
						if (representation.getMediaType() != null) {
							mediaTypes.add(representation.getMediaType());
						}
					}
				}
				if (mediaTypes.isEmpty()) {
					mediaTypes.add("application/xml");
				}
				res.getRestMethodList().add(new RestMethod(method.getId() != null ? method.getId() : method.getName(),
						method.getName(), res, mediaTypes.toArray(new String[0]), new RestRequest(base, params)));
			}
			service.getAllResources().add(res);
			addResources(base, res.getFullPath(true), pathParams, resource.getResources());
		}
	}

	private static void addParams(RestParamsPropertyHolder holder, List<Param> params) {
		for (Param param : params) {
			List<String> options = new ArrayList<String>();
			for (Option option : param.getOptions()) {
				options.add(option.getValue());
			}
			groovy.namespace.QName type = (groovy.namespace.QName) param.getType();
			holder.put(param.getName(), new TestProperty(param.getDfault() != null ? param.getDfault() : "",
					param.getStyle() != null ? ParameterStyle.valueOf(param.getStyle().toUpperCase()) : ParameterStyle.PLAIN,
					type != null ? new QName(type.getNamespaceURI(), type.getLocalPart()) : null, options.toArray(new String[0])));
		}
	}
}
