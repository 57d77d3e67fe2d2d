package unnamed;

import com.teltavo.LASQuery;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports transport failures for a find to the callback fetchFromNetwork was given.
 */
class QueryFindErrorListener implements Response.ErrorListener {
    final QueryFindRequest owner;

    final boolean fromCache;
    final LASQuery query;
    final LASCallback callback;

    QueryFindErrorListener(QueryFindRequest owner, boolean fromCache, LASQuery query, LASCallback callback) {
        this.owner = owner;
        this.fromCache = fromCache;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fromCache) {
            // Clear the cached response.
            query.setCachedResponse(null);
        }
        if (callback != null) {
            callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
