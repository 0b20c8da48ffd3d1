/* Stand-in for the ElraVik sign-in and payment SDK: the plugins' logging. */
package com.elravik.framework;

import android.util.Log;

public class PluginHelper {
	public static void LogD(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void LogE(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogE(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
