package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Transport failures for CountOperationTask go straight to its callback, bypassing finish. A null
 * callback drops them.
 */
class CoinStateErrorListener implements Response.ErrorListener {
    final CountOperationTask owner;

    CoinStateErrorListener(CountOperationTask owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
