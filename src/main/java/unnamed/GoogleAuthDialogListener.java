/*
 * Connects the Google OAuth web dialog to the authentication callback. Parameters from a finished
 * dialog go to provider.requestAccessToken, a load failure becomes an Exception for onError, and a
 * cancel is passed on as is.
 */
package unnamed;

import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.external.social.common.OAuthDialog;
import com.teltavo.external.social.google.GoogleProvider;

import java.util.Map;

public class GoogleAuthDialogListener implements OAuthDialog.AuthenticationFinishedListener {

	final GoogleProvider provider;
	final AuthenticationProvider.AuthenticationCallback callback;
	public GoogleAuthDialogListener(GoogleProvider provider, AuthenticationProvider.AuthenticationCallback callback) {
		super();
		this.provider = provider;
		this.callback = callback;
	}
	@Override
	public void onFinish(Map<String, String> webParaMap) {
		this.provider.requestAccessToken(webParaMap, this.callback);
	}
	@Override
	public void onFailed(int errorCode, String description, String failingUrl) {
    	// The message is the description, a newline, then "fail on url: " followed by the failing
    	// URL; errorCode is not included.
    	String msg = description + "\nfail on url: " + failingUrl;
		Exception e = new Exception(msg);
		this.callback.onError(e);
	}
	@Override
	public void onCancel() {
		this.callback.onCancel();
	}
}
