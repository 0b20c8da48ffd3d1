/* Stand-in for the ElraVik sign-in and payment SDK: the game's result listener. */
package com.elravik.framework.java;

public interface ElraVikListener {
	void onCallBack(int code, String msg);
}
