/*
 * Static helpers that read device, locale and network facts for reports. A null Context makes each
 * context-based getter return "" or false instead of failing. Null platform values are turned into
 * "" by nonNull.
 */
package com.teltavo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.Locale;

/** Facts about the device; every getter returns a string, never null. */
public final class DeviceInfo {

	private DeviceInfo() {
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// The device counts as online only when an active network exists and reports itself
		// connected.
		return info != null && info.isConnected();
	}

	public static String getNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null || !info.isConnected()) {
			return "";
		}
		// Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}

	public static String getCarrier(Context context) {
		TelephonyManager manager = context == null ? null
				: (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager == null ? "" : nonNull(manager.getNetworkOperatorName());
	}

	public static String getDeviceId(Context context) {
		return context == null ? ""
				: nonNull(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getResolution(Context context) {
		if (context == null) {
			return "";
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Gives the current display size in pixels, width first, for example "1080x2340".
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getDeviceMode() {
		return nonNull(Build.MODEL);
	}

	public static String getDeviceName() {
		return nonNull(Build.DEVICE);
	}

	public static String getDeviceType() {
		return "android";
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String getNational() {
		return Locale.getDefault().getCountry();
	}

	public static String getOSVersion() {
		return nonNull(Build.VERSION.RELEASE);
	}

	/**
	 * Returns null when the context is null, the connectivity service is unavailable, or no
	 * network is active. Callers must check for null.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = context == null ? null
				: (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	private static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
