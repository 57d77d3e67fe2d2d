// Stand-in for Google Play services (see ConnectionResult): answers the availability set by the
// setting gms.available; 0 means available.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return Integer.getInteger("gms.available", ConnectionResult.SERVICE_MISSING);
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode != ConnectionResult.SUCCESS;
    }
}
