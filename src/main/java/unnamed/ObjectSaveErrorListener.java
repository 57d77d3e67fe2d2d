/*
 * Reports a Volley failure of a GenericRequest to its callback with a null result and the error
 * converted by ExceptionHandler.volleyError. When the owner has no callback, nothing is reported.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ObjectSaveErrorListener implements Response.ErrorListener {

    final GenericRequest owner;

    ObjectSaveErrorListener(GenericRequest owner) {
        this.owner = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }

}
