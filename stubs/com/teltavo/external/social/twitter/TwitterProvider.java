package com.teltavo.external.social.twitter;

import com.teltavo.external.social.SignInStandIn;
import com.teltavo.external.social.common.AuthType;

/**
 * Stands in for the outside Twitter sign-in service (its OAuth dialog, token and credentials
 * endpoints): answers as {@link SignInStandIn} says; calls no outside host.
 */
public class TwitterProvider extends SignInStandIn {
    public TwitterProvider(String consumerKey, String consumerSecret) {
        super(AuthType.TWITTER);
        platform = new Twitter(this);
    }

    public static void finishRequest(TwitterProvider provider) {
    }

    public static UserInfo getUserInfo(TwitterProvider provider) {
        return provider.userInfo;
    }

    public static class AuthDialogHandler {
        public TwitterProvider provider;
        AuthenticationCallback callback;

        public static AuthenticationCallback getCallback(AuthDialogHandler handler) {
            return handler.callback;
        }
    }

    public static class UserInfoHandler {
        public TwitterProvider provider;
        AuthenticationCallback callback;

        public static AuthenticationCallback getCallback(UserInfoHandler handler) {
            return handler.callback;
        }
    }
}
