/*
 * A Volley request that exchanges Google sign-in parameters for tokens. getParams builds the form
 * body from the stored map through GoogleProvider.getRequestParams. parseNetworkResponse turns the
 * body into JSON, and deliverResponse passes it to handleToken. handleToken stores the tokens in
 * the provider's access info, then hands the id token to provider.requestIdToken.
 */
package unnamed;

import com.teltavo.LASLog;
import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.google.GoogleProvider;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleTokenRequest extends Request{
	
	final GoogleProvider provider;
	final AuthenticationProvider.AuthenticationCallback callback;
	final Map params;
	public GoogleTokenRequest(GoogleProvider provider, int method, String url,
			Response.ErrorListener listener, AuthenticationProvider.AuthenticationCallback callback, Map params) {
		super(method, url, listener);
		this.provider = provider;
		this.callback = callback;
		this.params = params;
	}
	@Override
	protected void deliverResponse(Object response) {
		handleToken((JSONObject) response);
	}
	protected void handleToken(JSONObject json) {
		// All three fields are read before any is stored, so if one is missing nothing is saved. A
		// missing field, or an exception from requestIdToken, gives the callback a generic "parse
		// json error" exception.
		try {
			final String access_token = json.getString("access_token");
			final String id_token = json.getString("id_token");
			final String expires_in = json.getString("expires_in");
			GoogleProvider.getAccessInfo(provider).setAccessToken(access_token);
			GoogleProvider.getAccessInfo(provider).setIdToken(id_token);
			GoogleProvider.getAccessInfo(provider).setExpires(expires_in);
			provider.requestIdToken(id_token, callback);
		} catch (Exception e) {
			callback.onError(new Exception("parse json error"));
		}
	}

	
	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		Response<JSONObject> result = null;
		try {
			JSONObject data = new JSONObject(new String(response.data));
			// The parsed response carries no cache entry.
			result = Response.success(data, null);
		} catch (JSONException e) {
			LASLog.e(GoogleProvider.getTag(), e);
		}
		return result;
	}
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return GoogleProvider.getRequestParams(provider, params);
	}
}
