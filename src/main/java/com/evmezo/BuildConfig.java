package com.evmezo;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
