/* Stand-in for Tencent's YSDK sign-in and billing service: signs in a stand-in account for the chosen platform and
   answers every payment unpaid. Results reach the listeners on the main thread. */
package com.tencent.ysdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;

import java.util.UUID;

public class YSDKApi {
	private static final String TAG = "YSDK";
	private static UserListener sUserListener;
	private static String sToken;
	private static String sPf;
	/** Billing is not available here: every payment is answered unpaid. */
	private static boolean sPaid = false;

	public static void onCreate(Activity activity) {
		Log.d(TAG, "onCreate " + activity.getLocalClassName());
	}

	public static void handleIntent(Intent intent) {
		Log.d(TAG, "handleIntent " + intent);
	}

	public static void setUserListener(UserListener listener) {
		sUserListener = listener;
	}

	public static void setBuglyListener(BuglyListener listener) {
		Log.d(TAG, "setBuglyListener");
	}

	/** Signs in the stand-in account of the platform (1 QQ, 2 WeChat). */
	public static void login(int platform) {
		final UserLoginRet ret = new UserLoginRet();
		ret.flag = 0;
		ret.msg = "success";
		ret.platform = platform;
		ret.open_id = (platform == 1 ? "qq_" : "wx_") + "standin";
		sToken = UUID.randomUUID().toString();
		sPf = (platform == 1 ? "qq_m_qq" : "wechat_wx") + "-android";
		post(() -> sUserListener.OnLoginNotify(ret));
	}

	/** Fills in the access token and pf of the account signed in. */
	public static int getLoginRecord(UserLoginRet ret) {
		if (sToken == null) {
			return 1;
		}
		ret.access_token = sToken;
		ret.pf = sPf;
		return 0;
	}

	public static void logout() {
		sToken = null;
		Log.d(TAG, "logout");
	}

	public static void recharge(String zoneId, String saveValue, boolean isCanChange, PayListener listener) {
		Log.d(TAG, "recharge zoneId=" + zoneId + " saveValue=" + saveValue + " isCanChange=" + isCanChange);
		final PayRet ret = new PayRet();
		ret.flag = sPaid ? 0 : 4001;
		ret.msg = sPaid ? "paid" : "not paid";
		post(() -> listener.OnPayNotify(ret));
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult " + requestCode + " " + resultCode);
	}

	public static void onDestroy(Activity activity) {
		Log.d(TAG, "onDestroy");
	}

	public static void onPause(Activity activity) {
		Log.d(TAG, "onPause");
	}

	public static void onRestart(Activity activity) {
		Log.d(TAG, "onRestart");
	}

	public static void onResume(Activity activity) {
		Log.d(TAG, "onResume");
	}

	public static void onStop(Activity activity) {
		Log.d(TAG, "onStop");
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}
