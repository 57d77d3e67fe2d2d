/*
 * Bridges a provider's sign-in outcome into linking an existing user. A success starts a link with
 * the provider's auth type and data, handing on the caller's save callback. An error is wrapped
 * and reported with a null result. A cancel reports nothing.
 */
package unnamed;

import com.teltavo.LASUser;
import com.teltavo.LASUserManager;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;
import com.teltavo.external.social.common.AuthenticationProvider;

public final class AuthSaveCallback implements AuthenticationProvider.AuthenticationCallback {
    public AuthSaveCallback(AuthenticationProvider authenticationProvider, LASUser user, SaveCallback saveCallback) {
        this.provider = authenticationProvider;
        this.user = user;
        this.callback = saveCallback;
    }

    final AuthenticationProvider provider;

    final LASUser user;

    final SaveCallback callback;

    @Override
    public void onSuccess() {
        // The link starts only if the platform reports it is authorized. Otherwise the callback is
        // never called.
        if (this.provider.getPlatform().isAuthorized()) {
            LASUserManager.linkWithAuthData(this.user, this.provider.getAuthType(), this.provider.getAuthData(), this.callback);
        }
    }

    @Override
    public void onError(Throwable error) {
        // The callback is used here without a null check, so callers must pass a non-null one.
        this.callback.internalDone(null, new LASException(error));
    }

    @Override
    public void onCancel() {
    }
}
