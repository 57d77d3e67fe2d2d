// Stand-in for Google Play services (com.google.android.gms), which has no plain jar: only the
// members the SDK calls. Availability comes from the setting gms.available (default 1, missing).
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
}
