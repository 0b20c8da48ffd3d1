/* Stand-in for Tencent's YSDK sign-in and billing service: a payment result, flag 0 when paid. */
package com.tencent.ysdk.module.pay;

public class PayRet {
	public int flag;
	public String msg = "";
}
