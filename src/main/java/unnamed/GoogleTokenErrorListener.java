/*
 * Reports a failed Google token request to the callback. A server response body, decoded with the
 * platform default charset, becomes the message of a new Exception; without a response the
 * VolleyError is passed as is.
 */
package unnamed;

import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.google.GoogleProvider;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GoogleTokenErrorListener implements Response.ErrorListener {

	final GoogleProvider provider;
	final AuthenticationProvider.AuthenticationCallback callback;
	public GoogleTokenErrorListener(GoogleProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
		super();
		this.provider = provider;
		this.callback = callback;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if(error.networkResponse!=null){
			String body = new String(error.networkResponse.data);
			callback.onError(new Exception(body));
		}
		else{
			callback.onError(error);
		}
	}
}
