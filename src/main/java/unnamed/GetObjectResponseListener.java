/*
 * Completes a GetObjectRequest. params parses the reply first. A reported error goes to finish;
 * otherwise the whole reply JSON is merged into the request's object, and that object is passed to
 * finish as the result.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class GetObjectResponseListener implements Response.Listener {
    final GetObjectRequest request;

    GetObjectResponseListener(GetObjectRequest request) {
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
            request.object.mergeFromJson(json);
            // 完成
            request.finish(request.callback, request.object, null, request.params);
        }
    }
}
