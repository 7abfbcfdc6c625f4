package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;

import app.task.TaskTestSupport;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.selfservice.launch.ShadowMaps;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;

/**
 * The map screen of a form's PickLocation, on the map stand-in: it opens at the form's initial
 * location and Select returns the marker's position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowMaps.Fragment.class, ShadowMaps.Map.class, ShadowMaps.Pin.class, ShadowMaps.Camera.class})
public class SelectLocationActivityTest
{
    /** An initial location in degrees, minutes and seconds, west of Greenwich, comes back in decimal degrees. */
    @Test
    public void selectReturnsTheInitialLocation() throws Exception
    {
        Intent intent = new Intent().putExtra("InitialLocationType", 1)
                .putExtra("InitialLatitude", "51° 28' 38\" N").putExtra("InitialLongitude", "0° 0' 5\" W");
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        TaskTestSupport.waitFor("marker placed", () -> activity.selectedMarker != null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));

        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(51.47722, result.getDoubleExtra("Latitude", 0), 0.00001);
        assertEquals(-0.00139, result.getDoubleExtra("Longitude", 0), 0.00001);
    }

    /** Select tapped while the map still waits for the device's position, before any marker is placed, leaves the screen open. */
    @Test
    public void selectBeforeTheFirstFixKeepsTheScreen()
    {
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, new Intent()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));

        assertFalse(activity.isFinishing());
    }

    /** An initial address is looked up away from the main thread, and Select returns its place. */
    @Test
    @Config(shadows = OneAddressGeocoder.class)
    public void anInitialAddressIsLookedUpOffTheMainThread() throws Exception
    {
        Intent intent = new Intent().putExtra("InitialLocationType", 2).putExtra("InitialAddress", "1 High Street, Luton");
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        TaskTestSupport.waitFor("marker placed", () -> activity.selectedMarker != null);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_select));

        assertEquals(51.88, shadowOf(activity).getResultIntent().getDoubleExtra("Latitude", 0), 0.00001);
        assertFalse("looked up on the main thread", OneAddressGeocoder.askedOnTheMainThread);
    }

    /** The device's geocoder, knowing one place; it notes whether it was asked on the main thread. */
    @Implements(Geocoder.class)
    public static class OneAddressGeocoder
    {
        static volatile boolean askedOnTheMainThread;

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults)
        {
            askedOnTheMainThread = Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.UK);
            address.setLatitude(51.88);
            address.setLongitude(-0.42);
            return Collections.singletonList(address);
        }
    }
}
