package com.facebook;

/** Stand-in for the Facebook SDK 3.x: the answer to a {@link Request}, with its error or null. */
public class Response {

    private final FacebookException error;

    Response(FacebookException error) {
        this.error = error;
    }

    public FacebookException getError() {
        return error;
    }
}
