// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package io.fabric.sdk.android;

/**
 * The SDK's own log filter.
 */
public interface Logger
{
    /**
     * Whether messages of level (android.util.Log.DEBUG etc.) for tag are logged.
     */
    boolean isLoggable(String tag, int level);
}
