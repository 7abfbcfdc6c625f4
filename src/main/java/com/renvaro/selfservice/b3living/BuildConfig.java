package com.renvaro.selfservice.b3living;

/**
 * The build's constants, as the Android build generates them for the app's package (read by the
 * splash screen's first device check). This build is a release build.
 */
public final class BuildConfig
{
    public static final boolean DEBUG = false;
}
