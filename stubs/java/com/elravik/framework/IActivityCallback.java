/* Stand-in for the ElraVik sign-in and payment SDK: the host Activity's lifecycle, as a plugin receives it. */
package com.elravik.framework;

import android.content.Intent;

public interface IActivityCallback {
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onDestroy();

	void onNewIntent(Intent intent);

	void onPause();

	void onRestart();

	void onResume();

	void onStop();
}
