/*
 * Works out where the app's main and patch OBB files should sit and checks whether each has
 * arrived at its expected size. getObbPath and filesDelivered both build file names through
 * obbFile, so the XAPKFile list given to the constructor decides both the paths and the check.
 */
package com.belnevik.expansion;

import android.content.Context;

import java.io.File;

/**
 * The app's APK expansion files: where each lies in the OBB folder and whether all have arrived.
 */
public class ExpansionFiles {

	public enum ExpansionType { kMain, kPatch }

	public static class XAPKFile {
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	private final Context context;
	private final XAPKFile[] files;

	public ExpansionFiles(Context context, XAPKFile[] files) {
		this.context = context;
		this.files = files;
	}

	// Logging is disabled.
	static void log( String message ) {
	}

	/** Path of the listed main or patch file, or null when none of that type is listed. */
	public String getObbPath(ExpansionType type, String packageName) {
		for (XAPKFile f : files) {
			// Compares mIsMain with the requested type, so if two main entries are listed, only
			// the first one's path is returned.
			if (f.mIsMain == (type == ExpansionType.kMain)) {
				return obbFile(f, packageName).getPath();
			}
		}
		return null;
	}

	public boolean filesDelivered() {
		for (XAPKFile f : files) {
			File file = obbFile(f, context.getPackageName());
			// A file counts as delivered only when it exists as a regular file and its length
			// equals the listed size exactly. An empty list passes the loop and yields true.
			if (!file.isFile() || file.length() != f.mFileSize) {
				log("missing " + file);
				return false;
			}
		}
		return true;
	}

	private File obbFile(XAPKFile f, String packageName) {
		// For example, a main entry of version 11 for package pkg gives main.11.pkg.obb inside the
		// OBB directory.
		String name = (f.mIsMain ? "main." : "patch.") + f.mFileVersion + "." + packageName + ".obb";
		return new File(context.getObbDir(), name);
	}
}
