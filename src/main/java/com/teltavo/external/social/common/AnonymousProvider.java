/*
 * Anonymous sign-in that needs no user step. authorize reports success at once, restoring stored
 * data always succeeds, deauthorize does nothing, and the platform always reports itself
 * authorized. getAuthData makes a new random UUID under "id" on every call, so two calls give
 * different authData.
 */
package com.teltavo.external.social.common;

import com.teltavo.utils.LASUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in without credentials: each authData is a new random id.
 */
public class AnonymousProvider extends AuthenticationProvider {
    private final Platform platform = new Platform() {
        @Override
        public boolean isAuthorized() {
            return true;
        }
    };

    @Override
    public AuthType getAuthType() {
        return AuthType.ANONYMOUS;
    }

    @Override
    public JSONObject getAuthData() {
        try {
            return new JSONObject().put("id", LASUtils.getUUID());
        } catch (JSONException e) {
            // The checked JSONException is rethrown unchecked, so callers see no checked
            // exception.
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean restoreAuthentication(JSONObject authData) {
        return true;
    }

    @Override
    public void deauthorize() {
    }

    @Override
    public void authorize(AuthenticationCallback callback) {
        callback.onSuccess();
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }
}
