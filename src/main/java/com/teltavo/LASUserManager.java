/*
 * Static user operations. Sign-up, fetch, delete, log-in, password reset, email verification and
 * become each build a UserRequest with the matching AbstractCommand.Operation and run it with the
 * caller's callback. Saves go through LASDataManager.saveObjectGraph with a UserSaveFactory.
 * Third-party flows either put auth data directly on a user and then log in or save, or look up
 * the provider registered in LASUser and let its authorize step drive the callback wrappers. The
 * provider-based flows throw IllegalArgumentException unless registerAuthProvider has run for that
 * type.
 */
package com.teltavo;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.RequestEmailVerifyCallback;
import com.teltavo.callback.RequestPasswordResetCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.callback.SignUpCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.common.AuthenticationProvider;

import org.json.JSONObject;

import unnamed.AbstractCommand;
import unnamed.AuthLinkCallback;
import unnamed.AuthLogInCallback;
import unnamed.ProviderAuthLogInCallback;
import unnamed.AuthSaveCallback;
import unnamed.UserRequest;
import unnamed.UserSaveFactory;

public final class LASUserManager {

  private LASUserManager() {}

  public static void signUpInBackground(LASUser user, SignUpCallback callback) {
    new UserRequest<LASUser>(AbstractCommand.Operation.SIGN_UP, user).execute(callback);
  }

  public static void saveInBackground(LASUser user, SaveCallback callback) {
    saveInternal(user, callback);
  }

  public static void saveInBackground(LASUser user) {
    saveInBackground(user, null);
  }

  private static void saveInternal(LASUser user, SaveCallback callback) {
    LASDataManager.saveObjectGraph(user, callback, new UserSaveFactory());
  }

  public static <T extends LASUser> void fetchInBackground(LASUser user, GetCallback<T> callback) {
    new UserRequest<>(AbstractCommand.Operation.FETCH, user).execute(callback);
  }

  public static void deleteInBackground(LASUser user, DeleteCallback callback) {
    new UserRequest<LASUser>(AbstractCommand.Operation.DELETE, user).execute(callback);
  }

  public static void deleteInBackground(LASUser user) {
    deleteInBackground(user, null);
  }

  public static void logInInBackground(String username, String password, LogInCallback<LASUser> callback) {
    // A new user object carries the credentials into the LOGIN request.
    LASUser user = new LASUser();
    user.setUserName(username);
    user.setPassword(password);
    logInInternal(user, callback);
  }

  public static <T extends LASUser> void logInInBackground(String username, String password,
      final Class<T> derivedClass, final LogInCallback<T> callback) {
    // The caller's subclass is instantiated so the request works on that type.
    LASUser user = LASObject.create(derivedClass);
    user.setUserName(username);
    user.setPassword(password);
    logInInternal(user, callback);
  }

  private static <T extends LASUser> void logInInternal(LASUser user, LogInCallback<T> callback) {
    new UserRequest<>(AbstractCommand.Operation.LOGIN, user).execute(callback);
  }

  public static void logInWithAuthData(AuthType authType, JSONObject authData,
      LogInCallback<LASUser> callback) {
    // The auth data goes on a fresh user, and AuthLogInCallback wraps the caller's callback
    // together with the auth type.
    LASUser user = LASUser.create(LASUser.class);
    user.putAuthData(authType.get(), authData);
    logInInternal(user, new AuthLogInCallback(authType, callback));
  }

  // package.
  static void logInWithAuthType(AuthType authType, LogInCallback<LASUser> callback) {
    // Fails before any provider work when no provider is registered for the type.
    if (!LASUser.getAuthProviders().containsKey(authType.get())) {
      throw new IllegalArgumentException(
          "No authentication provider could be found for the provided authType");
    }
    AuthenticationProvider provider = LASUser.getAuthProviders().get(authType.get());
    provider.authorize(new ProviderAuthLogInCallback(provider, callback));
  }

  // package
  static void unlinkInternal(LASUser user, AuthType authType, SaveCallback callback) {
    // The type is cleared locally, removed from authTypes with its authData set to an empty
    // object, and then the whole user is saved.
    user.removeAuthData(authType.get());
    saveInBackground(user, callback);
  }

  // Package.
  static void linkInternal(LASUser user, AuthType authType, SaveCallback callback) {
    if (!LASUser.getAuthProviders().containsKey(authType.get())) {
      throw new IllegalArgumentException(
          "No authentication provider could be found for the provided authType");
    }
    AuthenticationProvider provider = LASUser.getAuthProviders().get(authType.get());
    provider.authorize(new AuthSaveCallback(provider, user, callback));
  }

  public static void linkWithAuthData(LASUser user, AuthType authType, JSONObject authData,
      SaveCallback callback) {
    // The anonymous entry is captured before putAuthData removes it, then handed to
    // AuthLinkCallback along with the user and the type.
    JSONObject previousAnonymousAuthData = user.getAnonymousAuthData();
    user.putAuthData(authType.get(), authData);
    saveInBackground(user, new AuthLinkCallback(user, authType, previousAnonymousAuthData, callback));
  }

  public static void requestPasswordResetInBackground(String email, RequestPasswordResetCallback callback) {
    // Only the email is set on a new user for this request.
    LASUser user = new LASUser();
    user.setEmail(email);
    new UserRequest<LASUser>(AbstractCommand.Operation.REQUEST_PASSWORD_RESET, user).execute(callback);
  }

  public static void requestEmailVerifyInBackground(String email, RequestEmailVerifyCallback callback) {
    LASUser user = new LASUser();
    user.setEmail(email);
    new UserRequest<LASUser>(AbstractCommand.Operation.REQUEST_EMAIL_VERIFY, user).execute(callback);
  }

  public static void becomeInBackground(String sessionToken, LogInCallback<LASUser> callback) {
    // The request is built from the session token alone, with no user object.
    new UserRequest<LASUser>(AbstractCommand.Operation.BECOME, sessionToken).execute(callback);
  }

}
