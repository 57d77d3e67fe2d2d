package unnamed;

import com.teltavo.LASQuery;
import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Reports transport failures for a find to the request's own callback, even when fetchFromNetwork
 * was given a wrapper.
 */
class QueryFindErrorListener implements Response.ErrorListener {
    final QueryFindRequest owner;

    final boolean fromCache;
    final LASQuery query;

    QueryFindErrorListener(QueryFindRequest owner, boolean fromCache, LASQuery query) {
        this.owner = owner;
        this.fromCache = fromCache;
        this.query = query;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fromCache) {
            // Clear the cached response.
            query.setCachedResponse(null);
        }
        if (owner.callback != null) {
            owner.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
