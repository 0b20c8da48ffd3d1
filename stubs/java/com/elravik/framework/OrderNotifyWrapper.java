/* Stand-in for the ElraVik sign-in and payment SDK: its order notices, which here only log that they started. */
package com.elravik.framework;

import android.content.Context;

public class OrderNotifyWrapper {
	private static OrderNotifyWrapper mInstance;

	public static OrderNotifyWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new OrderNotifyWrapper();
		}
		return mInstance;
	}

	public void startNotifyServer(Context context) {
		PluginHelper.LogD("OrderNotifyWrapper", "order notify server started for " + context.getPackageName());
	}
}
