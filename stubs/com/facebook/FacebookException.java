package com.facebook;

/** Stand-in for the Facebook SDK 3.x: the error a session, request or dialog reports. */
public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
