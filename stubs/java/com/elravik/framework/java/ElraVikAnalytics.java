/* Stand-in for the ElraVik sign-in and payment SDK: its analytics, which only log. */
package com.elravik.framework.java;

import com.elravik.framework.PluginHelper;

public class ElraVikAnalytics {
	private static final String TAG = "ElraVikAnalytics";
	private static ElraVikAnalytics mInstance;

	public static ElraVikAnalytics getInstance() {
		if (mInstance == null) {
			mInstance = new ElraVikAnalytics();
		}
		return mInstance;
	}

	public void startSession() {
		PluginHelper.LogD(TAG, "startSession");
	}

	public void stopSession() {
		PluginHelper.LogD(TAG, "stopSession");
	}

	public void logError(String errorId, String message) {
		PluginHelper.LogD(TAG, "logError " + errorId + ": " + message);
	}
}
