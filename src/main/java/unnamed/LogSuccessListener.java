/*
 * Acknowledges a LogRequest's reply: a response reaching onResponse is accepted and ignored,
 * because handleResponse does nothing with it.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Bound to one LogRequest. onResponse only forwards to handleResponse.
 */
class LogSuccessListener implements Response.Listener<JSONObject> {

    final LogRequest request;

    LogSuccessListener(LogRequest request) {
          this.request = request;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(JSONObject response) {

    }
}
