package com.elravik.framework;

import android.content.Context;

import com.elravik.framework.java.ElraVik;
import com.elravik.framework.java.ElraVikUser;
import com.tencent.ysdk.api.YSDKApi;

/**
 * The YSDK channel's user plugin: made by the SDK with the Activity, it registers with
 * TXYSDKWrapper and hands the wrapper's results to the SDK's user listener.
 */
public class UserTXYSDK implements InterfaceUser {
	private static final String LOG_TAG = "UserTXYSDK";
	private TXYSDKWrapper mWrapper = TXYSDKWrapper.getInstance();

	public UserTXYSDK(Context context) {
		mWrapper.initSDK(context, ElraVik.getInstance().getDeveloperInfo(), this, mWrapper.getLoginCallback());
	}

	@Override
	public void login() {
		mWrapper.userLogin(mWrapper.getLoginCallback());
	}

	@Override
	public String getUserID() {
		return mWrapper.getUserID();
	}

	public void logout() {
		YSDKApi.logout();
		mWrapper.setLogined(false);
		actionResult(7, "logout success");
	}

	public void actionResult(int code, String msg) {
		PluginHelper.LogD(LOG_TAG, "actionResult code=" + code + " msg=" + msg);
		ElraVikUser.getInstance().onActionResult(code, msg);
	}
}
