// Stand-in for Play services' maps, which this host lacks (launcher, map screen's test); not app code.
package com.renvaro.selfservice.launch;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Google Play services' maps (a device service, not served here) in the launcher and the
 * map screen's test: a map without tiles that takes the camera moves, markers (which keep their
 * position) and marker-drag listener the program sets.
 * Only the members the program calls.
 */
public class ShadowMaps
{
    @Implements(MapFragment.class)
    public static class Fragment
    {
        /** As on a device, the map is handed over later on the main thread. */
        @Implementation
        protected void getMapAsync(final OnMapReadyCallback callback)
        {
            final GoogleMap map = new GoogleMap(null);
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
        }
    }

    @Implements(GoogleMap.class)
    public static class Map
    {
        @Implementation
        protected void __constructor__(IGoogleMapDelegate delegate)
        {
        }

        @Implementation
        protected void moveCamera(CameraUpdate update)
        {
        }

        @Implementation
        protected Marker addMarker(MarkerOptions options)
        {
            Marker marker = new Marker(null);
            marker.setPosition(options.getPosition());
            return marker;
        }

        @Implementation
        protected void setOnMarkerDragListener(GoogleMap.OnMarkerDragListener listener)
        {
        }
    }

    @Implements(Marker.class)
    public static class Pin
    {
        private LatLng position;

        @Implementation
        protected void __constructor__(zzt delegate)
        {
        }

        @Implementation
        protected void setPosition(LatLng position)
        {
            this.position = position;
        }

        @Implementation
        protected LatLng getPosition()
        {
            return position;
        }
    }

    @Implements(CameraUpdateFactory.class)
    public static class Camera
    {
        @Implementation
        protected static CameraUpdate newLatLngZoom(LatLng target, float zoom)
        {
            return ReflectionHelpers.callConstructor(CameraUpdate.class, ReflectionHelpers.ClassParameter.from(
                    IObjectWrapper.class, ObjectWrapper.wrap(CameraPosition.fromLatLngZoom(target, zoom))));
        }
    }
}
