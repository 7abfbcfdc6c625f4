/*
 * Fetches one network location with a timeout. fetchLocation starts a fetcher thread that prepares
 * its own Looper. That thread either reuses a recent last known fix or registers a
 * LocationUpdater, built with the fetcher as its callback. A second watchdog thread polls the
 * shared LocationResult until a fix is found, a loss is reported or the timeout passes. It then
 * calls shutdown and hands the fix, or null, to deliverLocation. shutdown and the setup in run
 * share the fetcher's lock, so a stop that comes before setup prevents registration.
 */
package app.resources3;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import app.logging.FileLogger;
import app.services.logging.LogSeverity;

import java.util.Date;

public class LocationFetcher extends Thread implements LocationCallback {

    public static void fetchLocation(final Context c, Handler handler, LocationCallback callback, long timeoutMillis)
    {
        LocationResult result = new LocationResult();
        final LocationFetcher fetcher = new LocationFetcher(c, result);
        fetcher.start();

        new Thread() {
            public void run() {
                // Wait for a fix or until the timeout runs out
                long startTime = System.currentTimeMillis();

                // Polls every 200 ms; a timeoutMillis of 5000, for example, allows about 25
                // checks. An interruption is printed and polling continues.
                while (!result.found && !result.timedOut &&
                        System.currentTimeMillis() < startTime + timeoutMillis) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                fetcher.shutdown();

                if (result.found)
                    deliverLocation(handler, callback, result.location);
                else
                    deliverLocation(handler, callback, null);
            }
        }.start();
    }

    public LocationFetcher(Context context, LocationResult result) {
        this.result = result;
        this.updater = new LocationUpdater(context, this);
    }

    /**
     * Repeat calls do nothing because of stopped. Quitting the looper ends Looper.loop in run, so
     * the fetcher thread finishes.
     */
    public synchronized void shutdown(){
        if (stopped)
            return;

        // Force the thread to release the updater by closing its looper.
        if (looper != null)
            looper.quit();

        // Unregister the updater from the location manager.
        if (updater.locationManager != null)
            updater.locationManager.removeUpdates(updater);
        stopped = true;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the first fix counts. A null location sets nothing but still shuts down, so the
        // watchdog waits out the timeout and then delivers null.
        if (!result.found){

            if (location != null){
                result.location = location;
                result.found = true;
            }

            shutdown();
        }
    }

    @Override
    public void onLocationLost() {
        result.timedOut = true;
        shutdown();
    }

    @Override
    public final void run() {
        Looper.prepare();

        // Create a looper and assign it to a field so the thread can be aborted from outside.
        synchronized (this) {
        looper = Looper.myLooper();
        if (stopped)
            return;

        // Use a recent last known network location, otherwise start listening for location updates.
        try {
            Location lastKnownLocation = (updater.locationManager = (LocationManager) updater.context.getSystemService("location"))
                    .getLastKnownLocation("network");
            // A fix is reused only if it is under 30000 ms old. One 10 s old is delivered at once;
            // one 45 s old falls back to network updates every 400 ms with no minimum distance.
            if (lastKnownLocation != null && new Date().getTime() - lastKnownLocation.getTime() < 30000L)
                updater.onLocationChanged(lastKnownLocation);
            else
                updater.locationManager.requestLocationUpdates("network", 400L, 0.0F, updater);
        } catch (Exception e) {
            // After a failure the looper still runs until shutdown, so the watchdog ends by
            // timeout and delivers null.
            FileLogger.log(null, LogSeverity.Warning, e, "LOCATION_SERVICE error", null);
        }
        }

        Looper.loop();
    }

    public static void deliverLocation(Handler handler, LocationCallback callback, Location location){
        if (handler != null)
            handler.post(new LocationDeliveryTask(callback, location));
        else
        if (location == null)
            callback.onLocationLost();
        else
            callback.onLocationChanged(location);
    }

    public LocationUpdater updater;
    public LocationResult result;
    public Looper looper;
    public boolean stopped = false;
}
