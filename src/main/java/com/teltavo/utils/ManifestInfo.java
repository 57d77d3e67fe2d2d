/*
 * Reads the app's version name and its manifest meta-data. All three lookups ask PackageManager
 * for this app's own package. If that package is not found, they fall back to null, an empty
 * channel, or false.
 */
package com.teltavo.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class ManifestInfo {

	/** Application meta-data that names the download channel. */
	static final String CHANNEL_KEY = "LAS_CHANNEL";

	private ManifestInfo() {
	}

	public static String getAppVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** The manifest's channel, or "" when it names none. */
	public static String getChannel(Context context) {
		Bundle data = metaData(context);
		// The value is converted with toString, so a meta-data value stored as a number, for
		// example 7, is returned as "7".
		Object channel = data == null ? null : data.get(CHANNEL_KEY);
		return channel == null ? "" : channel.toString();
	}

	public static boolean hasConfigGmsVersion(Context context) {
		Bundle data = metaData(context);
		return data != null && data.containsKey("com.google.android.gms.version");
	}

	private static Bundle metaData(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// This is null when the manifest declares no meta-data, and callers check for that.
			return info.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
