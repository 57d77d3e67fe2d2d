/*
 * Runs a find query according to its cache policy, choosing between the cached response string and
 * a network fetch. Cache reads go through deliverCached and network reads through
 * fetchFromNetwork. Fallback policies wrap the caller's callback in CacheMissCallback or
 * NetworkFailCallback, which call back into these two methods. Both paths turn a results array
 * into fresh objects via parseResults.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.LASObject;
import com.teltavo.LASQuery;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryFindRequest<T extends LASObject> extends BaseRequest {

    private static final String TAG = QueryFindRequest.class.getName();

    LASQuery<T> query;

    AbstractCommand request;

    LASCallback<List<T>> callback;

    private RequestClient client;

    QueryFindRequest(RequestClient client, LASQuery<T> query, AbstractCommand request, LASCallback<List<T>> callback) {
        this.query = query;
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    /**
     * Builds one new object per array element, of the query's class. Each object is marked not
     * dirty before the server data is merged, and the result hook is told about each one as it is
     * added.
     */
    final <T extends LASObject> List<T> parseResults(LASQuery<T> query, JSONArray array) throws JSONException {
        List list;
        // A null array is logged and returned as a null list, not an empty one.
        if (array == null) {
            LASLog.logger.log(TAG, "null results in find response");
            list = null;
        } else {
            list = new ArrayList<>();
            int length = array.length();
            // Any selected key makes the merge partial. For example, keys ["name"] give complete
            // false, while none or an empty set gives true.
            boolean complete = query.getSelectedKeys() == null || query.getSelectedKeys().size() <= 0;
            for (int i = 0; i < length; i++) {
                JSONObject json = array.getJSONObject(i);
                LASObject object = LASObject.create(query.getClassName());
                object.setDirty(false);
                object.mergeFromServer(json, complete);
                list.add(object);
                LASQuery.ResultHook hook = query.getResultHook();
                if (hook != null) {
                    hook.getReceiver().onObjectLoaded(object);
                }
            }
        }
        return list;
    }

    /**
     * Reads the cached response and reports it once. A non-null cached value is cleared whatever
     * clear says, so each read consumes it.
     */
    final <T extends LASObject> void deliverCached(LASQuery<T> query, LASCallback<List<T>> callback, boolean clear) {
        String cached = query.getCachedResponse();
        if (clear || cached != null) {
            query.setCachedResponse(null);
        }
        // No cache gives the callback null for both result and error, so a miss is not an error.
        if (cached == null) {
            callback.internalDone(null, null);
            return;
        }
        try {
            callback.internalDone(parseResults(query, new JSONObject(cached).getJSONArray("results")), null);
        } catch (JSONException e) {
            // Malformed cached JSON is thrown to the caller, not passed to the callback.
            throw ExceptionHandler.parseJsonError(e);
        }
    }

    // When fillCache is set, the cached response is cleared if the request fails.
    @SuppressWarnings("unchecked")
    <T extends LASObject> void fetchFromNetwork(LASQuery<T> query, LASCallback<List<T>> callback, AbstractCommand request, boolean fillCache) {
        // Both listeners get the same query, callback and fillCache, so success and failure see
        // one configuration.
        client.requestObject(request, new QueryFindSuccessListener(this, query, request, fillCache, callback), new QueryFindErrorListener(this, fillCache, query, callback));
    }

    @SuppressWarnings("unchecked")
    void execute() {
        // beforeFind runs before any cache access.
        query.beforeFind();
        switch (query.getCachePolicy()) {
            case CACHE_ONLY:
                deliverCached(query, callback, true);
                return;
            case CACHE_ELSE_NETWORK:
                // CacheMissCallback stands in for the caller, so an empty or absent cache falls
                // through to a network fetch.
                deliverCached(query, new CacheMissCallback(this), false);
                return;
            case CACHE_THEN_NETWORK:
                // The callback can run twice: first with the cached or null result, then with the
                // network result. Reading the cache clears it before the fetch starts.
                deliverCached(query, callback, false);
                fetchFromNetwork(query, callback, request, true);
                return;
            case NETWORK_ELSE_CACHE:
                // fillCache is false so a failure leaves the cache for NetworkFailCallback to
                // read.
                fetchFromNetwork(query, new NetworkFailCallback(this), request, false);
                return;
            case NETWORK_ONLY:
            case IGNORE_CACHE:
                fetchFromNetwork(query, callback, request, true);
                return;
            // Any other policy returns without calling the callback.
            default: return;
        }

    }
}
