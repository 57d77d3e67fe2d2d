/*
 * Count reply handler for CountRequest: it parses the command's result and reports either the
 * command's error or the count through finish.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class CountSuccessListener implements Response.Listener<JSONObject> {
    final CountRequest owner;

    CountSuccessListener(CountRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(final JSONObject response) {
        // handleResult must run first, because getError reflects what it parsed.
        owner.request.handleResult(response);
        if (owner.request.getError() != null) {
            owner.finish(owner.callback, null, owner.request.getError(), owner.request);
        } else {
            // optInt gives 0 when "count" is missing or not numeric.
            owner.finish(owner.callback, response.optInt("count"), null, owner.request);
        }
    }
}
