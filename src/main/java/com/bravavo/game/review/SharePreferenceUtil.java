/*
 * Thin wrappers over Android SharedPreferences: each call opens the preferences file named by
 * databaseTag in private mode, then reads one typed key named by dataTag or writes it with a
 * synchronous commit. Callers such as ReviewUtil keep related values together by passing the same
 * databaseTag every time. Loaders return the caller's default when the key is absent.
 */
package com.bravavo.game.review;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	public static void saveLocalString(Context context, String databaseTag, String dataTag, String data) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			// commit writes to disk before returning; its success result is ignored here and in
			// the other savers.
			share.edit().putString(dataTag, data).commit();
		}
	}

	public static void saveLocalInt(Context context, String databaseTag, String dataTag, int data) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putInt(dataTag, data).commit();
		}
	}

	public static void saveLocalBoolean(Context context, String databaseTag, String dataTag, boolean data) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putBoolean(dataTag, data).commit();
		}
	}

	public static void saveLocalLong(Context context, String databaseTag, String dataTag, long data) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putLong(dataTag, data).commit();
		}
	}

	public static void saveLocalFloat(Context context, String databaseTag, String dataTag, float data) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			share.edit().putFloat(dataTag, data).commit();
		}
	}

	public static void clearLocalInfo(Context context, String databaseTag, String dataTag) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			// Stores an empty string rather than removing the key, so a later loadLocalString gets
			// "" instead of its default, and a non-string loader on that key would throw
			// ClassCastException.
			share.edit().putString(dataTag, "").commit();
		}
	}

	public static void dropLocalInfo(Context context, String databaseTag) {
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			// Removes every key in the named file, not just one.
			share.edit().clear().commit();
		}
	}

	public static int loadLocalInt(Context context, String databaseTag, String dataTag, int defaultValue) {
		int resValue = defaultValue;
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			// The default applies only when the key is absent; a key stored with another type
			// makes getInt throw ClassCastException.
			resValue = share.getInt(dataTag, defaultValue);
		}
		return resValue;
	}

	public static boolean loadLocalBoolean(Context context, String databaseTag, String dataTag, boolean defaultValue) {
		boolean resValue = defaultValue;
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			resValue = share.getBoolean(dataTag, defaultValue);
		}
		return resValue;
	}

	public static long loadLocalLong(Context context, String databaseTag, String dataTag, long defaultValue) {
		long resValue = defaultValue;
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			resValue = share.getLong(dataTag, defaultValue);
		}
		return resValue;
	}

	public static float loadLocalFloat(Context context, String databaseTag, String dataTag, float defaultValue) {
		float resValue = defaultValue;
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			resValue = share.getFloat(dataTag, defaultValue);
		}
		return resValue;
	}

	public static String loadLocalString(Context context, String databaseTag, String dataTag, String defaultValue) {
		String resValue = defaultValue;
		SharedPreferences share = context.getSharedPreferences(databaseTag, Context.MODE_PRIVATE);
		if (share != null) {
			// A stored empty string is returned as is, not replaced by the default.
			resValue = share.getString(dataTag, defaultValue);
		}
		return resValue;
	}
}
