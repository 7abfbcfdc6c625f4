// Stand-in for Play services' security provider update, which this host lacks (launcher, tests); not app code.
package com.renvaro.selfservice.launch;

import android.content.Context;

import com.google.android.gms.security.ProviderInstaller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for Google Play services (a device service, not served here) in the launcher and the
 * tests: Play services' security provider update, as a device with Play services answers it. The host's
 * JVM already has a current TLS provider, so there is nothing to install; without this the call
 * fails for want of Play services and the app keeps the platform's trust only.
 */
@Implements(ProviderInstaller.class)
public class ShadowProviderInstaller
{
    @Implementation
    protected static void installIfNeeded(Context context)
    {
    }
}
