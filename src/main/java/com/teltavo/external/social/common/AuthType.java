package com.teltavo.external.social.common;

/**
 * The kinds of sign-in a user can be linked to; get() is the key under "authData".
 */
public enum AuthType {
    ANONYMOUS("anonymous"), FACEBOOK("facebook"), TWITTER("twitter"), GOOGLE("google"), INSTAGRAM("instagram");

    private final String key;

    AuthType(String key) {
        this.key = key;
    }

    public String get() {
        return key;
    }
}
