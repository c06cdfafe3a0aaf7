package com.nornetec.nornetec;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
