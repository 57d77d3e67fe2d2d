/*
 * Volley success callback for an analytics upload: the command parses the JSON reply, a failure or
 * success line is logged from the command's error state, and then the uploaded files are removed
 * from the AnalyticsEventually cache.
 */
package unnamed;

import com.android.volley.Response;
import com.teltavo.AnalyticsEventually;
import com.teltavo.LASLog;

import java.util.List;

import org.json.JSONObject;

/**
 * Analytics counterpart of EventuallySuccessListener: once the server has answered, the uploaded
 * record files are removed.
 */
public class UploadSuccessListener implements Response.Listener<JSONObject> {

  final AnalyticsEventually eventually;
  final AbstractCommand command;
  final List files;

  public UploadSuccessListener(AnalyticsEventually eventually, AbstractCommand command, List files) {
    this.eventually = eventually;
    this.command = command;
    this.files = files;
  }

  @Override
  public void onResponse(JSONObject response) {
    command.handleResult(response);
    LASLog.internalLogger.log("AnalyticsEventually", command.getError() != null ? "send failed" : "send successful");
    // Runs whether or not getError() is set, so a reply that carries an error still drops these
    // files.
    AnalyticsEventually.getCache().removeFiles(files);
  }
}
