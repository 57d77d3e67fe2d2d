package com.teltavo.external.social.google;

import com.teltavo.external.social.SignInStandIn;
import com.teltavo.external.social.common.AuthType;

import java.util.Map;

/**
 * Stands in for the outside Google sign-in service (its OAuth dialog, token and user-info
 * endpoints): answers as {@link SignInStandIn} says; calls no outside host.
 */
public class GoogleProvider extends SignInStandIn {
    public GoogleProvider(String appId, String clientSecret) {
        super(AuthType.GOOGLE);
        platform = new Google(this);
    }

    public void requestIdToken(String idToken, AuthenticationCallback callback) {
        authorize(callback);
    }

    public static UserInfo getAccessInfo(GoogleProvider provider) {
        return provider.userInfo;
    }

    public static UserInfo getUserInfo(GoogleProvider provider) {
        return provider.userInfo;
    }

    public static String getTag() {
        return "GoogleProvider";
    }

    public static Map<String, String> getRequestParams(GoogleProvider provider, Map params) {
        return copy(params);
    }
}
