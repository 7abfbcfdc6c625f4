// Stand-in for the Fabric/Crashlytics SDK (not served by Maven Central): only what this project uses.
package io.fabric.sdk.android;

/**
 * A component started by Fabric.with.
 */
public abstract class Kit
{
}
