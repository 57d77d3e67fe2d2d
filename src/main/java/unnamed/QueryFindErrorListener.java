/*
 * Transport-failure handler for one network find. It carries its own query, callback and fillCache
 * flag instead of reading them from the owner, so wrapper callbacks passed to fetchFromNetwork
 * receive the error.
 */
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

    /**
     * Set on every path except the network-else-cache policy. That policy leaves the cache intact
     * so NetworkFailCallback can still serve it.
     */
    final boolean fillCache;
    final LASQuery query;
    final LASCallback callback;

    QueryFindErrorListener(QueryFindRequest owner, boolean fillCache, LASQuery query, LASCallback callback) {
        this.owner = owner;
        this.fillCache = fillCache;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (fillCache) {
            // Clear the cached response.
            query.setCachedResponse(null);
        }
        // With network-else-cache this callback is a NetworkFailCallback, which falls back to the
        // cached response.
        if (callback != null) {
            callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }
}
