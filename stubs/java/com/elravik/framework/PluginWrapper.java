/* Stand-in for the ElraVik sign-in and payment SDK: runs plugin work on the main thread and forwards the host
   Activity's lifecycle to the callback that the plugin set. */
package com.elravik.framework;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class PluginWrapper {
	private static IActivityCallback sCallback;

	public static void runOnMainThread(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		sCallback = callback;
	}

	public static void onPause() {
		if (sCallback != null) sCallback.onPause();
	}

	public static void onResume() {
		if (sCallback != null) sCallback.onResume();
	}

	public static void onRestart() {
		if (sCallback != null) sCallback.onRestart();
	}

	public static void onNewIntent(Intent intent) {
		if (sCallback != null) sCallback.onNewIntent(intent);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (sCallback != null) sCallback.onActivityResult(requestCode, resultCode, data);
	}

	public static void onDestroy() {
		if (sCallback != null) sCallback.onDestroy();
	}
}
