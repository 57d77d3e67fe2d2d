/*
 * Completes a SearchCountRequest. params parses the reply, then either its error or the reply's
 * "total" goes to finish.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class SearchCountSuccessListener implements Response.Listener {
    final SearchCountRequest request;

    SearchCountSuccessListener(SearchCountRequest request) {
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
            // total is read from the raw reply, not from params.getResult(), and a missing or
            // non-numeric value gives 0.
            int total = json.optInt("total");
            request.finish(request.callback, total, null, request.params);
        }
    }
}
