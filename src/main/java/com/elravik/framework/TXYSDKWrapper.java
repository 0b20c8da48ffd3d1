/*
 * Connects a plugin framework to the YSDK login service through one lazily created instance that
 * holds the user and IAP adapters, settings read from cpInfo, and login state. initSDK must run
 * first: it stores the context (later cast to Activity), reads the flags, forwards activity
 * lifecycle events to YSDK, and on the main thread calls YSDKApi.onCreate, installs the listeners
 * and handles the launch intent. userLogin stores a callback and opens LoginChangeActivity.
 * OnLoginNotify then sends the open id and token through getInfo to getAccessToken, whose server
 * reply sets isLogined and sUid and reports to the stored callback with code 2 on success or 5 on
 * failure.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elravik.Util.SdkHttpListener;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.bugly.BuglyListener;
import com.tencent.ysdk.module.user.UserListener;
import com.tencent.ysdk.module.user.UserLoginRet;
import com.tencent.ysdk.module.user.UserRelationRet;
import com.tencent.ysdk.module.user.WakeupRet;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class TXYSDKWrapper {
	private static final String LOG_TAG = "TXYSDKWrapper";
	/**
	 * Both parts are compile-time constants, so the forward reference to SDK_VERSION resolves to
	 * "2.0.3_1.2.2".
	 */
	private static final String PLUGIN_VERSION = "2.0.3" + "_" + TXYSDKWrapper.SDK_VERSION;
	private static final String PLUGIN_ID = "328";
	private static final String SDK_VERSION = "1.2.2";
	private static final String CHANNEL = "TXYSDK";
	
	/**
	 * Created on the first getInstance call; later calls return the same object.
	 */
	private static TXYSDKWrapper mInstance = null;
	private UserTXYSDK mUserAdapter = null;
	private IAPOnlineTXYSDK mIAPAdapter = null;
	private boolean mDebug = false;
	private Context mContext = null;
	private boolean isLogined = false;
	private boolean isInited = false;
	private String sUid = "";
	private boolean changeMoney = false;
	private boolean multizone = false;
	private boolean showToast = false;
	/**
	 * Stays 1 unless cpInfo has a non-empty TXYSDKRate.
	 */
	private int rate = 1;
	
	public static TXYSDKWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new TXYSDKWrapper();
		}
		return mInstance;
	}
	
	/**
	 * Default callback that passes both outcomes, with the same code and message, to
	 * mUserAdapter.actionResult; userLogin replaces it.
	 */
	private ILoginCallback mLoginCallback = new ILoginCallback() {
		@Override
		public void onFailed(int code, String msg) {
			if (null != mUserAdapter) {
				mUserAdapter.actionResult(code, msg);
			} else {
				LogD("mUserAdapter is null." +
					"ILoginCallback onFailed call actionResult fail.");
			}
		}
		
		@Override
		public void onSuccessed(int code, String msg) {
			if (null != mUserAdapter) {
				mUserAdapter.actionResult(code, msg);
			} else {
				LogD("mUserAdapter is null." +
					"ILoginCallback onSuccessed call actionResult fail.");
			}
		}
	};

	/**
	 * The adapter is stored before the isInited check, so a second call, for example with the IAP
	 * adapter, still registers it but skips setup. An InterfaceUser adapter that is not a
	 * UserTXYSDK throws ClassCastException. Returns true on every call that gets past the casts,
	 * and listener is notified from the main-thread runnable.
	 */
	public boolean initSDK(final Context context, final Hashtable<String, String> cpInfo, 
		Object adapter, final ILoginCallback listener) {
		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (UserTXYSDK)adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (IAPOnlineTXYSDK)adapter;
		}
		
		if (isInited) {
			return isInited;
		}
		isInited = true;
		mContext = context;
		mDebug = Boolean.parseBoolean(cpInfo.get("TXYSDKIsDebug"));
		setMultizone(Boolean.parseBoolean(cpInfo.get("TXYSDKIsMultizone")));
		setShowToast(Boolean.parseBoolean(cpInfo.get("TXYSDKShowToast")));
		String isChangeMoney =cpInfo.get("TXYSDKChangeMoney");
		setChangeMoney(isChangeMoney!=null && isChangeMoney.equals("true"));
		String strRate = cpInfo.get("TXYSDKRate");
		if(strRate!=null && !strRate.isEmpty()){
			// "10" sets rate to 10; text that is not an integer makes parseInt throw out of
			// initSDK.
			this.setRate(Integer.parseInt(strRate));
		}
		
		setActivityCallback();
		
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				// Needs mContext to be an Activity, as do all the lifecycle calls below.
				YSDKApi.onCreate((Activity)mContext);		// 必须调用
				setUserListener();                    // 设置用户信息回调
				setBuglyListener();
				YSDKApi.handleIntent(((Activity)mContext).getIntent());	// 必须调用
				listener.onSuccessed(0, "init success");
			}
		});
		
		OrderNotifyWrapper.getInstance().startNotifyServer(mContext);
		
		return isInited;
	}

	public void userLogin(ILoginCallback listener) {
		// Later login results from OnLoginNotify and getAccessToken go to this listener.
		mLoginCallback = listener;
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				showLoginView();
			}
		});
	}

	/**
	 * Asks the server to check the YSDK token and reports the outcome to listener.
	 */
	public void getAccessToken(Hashtable<String, String> codeInfo, final ILoginCallback listener) {
		LogD("getAccessTokenParams:" + codeInfo.toString());
		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD("getAccessToken response:" + response);
				try {
					JSONObject jsonObj = new JSONObject(response);
					String status = jsonObj.optString("status");
					// On "ok", the uid comes from common.uid and ext is passed on with code 2.
					// Otherwise data.error_no and data.error are joined, e.g.
					// "error_no=12error=bad".
					if(null != status && status.equals("ok")){
						isLogined = true;
						// If "common" is missing, getJSONObject throws and the catch resets
						// isLogined to false after it was set true.
						sUid = jsonObj.getJSONObject("common").optString("uid");
						String ext = jsonObj.optString("ext");
						if(ext == null){
							ext = "";
						}
						listener.onSuccessed(2, ext);
					}else {
						isLogined = false;
						String errorCode = jsonObj.getJSONObject("data").optString("error_no");
						String error = jsonObj.getJSONObject("data").optString("error");
						listener.onFailed(5, "error_no="+errorCode+"error="+error);
					}
				} catch (Exception e) {
					LogE("getAccessToken response error", e);
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
			
			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}
		});
	}
	
	public void setUserListener() {
		YSDKApi.setUserListener(new UserListener() {
			
			@Override
			public void OnWakeupNotify(WakeupRet wakeupRet) {
				LogD("WakeupRet" + wakeupRet);
			}
			
			@Override
			public void OnRelationNotify(UserRelationRet relationRet) {
				LogD("UserRelationRet" + relationRet);
			}
			
			@Override
			public void OnLoginNotify(UserLoginRet ret)
			{
				LogD("OnLoginNotify;ret="+ret.toString());
				LogD("flag="+ret.flag+" msg="+ret.msg);
				// Flag 0 starts the token check, 3100 reopens the login view, and every other flag
				// logs out and reports {"flag":…,"msg":…} with code 5.
				switch(ret.flag)
				{
				// 登陆成功
				case 0:
					sUid = ret.open_id;
					YSDKApi.getLoginRecord(ret);
					// The open id doubles as sUid before the server replies; getAccessToken then
					// replaces it with the server's uid.
					getAccessToken(getInfo(sUid, ret.getAccessToken(), ret.pf, ret.platform), mLoginCallback);
					break;
				// show the login view again
				case 3100:
					showLoginView();
					break;
				// 登陆失败
				default:
					YSDKApi.logout();
					
					JSONObject json = new JSONObject();
					try {
						json.put("flag", ret.flag);
						json.put("msg", ret.msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					isLogined = false;
					mLoginCallback.onFailed(5, json.toString());
					break;
				}
				// 若应用自己处理错误提示，则这里根据flag获取对应的资源弹出提示即可
				// 若用sdk自带的错误提示，会弹出toast
				if (showToast) {
					showMsg(ret.flag);
				}
			}});
		}
	
		/**
		 * Maps YSDK failure flags to string resource names; unlisted flags show nothing.
		 */
		public void showMsg(int flag) {
			switch(flag) {
			case 1002:
				showToastTips("plugin_msg_QQ_LoginFail");
				break;
			case 1003:
				showToastTips("plugin_msg_QQ_NetworkErr");
				break;
			case 1004:
				showToastTips("plugin_msg_QQ_NotInstall");
				break;
			case 1005:
				showToastTips("plugin_msg_QQ_NotSupportApi");
				break;
			case 1001:
				showToastTips("plugin_msg_QQ_UserCancel");
				break;
			case 2000:
				showToastTips("plugin_msg_WX_NotInstall");
				break;
			case 2001:
				showToastTips("plugin_msg_WX_NotSupportApi");
				break;
			case 2002:
				showToastTips("plugin_msg_WX_UserCancel");
				break;
			case 2003:
				showToastTips("plugin_msg_WX_UserDeny");
				break;
			case 2004:
				showToastTips("plugin_msg_WX_LoginFail");
				break;
			case 3101:
				showToastTips("plugin_msg_Login_NotRegisterRealName");
				break;
			default:
				break;
			}
		}
		
		public void showToastTips(String tipsName){
			LogD("show toast tips by " + tipsName);
			try {
				// getIdentifier returns 0 when the resource is missing, so the resId>0 check skips
				// the toast. An empty string is also skipped.
				int resId = mContext.getResources().getIdentifier(tipsName, 
						"string", 
						mContext.getPackageName());
				if(resId>0){
					final String tips = mContext.getResources().getString(resId);
					if(!tips.equals("")){
						PluginWrapper.runOnMainThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mContext, tips, Toast.LENGTH_LONG).show();
							}
						});
					}
				}	
			}catch (Exception e) {
				LogE("showToastTips error", e);
			}
		}

	
	/**
	 * Both callbacks return null, so crash reports carry no extra data.
	 */
	public void setBuglyListener() {
		YSDKApi.setBuglyListener(new BuglyListener() {
			
			@Override
			public byte[] OnCrashExtDataNotify() {
				return null;
			}
			
			@Override
			public String OnCrashExtMessageNotify() {
				return null;
			}
		});
	}
	
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getPluginId() {
		return PLUGIN_ID;
	}
	
	public String getUserID() {
		return sUid;
	}
	
	public boolean isLogined() {
		return isLogined;
	}
	
	public void setLogined(boolean isLogined) {
		this.isLogined = isLogined;
	}
	
	public boolean isInited() {
		return isInited;
	}
	
	protected void setActivityCallback() {
		// Sends the host activity's lifecycle events and results to YSDK, which the SDK needs for
		// login intents and results.
		PluginWrapper.setActivityCallback(new IActivityCallback() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				YSDKApi.onActivityResult(requestCode, resultCode, data);
			}

			@Override
			public void onDestroy() {
				YSDKApi.onDestroy((Activity)mContext);
			}

			@Override
			public void onNewIntent(Intent intent) {
				YSDKApi.handleIntent(intent);
			}

			@Override
			public void onPause() {
				YSDKApi.onPause((Activity)mContext);
			}

			@Override
			public void onRestart() {
				YSDKApi.onRestart((Activity)mContext);
			}

			@Override
			public void onResume() {
				YSDKApi.onResume((Activity)mContext);
			}

			@Override
			public void onStop() {
				YSDKApi.onStop((Activity)mContext);
			}
			
		});
	}
	
	protected void LogE(String msg, Exception e) {
		// Picks the PluginHelper overload that has no exception when e is null.
		if (e == null) {
			PluginHelper.LogE(LOG_TAG, msg);
		} else {
			PluginHelper.LogE(LOG_TAG, msg, e);
		}
	}
	
	protected void LogD(String msg) {
		// Errors from debug logging are caught and sent to the error log so they do not reach the
		// caller.
		try
		{
			PluginHelper.LogD(LOG_TAG, msg);
		}
		catch(Exception e) 
		{
			LogE("LogD error", e);
		}
	}
	
	/**
	 * Builds the token check request; env is "test" when debug is on. type is set only for
	 * platform 1 (QQ) or 2 (Weixin), so other platforms send no type. Hashtable rejects null
	 * values, so a null openid or openkey throws NullPointerException.
	 */
	private Hashtable<String, String> getInfo(String openid, String openkey, String pf, int platform) {
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("plugin_id", getPluginId());
		info.put("channel", CHANNEL);
		info.put("openid", openid);
		info.put("openkey", openkey);
		info.put("env", mDebug ? "test" : "release");
		if (platform == 1) {
			info.put("type", "ePlatform_QQ");
		} else if (platform == 2) {
			info.put("type", "ePlatform_Weixin");
		}
		return info;
	}
	
	public ILoginCallback getLoginCallback() {
		// Returns the listener last given to userLogin, or the default one.
		return mLoginCallback;
	}
	
	/**
	 * Called from userLogin on the main thread and again when the login flag is 3100.
	 */
	private void showLoginView() {
		Intent intent = new Intent();
		intent.setClass(mContext, LoginChangeActivity.class);
		mContext.startActivity(intent);
	}
	
	public boolean isChangeMoney() {
		return changeMoney;
	}

	public void setChangeMoney(boolean changeMoney) {
		this.changeMoney = changeMoney;
	}
	
	public int getRate() {
		return rate;
	}
	
	public void setRate(int rate) {
		this.rate = rate;
	}
	
	public boolean ismDebug() {
		return mDebug;
	}

	public void setmDebug(boolean mDebug) {
		this.mDebug = mDebug;
	}

	public boolean isMultizone() {
		return multizone;
	}

	public void setMultizone(boolean multizone) {
		this.multizone = multizone;
	}

	public boolean isShowToast() {
		return showToast;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}
	
}
