package app.resources3;

import android.location.Location;

/**
 * Shared between the fetcher and the watcher thread. found is set only together with a non-null
 * location.
 */
public class LocationResult {
    public boolean found = false;
    public Location location = null;
    public boolean timedOut = false;
}
