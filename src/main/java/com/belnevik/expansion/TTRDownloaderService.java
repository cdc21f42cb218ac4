/*
 * Sets up the expansion downloader service. The licence key comes from the running TTR activity,
 * while the salt and the alarm receiver class are fixed here.
 */
package com.belnevik.expansion;

import com.belnevik.ttrbase.TTR;
import com.google.android.vending.expansion.downloader.DownloaderService;

/**
 * Downloads the expansion files, licensed with the key TTR hands on.
 */
public class TTRDownloaderService extends DownloaderService {

	private static final byte[] SALT = {
			3, 41, -12, -1, 54, 98, -100, -12, 43, 2, -8, -4, 9, 5, -106, -107, -33, 45, -1, 84
	};

	@Override
	public String getPublicKey() {
		// TTR.getInstance() is only set once a TTR activity's onCreate has run.
		return TTR.getInstance().getPublicKey();
	}

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		return TTRAlarmReceiver.class.getName();
	}
}
