/* Stand-in for Tencent's YSDK sign-in and billing service: a payment result. */
package com.tencent.ysdk.module.pay;

public interface PayListener {
	void OnPayNotify(PayRet ret);
}
