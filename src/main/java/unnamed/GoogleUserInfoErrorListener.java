/*
 * Turns a failed Google user-info request into a done call with null JSON. The server's response
 * body becomes the exception message when there is one; otherwise the VolleyError is passed as is.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.google.Google;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class GoogleUserInfoErrorListener implements Response.ErrorListener {

	final Google google;
	final Platform.SignRequestCallback callback;
	public GoogleUserInfoErrorListener(Google google, Platform.SignRequestCallback callback) {
		super();
		this.google = google;
		this.callback = callback;
	}
	@Override
	public void onErrorResponse(VolleyError error) {
		if(error.networkResponse!=null){
			String body = new String(error.networkResponse.data);
			callback.done(null, new Exception(body));
		}
		else{
			callback.done(null, error);
		}
	}
}
