package com.caltetec.android.wifitalkie;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
