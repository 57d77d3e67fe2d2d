package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK 3.x (a sign-in service that is not rebuilt here). There is no
 * event service, so activating the app does nothing.
 */
public class AppEventsLogger {

    private AppEventsLogger() {
    }

    public static void activateApp(Context context, String applicationId) {
    }
}
