/*
 * Volley success callback for `PaymentEventually` sends. It passes the response to the command's
 * `handleResult` and then checks the command's error. Both branches remove the cached files for
 * `objects`, so an entry is dropped once the server answered, even when the command reports an
 * error; only the log output differs.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.PaymentEventually;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONObject;

public class EventuallySuccessListener implements Response.Listener {

  final PaymentEventually eventually;
  final AbstractCommand command;
  final List objects;

  public EventuallySuccessListener(PaymentEventually eventually, AbstractCommand command, List objects) {
    this.eventually = eventually;
    this.command = command;
    this.objects = objects;
  }

  @Override
  public void onResponse(Object response) {
    // Assumes a `JSONObject` response; any other type throws `ClassCastException`.
    handleResponse((JSONObject)response);
  }

  public void handleResponse(JSONObject response) {
    command.handleResult(response);
    if (command.getError() != null){
      LASLog.internalLogger.log(PaymentEventually.getLogTag(), "send failed");
      LASLog.e(PaymentEventually.getLogTag(), command.getError().getMessage());
      PaymentEventually.getCache().removeFiles(objects);
    } else {
      LASLog.internalLogger.log(PaymentEventually.getLogTag(), "send successful");
      PaymentEventually.getCache().removeFiles(objects);
    }
  }

}
