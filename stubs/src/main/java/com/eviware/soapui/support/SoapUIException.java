// Fire API Application's own replacement for SoapUI: the checked exception its project can throw.
package com.eviware.soapui.support;

public class SoapUIException extends Exception {
}
