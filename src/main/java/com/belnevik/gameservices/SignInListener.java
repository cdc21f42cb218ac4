/*
 * Callbacks for sign-in connection, disconnection, failure with a reason, and log text.
 */
package com.belnevik.gameservices;

import android.content.Context;

public interface SignInListener {
	void onConnected(Context ctx);
	void onDisconnected(Context ctx);
	void onFailed(Context ctx, String signoutReason);
	public void onLog(String noisy);
}
