/*
 * Wraps a JSON body supplied by the caller as a POST command to the secondary URL, and reads a
 * response as an error only when it has both a message and a non-zero code.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.teltavo.LASLog;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.LASException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CommandRequest extends AbstractCommand {

    private JSONObject body;

    public CommandRequest(Operation operation, JSONObject body) {
        super(operation);
        this.body = body;
        validate();
    }

    @Override
    String getPath() {
        // Uses AbstractCommand's secondary URL as it is, with no path suffix.
        return getSecondaryUrl();
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    void validate() {}

    @Override
    JSONObject buildBody() {
        return body;
    }

    @Override
    void handleResult(JSONObject json) {
        try {
            String errorMsg = json.optString("errorMessage");
            int errorCode = json.optInt("errorCode");
            // Both conditions are needed: a message with errorCode 0, or a code with no message,
            // is kept as a successful result.
            if (!TextUtils.isEmpty(errorMsg) && errorCode != 0) {
                error = new LASException(json.getInt("errorCode"), json
                        .getString("errorMessage"));
            } else {
                result = json;
            }
        } catch (JSONException e) {
            LASLog.e("CommandAnalytics", e);
        }

    }

    @Override
    Map<String, String> buildHeaders(Map<String, String> headers, String appId, String appKey) {
        // Returns the incoming headers unchanged, skipping the superclass header building.
        return headers;
    }

    @Override
    public void execute(LASCallback<?> callback) {

    }
}
