package com.teltavo;

import android.app.Activity;

import com.teltavo.callback.LogInCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.facebook.Facebook;
import com.teltavo.external.social.facebook.FacebookProvider;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class LASFacebookUtils {
  private static boolean initialized = false;
  private static FacebookProvider provider;
  private static Facebook platform;

  private LASFacebookUtils() {}

  public static void initialize(String appId, String appSecret) {
    // The provider exists before it is registered, and initialized is set last, so
    // checkInitialized passes only after both steps.
    LASFacebookUtils.provider = new FacebookProvider(appId, appSecret);
    LASUser.registerAuthProvider(getProvider());
    LASFacebookUtils.initialized = true;
  }

  public static Facebook getPlatform() {
    // Cached after the first lookup; stays null while no provider is set. A later initialize does
    // not clear this cache.
    if (platform != null) {
      return platform;
    } else if (getProvider() == null) {
      return null;
    } else {
      platform = (Facebook) getProvider().getPlatform();
      return platform;
    }
  }

  public static FacebookProvider getProvider() {
    return LASFacebookUtils.provider;
  }

  /**
   * Logs in a user using Facebook.
   *
   * @param activity
   *            The activity that the user is currently in.
   * @param callback
   *            The callback to notify you when the login is complete.
   */
  public static void logInInBackground(Activity activity, LogInCallback<LASUser> callback) {
    checkInitialized();
    logInInBackground(null, activity, callback);
  }

  /**
   * Logs in a user using Facebook.
   *
   * @param permissions
   *            The permissions required for facebook log in.
   * @param activity
   *            The activity that the user is currently in.
   * @param callback
   *            The callback to notify you when the login is complete.
   */
  public static void logInInBackground(List<String> permissions, Activity activity, LogInCallback<LASUser> callback) {
    checkInitialized();
    // A null or empty list leaves the provider's current permissions in place.
    if (permissions != null && permissions.size() > 0) {
      getProvider().setPermissions(permissions);
    }
    // The activity is stored on the provider before the login call.
    getProvider().setContext(activity);
    LASUserManager.logInWithAuthType(getAuthType(), callback);
  }

  public static void logInInBackground(String id, String accessToken, long expireTs,
                                       LogInCallback<LASUser> callback) {
    // There is no checkInitialized here: before initialize, getProvider() is null and
    // restoreAuthentication throws a NullPointerException.
    JSONObject authData = new JSONObject();
    try {
      // JSONObject.put with a null value removes the key, so a null token or id is simply absent
      // from authData.
      authData.put("access_token", accessToken);
    } catch (JSONException e) {
      // should never reach here
    }
    try {
      authData.put("id", id);
    } catch (JSONException e) {
    }
    try {
      authData.put("expiration_date", expireTs);
    } catch (JSONException e) {
    }
    // The provider gets the same authData that is sent with the login.
    getProvider().restoreAuthentication(authData);
    LASUserManager.logInWithAuthData(getAuthType(), authData, callback);
  }

  /**
   * Whether the user has their LAS user linked to their Facebook account.
   *
   * @param user
   *          LASUser to check for a facebook link.
   * @return True if the user has their LAS user linked to their Facebook account.
   */
  public static boolean isLinked(LASUser user) {
    // Reads the provider directly, so initialize must have run first.
    return user.getAuthTypes().contains(getAuthType().get());
  }

  /**
   * Links Facebook to an existing LASUser.
   *
   * @param user
   *          LASUser to save authData to.
   * @param permissions
   *          The permissions required for facebook link.
   * @param activity
   *          The activity that the user is currently in.
   * @param callback
   *          The callback to notify you when the link is complete.
   */
  public static void linkInBackground(LASUser user, List<String> permissions, Activity activity, SaveCallback callback) {
    checkInitialized();
    if (permissions != null && permissions.size() > 0) {
      getProvider().setPermissions(permissions);
    }
    getProvider().setContext(activity);
    LASUserManager.linkInternal(user, getAuthType(), callback);
  }

  /**
   * Links Facebook to an existing LASUser.
   *
   * @param user
   *          LASUser to save authData to.
   * @param activity
   *          The activity that the user is currently in.
   * @param callback
   *          The callback to notify you when the link is complete.
   */
  public static void linkInBackground(LASUser user, Activity activity, SaveCallback callback) {
    linkInBackground(user, null, activity, callback);
  }

  public static void linkInBackground(LASUser user, String id, String accessToken, long expireTs,
                                      SaveCallback callback) {
    // Builds the same authData as the token login, with the same null handling.
    JSONObject authData = new JSONObject();
    try {
      authData.put("access_token", accessToken);
    } catch (JSONException e) {
      // should never reach here
    }
    try {
      authData.put("id", id);
    } catch (JSONException e) {
    }
    try {
      authData.put("expiration_date", expireTs);
    } catch (JSONException e) {
    }
    getProvider().restoreAuthentication(authData);
    LASUserManager.linkWithAuthData(user, getAuthType(), authData, callback);
  }

  /**
   * Unlinks the LASUser from a Facebook account.
   *
   * @param user
   *          LASUser to save authData to.
   * @param callback
   *          The callback to notify you when the unlink is complete.
   */
  public static void unlinkInBackground(LASUser user, SaveCallback callback) {
    checkInitialized();
    // Nothing to unlink: the callback completes with nulls and no request is made.
    if (!isLinked(user)) {
      if (callback != null) {
        callback.internalDone(null, null);
      }
      return;
    }
    
    LASUserManager.unlinkInternal(user, getAuthType(), callback);
  }

  private static void checkInitialized() {
    if (!initialized) {
      throw new IllegalStateException(
          "You must call LASFacebookUtils.initialize() before using LASFacebookUtils");
    }
  }

  private static AuthType getAuthType() {
    return getProvider().getAuthType();
  }
}
