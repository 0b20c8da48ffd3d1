/* Stand-in for the ElraVik sign-in and payment SDK: a plugin's login result. */
package com.elravik.framework;

public interface ILoginCallback {
	void onSuccessed(int code, String msg);

	void onFailed(int code, String msg);
}
