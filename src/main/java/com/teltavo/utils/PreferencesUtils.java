/*
 * Thin wrappers that open the named preferences file in private mode and read, write or remove one
 * key.
 */
package com.teltavo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Values kept in the SharedPreferences file named by prefs. */
public final class PreferencesUtils {

	private PreferencesUtils() {
	}

	private static SharedPreferences get(Context context, String prefs) {
		return context.getSharedPreferences(prefs, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String prefs, String key, String defValue) {
		return get(context, prefs).getString(key, defValue);
	}

	/**
	 * apply updates the in-memory values at once and writes to disk in the background. A read
	 * straight after the put sees the new value.
	 */
	public static void putString(Context context, String prefs, String key, String value) {
		get(context, prefs).edit().putString(key, value).apply();
	}

	public static long getLong(Context context, String prefs, String key, long defValue) {
		return get(context, prefs).getLong(key, defValue);
	}

	public static void putLong(Context context, String prefs, String key, long value) {
		get(context, prefs).edit().putLong(key, value).apply();
	}

	public static void remove(Context context, String prefs, String key) {
		get(context, prefs).edit().remove(key).apply();
	}
}
