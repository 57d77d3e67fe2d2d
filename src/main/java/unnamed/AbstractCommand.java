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
  public enum OperationType {
    IDLE, SAVE, FETCH, DELETE, DELETE_ALL, BATCH_SAVE, BATCH_DELETE, BECOME, OBSERVER, QUERY,
    FIND, COUNT, SIGN_UP, LOGIN, LOGOUT, INFO, APP_USER_INFO, LINK, UNLINK, LINK_USER, UNLINK_USER,
    REQUEST_EMAIL_VERIFY, REQUEST_PASSWORD_RESET, PUSH, CALL_FUNCTION, EARN_COIN, CONSUME_COIN,
    DOWNLOAD, UPLOAD, GET_INSTALL, FORCE_SAVE, REQ_AD, TRACK_AD,
    FIND_SECTIONS, FIND_SECTION_ITEMS, ADD_MESSAGE
  }
  JSONObject result;
  boolean masterKey = false;
  OperationType operation;
  LASException error;
  AbstractCommand(OperationType operation) {
    this.operation = operation;
  }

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
  int getRetryCount() {
    return 4;
  }
  int getTimeout() {
    return 15000;
  }
  Map<String, String> buildHeaders(Map<String, String> header, String preAppId, String preMasterKey) {
    Map<String, String> httpHeaders;
    if (header == null || header.equals(Collections.emptyMap()))
      httpHeaders = new HashMap<>();
    else
      httpHeaders = header;
    addSignHeaders(httpHeaders, preAppId, preMasterKey);
    addSessionHeader(httpHeaders, LASUser.getCurrentSessionToken());
    return httpHeaders;
  }
  void addSignHeaders(Map<String, String> httpHeaders, String preAppId, String preMasterKey) {
    long timestamp = System.currentTimeMillis();
    String sign = Md5.encode(timestamp + preMasterKey) + "," + timestamp;
    httpHeaders.put("X-ZCloud-AppId", preAppId);
    httpHeaders.put("X-ZCloud-Request-Sign", sign);
  }
  void addSessionHeader(Map<String, String> httpHeaders, String sessionToken) {
    if (!TextUtils.isEmpty(sessionToken)) {
      httpHeaders.put("X-ZCloud-Session-Token", sessionToken);
      LASLog.internalLogger.log("AbstractCommand", "[SessionToken] (hidden)");
    } else {
      LASLog.internalLogger.log("AbstractCommand", "[SessionToken] empty sessionToken");
    }
  }
  void logResult(JSONObject response, LASException error) {
    if (error != null) {
      if (error.getCode() == 0) {
        String message = "[Error] " + Log.getStackTraceString(error.getCause());
      } else {
        String message = "[Exception] " + error.getMessage();
      }
    }
    LASLog.d("AbstractCommand", response != null ? "[Result] " + response.toString() : "[Result] empty result");
  }
  boolean prepareSave(LASObject object, LASCallback<?> callback) {
    object.refreshDirtyState();
    if (!object.isDirty() && !isForceSave()) {
      if (callback != null) {
        callback.internalDone(null, null);
      }
      return false;
    }
    return true;
  }

  boolean isBecome() {
    return this.operation == OperationType.BECOME;
  }
  boolean isWrite() {
    return isSave() || isDelete() || isFetch();
  }
  boolean isSave() {
    return this.operation == OperationType.SAVE;
  }
  boolean isDelete() {
    return this.operation == OperationType.DELETE;
  }
  boolean isDeleteAll() {
    return this.operation == OperationType.DELETE_ALL;
  }
  boolean isFetch() {
    return this.operation == OperationType.FETCH;
  }
  boolean isQuery() {
    return this.operation == OperationType.QUERY;
  }
  boolean isFind() {
    return this.operation == OperationType.FIND;
  }
  boolean isCount() {
    return this.operation == OperationType.COUNT;
  }
  boolean isLogin() {
    return this.operation == OperationType.LOGIN;
  }
  boolean isSignUp() {
    return this.operation == OperationType.SIGN_UP;
  }
  boolean isVerifyRequest() {
    return isEmailVerify() || isPasswordReset();
  }
  boolean isInfo() {
    return this.operation == OperationType.INFO;
  }
  boolean isPasswordReset() {
    return this.operation == OperationType.REQUEST_PASSWORD_RESET;
  }
  boolean isEmailVerify() {
    return this.operation == OperationType.REQUEST_EMAIL_VERIFY;
  }
  boolean isBatch() {
    return isBatchSave() || isBatchDelete();
  }
  boolean isBatchSave() {
    return this.operation == OperationType.BATCH_SAVE;
  }
  boolean isBatchDelete() {
    return this.operation == OperationType.BATCH_DELETE;
  }
  boolean isObserver() {
    return this.operation == OperationType.OBSERVER;
  }
  boolean isAppUserInfo() {
    return this.operation == OperationType.APP_USER_INFO;
  }
  boolean isEarnCoin() {
    return this.operation == OperationType.EARN_COIN;
  }
  boolean isConsumeCoin() {
    return this.operation == OperationType.CONSUME_COIN;
  }
  boolean isLogout() {
    return this.operation == OperationType.LOGOUT;
  }

  boolean isLinkUser() {
    return this.operation == OperationType.LINK_USER;
  }

  boolean isUnlinkUser() {
    return this.operation == OperationType.UNLINK_USER;
  }
  boolean isDownload() {
    return this.operation == OperationType.DOWNLOAD;
  }
  boolean isUpload() {
    return this.operation == OperationType.UPLOAD;
  }
  boolean isGetInstall() {
    return this.operation == OperationType.GET_INSTALL;
  }
  boolean isForceSave() {
    return this.operation == OperationType.FORCE_SAVE;
  }
  boolean isReqAd() {
    return this.operation == OperationType.REQ_AD;
  }
  boolean isTrackAd() {
    return this.operation == OperationType.TRACK_AD;
  }
}
