package com.teltavo;

import android.app.Activity;

import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.twitter.Twitter;
import com.teltavo.external.social.twitter.TwitterProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helper that ties the Twitter provider to LASUser. initialize() must run before the
 * activity-based login, link and unlink calls, which check for it.
 */
public final class LASTwitterUtils {

  private static TwitterProvider provider;

  private static Twitter platform;

  private LASTwitterUtils() {
  }

  /**
   * Returns the Twitter platform of the registered provider, or null if there is no provider yet.
   * 
   * @see Twitter
   */
  public static Twitter getPlatform() {
    // The first non-null platform is cached until a later initialize() replaces the provider.
    if (platform != null) {
      return platform;
    }
    if (getProvider() == null) {
      return null;
    }
    platform = (Twitter) getProvider().getPlatform();
    return platform;
  }

  public static TwitterProvider getProvider() {
    return provider;
  }

  private static boolean initialized = false;

  /**
   * Initializes LASTwitterUtils, using the given consumer key and secret.
   * 
   * <pre>
   * {@code LASTwitterUtils.initialize(consumerKey, consumerSecret);}
   * </pre>
   * 
   * @param consumerKey
   *          Your Twitter application's consumer key.
   * @param consumerSecret
   *          Your Twitter application's consumer secret.
   */
  public static void initialize(String consumerKey, String consumerSecret) {
    // Calling this again replaces the provider. registerAuthProvider keys providers by auth type,
    // so the earlier Twitter provider entry is overwritten.
    provider = new TwitterProvider(consumerKey, consumerSecret);
    platform = null;
    LASUser.registerAuthProvider(getProvider());
    initialized = true;
  }

  /**
   * Whether or not the user has linked their LASUser to a Twitter account using the LASTwitterUtils
   * class.
   * 
   * @param user
   *          User to check.
   * @return {@code true} if the user has their LASUser linked to a Twitter account using
   *         LASTwitterUtils.
   */
  public static boolean isLinked(LASUser user) {
    // The auth type comes from the provider, so initialize() must already have run. The user must
    // be non-null.
    return user.getAuthTypes().contains(getAuthType().get());
  }

  /**
   * Convenience method for logging into or creating a LASUser associated with a Twitter credentials
   * asynchronously.
   * 
   * @param activity
   *          Used to authorize the user to use Twitter credentials.
   * @param callback
   *          The callback to run when the log in completes.
   */
  public static void logInInBackground(Activity activity, final LogInCallback<LASUser> callback) {
    checkInitialized();
    // The activity is handed to the provider before the login flow asks the provider to authorize.
    getProvider().setContext(activity);
    LASUserManager.logInWithAuthType(getAuthType(), callback);

  }

  /**
   * Convenience method for logging into or creating a LASUser associated with a Twitter credentials
   * asynchronously.
   * 
   * @param name
   *          Twitter username associated with LASUser.
   * @param accessToken
   *          Twitter accessToken.
   * @param accessSecret
   *          Twitter accessSecret.
   * @param callback
   *          The callback to run when the log in completes.
   */
  public static void logInBackground(String name, String accessToken, String accessSecret,
      final LogInCallback<LASUser> callback) {
    // The keys are put separately, so a failure on one key still leaves the others set. This
    // variant does not call checkInitialized(), so initialize() must already have run for
    // getProvider() to be set.
    JSONObject authData = new JSONObject();
    try {
      authData.put("access_token", accessToken);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    try {
      authData.put("access_token_secret", accessSecret);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    try {
      authData.put("name", name);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    // The provider is restored from the same tokens before the login request is sent, so both
    // agree on the credentials.
    getProvider().restoreAuthentication(authData);
    LASUserManager.logInWithAuthData(getAuthType(), authData, callback);
  }

  /**
   * Links Twitter to an existing LASUser asynchronously.
   * 
   * @param user
   *          User to link to Twitter.
   * @param callback
   *          The callback to run when the linking completes.
   */
  public static void linkInBackground(final LASUser user, Activity activity,
      final SaveCallback callback) {
    checkInitialized();
    getProvider().setContext(activity);
    LASUserManager.linkInternal(user, getAuthType(), callback);

  }

  /**
   * Links Twitter to an existing LASUser asynchronously.
   * 
   * @param user
   *          User to link to Twitter.
   * @param name
   *          Twitter username associated with user.
   * @param accessToken
   *          Twitter accessToken.
   * @param accessSecret
   *          Twitter accessSecret.
   * @param callback
   *          The callback to run when the linking completes.
   */
  public static void linkInBackground(final LASUser user, String name, String accessToken,
      String accessSecret, final SaveCallback callback) {
    // The same token handling as logInBackground. It also relies on initialize() having run
    // without checking it.
    JSONObject authData = new JSONObject();
    try {
      authData.put("access_token", accessToken);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    try {
      authData.put("access_token_secret", accessSecret);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    try {
      authData.put("name", name);
    } catch (JSONException e) {
      // ignore -- the key stays unset
    }
    getProvider().restoreAuthentication(authData);
    LASUserManager.linkWithAuthData(user, getAuthType(), authData, callback);
  }

  /**
   * Unlinks the LASUser from a Twitter account.
   * 
   * @param user
   *          User to unlink from Twitter.
   * @param callback
   *          The callback to run when the unlinking completes.
   */
  public static void unlinkInBackground(final LASUser user, final SaveCallback callback) {
    checkInitialized();

    // A user who is not linked gets the callback with two nulls and no request is sent.
    if (isLinked(user)) {
      LASUserManager.unlinkInternal(user, getAuthType(), callback);
    } else {
      if (callback != null) {
        callback.internalDone(null, null);
      }
    }

  }

  private static void checkInitialized() {
    if (!initialized) {
      throw new IllegalStateException(
          "You must call LASTwitterUtils.initialize() before using LASTwitterUtils");
    }
  }

  private static AuthType getAuthType() {
    return getProvider().getAuthType();
  }

}
