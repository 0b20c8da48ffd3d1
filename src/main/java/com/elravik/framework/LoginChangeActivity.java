package com.elravik.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.tencent.ysdk.api.YSDKApi;

/**
 * The login view that TXYSDKWrapper.showLoginView opens: QQ (platform 1) or WeChat (platform 2).
 * Its layout and ids are looked up by name, as the plugin does with its strings.
 */
public class LoginChangeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getResources().getIdentifier("login_change", "layout", getPackageName()));
		setLogin("login_qq", 1);
		setLogin("login_wx", 2);
	}

	private void setLogin(String buttonName, final int platform) {
		findViewById(getResources().getIdentifier(buttonName, "id", getPackageName()))
				.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YSDKApi.login(platform);
				finish();
			}
		});
	}
}
