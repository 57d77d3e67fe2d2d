package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Reply handler for EmailVerifyRequest: it parses the command's result and finishes with that
 * result's error, if any. The callback never receives a data value.
 */
class EmailVerifySuccessListener implements Response.Listener<JSONObject> {
    final EmailVerifyRequest owner;

    EmailVerifySuccessListener(EmailVerifyRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(final JSONObject response) {
        owner.request.handleResult(response);
        if (owner.request.getError() != null) {
            owner.finish(owner.callback, null, owner.request.getError(), owner.request);
        } else {
            // Success carries no payload, so the callback sees null for both result and error.
            owner.finish(owner.callback, null, null, owner.request);
        }
    }
}
