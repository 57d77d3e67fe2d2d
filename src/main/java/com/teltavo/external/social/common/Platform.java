package com.teltavo.external.social.common;

import org.json.JSONObject;

/**
 * A sign-in platform as seen by a provider.
 */
public abstract class Platform {

    public interface SignRequestCallback {
        void done(JSONObject data, Exception e);
    }

    public abstract boolean isAuthorized();
}
