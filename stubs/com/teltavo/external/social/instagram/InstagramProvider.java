package com.teltavo.external.social.instagram;

import com.teltavo.external.social.SignInStandIn;
import com.teltavo.external.social.common.AuthType;

import java.util.Map;

/**
 * Stands in for the outside Instagram sign-in service (its OAuth dialog and token endpoint):
 * answers as {@link SignInStandIn} says; calls no outside host.
 */
public class InstagramProvider extends SignInStandIn {
    public InstagramProvider(String key, String secret) {
        super(AuthType.INSTAGRAM);
        platform = new Instagram(this);
    }

    public static UserInfo getUserInfo(InstagramProvider provider) {
        return provider.userInfo;
    }

    public static String getTag() {
        return "InstagramProvider";
    }

    public static Map<String, String> buildParams(InstagramProvider provider, Map params) {
        return copy(params);
    }
}
