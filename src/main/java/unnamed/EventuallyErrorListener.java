/*
 * Volley error callback for requests sent through `PaymentEventually`. It converts the
 * `VolleyError` with `ExceptionHandler` and logs the failure and message. Unlike
 * `EventuallySuccessListener`, it does not remove cached files.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.PaymentEventually;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class EventuallyErrorListener implements Response.ErrorListener {

  final PaymentEventually eventually;

  public EventuallyErrorListener(PaymentEventually eventually) {
    this.eventually = eventually;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    LASLog.internalLogger.log(PaymentEventually.getLogTag(), "send failed");
    LASException e = ExceptionHandler.volleyError(error);
    LASLog.e(PaymentEventually.getLogTag(), e.getMessage());
  }
}
