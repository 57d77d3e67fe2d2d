/*
 * Sends a log entry as a POST to log under the primary URL. The body comes from TempLogCenter for
 * the given RequestConfig, and responses go to Volley listeners rather than an LASCallback.
 */
package unnamed;

import com.android.volley.Request.Method;
import com.teltavo.TempLogCenter;
import com.teltavo.callback.LASCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequest extends AbstractCommand{

    private RequestConfig entry;

    public LogRequest(RequestConfig entry) {
        super(Operation.SAVE);
        this.entry = entry;
    }

    @Override
    JSONObject buildBody() {
        JSONObject body = null;
        try {
            body = TempLogCenter.getData(entry);
        } catch (JSONException e) {
            e.printStackTrace();
            body = new JSONObject();
        }
        return body;
    }

    @Override
    String getPath() {
        return getPrimaryUrl() + "log";
    }

    @Override
    void handleResult(JSONObject json) {

    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    @Override
    public void execute(LASCallback<?> callback) {
        // Responses go to LogSuccessListener and LogErrorListener, not to the callback argument.
        chooseClient().requestObject(this, new LogSuccessListener(this), new LogErrorListener(this));
    }
}
