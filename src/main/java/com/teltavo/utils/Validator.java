package com.teltavo.utils;

import com.teltavo.exception.LASException;

import org.json.JSONObject;

public final class Validator {

	private Validator() {
	}

	public static void assertNotNull(Object value, String name) {
		if (value == null) {
			throw new IllegalArgumentException(name + " may not be null.");
		}
	}

	/** As {@link #assertNotNull(Object, String)}; unless allowEmpty, an empty string fails too. */
	public static void assertNotNull(Object value, String name, boolean allowEmpty) {
		assertNotNull(value, name);
		if (!allowEmpty && value instanceof CharSequence && ((CharSequence) value).length() == 0) {
			throw new IllegalArgumentException(name + " may not be empty.");
		}
	}

	public static void assertIsPositiveNumberOrZero(long value, String name) {
		if (value < 0) {
			throw new IllegalArgumentException(name + " may not be negative.");
		}
	}

	/**
	 * The error a reply of the back-end service carries ({"errorCode": n != 0, "errorMessage": ...}),
	 * or null when the reply is no error.
	 */
	public static LASException validate(JSONObject reply) {
		int code = reply == null ? 0 : reply.optInt("errorCode");
		if (code == 0) {
			return null;
		}
		return new LASException(code, reply.optString("errorMessage"));
	}
}
