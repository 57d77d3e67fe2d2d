/*
 * Handles a successful transport reply for a find. It parses the command's result, stores the
 * reply as the query's cached response and turns the "results" array into objects for the
 * callback. Errors from the command, or an empty result set, go through the owner's finish.
 */
package unnamed;

import com.teltavo.LASQuery;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class QueryFindSuccessListener implements Response.Listener<JSONObject> {
    final QueryFindRequest owner;

    final LASQuery query;

    final AbstractCommand request;

    final boolean fillCache;

    final LASCallback callback;


    QueryFindSuccessListener(QueryFindRequest owner, LASQuery query, AbstractCommand request, boolean fillCache, LASCallback callback) {
        this.owner = owner;
        this.query = query;
        this.request = request;
        this.fillCache = fillCache;
        this.callback = callback;
    }

    @Override
    public void onResponse(final JSONObject response) {
        handleResponse(response);
    }

    public void handleResponse(final JSONObject response) {
        // The query is told about the reply before any parsing or error check.
        query.onNetworkResponse();
        request.handleResult(response);
        if (request.getError() != null) {
            // On a command error only fillCache clears the cache. The network-else-cache path
            // keeps it for its fallback.
            if (fillCache) {
                // Clear the cached response.
                query.setCachedResponse(null);
            }
            owner.finish(callback, null, request.getError(), owner.request);
        } else {
            // The reply is cached before parsing, whether or not fillCache is set.
            query.setCachedResponse(response);
            // With a null callback the cache is still updated, but nothing is parsed.
            if (callback != null) {
                try {
                    JSONArray results = request.getResult().optJSONArray("results");
                    // A missing or empty array, such as {"results":[]}, becomes a not-found error
                    // instead of an empty list.
                    if (results == null || results.length() == 0) {
                        throw ExceptionHandler.notFound();
                    }
                    List foundObjects = owner.parseResults(query, results);
                    query.onResultsParsed();
                    callback.internalDone(foundObjects, null);
                } catch (JSONException jsonError) {
                    // Malformed JSON is thrown rather than reported to the callback.
                    throw ExceptionHandler.parseJsonError(jsonError);
                } catch (LASException error) {
                    // The not-found error thrown above lands here and goes through finish, so
                    // stats are recorded.
                    owner.finish(callback, null, error, owner.request);
                }
            }

        }

    }
}
