/*
 * Converts a Volley failure of a signed Twitter request into done(null, exception) on a
 * SignRequestCallback.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.twitter.Twitter;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class TwitterSignErrorListener implements Response.ErrorListener {

    final Platform.SignRequestCallback callback;
    final Twitter twitter;

    public TwitterSignErrorListener(Twitter twitter, Platform.SignRequestCallback callback) {
        this.twitter = twitter;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // When the server replied, its body, decoded with the default charset, becomes the
        // exception message. Otherwise, as on a timeout, the VolleyError itself is passed.
        if (error.networkResponse != null) {
            String body = new String(error.networkResponse.data);
            callback.done(null, new Exception(body));
        } else {
            callback.done(null, error);
        }
    }
}
