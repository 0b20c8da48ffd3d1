/* Stand-in for the ElraVik sign-in and payment SDK: the token check at the game's login server. */
package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;
import com.elravik.framework.java.ElraVik;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Map;

public class UserWrapper {
	/** POSTs info as form fields to the login server; the answer's body, or the error, comes on the main thread. */
	public static void getAccessToken(Context context, final Hashtable<String, String> info, final SdkHttpListener listener) {
		new Thread(() -> {
			try {
				StringBuilder form = new StringBuilder();
				for (Map.Entry<String, String> e : info.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
							.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
				}
				HttpURLConnection c = (HttpURLConnection) new URL(ElraVik.getInstance().getLoginServerUrl()).openConnection();
				c.setConnectTimeout(10000);
				c.setReadTimeout(10000);
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				c.getOutputStream().write(form.toString().getBytes(StandardCharsets.UTF_8));
				final String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
				PluginWrapper.runOnMainThread(() -> listener.onResponse(body));
			} catch (Exception e) {
				PluginHelper.LogE("UserWrapper", "getAccessToken failed", e);
				PluginWrapper.runOnMainThread(listener::onError);
			}
		}).start();
	}
}
