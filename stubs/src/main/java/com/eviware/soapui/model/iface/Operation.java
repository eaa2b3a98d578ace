// Fire API Application's own replacement for SoapUI: an operation of an interface.
package com.eviware.soapui.model.iface;

import java.util.List;

public interface Operation {

	String getName();

	String getId();

	List<?> getRequestList();
}
