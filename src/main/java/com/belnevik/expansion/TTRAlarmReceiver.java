/*
 * Broadcast receiver that, on its alarm broadcast, asks the expansion downloader library to start
 * TTRDownloaderService if a download is still required.
 */
package com.belnevik.expansion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class TTRAlarmReceiver extends BroadcastReceiver {

	// Logging is disabled.
	static void log( String message ) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log("onReceive");
		try {
			// A NameNotFoundException is only printed, so the broadcast then ends without starting
			// anything.
			DownloaderClientMarshaller
					.startDownloadServiceIfRequired(context, intent,
							TTRDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
