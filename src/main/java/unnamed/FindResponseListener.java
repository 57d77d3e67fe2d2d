/*
 * Processes a successful search reply. params parses the JSON first. Then either the error is
 * reported through request.finish, or the query stores the JSON and the "hits" array is parsed
 * into objects for the callback. clearCache comes from withJoins and decides only whether the
 * query's JSON is reset on a server error.
 */
package unnamed;

import com.teltavo.LASESQuery;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class FindResponseListener implements Response.Listener {
    final FindRequest request;
    final AbstractCommand params;
    final boolean clearCache;
    final LASESQuery query;
    final LASCallback callback;

    FindResponseListener(FindRequest request, AbstractCommand params,
            boolean withJoins, LASESQuery query, LASCallback callback) {
        this.request = request;
        this.params = params;
        this.clearCache = withJoins;
        this.query = query;
        this.callback = callback;
    }

    @Override
    public void onResponse(Object object) {
        handleResponse((JSONObject) object);
    }

    public void handleResponse(JSONObject json) {

		/*
         * 发生异常可调用 getError()
		 */
        params.handleResult(json);

        if (params.getError() != null) {
            if (clearCache) {
                query.applyJson(null);
            }
            request.finish(callback, null, params.getError(), request.params);

        } else {
            // The JSON is stored on the query before the callback check, so it is kept even when
            // no callback was given.
            query.applyJson(json);
            if (callback != null) {
                // An absent or empty "hits" array is treated as not found and goes to finish with
                // that error. A JSONException from parseResults is rethrown as the parseJsonError
                // exception and leaves handleResponse, because a sibling catch clause does not
                // catch it.
                try {
                    // 此时查询成功
                    JSONArray results = params.getResult()
                            .optJSONArray("hits");
                    if(results==null || results.length() == 0){
                        throw ExceptionHandler.notFound();
                    }
                    // 解析内容
                    List result = request.parseResults(query, results);
                    // 解析成功后的回调
                    callback.internalDone(result, null);

                } catch (JSONException e1) {
                    // 解析错误
                    throw ExceptionHandler.parseJsonError(e1);
                } catch (LASException e) {
                    // 解析数据错误时
                    request.finish(request.callback, null, e,
                            request.params);
                }

            }
        }
    }
}
