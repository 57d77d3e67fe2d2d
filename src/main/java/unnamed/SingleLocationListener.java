/*
 * Listener for one location fix. The first non-null location is reported to the callback as a geo
 * point, the shared holder is set to true so LocationTimeoutTask reports no timeout, and the
 * listener unregisters itself. Status and provider changes are ignored.
 */
package unnamed;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.teltavo.LASGeoPoint;
import com.teltavo.LASLocationManager;
import com.teltavo.callback.LocationCallback;

public final class SingleLocationListener implements LocationListener {
  final LocationCallback callback;
  final ValueHolder result;
  final LocationManager manager;

  public SingleLocationListener(LocationCallback callback, ValueHolder result,
      LocationManager manager){
    this.callback = callback;
    this.result = result;
    this.manager = manager;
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

  @Override
  public void onLocationChanged(Location location) {
    // Null locations are ignored, leaving the request open until a fix arrives or the timeout
    // runs.
    if (location != null) {
      // The stored last location is replaced only by a better fix, and the point reported comes
      // from the stored location, which can be an earlier, better fix instead of this one.
      if (LASLocationManager.isBetterLocation(location, LASLocationManager.getLastLocation())) {
        LASLocationManager.setLastLocation(location);
      }
      LASGeoPoint geoPoint = new LASGeoPoint(
          LASLocationManager.getLastLocation().getLatitude(),
          LASLocationManager.getLastLocation().getLongitude());
      callback.internalDone(geoPoint, null);
      // Set after the callback; the timeout task reads it to decide whether to report an error.
      result.setValue(true);
      manager.removeUpdates(this);
    }
  }
}
