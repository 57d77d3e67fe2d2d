/*
 * Wraps a login callback so that a successful login first restores the user's authentication for
 * the given auth type, and only then passes the outcome on. done casts the user to LASUser before
 * handling it.
 */
package unnamed;

import com.teltavo.AbstractUser;
import com.teltavo.LASUser;
import com.teltavo.callback.LogInCallback;
import com.teltavo.exception.LASException;
import com.teltavo.external.social.common.AuthType;

public final class AuthLogInCallback extends LogInCallback {
  final AuthType authType;
  final LogInCallback callback;

  public AuthLogInCallback(AuthType authType, LogInCallback callback) {
    this.authType = authType;
    this.callback = callback;
  }

  @Override
  public void done(AbstractUser object, LASException exception) {
    handleLogin((LASUser) object, exception);
  }

  public void handleLogin(LASUser object, LASException exception) {

    if (exception == null) {
      // Runs only when the login reported no exception.
      object.restoreAuthentication(authType.get());
    }
    // The inner callback may be null; the restore still happens without it.
    if (callback != null) {
      callback.done(object, exception);
    }
  }
}
