/* Stand-in for the ElraVik sign-in and payment SDK: an HTTP answer. */
package com.elravik.Util;

public interface SdkHttpListener {
	void onResponse(String response);

	void onError();
}
