/* Stand-in for Tencent's YSDK sign-in and billing service: crash report extras. */
package com.tencent.ysdk.module.bugly;

public interface BuglyListener {
	byte[] OnCrashExtDataNotify();

	String OnCrashExtMessageNotify();
}
