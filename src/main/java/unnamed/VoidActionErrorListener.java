/*
 * Sends a VoidActionRequest's transport failures to its callback as a converted exception,
 * bypassing finish. A null callback drops them.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class VoidActionErrorListener implements Response.ErrorListener {
    final VoidActionRequest owner;

    VoidActionErrorListener(VoidActionRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
