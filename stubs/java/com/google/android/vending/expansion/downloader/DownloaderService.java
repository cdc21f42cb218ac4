// Stand-in for the APK expansion downloader library's DownloaderService: asks the licence check for
// the files' locations and, refused, stops without downloading.
package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
	/** A finished download records its app version here; the refusing licence check lets none finish. */
	public static final String PREFS = "downloader";
	public static final String COMPLETE_VERSION = "completeVersion";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	static void log( String message ) {
	}

	static boolean isComplete(Context context, int versionCode) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(COMPLETE_VERSION, -1) == versionCode;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (LicenseCheck.fileLocations(getPackageName(), getPublicKey(), getSALT()) == null) {
			log("not licensed, nothing to download");
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
