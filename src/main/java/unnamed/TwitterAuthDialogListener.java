/*
 * Handles the outcome of the Twitter OAuth dialog for an AuthDialogHandler, which supplies both
 * the provider and the authentication callback. A finished dialog starts the access-token request
 * with the returned parameters. A failure or a cancel goes straight to the callback.
 */
package unnamed;

import com.teltavo.external.social.common.OAuthDialog;
import com.teltavo.external.social.twitter.TwitterProvider;

import java.util.Map;

public class TwitterAuthDialogListener implements OAuthDialog.AuthenticationFinishedListener {

    final TwitterProvider.AuthDialogHandler handler;

    public TwitterAuthDialogListener(TwitterProvider.AuthDialogHandler handler) {
        this.handler = handler;
    }


    @Override
    public void onFinish(Map<String, String> map) {
        handler.provider.requestAccessToken(map, TwitterProvider.AuthDialogHandler.getCallback(handler));
    }

    @Override
    public void onFailed(int errorCode, String description, String failingUrl) {

        // The description and the failing URL are joined on two lines; errorCode is not included.
        String error = description + "\nfail on url: " + failingUrl;
        Exception exception = new Exception(error);
        TwitterProvider.AuthDialogHandler.getCallback(handler).onError(exception);
    }


    @Override
    public void onCancel() {
        TwitterProvider.AuthDialogHandler.getCallback(handler).onCancel();
    }

}
