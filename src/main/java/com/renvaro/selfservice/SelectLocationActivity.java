/*
 * Lets the user pick a point on a Google map and returns it as Latitude and Longitude doubles with
 * RESULT_OK. The map is requested asynchronously. When it is ready, a background thread parses an
 * initial location and a predefined "home" location from the intent; each can be decimal,
 * degrees-minutes-seconds or an address. Back on the UI thread, moveCamera centres the map and
 * adds a marker at the first location found, trying in turn the initial location, a fresh
 * current-location fix, home, the last known network location and finally a fixed coordinate. The
 * fields googleMap, selectedMarker, homeLocation and readOnly are shared with the menu handlers.
 * Those handlers check for a missing map or marker because they can run before setup finishes.
 */
package com.renvaro.selfservice;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.dialog.BaseApplication;
import app.resources3.LocationCallback;
import app.resources3.LocationFetcher;
import app.discovery.SettingsStore;

import com.renvaro.selfservice.b3living.R;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectLocationActivity extends AppCompatActivity implements GoogleMap.OnMarkerDragListener
{
    //region Fields
    public GoogleMap googleMap;
    /**
     * The marker whose position Select returns; replaced on each moveCamera call.
     */
    public Marker selectedMarker;
    /**
     * Parsed predefined location; when null the home menu item is hidden.
     */
    public LatLng homeLocation;
    /**
     * When true, no actions are shown and the marker cannot be dragged.
     */
    public boolean readOnly;

    // endregion

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        SettingsStore settings = SettingsStore.getInstance();

        if (!settings.getBoolean("DeveloperModeActive", false))
        {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }

        setContentView(R.layout.activity_select_location);

        if (this.getResources().getConfiguration().smallestScreenWidthDp < 600)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }

        // The font tag colours the action bar title.
        CharSequence styledTitle = Html.fromHtml("<font color='#455FA1'>" + getString(R.string.select_location_map) + "</font>");
        getSupportActionBar().setTitle(styledTitle);

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_ab_back_material);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        // Ask for asynchronous map initialisation.
        MapFragment mapFragment = (MapFragment)getFragmentManager().findFragmentById(R.id.select_location_map);
        // Runs once the map is ready; everything that touches the map starts from here.
        OnMapReadyCallback setup = new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                SelectLocationActivity.this.googleMap = map;

                // An address is looked up over the network, so the locations are parsed off the
                // main thread, and the map is set up on it afterwards.
                new Thread(new Runnable()
                {
                    public void run()
                    {
                        Intent activityIntent = getIntent();

                        // A missing type extra defaults to 0 (decimal). With no latitude or
                        // longitude strings, parseDouble(null) throws inside parseLocation, which
                        // returns null, so the current-location path is taken.
                        LatLng initialLocation = SelectLocationActivity.parseLocation(SelectLocationActivity.this, activityIntent.getIntExtra("InitialLocationType", 0),
                            activityIntent.getStringExtra("InitialLatitude"),
                            activityIntent.getStringExtra("InitialLongitude"),
                            activityIntent.getStringExtra("InitialAddress"));

                        homeLocation = SelectLocationActivity.parseLocation(SelectLocationActivity.this, activityIntent.getIntExtra("PredefinedLocationType", 0),
                            activityIntent.getStringExtra("PredefinedLatitude"),
                            activityIntent.getStringExtra("PredefinedLongitude"),
                            activityIntent.getStringExtra("PredefinedAddress"));

                        SelectLocationActivity.this.runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                // The menu was first built with readOnly false and homeLocation
                                // null. Rebuilding it here applies the intent's flag and shows or
                                // hides the home item.
                                readOnly = activityIntent.getBooleanExtra("ReadOnly", false);
                                SelectLocationActivity.this.invalidateOptionsMenu();

                                // Center the map on the initial location.
                                if (initialLocation != null)
                                {
                                    SelectLocationActivity.moveCamera(SelectLocationActivity.this, initialLocation);
                                }
                                else
                                {
                                    // Get the user's current location
                                    LocationFetcher.fetchLocation(SelectLocationActivity.this, new Handler(), new LocationCallback()
                                    {
                                        @Override
                                        public void onLocationChanged(final Location location)
                                        {
                                            // The map and marker are changed only on the UI
                                            // thread.
                                            SelectLocationActivity.this.runOnUiThread(new Runnable()
                                            {
                                                public void run()
                                                {
                                                    LatLng initialLocation = new LatLng(location.getLatitude(), location.getLongitude());

                                                    SelectLocationActivity.moveCamera(SelectLocationActivity.this, initialLocation);
                                                 }
                                            });
                                        }

                                        @Override
                                        public void onLocationLost()
                                        {
                                            // Center the map on the user's home location.
                                            if (homeLocation != null)
                                            {
                                                // When no current fix arrives, the predefined home
                                                // location is preferred over the device's last known
                                                // position.
                                                SelectLocationActivity.moveCamera(SelectLocationActivity.this, homeLocation);
                                            }
                                            else
                                            {
                                                // If the location wasn't found, try and get the last-known one.
                                                LocationManager locationManager = (LocationManager)getSystemService(LOCATION_SERVICE);
                                                Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                                                if (lastKnownLocation != null)
                                                {
                                                    SelectLocationActivity.moveCamera(SelectLocationActivity.this,
                                                        new LatLng(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude()));
                                                }
                                                else
                                                {
                                                    // Used only when no location source gave a position.
                                                    SelectLocationActivity.moveCamera(SelectLocationActivity.this, new LatLng(51.4768, 0));
                                                }
                                            }
                                        }
                                    }, 10000L);
                                }
                            }
                        });
                    }
                }).start();
            }
        };

        mapFragment.getMapAsync(setup);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // In read-only mode no action items are inflated, so Select, home and current location
        // cannot be chosen.
        if (!readOnly)
        {
            getMenuInflater().inflate(R.menu.select_location_actions, menu);
            // Home is offered only when a predefined location was parsed.
            menu.findItem(R.id.menu_home_location).setVisible(this.homeLocation != null);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        // Unlike initial setup, this moves the existing marker instead of adding one; it is
        // ignored if the map or marker is not ready, and losing the fix leaves everything
        // unchanged.
        if (id == R.id.menu_current_location)
        {
            // Get the user's current location
            LocationFetcher.fetchLocation(this, new Handler(), new LocationCallback()
            {
                @Override
                public void onLocationChanged(final Location location)
                {
                    SelectLocationActivity.this.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            LatLng initialLocation = new LatLng(location.getLatitude(), location.getLongitude());

                            if (googleMap == null || selectedMarker == null)
                            {
                                return;
                            }
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(initialLocation, 15.0F));
                            selectedMarker.setPosition(initialLocation);
                        }
                    });
                }

                @Override
                public void onLocationLost() {}
            }, 10000L);

            return true;
        }
        else if (id == R.id.menu_home_location)
        {
            if (this.googleMap == null || this.selectedMarker == null)
            {
                return true;
            }
            // The item is visible only when homeLocation is set.
            this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(homeLocation, 15.0F));
            this.selectedMarker.setPosition(homeLocation);

            return true;
        }
        else if (id == R.id.menu_select)
        {
            // Select does nothing until a marker exists, so the screen stays open.
            if (this.selectedMarker == null)
            {
                return true;
            }
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Latitude", this.selectedMarker.getPosition().latitude);
            resultIntent.putExtra("Longitude", this.selectedMarker.getPosition().longitude);
            this.setResult(RESULT_OK, resultIntent);
            finish();

            return true;
        }
        else if (id == android.R.id.home)
        {
            // The up arrow cancels without returning a position.
            setResult(RESULT_CANCELED);
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume()
    {
        ((Application)this.getApplication()).promptForPasswordIfRequired(this);

        super.onResume();
    }

    /**
     * Helper method for converting latitude/longitude positions specified in different formats into a LatLng object.
     * @param locationType One of 3 enumeration values specifying the LatLng object that should be returned:
     *                     0 = latitude and longitude both specified in decimal format.
     *                     1 = one value for latitude and one value for longitude both specified in degrees, minutes, seconds format.
     *                     2 = one value which is an address.
     * @param latitude The latitude to parse given in the format specified by locationType.
     * @param longitude The longitude to parse given in the format specified by locationType.
     * @param address The address to parse given in the format specified by locationType.
     * @return The parsed location, or null if it could not be determined.
     */
    public static LatLng parseLocation(SelectLocationActivity caller, int locationType, String latitude, String longitude, String address)
    {
        LatLng location = null;

        try
        {
            // For example, "51.5" and "-0.12".
            if (locationType == 0) // decimal
            {
                location = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
            }
            else if (locationType == 1) // DMS
            {
                // Matches unsigned numbers with an optional fraction. Minus signs, degree symbols
                // and letters are skipped, so the hemisphere comes only from the letter check.
                final Pattern DECIMAL_PATTERN = Pattern.compile("\\d+\\.?\\d*");

                Matcher matcher = DECIMAL_PATTERN.matcher(latitude);
                // Any "s" anywhere in the text, in either case, makes the result negative.
                boolean latIsSouthLatitude = latitude.toLowerCase().contains("s");
                ArrayList<Double> latParts = new ArrayList<>();

                while (matcher.find())
                {
                    latParts.add(Double.parseDouble(matcher.group()));
                }

                // Exactly three numbers are required; otherwise the exception is caught below and
                // null is returned.
                if (latParts.size() != 3)
                {
                    throw new IndexOutOfBoundsException(String.format("Unable to parse the given latitude value of %1$s into 3 decimal groups.", latitude));
                }

                double latitudeDegree = latParts.get(0);
                double latitudeMinutes = latParts.get(1) / 60.0 + latitudeDegree;
                // Degrees plus minutes/60 plus seconds/3600. For example, 10, 30 and 36 give 10 +
                // 0.5 + 0.01 = 10.51, and -10.51 if the text contains "s".
                double latitudeSeconds = latParts.get(2) / 3600.0 + latitudeMinutes;

                double latitudeDecimal = latitudeSeconds * (latIsSouthLatitude ? -1 : 1); // invert if it's south latitude

                matcher = DECIMAL_PATTERN.matcher(longitude);
                boolean longIsWestLongitude = longitude.toLowerCase().contains("w");
                ArrayList<Double> lngParts = new ArrayList<>();
                while (matcher.find())
                {
                    lngParts.add(Double.parseDouble(matcher.group()));
                }

                if (lngParts.size() != 3)
                {
                    throw new IndexOutOfBoundsException(String.format("Unable to parse the given longitude value of %1$s into 3 decimal groups.", longitude));
                }

                // Same sum for longitude, negated when the text contains "w". For example, "2 15 0
                // W" gives -(2 + 0.25) = -2.25.
                double longitudeDecimal = (lngParts.get(0) + lngParts.get(1) / 60.0 + lngParts.get(2) / 3600.0) * (longIsWestLongitude ? -1 : 1); // invert if it's west longitude

                location = new LatLng(latitudeDecimal, longitudeDecimal);
            }
            else if (locationType == 2) // textual address
            {
                Geocoder geoCoder = new Geocoder(BaseApplication.appContext);
                // At most five matches are requested and only the first is used. An empty list
                // makes get(0) throw, which yields null.
                List<Address> addresses = geoCoder.getFromLocationName(address, 5);
                Address addressInfo = addresses.get(0);

                location = new LatLng(addressInfo.getLatitude(), addressInfo.getLongitude());
            }
        }
        catch (Exception e)
        {
            // Unparseable input leaves the location as null.
        }

        return location;
    }

    /**
     * Centres the camera at zoom 15 and adds a new marker there, which becomes selectedMarker. It
     * needs googleMap to be set, so it is only called after onMapReady.
     */
    public static void moveCamera(SelectLocationActivity caller, LatLng location)
    {
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 15.0F);
        caller.googleMap.moveCamera(cameraUpdate);

        GoogleMap map = caller.googleMap;
        MarkerOptions options = new MarkerOptions().position(location).draggable(!caller.readOnly);

        caller.selectedMarker = map.addMarker(options);

        // Registering this activity as drag listener routes drag end to onMarkerDragEnd.
        caller.googleMap.setOnMarkerDragListener(caller);
    }

    @Override
    public void onMarkerDrag(Marker marker) {}

    /**
     * When the event names a marker other than selectedMarker, selectedMarker takes that marker's
     * position. Only selectedMarker is read when Select is chosen.
     */
    @Override
    public void onMarkerDragEnd(Marker marker)
    {
        if (SelectLocationActivity.this.selectedMarker != marker)
        {
            SelectLocationActivity.this.selectedMarker.setPosition(marker.getPosition());
        }
    }

    @Override
    public void onMarkerDragStart(Marker marker) {}
}
