/*
 * Base class for one request to the backend. Each subclass supplies the body, path, HTTP method
 * and result handling, and its `Operation` value is read by the many `isX` checks. The shared code
 * picks a `RequestClient`, builds signed headers that carry the current session token, and logs
 * outcomes. It also lets a save skip the request when nothing changed. `result` and `error` hold
 * the outcome; `EventuallySuccessListener` calls `handleResult` and then reads `getError()`.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.teltavo.LASConfig;
import com.teltavo.LASLog;
import com.teltavo.LASObject;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.LASException;
import com.teltavo.utils.Md5;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class AbstractCommand {
  public enum Operation {
    IDLE, SAVE, FETCH, DELETE, DELETE_ALL, BATCH_SAVE, BATCH_DELETE, BECOME, OBSERVER, QUERY,
    FIND, COUNT, SIGN_UP, LOGIN, LOGOUT, INFO, APP_USER_INFO, LINK, UNLINK, LINK_USER, UNLINK_USER,
    REQUEST_EMAIL_VERIFY, REQUEST_PASSWORD_RESET, PUSH, CALL_FUNCTION, EARN_COIN, CONSUME_COIN,
    DOWNLOAD, UPLOAD, GET_INSTALL, FORCE_SAVE, REQ_AD, TRACK_AD,
    FIND_SECTIONS, FIND_SECTION_ITEMS, ADD_MESSAGE
  }
  JSONObject result;
  /**
   * When set, `chooseClient` always returns the sync client, whatever the value of `sandbox`.
   */
  boolean masterKey = false;
  Operation operation;
  LASException error;
  AbstractCommand(Operation operation) {
    this.operation = operation;
  }

  /**
   * Static, so it applies to every command at once; when true, all requests go through the sync
   * client.
   */
  public static boolean sandbox = false;

  LASException getError() {
    return error;
  }

  public JSONObject getResult() {
    return result;
  }

  public abstract void execute(LASCallback<?> callback);
  RequestClient chooseClient(){
    if (masterKey) {
      return RequestClient.getSyncInstance();
    }
    // Without master key, sandbox mode selects the sync client and normal mode the default
    // instance.
    return sandbox?RequestClient.getSyncInstance():RequestClient.getInstance();
  }
  abstract JSONObject buildBody();
  abstract void handleResult(JSONObject response);
  abstract String getPath();
  abstract int getMethod();
  String getPrimaryUrl(){
    return LASConfig.getApiUrl();
  }
  String getSecondaryUrl(){
    return LASConfig.getAnalyticsUrl();
  }
  /**
   * Default values; subclasses can override these package-private methods.
   */
  int getRetryCount() {
    return 4;
  }
  int getTimeout() {
    return 15000;
  }
  Map<String, String> buildHeaders(Map<String, String> header, String appId, String appKey) {
    Map<String, String> httpHeaders;
    // `equals(Collections.emptyMap())` is true for any empty map, so every empty map, including
    // the immutable `Collections.emptyMap()` that would reject `put`, is replaced by a new
    // `HashMap`. A non-empty caller map is modified in place and returned.
    if (header == null || header.equals(Collections.emptyMap()))
      httpHeaders = new HashMap<>();
    else
      httpHeaders = header;
    addSignHeaders(httpHeaders, appId, appKey);
    addSessionHeader(httpHeaders, LASUser.getCurrentSessionToken());
    return httpHeaders;
  }
  void addSignHeaders(Map<String, String> httpHeaders, String appId, String appKey) {
    long timestamp = System.currentTimeMillis();
    // The hash covers the timestamp digits joined to the app key, and the plain timestamp follows
    // after a comma. For example, timestamp 1234 and key "abc" give `Md5.encode("1234abc") +
    // ",1234"`. A fresh timestamp is taken on every call.
    String sign = Md5.encode(timestamp + appKey) + "," + timestamp;
    httpHeaders.put("X-ZCloud-AppId", appId);
    httpHeaders.put("X-ZCloud-Request-Sign", sign);
  }
  void addSessionHeader(Map<String, String> httpHeaders, String sessionToken) {
    // The session header is added only for a non-empty token; the log line never prints the token
    // itself.
    if (!TextUtils.isEmpty(sessionToken)) {
      httpHeaders.put("X-ZCloud-Session-Token", sessionToken);
      LASLog.internalLogger.log("AbstractCommand", "[SessionToken] (hidden)");
    } else {
      LASLog.internalLogger.log("AbstractCommand", "[SessionToken] empty sessionToken");
    }
  }
  void logResult(JSONObject response, LASException error) {
    if (error != null) {
      // Code 0 logs the cause's stack trace, other codes only the message; the response is logged
      // in both cases.
      if (error.getCode() == 0) {
        LASLog.e("AbstractCommand", "[Error] " + Log.getStackTraceString(error.getCause()));
      } else {
        LASLog.e("AbstractCommand", "[Exception] " + error.getMessage());
      }
    }
    LASLog.d("AbstractCommand", response != null ? "[Result] " + response.toString() : "[Result] empty result");
  }
  boolean prepareSave(LASObject object, LASCallback<?> callback) {
    // Refreshes the dirty state first, so `isDirty` reflects the object's current values rather
    // than a stale flag.
    object.refreshDirtyState();
    // Nothing changed and not a FORCE_SAVE: the callback completes with two nulls and `false`
    // tells the caller to send no request.
    if (!object.isDirty() && !isForceSave()) {
      if (callback != null) {
        callback.internalDone(null, null);
      }
      return false;
    }
    return true;
  }

  boolean isBecome() {
    return this.operation == Operation.BECOME;
  }
  boolean isWrite() {
    // Covers only SAVE, DELETE and FETCH; DELETE_ALL and the batch operations return false here.
    return isSave() || isDelete() || isFetch();
  }
  boolean isSave() {
    return this.operation == Operation.SAVE;
  }
  boolean isDelete() {
    return this.operation == Operation.DELETE;
  }
  boolean isDeleteAll() {
    return this.operation == Operation.DELETE_ALL;
  }
  boolean isFetch() {
    return this.operation == Operation.FETCH;
  }
  boolean isQuery() {
    return this.operation == Operation.QUERY;
  }
  boolean isFind() {
    return this.operation == Operation.FIND;
  }
  boolean isCount() {
    return this.operation == Operation.COUNT;
  }
  boolean isLogin() {
    return this.operation == Operation.LOGIN;
  }
  boolean isSignUp() {
    return this.operation == Operation.SIGN_UP;
  }
  boolean isVerifyRequest() {
    return isEmailVerify() || isPasswordReset();
  }
  boolean isInfo() {
    return this.operation == Operation.INFO;
  }
  boolean isPasswordReset() {
    return this.operation == Operation.REQUEST_PASSWORD_RESET;
  }
  boolean isEmailVerify() {
    return this.operation == Operation.REQUEST_EMAIL_VERIFY;
  }
  boolean isBatch() {
    return isBatchSave() || isBatchDelete();
  }
  boolean isBatchSave() {
    return this.operation == Operation.BATCH_SAVE;
  }
  boolean isBatchDelete() {
    return this.operation == Operation.BATCH_DELETE;
  }
  boolean isObserver() {
    return this.operation == Operation.OBSERVER;
  }
  boolean isAppUserInfo() {
    return this.operation == Operation.APP_USER_INFO;
  }
  boolean isEarnCoin() {
    return this.operation == Operation.EARN_COIN;
  }
  boolean isConsumeCoin() {
    return this.operation == Operation.CONSUME_COIN;
  }
  boolean isLogout() {
    return this.operation == Operation.LOGOUT;
  }

  boolean isLinkUser() {
    return this.operation == Operation.LINK_USER;
  }

  boolean isUnlinkUser() {
    return this.operation == Operation.UNLINK_USER;
  }
  boolean isDownload() {
    return this.operation == Operation.DOWNLOAD;
  }
  boolean isUpload() {
    return this.operation == Operation.UPLOAD;
  }
  boolean isGetInstall() {
    return this.operation == Operation.GET_INSTALL;
  }
  boolean isForceSave() {
    return this.operation == Operation.FORCE_SAVE;
  }
  boolean isReqAd() {
    return this.operation == Operation.REQ_AD;
  }
  boolean isTrackAd() {
    return this.operation == Operation.TRACK_AD;
  }
}
