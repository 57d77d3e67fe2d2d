/*
 * A Volley request for Google user info. Its parsed JSON body goes straight to the sign callback's
 * done with no error, and failures reach the callback through the error listener passed to the
 * constructor.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.google.Google;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleUserInfoRequest extends Request{

	final Google google;
	final Platform.SignRequestCallback callback;
	public GoogleUserInfoRequest(Google google, int method, String url,
			Response.ErrorListener listener, Platform.SignRequestCallback callback) {
		super(method, url, listener);
		this.google = google;
		this.callback = callback;
	}
	
	@Override
	protected void deliverResponse(Object response) {
		// The cast holds because parseNetworkResponse produces only JSONObject results.
		deliverResult((JSONObject) response);
	}
	
	protected void deliverResult(JSONObject json) {
		callback.done(json, null);
	}
	
	/**
	 * A body that is not valid JSON gives a ParseError carrying the cause. The success response
	 * carries no cache entry.
	 */
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			// The body is decoded with the platform default charset before it is parsed.
			JSONObject data = new JSONObject(new String(response.data));
			result = Response.success(data, null);
		} catch (JSONException e) {
			result = Response.error(new ParseError(e));
		}
		return result;
	}
}
