/*
 * Wraps android.util.Log behind level checks. The static methods and the non-inner Logger share
 * one test, enabled, which compares LASConfig.getLogLevel() with each call's level constant. Inner
 * Loggers ignore the level and follow the static innerLogEnabled flag instead.
 */
package com.teltavo;

import android.util.Log;

/**
 * The SDK's log. e/w/i/d and the loggers logger and debug write when the level of
 * LASConfig.getLogLevel() lets them through; the SDK-internal loggers (internal, internalLogger,
 * Internal) write only while innerLogEnabled is set.
 */
public final class LASLog {

	/**
	 * Read on every inner call, so changing it takes effect at the next log call.
	 */
	public static boolean innerLogEnabled = false;

	public static final Logger logger = new Logger(false);
	/**
	 * These are aliases of the same instances: debug is logger, and internal and Internal are
	 * internalLogger.
	 */
	public static final Logger debug = logger;
	public static final Logger internalLogger = new Logger(true);
	public static final Logger internal = internalLogger;
	public static final Logger Internal = internalLogger;

	private LASLog() {
	}

	public static void e(String tag, String message) {
		e(tag, message, null);
	}

	/**
	 * The Throwable goes out with an empty message.
	 */
	public static void e(String tag, Throwable tr) {
		e(tag, "", tr);
	}

	public static void e(String tag, String message, Throwable tr) {
		if (enabled(LASConfig.LOG_LEVEL_ERROR)) {
			Log.e(tag, message, tr);
		}
	}

	public static void w(String tag, String message) {
		if (enabled(LASConfig.LOG_LEVEL_WARNING)) {
			Log.w(tag, message);
		}
	}

	public static void i(String tag, String message) {
		if (enabled(LASConfig.LOG_LEVEL_INFO)) {
			Log.i(tag, message);
		}
	}

	public static void d(String tag, String message) {
		if (enabled(LASConfig.LOG_LEVEL_DEBUG)) {
			Log.d(tag, message);
		}
	}

	private static boolean enabled(int level) {
		// A call is written when the configured level is less than or equal to the call's level
		// constant.
		return LASConfig.getLogLevel() <= level;
	}

	public static final class Logger {
		private final boolean inner;

		Logger(boolean inner) {
			this.inner = inner;
		}

		private boolean enabled(int level) {
			// For inner loggers the level is never checked: with the flag set, even verbose log
			// calls are written whatever LASConfig holds.
			return inner ? innerLogEnabled : LASLog.enabled(level);
		}

		public void log(String tag, String message) {
			if (enabled(LASConfig.LOG_LEVEL_VERBOSE)) {
				Log.v(tag, message);
			}
		}

		public void debug(String tag, String message) {
			if (enabled(LASConfig.LOG_LEVEL_DEBUG)) {
				Log.d(tag, message);
			}
		}

		public void info(String tag, String message) {
			if (enabled(LASConfig.LOG_LEVEL_INFO)) {
				Log.i(tag, message);
			}
		}

		public void warn(String tag, String message) {
			if (enabled(LASConfig.LOG_LEVEL_WARNING)) {
				Log.w(tag, message);
			}
		}
	}
}
