/*
 * Turns a Volley failure during Instagram authentication into an error on the authentication
 * callback.
 */
package unnamed;

import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.instagram.InstagramProvider;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class InstagramAuthErrorListener implements Response.ErrorListener {

    final InstagramProvider provider;
    final AuthenticationProvider.AuthenticationCallback callback;


    public InstagramAuthErrorListener(InstagramProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }


    @Override
    public void onErrorResponse(VolleyError error) {

        // When the server answered, its body, decoded with the default charset, becomes the
        // exception message, so the caller sees the server's error text. A failure with no
        // response, such as a timeout, passes the VolleyError itself.
        if (error.networkResponse != null) {
            String body = new String(error.networkResponse.data);
            callback.onError(new Exception(body));
        } else {
            callback.onError(error);
        }
    }
}
