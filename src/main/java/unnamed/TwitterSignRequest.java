/*
 * A Volley request for a signed Twitter call. parseNetworkResponse turns the body into a
 * JSONObject, or into a ParseError that Volley sends to the ErrorListener given to the
 * constructor. deliverResponse then passes the object to the SignRequestCallback as done(json,
 * null).
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.twitter.Twitter;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterSignRequest extends Request {

    final Platform.SignRequestCallback callback;
    final Twitter twitter;

    public TwitterSignRequest(Twitter twitter,
                              int method,
                              String url,
                              Response.ErrorListener listener,
                              Platform.SignRequestCallback callback) {
        super(method, url, listener);
        this.twitter = twitter;
        this.callback = callback;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse yields successes only as JSONObject.
        handleSignResponse((JSONObject) response);
    }

    protected void handleSignResponse(JSONObject json) {
        callback.done(json, null);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> responseData = null;

        try {
            // Decoded with the platform default charset; a non-JSON body becomes an error response
            // instead of a delivery.
            JSONObject object = new JSONObject(new String(response.data));
            // A null cache entry means Volley caches nothing for this response.
            responseData = Response.success(object, null);
        } catch (JSONException e) {
            responseData = Response.error(new ParseError(e));
        }

        return responseData;
    }
}
