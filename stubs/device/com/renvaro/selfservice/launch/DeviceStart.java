// Stand-in for the platform's start of services and network-state broadcast (launcher, tests); not app code.
package com.renvaro.selfservice.launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Stand-in for the platform's part in the app's process that Robolectric leaves out (launcher and
 * tests): a service that the program starts runs until it is stopped, and the sticky network-state
 * broadcast reaches the receivers that registered for it.
 */
public final class DeviceStart
{
    private DeviceStart()
    {
    }

    private static final Map<Application, Set<ComponentName>> RUNNING = new WeakHashMap<>();

    /**
     * Runs the services the program started since the last call. A started service outlives the
     * bindings of its clients: a binding held here keeps the one instance that the program's own
     * binds then reach (robolectric.bindRealServices). Robolectric lists bound services among the
     * started ones too; a service the program keeps bound keeps running either way.
     */
    public static void startedServices(Application app)
    {
        Set<ComponentName> running = RUNNING.computeIfAbsent(app, key -> new HashSet<>());
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null)
        {
            if (!running.add(started.getComponent()))
            {
                continue;
            }
            app.bindService(started, new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            }, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The network state, broadcast sticky as the platform does: a receiver registered for it hears
     * it at once.
     */
    public static void networkState(Application app)
    {
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
