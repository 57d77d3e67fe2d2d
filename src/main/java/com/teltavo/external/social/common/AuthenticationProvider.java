package com.teltavo.external.social.common;

import android.app.Activity;

import org.json.JSONObject;

/**
 * A source of sign-in credentials for one AuthType.
 */
public abstract class AuthenticationProvider {

    public interface AuthenticationCallback {
        void onSuccess();

        void onError(Throwable error);

        void onCancel();
    }

    protected Activity context;

    public void setContext(Activity context) {
        this.context = context;
    }

    public abstract AuthType getAuthType();

    /** The provider's current "authData" entry. */
    public abstract JSONObject getAuthData();

    /** Takes the stored tokens; false when they are unusable. */
    public abstract boolean restoreAuthentication(JSONObject authData);

    public abstract void deauthorize();

    public abstract void authorize(AuthenticationCallback callback);

    public abstract Platform getPlatform();
}
