// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Crash-reporting kit. Logged exceptions are kept in memory (nothing is sent anywhere).
 */
public class Crashlytics extends Kit
{
    private static final List<Throwable> loggedExceptions = new ArrayList<>();
    private static final Map<String, String> keys = new HashMap<>();

    /**
     * A key-value pair that goes with later crash reports; kept in memory here.
     */
    public static void setString(String key, String value)
    {
        synchronized (keys)
        {
            keys.put(key, value);
        }
    }

    public static void logException(Throwable throwable)
    {
        if (throwable != null)
        {
            synchronized (loggedExceptions)
            {
                loggedExceptions.add(throwable);
            }
        }
    }

    /**
     * Stand-in only: the exceptions given to logException so far, oldest first.
     */
    public static List<Throwable> getLoggedExceptions()
    {
        synchronized (loggedExceptions)
        {
            return new ArrayList<>(loggedExceptions);
        }
    }
}
