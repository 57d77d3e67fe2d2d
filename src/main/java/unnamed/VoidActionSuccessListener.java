package unnamed;

import com.android.volley.Response;

/**
 * Success handler for requestVoid: nothing is parsed, and the callback always receives null for
 * both result and error.
 */
class VoidActionSuccessListener implements Response.Listener<Void> {
    final VoidActionRequest owner;
    
    VoidActionSuccessListener(VoidActionRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(Void response) {
        handleResponse(response);
    }

    public void handleResponse(final Void response) {
        owner.finish(owner.callback, null, null, owner.request);
    }
}
