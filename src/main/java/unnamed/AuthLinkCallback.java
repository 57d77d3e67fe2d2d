package unnamed;

import com.teltavo.LASUser;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;
import com.teltavo.external.social.common.AuthType;

import org.json.JSONObject;

/**
 * Completes a link. Success restores the user's authentication for the type, and failure removes
 * the type and puts the given auth data back as anonymous data.
 */
public final class AuthLinkCallback extends SaveCallback {
    final LASUser user;

    final AuthType authType;

    final JSONObject authData;

    final SaveCallback callback;

    public AuthLinkCallback(LASUser user, AuthType authType, JSONObject authData, SaveCallback saveCallback) {
        this.user = user;
        this.authType = authType;
        this.authData = authData;
        this.callback = saveCallback;
    }

    @Override
    public void done(LASException exception) {
        if (exception == null) {
            this.user.restoreAuthentication(this.authType.get());
        } else {
            this.user.removeAuthData(this.authType.get());
            this.user.setAnonymousAuthData(this.authData);
        }
        // The wrapped callback is optional. With null, the user is still updated but nobody is
        // notified.
        if (this.callback != null) {
            this.callback.done(exception);
        }
    }
}
