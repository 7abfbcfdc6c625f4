/*
 * LocationListener that takes a single fix: on its first update it unregisters itself from
 * locationManager and passes the Location to the LocationCallback. The constructor does not set
 * locationManager, so it must be assigned before updates arrive. Otherwise removeUpdates throws,
 * the catch prints the exception, and the callback is never called. The provider status callbacks
 * do nothing.
 */
package app.resources3;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

public class LocationUpdater implements LocationListener {


    public LocationManager locationManager;
    public Context context;
    public LocationCallback listener;

    public LocationUpdater(Context context, LocationCallback listener)
    {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onLocationChanged(Location location)
    {

        try {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            locationManager.removeUpdates(this);
            listener.onLocationChanged(location);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
