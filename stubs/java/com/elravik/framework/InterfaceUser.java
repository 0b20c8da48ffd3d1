/* Stand-in for the ElraVik sign-in and payment SDK: what a user plugin offers it. */
package com.elravik.framework;

public interface InterfaceUser {
	void login();

	String getUserID();
}
