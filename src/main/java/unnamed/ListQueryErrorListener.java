/*
 * Passes a transport failure of a ListQueryRequest straight to its callback, when one is set, as
 * the exception from ExceptionHandler.volleyError; finish is not called.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class ListQueryErrorListener implements Response.ErrorListener {
    final ListQueryRequest request;

    ListQueryErrorListener(ListQueryRequest request) {
        this.request = request;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 发生异常
        if (request.callback != null)
            request.callback.internalDone(null, ExceptionHandler.volleyError(error));
    }
}
