/*
 * Runs when a location request times out. If the shared holder still shows no location, it reports
 * a timeout error to the callback. Either way it stops the listener's updates.
 * SingleLocationListener sets the holder to true once it has delivered a location.
 */
package unnamed;

import android.location.LocationListener;
import android.location.LocationManager;

import com.teltavo.callback.LocationCallback;
import com.teltavo.exception.ExceptionHandler;

public final class LocationTimeoutTask implements Runnable {
  final ValueHolder result;
  final LocationCallback callback;
  final LocationManager manager;
  final LocationListener listener;

  public LocationTimeoutTask(ValueHolder result, LocationCallback callback,
      LocationManager manager, LocationListener listener) {
    this.result = result;
    this.callback = callback;
    this.manager = manager;
    this.listener = listener;
  }

  @Override
  public void run() {
    // 超时仍未取到位置则回调超时错误
    if (!(Boolean) result.getValue()) {
      callback.internalDone(null, ExceptionHandler.timeout("Fetch location time out."));
    }
    // Also runs when the listener has already unregistered itself after delivering a location.
    manager.removeUpdates(listener);
  }
}
