package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Transport failures for ConsumeCoinRequest go straight to its callback, bypassing finish. A null
 * callback drops them.
 */
class ConsumeCoinErrorListener implements Response.ErrorListener {
    final ConsumeCoinRequest owner;

    ConsumeCoinErrorListener(ConsumeCoinRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
