/* Stand-in for the ElraVik sign-in and payment SDK: routes the game's user calls to the channel's user plugin
   and the plugin's results to the game's listener on the main thread. */
package com.elravik.framework.java;

import com.elravik.framework.InterfaceUser;
import com.elravik.framework.PluginHelper;
import com.elravik.framework.PluginWrapper;

import java.lang.reflect.Method;

public class ElraVikUser {
	private static final String TAG = "ElraVikUser";
	private static ElraVikUser mInstance;
	InterfaceUser mPlugin;
	private ElraVikListener mListener;

	public static ElraVikUser getInstance() {
		if (mInstance == null) {
			mInstance = new ElraVikUser();
		}
		return mInstance;
	}

	public void setListener(ElraVikListener listener) {
		mListener = listener;
	}

	public void login() {
		mPlugin.login();
	}

	public String getUserID() {
		return mPlugin.getUserID();
	}

	public boolean isFunctionSupported(String name) {
		return find(name) != null;
	}

	public void callFunction(String name) {
		call(name, new Object[0]);
	}

	public void callFunction(String name, ElraVikParam param) {
		call(name, new Object[] {param.mValue});
	}

	/** A result of the user plugin (code, msg), handed to the game's listener on the main thread. */
	public void onActionResult(final int code, final String msg) {
		PluginWrapper.runOnMainThread(() -> {
			if (mListener != null) {
				mListener.onCallBack(code, msg);
			}
		});
	}

	private void call(String name, Object[] args) {
		Method method = find(name);
		if (method == null) {
			PluginHelper.LogD(TAG, "the user plugin has no function " + name);
			return;
		}
		try {
			method.invoke(mPlugin, args);
		} catch (Exception e) {
			PluginHelper.LogE(TAG, "callFunction " + name + " failed", e);
		}
	}

	private Method find(String name) {
		if (mPlugin != null) {
			for (Method method : mPlugin.getClass().getMethods()) {
				if (method.getName().equals(name) && method.getDeclaringClass() != Object.class) {
					return method;
				}
			}
		}
		return null;
	}
}
