/*
 * Gates android.util.Log behind one static switch. Each level method (d, e, i, v, w) forwards to
 * Log only while logOpen is true, using either the fixed ILSA_BILLING tag or a tag the caller
 * passes. The flag starts false, so nothing is logged until setLogOpen(true) is called.
 */
package com.bravavo.ilsalib.ilsabilling.utils;

import android.util.Log;

public class Logger {
    private static final String LOG_TAG = "ILSA_BILLING";
    private static boolean logOpen;

    public static void d(final String content) {
        if (logOpen) {
            Log.d(LOG_TAG, content);
        }
    }

    /**
     * The tag overloads skip LOG_TAG entirely. Their content is still dropped while logOpen is
     * false.
     */
    public static void d(final String tag, final String content) {
        if (logOpen) {
            Log.d(tag, content);
        }
    }

    public static void e(final String content) {
        if (logOpen) {
            Log.e(LOG_TAG, content);
        }
    }

    public static void e(final String tag, final String content) {
        if (logOpen) {
            Log.e(tag, content);
        }
    }

    public static void i(final String content) {
        if (logOpen) {
            Log.i(LOG_TAG, content);
        }
    }

    public static void i(final String tag, final String content) {
        if (logOpen) {
            Log.i(tag, content);
        }
    }

    public static void v(final String content) {
        if (logOpen) {
            Log.v(LOG_TAG, content);
        }
    }

    public static void v(final String tag, final String content) {
        if (logOpen) {
            Log.v(tag, content);
        }
    }

    public static void w(final String content) {
        if (logOpen) {
            Log.w(LOG_TAG, content);
        }
    }

    public static void w(final String tag, final String content) {
        if (logOpen) {
            Log.w(tag, content);
        }
    }

    /**
     * Takes effect on the next call of any level method. Messages dropped while the switch was
     * closed are not kept or replayed.
     */
    public static void setLogOpen(boolean isopen) {
        logOpen = isopen;
    }
}
