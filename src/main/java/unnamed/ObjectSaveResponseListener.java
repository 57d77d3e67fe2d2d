/*
 * Handles a successful Volley reply for a GenericRequest: the owner's command parses the JSON,
 * then finish is called with the command's error and a null result.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class ObjectSaveResponseListener implements Response.Listener {

    final GenericRequest owner;

    ObjectSaveResponseListener(GenericRequest owner) {
        this.owner = owner;
    }


    @Override
    public void onResponse(Object response) {
        handleObjectSaveResponse((JSONObject) response);

    }

    public void handleObjectSaveResponse(JSONObject json) {

        // Must run before getError, which reflects only what handleResult parsed.
        owner.request.handleResult(json);
        if (owner.request.getError() != null) {
            owner.finish(owner.callback, null, owner.request.getError(), owner.request);
        } else {
            owner.finish(owner.callback, null, null, owner.request);
        }
    }

}
