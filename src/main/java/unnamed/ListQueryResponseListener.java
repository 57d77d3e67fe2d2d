/*
 * Completes a ListQueryRequest. params parses the reply, and a reported error goes to finish.
 * Otherwise the "results" array is parsed into objects and handed to finish.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ListQueryResponseListener implements Response.Listener {
    final ListQueryRequest request;

    ListQueryResponseListener(ListQueryRequest request) {
        this.request = request;
    }

    @Override
    public void onResponse(Object object) {
        handleResponse((JSONObject) object);
    }


    public void handleResponse(JSONObject json) {

		/*
         * 发生异常可调用 getError()
		 */
        request.params.handleResult(json);

        if (request.params.getError() != null) {
            request.finish(request.callback, null, request.params.getError(), request.params);

        } else {

            // 此时查询成功
            JSONArray results;
            try {
                results = request.params.getResult()
                        .optJSONArray("results");
                // A missing or empty "results" array counts as not found, so the callback never
                // receives an empty list. That case and any parse error from parseResults end in
                // finish with the exception.
                if (results == null || results.length() == 0) {
                    throw ExceptionHandler.notFound();
                }
                List result = request.parseResults(results);

                request.finish(request.callback, result, null, request.params);
            } catch (LASException e) {
                request.finish(request.callback, null, e, request.params);
            }
        }
    }


}
