package com.renvaro.selfservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.renvaro.selfservice.b3living.R;
import com.renvaro.selfservice.launch.ShadowMaps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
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
    public void selectReturnsTheInitialLocation()
    {
        Intent intent = new Intent().putExtra("InitialLocationType", 1)
                .putExtra("InitialLatitude", "51° 28' 38\" N").putExtra("InitialLongitude", "0° 0' 5\" W");
        SelectLocationActivity activity = Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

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
}
