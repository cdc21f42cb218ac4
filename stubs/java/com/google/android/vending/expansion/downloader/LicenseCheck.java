// Stand-in for the licence server the downloader asks for the expansion files' locations: it always
// refuses (answers "not licensed").
package com.google.android.vending.expansion.downloader;

final class LicenseCheck {
	/** The files' download locations when licensed, else null: always null here. */
	static String[] fileLocations(String packageName, String publicKey, byte[] salt) {
		return null;
	}
}
