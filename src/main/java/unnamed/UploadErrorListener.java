/*
 * Volley error callback for analytics uploads: on failure it writes a fixed "send failed" line to
 * the internal logger and logs the converted error's message, deleting nothing, so the record
 * files remain for a later send.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltavo.AnalyticsEventually;
import com.teltavo.LASLog;
import com.teltavo.exception.ExceptionHandler;

/**
 * Analytics counterpart of EventuallyErrorListener: logs; the record files stay for a later push.
 */
public class UploadErrorListener implements Response.ErrorListener {

  final AnalyticsEventually eventually;

  public UploadErrorListener(AnalyticsEventually eventually) {
    this.eventually = eventually;
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    LASLog.internalLogger.log("AnalyticsEventually", "send failed");
    LASLog.e("AnalyticsEventually", ExceptionHandler.volleyError(error).getMessage());
  }
}
