/* Stand-in for Tencent's YSDK sign-in and billing service: a sign-in result. */
package com.tencent.ysdk.module.user;

public class UserLoginRet {
	public int flag;
	public String msg = "";
	public String open_id = "";
	public String pf = "";
	public int platform;
	public String access_token = "";

	public String getAccessToken() {
		return access_token;
	}

	@Override
	public String toString() {
		return "UserLoginRet{flag=" + flag + ", msg=" + msg + ", open_id=" + open_id + ", platform=" + platform + "}";
	}
}
