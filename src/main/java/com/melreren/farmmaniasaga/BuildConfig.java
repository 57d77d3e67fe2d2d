package com.melreren.farmmaniasaga;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
