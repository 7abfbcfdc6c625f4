/*
 * State shared by the fetcher and the watchdog; the fields are volatile so each poll sees the
 * writes.
 */
package app.resources3;

import android.location.Location;

public class LocationResult {
    public volatile boolean found = false;
    public volatile Location location = null;
    public volatile boolean timedOut = false;
}
