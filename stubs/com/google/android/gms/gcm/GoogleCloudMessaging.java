// Stand-in for Google Cloud Messaging (see ConnectionResult): register answers the token set by
// the setting gcm.token, or fails as a device without the service does.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;

public class GoogleCloudMessaging {
    private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

    public static GoogleCloudMessaging getInstance(Context context) {
        return instance;
    }

    public String register(String... senderIds) throws IOException {
        String token = System.getProperty("gcm.token");
        if (token == null) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        return token;
    }
}
