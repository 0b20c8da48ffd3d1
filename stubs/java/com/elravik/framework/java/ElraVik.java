/* Stand-in for the ElraVik sign-in and payment SDK: its entry point. It keeps the login server's URL, reads the
   channel ID and the plugin settings (cpInfo) from the manifest's meta-data and creates the channel's
   plugins with the Activity. */
package com.elravik.framework.java;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elravik.framework.InterfaceIAP;
import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginHelper;

import java.util.Hashtable;

public class ElraVik {
	private static final String TAG = "ElraVik";
	/** The system property that points the login server at another address, e.g. this machine. */
	public static final String LOGIN_SERVER_PROPERTY = "elravik.loginServer";
	private static final String CHANNEL_KEY = "ELRAVIK_CHANNEL";
	/** The channel's plugins of this build, the user plugin first. */
	private static final String[] PLUGINS = {"com.elravik.framework.UserTXYSDK", "com.elravik.framework.IAPOnlineTXYSDK"};
	private static ElraVik mInstance;
	private String mChannelId = "";
	private String mLoginServerUrl = "";
	private Hashtable<String, String> mDeveloperInfo = new Hashtable<>();

	public static ElraVik getInstance() {
		if (mInstance == null) {
			mInstance = new ElraVik();
		}
		return mInstance;
	}

	public void init(Activity activity, String appKey, String appSecret, String privateKey, String loginServerUrl) {
		mLoginServerUrl = System.getProperty(LOGIN_SERVER_PROPERTY, loginServerUrl);
		mDeveloperInfo = new Hashtable<>();
		try {
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			for (String key : meta.keySet()) {
				mDeveloperInfo.put(key, String.valueOf(meta.get(key)));
			}
		} catch (Exception e) {
			PluginHelper.LogE(TAG, "no meta-data", e);
		}
		mChannelId = mDeveloperInfo.getOrDefault(CHANNEL_KEY, "");
		ElraVikUser.getInstance().mPlugin = null;
		AnySDKIAP.getInstance().mPlugins.clear();
		for (String name : PLUGINS) {
			try {
				Object plugin = Class.forName(name).getConstructor(Context.class).newInstance(activity);
				if (plugin instanceof InterfaceUser) {
					ElraVikUser.getInstance().mPlugin = (InterfaceUser) plugin;
				} else if (plugin instanceof InterfaceIAP) {
					AnySDKIAP.getInstance().mPlugins.add((InterfaceIAP) plugin);
				}
			} catch (Exception e) {
				PluginHelper.LogE(TAG, "plugin " + name + " not created", e);
			}
		}
	}

	public String getChannelId() {
		return mChannelId;
	}

	public Hashtable<String, String> getDeveloperInfo() {
		return mDeveloperInfo;
	}

	public String getLoginServerUrl() {
		return mLoginServerUrl;
	}

	public void release() {
		PluginHelper.LogD(TAG, "release");
		ElraVikUser.getInstance().mPlugin = null;
		AnySDKIAP.getInstance().mPlugins.clear();
	}
}
