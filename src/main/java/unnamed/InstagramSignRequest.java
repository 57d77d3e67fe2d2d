/*
 * A Volley request for a signed Instagram call whose reply is parsed as JSON and handed to a
 * SignRequestCallback. parseNetworkResponse turns the body into a JSONObject, or into a ParseError
 * that Volley routes to the ErrorListener. deliverResponse then passes the object on as done(data,
 * null).
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.instagram.Instagram;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class InstagramSignRequest extends Request {

    final Platform.SignRequestCallback callback;
    final Instagram instagram;

    public InstagramSignRequest(Instagram instagram,
                                int method,
                                String url,
                                Response.ErrorListener listener,
                                Platform.SignRequestCallback callback) {
        super(method, url, listener);
        this.instagram = instagram;
        this.callback = callback;
    }

    @Override
    protected void deliverResponse(Object response) {
        // The cast holds because parseNetworkResponse yields successes only as JSONObject.
        handleSignResponse((JSONObject) response);
    }


    protected void handleSignResponse(JSONObject data) {
        callback.done(data, null);
    }


    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result = null;
        try {
            // The body is decoded with the platform default charset.
            JSONObject object = new JSONObject(new String(response.data));
            result = Response.success(object, null);
        } catch (JSONException e) {
            // A non-JSON body goes to the error listener instead of deliverResponse, so the
            // success path never hands the callback null data.
            result = Response.error(new ParseError(e));
        }
        return result;
    }


}
