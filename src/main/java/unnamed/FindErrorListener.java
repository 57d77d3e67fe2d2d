/*
 * Reports a transport failure of a FindRequest. When built with clearCache set, it first resets
 * the query's stored JSON with null. The callback, if there is one, then gets the Volley error as
 * converted by ExceptionHandler.
 */
package unnamed;

import com.teltavo.LASESQuery;
import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class FindErrorListener implements Response.ErrorListener {
    final FindRequest request;
    final boolean clearCache;
    final LASESQuery query;

    FindErrorListener(FindRequest request, boolean clearCache, LASESQuery query) {
        this.request = request;
        this.clearCache = clearCache;
        this.query = query;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (clearCache)
            query.applyJson(null);

        if (request.callback != null) {
            request.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
