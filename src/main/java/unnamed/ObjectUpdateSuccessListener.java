package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Reply handler for ObjectUpdateRequest: it parses the command's result and, on success, marks the
 * object updated. The callback always receives a null result.
 */
class ObjectUpdateSuccessListener implements Response.Listener<JSONObject> {
    final ObjectUpdateRequest owner;

    ObjectUpdateSuccessListener(ObjectUpdateRequest owner) {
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
            // A null object is allowed. The update still finishes successfully, just without the
            // mark.
            if (owner.object != null) {
                owner.object.setUpdated(true);
            }
            owner.finish(owner.callback, null, null, owner.request);
        }
    }
}
