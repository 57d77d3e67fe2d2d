/*
 * Bridges a provider's sign-in outcome into logging in with that provider's auth data. A success
 * starts the login with the caller's callback. An error reports a generic auth failure. A cancel
 * reports nothing.
 */
package unnamed;

import com.teltavo.LASUserManager;
import com.teltavo.callback.LogInCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.external.social.common.AuthenticationProvider;

public final class ProviderAuthLogInCallback implements AuthenticationProvider.AuthenticationCallback {
    public ProviderAuthLogInCallback(AuthenticationProvider authenticationProvider, LogInCallback logInCallback) {
        this.provider = authenticationProvider;
        this.callback = logInCallback;
    }

    final AuthenticationProvider provider;

    final LogInCallback callback;

    @Override
    public void onSuccess() {
        // The login starts only if the platform reports it is authorized. Otherwise the callback
        // is never called.
        if (this.provider.getPlatform().isAuthorized()) {
            LASUserManager.logInWithAuthData(this.provider.getAuthType(), this.provider.getAuthData(), this.callback);
        }
    }

    @Override
    public void onError(Throwable error) {
        // The provider's throwable is dropped, and the callback always gets the same auth-failed
        // exception.
        this.callback.internalDone(null, ExceptionHandler.authFailed());
    }

    @Override
    public void onCancel() {
    }
}
