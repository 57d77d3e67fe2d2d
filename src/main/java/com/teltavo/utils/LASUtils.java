/*
 * Small shared helpers: random UUID strings, and conversion between Date and an ISO-8601 UTC text
 * with milliseconds.
 */
package com.teltavo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class LASUtils {

	public enum Separator {
		COMMA(","), WAVE("~");

		private final String value;

		Separator(String value) {
			this.value = value;
		}

		public String value() {
			return value;
		}
	}

	private LASUtils() {
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	/** ISO-8601 in UTC with milliseconds; null stays null. */
	public static String dateToString(Date date) {
		// For example, new Date(0) becomes "1970-01-01T00:00:00.000Z".
		return date == null ? null : isoFormat().format(date);
	}

	/** Reads {@link #dateToString}'s form; null or an unreadable text gives null. */
	public static Date stringToDate(String text) {
		if (text == null) {
			return null;
		}
		try {
			return isoFormat().parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A new formatter is built on each call because SimpleDateFormat keeps mutable state and is
	 * not thread-safe.
	 */
	private static SimpleDateFormat isoFormat() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}
}
