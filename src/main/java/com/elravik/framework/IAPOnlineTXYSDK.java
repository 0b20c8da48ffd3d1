package com.elravik.framework;

import android.content.Context;

import com.elravik.framework.java.AnySDKIAP;
import com.elravik.framework.java.ElraVik;
import com.tencent.ysdk.api.YSDKApi;
import com.tencent.ysdk.module.pay.PayListener;
import com.tencent.ysdk.module.pay.PayRet;

import java.util.Hashtable;

/**
 * The YSDK channel's payment plugin: charges an order through YSDK and reports code 0 (paid) or
 * 1 (not paid) to the SDK's payment listener.
 */
public class IAPOnlineTXYSDK implements InterfaceIAP {
	private static final String LOG_TAG = "IAPOnlineTXYSDK";
	private TXYSDKWrapper mWrapper = TXYSDKWrapper.getInstance();

	public IAPOnlineTXYSDK(Context context) {
		mWrapper.initSDK(context, ElraVik.getInstance().getDeveloperInfo(), this, mWrapper.getLoginCallback());
	}

	@Override
	public String getPluginId() {
		return mWrapper.getPluginId();
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		PluginHelper.LogD(LOG_TAG, "payForProduct " + info);
		// The amount is in YSDK's game currency: the price times the rate from cpInfo.
		String amount = String.valueOf(Integer.parseInt(info.get("Product_Price")) * mWrapper.getRate());
		String zoneId = mWrapper.isMultizone() ? info.get("Server_Id") : "1";
		YSDKApi.recharge(zoneId, amount, mWrapper.isChangeMoney(), new PayListener() {
			@Override
			public void OnPayNotify(PayRet ret) {
				AnySDKIAP.getInstance().onPayResult(ret.flag == 0 ? 0 : 1, ret.msg);
			}
		});
	}
}
