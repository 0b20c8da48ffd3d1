/* Stand-in for the ElraVik sign-in and payment SDK: hands orders to the payment plugins, one payment at a time,
   and the plugin's results to the game's listener on the main thread. */
package com.elravik.framework.java;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.PluginHelper;
import com.elravik.framework.PluginWrapper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class AnySDKIAP {
	private static final String TAG = "AnySDKIAP";
	private static AnySDKIAP mInstance;
	final ArrayList<InterfaceIAP> mPlugins = new ArrayList<>();
	private ElraVikListener mListener;
	private boolean mPaying = false;

	public static AnySDKIAP getInstance() {
		if (mInstance == null) {
			mInstance = new AnySDKIAP();
		}
		return mInstance;
	}

	public void setListener(ElraVikListener listener) {
		mListener = listener;
	}

	public ArrayList<String> getPluginId() {
		ArrayList<String> ids = new ArrayList<>();
		for (InterfaceIAP plugin : mPlugins) {
			ids.add(plugin.getPluginId());
		}
		return ids;
	}

	public void payForProduct(String pluginId, Map<String, String> info) {
		if (mPaying) {
			post(7, "now paying");
			return;
		}
		for (InterfaceIAP plugin : mPlugins) {
			if (plugin.getPluginId().equals(pluginId)) {
				Hashtable<String, String> order = new Hashtable<>();
				for (Map.Entry<String, String> e : info.entrySet()) {
					if (e.getValue() != null) {
						order.put(e.getKey(), e.getValue());
					}
				}
				mPaying = true;
				plugin.payForProduct(order);
				return;
			}
		}
		PluginHelper.LogE(TAG, "no payment plugin " + pluginId);
	}

	public void resetPayState() {
		mPaying = false;
	}

	/** A payment plugin's result: it ends the payment under way and reaches the game's listener. */
	public void onPayResult(int code, String msg) {
		mPaying = false;
		post(code, msg);
	}

	private void post(final int code, final String msg) {
		PluginWrapper.runOnMainThread(() -> {
			if (mListener != null) {
				mListener.onCallBack(code, msg);
			}
		});
	}
}
