/*
 * Passes a transport failure of a GetObjectRequest to its callback, if one is set, as the
 * exception that ExceptionHandler.volleyError builds; finish is not called.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class GetObjectErrorListener implements Response.ErrorListener {
    final GetObjectRequest request;

    GetObjectErrorListener(GetObjectRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 发生异常
        if (request.callback != null)
            request.callback.internalDone(null, ExceptionHandler.volleyError(error));

    }
}
