package com.facebook.widget;

/** Stand-in for the Facebook SDK 3.x: only the type of the native dialogs' result callback. */
public class FacebookDialog {

    public interface Callback {
    }
}
