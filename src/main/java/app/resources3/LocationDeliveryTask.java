/*
 * Posted to a Handler to deliver one location result on that handler's thread. run passes a null
 * handler, so deliverLocation calls the callback directly instead of posting again.
 */
package app.resources3;

import android.location.Location;

public final class LocationDeliveryTask implements Runnable {
    public LocationDeliveryTask(LocationCallback callback, Location location){
        this.callback = callback;
        this.location = location;
    }

    @Override
    public void run() {
        LocationFetcher.deliverLocation(null, callback, location);
    }

    public final LocationCallback callback;
    public final Location location;
}
