/*
 * Lifecycle hooks, purchase by index, activity results, and a product query that TTR.onIdle
 * retries while isQueryFailed is true, all supplied by a store build.
 */
package com.belnevik.ttrbase;

import android.content.Intent;

/**
 * The store's purchase settings that ActivityDelegate forwards lifecycle and purchase calls to.
 */
public interface GameSettings {
	void onStart();
	void onStop();
	void onResume();
	void onPause();
	void onDestroy();
	boolean isActive();
	void dispose();
	void purchase(int which);
	void onActivityResult(int requestCode, int resultCode, Intent data);
	boolean isQueryFailed();
	void queryProducts();
}
