/* Stand-in for the ElraVik sign-in and payment SDK: what a payment plugin offers it. */
package com.elravik.framework;

import java.util.Hashtable;

public interface InterfaceIAP {
	void payForProduct(Hashtable<String, String> info);

	String getPluginId();
}
