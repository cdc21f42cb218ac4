/*
 * Lifecycle callbacks an activity forwards to a game-services helper, from creation to
 * destruction, plus native creation, window focus, back press and a readiness query.
 */
package com.belnevik.gameservices;

import android.app.Activity;
import android.app.NativeActivity;

public interface ActivityHooks {
	void onCreate( Activity activity );
	void onStart();
	boolean isReady();
	void onResumeActivity( Activity activity );
	void onPauseActivity();
	void onStop();
	void onDestroy();
	void onNativeCreate(NativeActivity activity);
	void onWindowFocus(Activity activity, boolean hasFocus);
	void onBackPressed();
}
