// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Entry point of the SDK. Nothing leaves the device.
 */
public class Fabric
{
    /**
     * android.util.Log.INFO: debug and verbose messages are not logged.
     */
    private static final Logger DEFAULT_LOGGER = (tag, level) -> level >= 4;

    private static Fabric singleton;

    /**
     * Starts the SDK once; later calls return the first instance.
     */
    public static Fabric with(Context context, Kit... kits)
    {
        synchronized (Fabric.class)
        {
            if (singleton == null)
            {
                singleton = new Fabric();
            }
            return singleton;
        }
    }

    public static Logger getLogger()
    {
        return DEFAULT_LOGGER;
    }
}
