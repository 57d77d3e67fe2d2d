/*
 * Keeps user data on top of AbstractUser, plus one process-wide current user. That user is loaded
 * lazily from a "currentUser" file in the internal directory, and saveCurrentUser writes it back.
 * Third-party logins are held in authData, keyed by auth type string, and authTypes lists the
 * types treated as linked. Registered AuthenticationProviders, one per type, restore or
 * deauthorize that data. encodeForSave, encodeForCreate and mergeFromServer move the session
 * token, passport, coin, email-verified flag and authData between the object and JSON; LASConfig
 * must be initialized before the current user is loaded or logged out.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.external.social.common.AuthenticationProvider;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.Validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ObjectEncoder;

@LASClassName("_User")
public class LASUser extends AbstractUser {

  /**
   * Keys this class handles through its own fields; isReservedKey adds them to the superclass's
   * reserved set.
   */
  private static final List<String> reservedKeys = new ArrayList<String>(Arrays.asList(
      "sessionToken", "isNew", "password", "passport", "emailVerified", "coin"));

  private static LASUser currentUser;
  /**
   * Records that the stored file has been read, so loadCurrentUser reads it at most once until
   * resetCurrentUser or createWithAuthData clears the flag.
   */
  private static boolean currentUserLoaded = false;
  /**
   * Keyed by each provider's auth type string; registering a second provider for the same type
   * replaces the first.
   */
  private static final Map<String, AuthenticationProvider> authProviders =
      new HashMap<String, AuthenticationProvider>();
  private static boolean automaticUserEnabled;
  /**
   * An entry may hold a JSON object, an empty object after removeAuthData, or JSONObject.NULL
   * after removeAnonymousAuthData, and each of these is treated differently by encodeForCreate and
   * removeNullAuthData.
   */
  private JSONObject authData = new JSONObject();
  /**
   * Set when the user is restored from disk, created with auth data or stored by saveCurrentUser,
   * and cleared by logOut; restoreAuthentication, removeNullAuthData and mergeAsSaved act only
   * while it is true.
   */
  private boolean saved = false;

  /**
   * Get user with sync strategy
   * 
   * @param allowAnonymous
   *          whether create anonymous user when current is null
   * @return the current user, or null
   */
  static LASUser getCurrentUserOrNull(boolean allowAnonymous) {
    // A null class makes loadCurrentUser build a plain LASUser when it reads the file.
    return loadCurrentUser(null, allowAnonymous);
  }

  /**
   * Current user's object id
   * 
   * @return the object id, or null if there is no current user
   */
  public static synchronized String getCurrentObjectId() {
    LASUser current = getCurrentUserOrNull(false);
    return current == null ? null : current.getObjectId();
  }

  /**
   * Creates a user with the given {@link AuthType} and auth data and makes it the current user.
   * 
   * @param derivedClass
   * @param authType
   * @param authData
   */
  static <T extends LASUser> LASUser createWithAuthData(final Class<T> derivedClass,
      AuthType authType, JSONObject authData) {
    LASUser user;
    // A null class falls back to the base LASUser type.
    if (derivedClass == null) {
      user = LASUser.create(LASUser.class);
    } else {
      user = LASUser.create(derivedClass);
    }
    // Marking the new user saved and anonymous makes isAuthenticated true before any server round
    // trip, because anonymous users pass that check outright.
    user.saved = true;
    user.anonymous = true;

    try {
      // The same authType.get() string is the key in both authData and authTypes.
      user.authData.put(authType.get(), authData);
      user.authTypes.add(authType.get());
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("authData", e);
    }
    // 重置当前用户
    currentUser = user;
    // Clearing the loaded flag means that if currentUser is later reset to null, the next load
    // reads the stored file again.
    currentUserLoaded = false;
    return user;
  }

  /**
   * Get user with sync strategy and specify class
   * 
   * @param derivedClass
   * @param allowAnonymous
   * 
   * @return the current user, or null
   */
  @SuppressWarnings("unchecked")
  private static synchronized <T extends LASUser> LASUser loadCurrentUser(final Class<T> derivedClass,
      boolean allowAnonymous) {
    LASConfig.checkInitialized();
    // A user already in memory is returned without touching the file.
    if (currentUser != null) {
      return currentUser;
    }
    // The file was read earlier and held no user, so only the anonymous fallback remains; it runs,
    // and whatever currentUser now holds is returned.
    if (currentUserLoaded) {
      if (isAutomaticUserEnabled() && allowAnonymous) {
        LASAnonymousUtils.logInWithClass(derivedClass);
      }
      return currentUser;
    }
    // The flag is set before reading, so a missing or empty file is not read again on the next
    // call.
    currentUserLoaded = true;

    FileHandles.FileHandle file =
        FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentUser");
    if (file.exist()) {
      JSONObject json = file.readJSONObject();
      // An empty or unreadable stored object is treated as having no saved user.
      if (json != null && json.length() > 0) {
        LASUser user;
        if (derivedClass != null) {
          user = LASUser.create(derivedClass);
        } else {
          user = LASUser.create(LASUser.class);
        }
        // The stored JSON is merged as server data, so session token, auth data and the other user
        // fields are restored into their own fields.
        user.mergeFromRemote(json);
        // Marking the user saved allows restoreAuthentication and mergeAsSaved to act on it.
        user.saved = true;
        currentUser = user;
      } else if (isAutomaticUserEnabled() && allowAnonymous) {
        LASAnonymousUtils.logInWithClass(derivedClass);
      }
    } else if (isAutomaticUserEnabled() && allowAnonymous) {
      LASAnonymousUtils.logInWithClass(derivedClass);
    }

    return currentUser;
  }

  /**
   * Get current user, if current user is null, auto create anonymous user
   */
  public static LASUser getCurrentUser() {
    // Allows the anonymous fallback, but it only acts after enableAutomaticUser has been called.
    return getCurrentUserOrNull(true);
  }

  /**
   * Get current user with a specify class and <b>autoCreateAnonymous</b> is true
   * 
   * @param derivedClass
   * @return the current user, or null
   */
  public static <T extends LASUser> T getCurrentUser(final Class<T> derivedClass) {
    return (T) loadCurrentUser(derivedClass, true);
  }

  /**
   * @return either the stored session token for log in user, or null if there is no such user
   */
  public static String getCurrentSessionToken() {
    return getCurrentUserOrNull(false) != null ? getCurrentUserOrNull(false).getSessionToken() : null;
  }

  /**
   * Sets the current user to LASUser.currentUser statically. This clears the dirty data in the user.
   */
  void saveCurrentUser() {
    // Locks the same class monitor as the static synchronized loadCurrentUser and logOut, so
    // swapping the current user and writing the file are not interleaved with them.
    synchronized (LASUser.class) {
      // dirty is cleared first, so it stays cleared even when the transient check below throws.
      dirty = false;
      if (isTransient()) {
        throw new IllegalStateException(
            "Cannot save a LASUser until it has been signed up. Call signUp first.");
      }
      // An unsaved user replacing the current one first logs out the previous user, which
      // deauthorizes its providers and deletes the stored file before this user is written.
      if (!isSaved()) {
        logOut();
      }
      currentUser = this;
      saved = true;
      anonymous = false;
      // Writes under the same "currentUser" name that loadCurrentUser reads and logOut deletes.
      super.saveToFile("currentUser");
    }
  }

  static void registerAuthProvider(AuthenticationProvider provider) {
    authProviders.put(provider.getAuthType().get(), provider);
    // Looks up the current user without the anonymous fallback, so registering a provider never
    // creates a user; if one exists, the new provider tries to restore that user's stored data for
    // its type.
    if (getCurrentUserOrNull(false) != null) {
      getCurrentUserOrNull(false).restoreAuthentication(provider.getAuthType().get());
    }
  }

  /**
   * Get AuthenticationProviders
   * 
   * @return an unmodifiable view of the registered providers
   */
  static Map<String, AuthenticationProvider> getAuthProviders() {
    // Callers get a read-only view; providers are added only through registerAuthProvider.
    return Collections.unmodifiableMap(authProviders);
  }

  /**
   * Logs out the currently logged in user on disk and in memory.
   */
  public static synchronized void logOut() {
    LASConfig.checkInitialized();

    // Each linked type with a registered provider is deauthorized before the user's session state
    // is wiped.
    if (currentUser != null) {
      if (currentUser.authTypes.size() > 0) {
        for (String authType : currentUser.authTypes) {
          currentUser.deauthorizeProvider(authType);
        }
      }
      // The detached user object keeps its data but loses its saved flag and session token, so
      // afterwards isAuthenticated is false for it unless it is anonymous.
      currentUser.saved = false;
      currentUser.sessionToken = null;

      // new flag
      currentUser.newUser = false;
    }
    // Only the memory reference is cleared and currentUserLoaded stays true, so the next load
    // skips the deleted file and goes straight to the anonymous fallback.
    currentUser = null;

    // clear obsolete file
    FileHandles.FileHandle target =
        FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentUser");
    target.delete();
  }

  private void deauthorizeProvider(String authType) {
    // The type must be both registered and listed in this user's own authTypes.
    if (authProviders.containsKey(authType) && authTypes.contains(authType)) {
      deauthorize(authProviders.get(authType));
    }
  }

  private void deauthorize(AuthenticationProvider authProvider) {
    authProvider.deauthorize();
  }

  /**
   * Is logged
   */
  public boolean isAuthenticated() {
    LASUser current = getCurrentUserOrNull(false);
    // Anonymous users count as authenticated outright; otherwise the user needs a session token
    // and the same object id as the current user. Example: a user with a token and id "a" while
    // the current user has id "b" returns false.
    return isAnonymous() || this.sessionToken != null && current != null && getObjectId() != null
        && getObjectId().equals(current.getObjectId());
  }

  private boolean anonymous;

  /**
   * whether current user is anonymous
   * 
   * @return true if the user is anonymous
   */
  public boolean isAnonymous() {
    return anonymous;
  }

  @Override
  public void delete(String key) {
    // A username can never be removed from a user; the exception comes from ExceptionHandler.
    if ("username".equals(key)) {
      throw ExceptionHandler.removeUserName();
    }
    super.delete(key);
  }

  @Override
  public void put(String key, Object value) {
    if ("username".equals(key)) {
      // Setting a username turns an anonymous user into a regular one by dropping its anonymous
      // auth entry before the value is stored.
      removeAnonymousAuthData();
    }
    super.put(key, value);
  }

  /**
   * Enables automatic creation of an anonymous user when there is no current user.
   */
  public static void enableAutomaticUser() {
    automaticUserEnabled = true;
  }

  static boolean isAutomaticUserEnabled() {
    return automaticUserEnabled;
  }

  JSONObject getAnonymousAuthData() {
    // Returns null when there is no anonymous entry or it is not an object, for example after
    // removeAnonymousAuthData set it to NULL.
    return authData.optJSONObject(AuthType.ANONYMOUS.get());
  }

  void putAuthData(String key, JSONObject authData) {
    // Linking any non-anonymous type drops the anonymous link first.
    if (!key.equals(AuthType.ANONYMOUS.get())) {
      removeAnonymousAuthData();
    }
    authTypes.add(key);
    try {
      this.authData.put(key, authData);
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("authData", e);
    }
    // Marks the user dirty so isDirty reports a pending save even when the superclass has no
    // changes.
    dirty = true;
  }

  public void removeAuthData(String authType) {
    authTypes.remove(authType);
    try {
      // An empty object, not NULL, is stored, so removeNullAuthData keeps this entry in authData
      // while authTypes no longer lists the type.
      authData.put(authType, new JSONObject());
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("authData", e);
    }
    dirty = true;
  }

  public void restoreAuthentication(String authType) {
    // Does nothing for unsaved users or for types with no registered provider.
    if (isSaved() && authProviders.containsKey(authType)) {
      AuthenticationProvider provider = authProviders.get(authType);
      // optJSONObject yields null when the entry is missing or not an object; if the provider
      // rejects what it gets, the type is unlinked locally and the user marked dirty.
      if (!provider.restoreAuthentication(authData.optJSONObject(provider.getAuthType().get()))) {
        removeAuthData(authType);
      }
    }
  }

  private void removeAnonymousAuthData() {
    if (LASAnonymousUtils.isLinked(this)) {
      authTypes.remove(AuthType.ANONYMOUS.get());
      try {
        // NULL, rather than removal, is what encodeForCreate checks before sending a password, and
        // what removeNullAuthData later strips once the user is saved.
        authData.put(AuthType.ANONYMOUS.get(), JSONObject.NULL);
      } catch (JSONException e) {
        throw ExceptionHandler.encodeJsonError("authData", e);
      }
    }
  }

  public void setAnonymousAuthData(JSONObject json) {
    // A null argument leaves both authTypes and authData unchanged.
    if (json != null) {
      authTypes.add(AuthType.ANONYMOUS.get());
      try {
        authData.put(AuthType.ANONYMOUS.get(), json);
      } catch (JSONException e) {
        throw ExceptionHandler.encodeJsonError("authData", e);
      }
    }
  }

  private Set<String> authTypes = new HashSet<String>();

  public Set<String> getAuthTypes() {
    // Returns the live set, so changes made by a caller alter this user's link state directly.
    return authTypes;
  }

  @Override
  JSONObject encodeForSave(ObjectEncoder objectEncoder) {
    // Each extra field is sent only when set: an empty token or passport, a zero coin, a null
    // emailVerified and an empty authData are all left out. Example: a coin value of 0 is never
    // written.
    JSONObject json = super.encodeForSave(objectEncoder);

    // session token
    try {
      if (!TextUtils.isEmpty(sessionToken)) {
        json.put("sessionToken", sessionToken);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("sessionToken", e);
    }
    // passport
    try {
      if (!TextUtils.isEmpty(passportId)) {
        json.put("passport", passportId);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("passport", e);
    }

    // coin
    try {
      if (coin != 0) {
        json.put("coin", coin);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("coin", e);
    }

    // email verify
    try {
      if (emailVerified != null) {
        json.put("emailVerified", emailVerified);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("emailVerified", e);
    }

    // auth data
    try {
      if (authData.length() > 0) {
        json.put("authData", authData);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("authData", e);
    }

    return json;
  }

  @Override
  public JSONObject encodeForCreate(ObjectEncoder objectEncoder) {
    // Unlike encodeForSave, creation adds only authData and, in one case, the password.
    JSONObject json = super.encodeForCreate(objectEncoder);

    // auth data
    try {
      if (authData.length() > 0) {
        json.put("authData", authData);
      }
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("authData", e);
    }

    // add anonymous password
    if (authData.has(AuthType.ANONYMOUS.get())) {
      try {
        if (authData.get(AuthType.ANONYMOUS.get()).equals(JSONObject.NULL)) {
          Validator.assertNotNull(password, "Password", false);
          json.put("password", password);
        }
      } catch (JSONException e) {
        throw ExceptionHandler.encodeJsonError("authData", e);
      }
    }

    return json;
  }

  @Override
  public void mergeFromServer(JSONObject json, boolean completeData) {
    // Each user-specific key is read into its field and removed from the caller's json, so
    // super.mergeFromServer sees only the remaining fields.
    if (json.has("sessionToken")) {
      try {
        sessionToken = json.getString("sessionToken");
        json.remove("sessionToken");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    // auth data
    if (json.has("authData")) {
      try {
        // Entries are merged key by key, so types missing from the response keep their local
        // values; a NULL entry is stored but not added to authTypes.
        JSONObject objects = json.getJSONObject("authData");
        Iterator<String> it = objects.keys();
        while (it.hasNext()) {
          String key = it.next();
          authData.put(key, objects.get(key));
          if (!objects.isNull(key)) {
            authTypes.add(key);
          }
        }
        json.remove("authData");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    // new flag
    if (json.has("isNew")) {
      try {
        newUser = json.getBoolean("isNew");
        json.remove("isNew");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    // passport
    if (json.has("passport")) {
      try {
        passportId = json.getString("passport");
        json.remove("passport");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    // coin
    if (json.has("coin")) {
      try {
        coin = json.getLong("coin");
        json.remove("coin");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    // email verify
    if (json.has("emailVerified")) {
      try {
        emailVerified = json.getBoolean("emailVerified");
        json.remove("emailVerified");
      } catch (JSONException e) {
        throw ExceptionHandler.parseJsonError(e);
      }
    }

    super.mergeFromServer(json, completeData);
  }

  private String sessionToken;
  private String passportId;
  private String password;
  private boolean newUser;
  /**
   * Tracks changes the superclass cannot see, namely password and auth data edits.
   */
  private boolean dirty;
  private long coin;
  private Boolean emailVerified;

  public boolean isNew() {
    return newUser;
  }

  public Boolean isEmailVerified() {
    return emailVerified;
  }

  public boolean isSaved() {
    return saved;
  }

  public void setUserName(String userName) {
    put("username", userName);
  }

  public String getUserName() {
    return getString("username");
  }

  public void setPassword(String password) {
    this.password = password;
    dirty = true;
  }

  public String getPassword() {
    return this.password;
  }

  @Override
  public boolean isDirty(boolean considerChildren) {
    return dirty || super.isDirty(considerChildren);
  }

  public void setEmail(String email) {
    put("email", email);
  }

  public String getEmail() {
    return getString("email");
  }

  /**
   * Get session token
   * 
   */
  public String getSessionToken() {
    return sessionToken;
  }

  /**
   * Set the session token in memory.
   * 
   * @param sessionToken
   */
  public void setSessionToken(String sessionToken) {
    this.sessionToken = sessionToken;
  }

  public long getCoin() {
    return coin;
  }

  public String getPassportId() {
    return passportId;
  }

  public static LASQuery<LASUser> getQuery() {
    return LASQuery.getQuery(LASUser.class);
  }

  /**
   * Before save
   */
  @Override
  public void validateBeforeSave() {
    // Because this check uses isAuthenticated, only anonymous users or the logged-in current user
    // can be saved.
    if (!isAuthenticated()) {
      throw new IllegalStateException("Cannot save a LASUser that is not authenticated.");
    }
  }

  private void removeNullAuthData() {
    // Runs only for saved users; each NULL entry is dropped from authData and authTypes, and its
    // provider, if registered, is deauthorized.
    if (isSaved()) {
      Iterator<String> it = authData.keys();
      while (it.hasNext()) {
        String key = it.next();
        if (authData.isNull(key)) {
          it.remove();
          authTypes.remove(key);
          if (authProviders.containsKey(key)) {
            authProviders.get(key).deauthorize();
          }
        }
      }
    }
  }

  @Override
  public void mergeAsSaved(JSONObject remoteJson) {
    // A saved user is written back as the current user after the merge, which also clears dirty.
    super.mergeAsSaved(remoteJson);
    removeNullAuthData();
    if (isSaved()) {
      saveCurrentUser();
    }
  }

  @Override
  public void restoreFromJson(JSONObject json) {
    super.mergeFromRemote(json);
    // A restored user is flagged as new and becomes the current user with a clean dirty flag.
    // Once it is saved there, its NULL auth entries are dropped and it is stored again.
    this.newUser = true;
    this.dirty = false;
    saveCurrentUser();
    removeNullAuthData();
    saveCurrentUser();
  }

  @Override
  public void mergeFromJson(JSONObject json) {
    // mergeAsSaved already stores a saved user; this second check also stores an unsaved user that
    // has a session token, and saveCurrentUser logs out the previous user before marking this one
    // saved.
    mergeAsSaved(json);
    this.dirty = false;
    if (isSaved() || getSessionToken() != null) {
      saveCurrentUser();
    }
  }

  @Override
  public void setFlag(boolean fetching) {}

  @Override
  boolean isDeleteAllowed() {
    return false;
  } // user is not allow be deleted.

  /**
   * Forgets the in-memory user and allows the stored file to be read again; the file itself is
   * left in place.
   */
  static void resetCurrentUser() {
    currentUser = null;
    currentUserLoaded = false;
  }

  @Override
  List<String> getReservedKeys() {
    return reservedKeys;
  }

  @Override
  boolean isReservedKey(String key) {
    return getReservedKeys().contains(key) || super.isReservedKey(key);
  }

}
