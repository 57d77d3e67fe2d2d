/*
 * Sends a transport failure of a SearchCountRequest to its callback, if there is one, as the
 * exception that ExceptionHandler.volleyError builds from the Volley error.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class SearchCountErrorListener implements Response.ErrorListener {
    final SearchCountRequest request;

    SearchCountErrorListener(SearchCountRequest request) {
        this.request = request;

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // 发生异常
        if (request.callback != null)
            request.callback.internalDone(null, ExceptionHandler.volleyError(error));
    }
}
