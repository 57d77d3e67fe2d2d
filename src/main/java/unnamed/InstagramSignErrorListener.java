/*
 * Forwards a failed Instagram signed request to its SignRequestCallback as done(null, error), the
 * error form of the call that InstagramSignRequest makes with data on success. It passes the
 * VolleyError unchanged, without reading any response body.
 */
package unnamed;

import com.teltavo.external.social.common.Platform;
import com.teltavo.external.social.instagram.Instagram;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class InstagramSignErrorListener implements Response.ErrorListener {

    final Platform.SignRequestCallback callback;
    final Instagram instagram;

    public InstagramSignErrorListener(Instagram instagram,
                                      Platform.SignRequestCallback callback) {
        this.instagram = instagram;
        this.callback = callback;
    }

    @Override
    public void onErrorResponse(VolleyError e) {
        callback.done(null, e);
    }
}
