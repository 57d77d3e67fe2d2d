package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Reply handler for LogoutRequest: it parses the command's result. It sets the user's flag only
 * when that result has no error, then finishes.
 */
class LogoutSuccessListener implements Response.Listener<JSONObject> {
    final LogoutRequest owner;

    LogoutSuccessListener(LogoutRequest owner) {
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
            // The flag is set before finish, so the callback already sees the updated user state.
            owner.user.setFlag(true);
            owner.finish(owner.callback, null, null, owner.request);
        }
    }
}
