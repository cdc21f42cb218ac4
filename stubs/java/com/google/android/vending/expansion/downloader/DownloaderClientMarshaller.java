// Stand-in for the APK expansion downloader library's DownloaderClientMarshaller: starts the
// downloader service until the installed version's download is recorded complete.
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class DownloaderClientMarshaller {
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int LVL_CHECK_REQUIRED = 1;
	public static final int DOWNLOAD_REQUIRED = 2;

	public static int startDownloadServiceIfRequired(Context context, Intent notificationIntent,
			Class<?> serviceClass) throws PackageManager.NameNotFoundException {
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		if (DownloaderService.isComplete(context, versionCode)) {
			return NO_DOWNLOAD_REQUIRED;
		}
		// This stub never answers DOWNLOAD_REQUIRED, and every start not yet recorded complete
		// answers LVL_CHECK_REQUIRED, whereas the library can answer either.
		Intent service = new Intent(context, serviceClass);
		service.putExtras(notificationIntent);
		context.startService(service);
		// The files' locations come from the licence check the service makes first.
		return LVL_CHECK_REQUIRED;
	}
}
