package com.teltavo.external.social.facebook;

import com.teltavo.external.social.SignInStandIn;
import com.teltavo.external.social.common.AuthType;

/**
 * Stands in for the outside Facebook sign-in service (its login dialog and Graph profile call):
 * answers as {@link SignInStandIn} says; calls no outside host.
 */
public class FacebookProvider extends SignInStandIn {
    public FacebookProvider(String appId, String appSecret) {
        super(AuthType.FACEBOOK);
        platform = new Facebook(this);
    }

    public static void clearSession(FacebookProvider provider) {
    }

    public static UserInfo getUserInfo(FacebookProvider provider) {
        return provider.userInfo;
    }
}
