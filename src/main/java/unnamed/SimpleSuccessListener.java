/*
 * Reply handler for SimpleRequest: it parses the command's result and finishes with its error, if
 * any. The callback's result is always null despite its type T.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class SimpleSuccessListener implements Response.Listener<JSONObject> {
    final SimpleRequest owner;

    SimpleSuccessListener(SimpleRequest owner) {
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
            owner.finish(owner.callback, null, null, owner.request);
        }

    }
}
