// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * Crash-reporting kit. Keys and logged exceptions are dropped (nothing is sent anywhere).
 */
public class Crashlytics extends Kit
{
    /**
     * A key-value pair that goes with later crash reports.
     */
    public static void setString(String key, String value)
    {
    }

    public static void logException(Throwable throwable)
    {
    }
}
