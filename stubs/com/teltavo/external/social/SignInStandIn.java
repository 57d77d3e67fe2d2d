package com.teltavo.external.social;

import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.common.Platform;

import org.json.JSONObject;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the stand-in for the outside sign-in services (Facebook, Twitter, Google, Instagram):
 * the base of the four providers. No web dialog is shown and no outside host is called:
 * authorize answers with what the start or a test gave for the provider's type, an account
 * (its authData entry: an id and tokens), an error or a cancel.
 */
public abstract class SignInStandIn extends AuthenticationProvider {
    private static final Object CANCEL = new Object();
    private static final Map<AuthType, Object> answers = new EnumMap<AuthType, Object>(AuthType.class);

    /** Later sign-ins of this type succeed with this authData entry. */
    public static synchronized void setAccount(AuthType type, JSONObject authData) {
        answers.put(type, authData);
    }

    /** Later sign-ins of this type fail with this message; with no answer set they fail too. */
    public static synchronized void setError(AuthType type, String message) {
        answers.put(type, new Exception(message));
    }

    /** Later sign-ins of this type are cancelled by the user. */
    public static synchronized void setCancel(AuthType type) {
        answers.put(type, CANCEL);
    }

    private final AuthType type;
    private JSONObject authData;
    protected Platform platform;
    protected List<String> permissions;
    protected final UserInfo userInfo = new UserInfo();

    protected SignInStandIn(AuthType type) {
        this.type = type;
    }

    public void setPermissions(List<String> permissions) {
        this.permissions = permissions;
    }

    @Override
    public AuthType getAuthType() {
        return type;
    }

    /** The authData entry, or null when not authorized. */
    @Override
    public synchronized JSONObject getAuthData() {
        return authData;
    }

    /** An entry without keys (none, or an unlinked {}) leaves the provider unauthorized. */
    @Override
    public synchronized boolean restoreAuthentication(JSONObject authData) {
        this.authData = authData != null && authData.length() > 0 ? authData : null;
        return true;
    }

    @Override
    public synchronized void deauthorize() {
        authData = null;
    }

    @Override
    public void authorize(AuthenticationCallback callback) {
        Object answer;
        synchronized (SignInStandIn.class) {
            answer = answers.get(type);
        }
        if (answer instanceof JSONObject) {
            restoreAuthentication((JSONObject) answer);
            callback.onSuccess();
        } else if (answer == CANCEL) {
            callback.onCancel();
        } else {
            callback.onError(answer != null ? (Exception) answer : new Exception("no " + type.get() + " account"));
        }
    }

    /** The token exchange after the web dialog: answers as authorize does. */
    public void requestAccessToken(Map<String, String> params, AuthenticationCallback callback) {
        authorize(callback);
    }

    @Override
    public Platform getPlatform() {
        return platform;
    }

    protected static Map<String, String> copy(Map params) {
        return new HashMap<String, String>(params);
    }

    /** What the services' profile and token answers fill in; kept only. */
    public static class UserInfo {
        public String platformId, name, userName, fullName, accessToken, idToken, expires,
                profilePicture, bio, website;

        public void setPlatformId(String v) { platformId = v; }
        public void setName(String v) { name = v; }
        public void setScreeName(String v) { name = v; }
        public void setUserName(String v) { userName = v; }
        public void setFullName(String v) { fullName = v; }
        public void setAccessToken(String v) { accessToken = v; }
        public void setIdToken(String v) { idToken = v; }
        public void setExpires(String v) { expires = v; }
        public void setProfilePicture(String v) { profilePicture = v; }
        public void setBio(String v) { bio = v; }
        public void setWebsite(String v) { website = v; }
    }

    /** The platform of a stand-in provider: authorized while the provider holds an entry. */
    public static class StandInPlatform extends Platform {
        private final SignInStandIn provider;

        protected StandInPlatform(SignInStandIn provider) {
            this.provider = provider;
        }

        @Override
        public boolean isAuthorized() {
            return provider.getAuthData() != null;
        }
    }
}
