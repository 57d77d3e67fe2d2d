/*
 * A Volley request that fetches a Google user record and parses its body as JSON. On delivery it
 * stores "user_id" as the provider's platform id, then signals success to the authentication
 * callback. Network failures go to the ErrorListener given to the constructor. A missing user_id
 * is reported through the callback as a generic parse error.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.google.GoogleProvider;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUserRequest extends Request {

    final GoogleProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;


    public GoogleUserRequest(GoogleProvider provider,
                             int method,
                             String url,
                             Response.ErrorListener listener,
                             AuthenticationProvider.AuthenticationCallback callback) {
        super(method, url, listener);
        this.provider = provider;
        this.callback = callback;
    }



    @Override
    protected void deliverResponse(Object response) {
        // Volley passes in the object that parseNetworkResponse produced.
        handleUserResponse((JSONObject) response);
    }


    protected void handleUserResponse(JSONObject json) {
        try {
            String platformId = json.getString("user_id");
            GoogleProvider.getUserInfo(provider).setPlatformId(platformId);

            callback.onSuccess();
        } catch (Exception e) {
            callback.onError(new Exception("parse json error"));
        }
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // Decodes with the platform default charset; on a JSON failure the error is only
            // logged and null is returned.
            JSONObject object = new JSONObject(new String(response.data));
            // A null cache entry means Volley caches nothing for this response.
            result = Response.success(object, null);
        } catch (JSONException e) {
            LASLog.e(GoogleProvider.getTag(), e);
        }

        return result;
    }
}
