/*
 * Reply handler for UserFetchRequest: it parses the command's result and, on success, merges it
 * into the held user.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class UserFetchSuccessListener implements Response.Listener<JSONObject> {
    final UserFetchRequest owner;
    
    UserFetchSuccessListener(UserFetchRequest owner) {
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
            // The merge updates the same user instance that the callback then receives, rather
            // than a new object.
            owner.user.mergeFromJson(owner.request.getResult());
            owner.finish(owner.callback, owner.user, null, owner.request);
        }
    }
}
