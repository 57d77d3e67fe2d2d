/*
 * Completes a ParamQueryRequest. After params parses the reply, a server error goes to finish.
 * Otherwise the "results" array is parsed, saved through LASParam.saveParams and passed to finish.
 */
package unnamed;

import com.teltavo.LASParam;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;
import com.android.volley.Response;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ParamQueryResponseListener implements Response.Listener {
    final ParamQueryRequest request;

    ParamQueryResponseListener(ParamQueryRequest request) {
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
                // A missing or empty array raises notFound("LASParam"). parseResults applies the
                // request's locale before returning, so saveParams and finish run only after that
                // locale is set.
                if (results == null || results.length() == 0) {
                    throw ExceptionHandler.notFound("LASParam");
                }
                List result = request.parseResults(results);
                LASParam.saveParams(result);
                request.finish(request.callback, result, null, request.params);
            } catch (LASException e) {
                request.finish(request.callback, null, e, request.params);
            }
        }
    }


}
