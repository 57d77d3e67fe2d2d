/*
 * Handles the outcome of the Instagram OAuth dialog. A finished dialog hands its parameters to the
 * provider to exchange for an access token. A failure or a cancel is reported straight to the
 * authentication callback.
 */
package unnamed;

import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.common.OAuthDialog;
import com.teltavo.external.social.instagram.InstagramProvider;

import java.util.Map;

public class InstagramAuthDialogListener implements OAuthDialog.AuthenticationFinishedListener {

    final AuthenticationProvider.AuthenticationCallback callback;
    final InstagramProvider provider;


    public InstagramAuthDialogListener(InstagramProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
        this.provider = provider;
        this.callback = callback;
    }


    @Override
    public void onFinish(Map<String, String> map) {
        // The callback is passed along so that the token step reports success or error itself.
        provider.requestAccessToken(map, callback);
    }


    @Override
    public void onFailed(int errorCode, String description, String failingUrl) {
        // The message puts the description and the failing URL on two lines; errorCode does not
        // appear in it.
        String error = description + "\nfail on url: " + failingUrl;
        Exception exception = new Exception(error);
        callback.onError(exception);
    }


    @Override
    public void onCancel() {
        callback.onCancel();
    }

}
