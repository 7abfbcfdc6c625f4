/*
 * Receives each new location fix, and a signal when location is lost.
 */
package app.resources3;

import android.location.Location;

public interface LocationCallback
{
  void onLocationChanged(Location location);

  void onLocationLost();
}
