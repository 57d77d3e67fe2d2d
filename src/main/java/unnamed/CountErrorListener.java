/*
 * Sends a CountRequest's transport failures to its callback as a converted exception, bypassing
 * finish. A null callback drops them.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class CountErrorListener implements Response.ErrorListener {
    final CountRequest owner;

    CountErrorListener(CountRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
