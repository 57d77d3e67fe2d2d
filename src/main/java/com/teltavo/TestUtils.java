/*
 * Static switches that tests flip on the SDK: they point LASConfig at other servers, set the SDK
 * up with given or dummy keys, turn analytics, inner logging and the library sandbox on or off,
 * and wipe installation, user and cache state from memory and disk. Private flags tie some calls
 * together. addMasterKeyHeaders reads initialized, masterKeyEnabled and the stored key and token,
 * so init or initialize, enableMasterKey and setMasterKey must run before it for headers to
 * appear. monitorServer installs a latch-backed monitor in the package-visible field and blocks
 * until the latch is released or the wait times out.
 */
package com.teltavo;

import android.content.Context;
import android.text.TextUtils;

import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.external.social.common.AuthType;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.PreferencesUtils;

import java.io.File;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import unnamed.AbstractCommand;
import unnamed.EventuallyQueue;
import unnamed.FileCache;
import unnamed.LatchCallback;
import unnamed.StrictPointerEncoder;
import unnamed.ValueHolder;

/**
 * This is the test utils for the SDK
 */
public final class TestUtils {


    /**
     * Package-visible; monitorServer replaces it with a new LatchCallback on each call and
     * disableMonitor sets it back to null.
     */
    static Monitor monitor;

    private static boolean masterKeyEnabled;
    /**
     * Set only by init and initialize; dummyInit leaves it unchanged, so master key headers stay
     * off after a dummy setup.
     */
    private static boolean initialized = false;
    private static boolean dummyRequestEnabled = false;

    private static String masterKey;
    private static String sessionToken;

    private TestUtils() {
    }

    static void enableLibraryMonitor() {
        AbstractCommand.sandbox = true;
    }

    public static void linkUser(LASUser user, AuthType authType, JSONObject authData, SaveCallback callback) {
        LASUserManager.linkWithAuthData(user, authType, authData, callback);
    }

    public static void useTestRestServer() {
        useRestServer("http://uat.backend.example/2.0");
    }

    public static void useTestAnalyticsServer() {
        useAnalyticsServer("http://uat.backend.example/2.0/analytics/at");
    }

    public static void useRestServer(String restUrl) {
        LASConfig.apiUrl = restUrl;
    }

    public static void useAnalyticsServer(String analyticsUrl) {
        LASConfig.analyticsUrl = analyticsUrl;
    }

    /**
     * Unlike initialize, this stores present as the initialized flag, so passing false leaves
     * addMasterKeyHeaders inert, and it does not turn on the AbstractCommand sandbox.
     */
    public static void init(Context context, String appid, String clientKey, boolean present) {
        LASConfig.setup(context, appid, clientKey, present);
        initialized = present;


        TestUtils.openInnerLog();
    }

    /**
     * Always passes true to setup, enables the sandbox, and marks the class initialized before
     * opening the inner log.
     */
    public static void initialize(Context context, String appid, String clientKey) {
        LASConfig.setup(context, appid, clientKey, true);

        TestUtils.enableLibraryMonitor();
        initialized = true;

        TestUtils.openInnerLog();
    }

    /**
     * Sets up with the literal app ID and client key "1" but touches none of this class's flags,
     * not even initialized.
     */
    public static void dummyInit(Context context) {
        LASConfig.setup(context, "1", "1", true);
    }

    public static void disableAnalytics() {
        LASAnalytics.setAnalyticsEnabled(false);
    }

    public static void enableAnalytics() {
        LASAnalytics.setAnalyticsEnabled(true);
    }

    public static void openInnerLog() {
        LASLog.innerLogEnabled = true;
    }


    public static void setMasterKey(String key, String sessionToken) {
        TestUtils.masterKey = key;
        TestUtils.sessionToken = sessionToken;
    }

    public static void enableMasterKey() {
        masterKeyEnabled = true;
    }

    public static void disableMasterKey() {
        masterKeyEnabled = false;
    }

    public static void useDummyRequest() {
        dummyRequestEnabled = true;
    }

    public static void disableDummyRequest() {
        dummyRequestEnabled = false;
    }

    public static boolean isDummyRequestEnabled() {
        return dummyRequestEnabled;
    }

    /**
     * Changes the given map in place and returns with no change unless init or initialize ran with
     * a true flag and enableMasterKey was called. Each header is checked on its own, so a null or
     * empty value skips only that header: with a key set and an empty token, only the master key
     * header is added.
     */
    public static void addMasterKeyHeaders(Map<String, String> headers) {
        if (!initialized) {
            return;
        }
        if (!masterKeyEnabled) {
            return;
        }

        if (!TextUtils.isEmpty(masterKey)) {
            headers.put("X-ZCloud-MasterKey", TestUtils.masterKey);
        }
        if (!TextUtils.isEmpty(sessionToken)) {
            headers.put("X-ZCloud-Session-Token", sessionToken);
        }
    }

    public static void clearCurrentUserFromMemory() {
        LASUser.resetCurrentUser();
    }

    public static void clearCurrentInstallationFromMemory() {
        LASInstallation.clearCurrent();
    }

    public static void clearCurrentPassportFromMemory() {
        LASPassport.resetCurrentPassport();
    }

    public static File getLASCacheDir(String directoryName) {
        return LASConfig.getCacheSubdirectory(directoryName).getFile();
    }

    public static void saveUserToDisk(LASUser user) {
        user.saveCurrentUser();
    }

    public static void logOutPassport() {
        LASPassport.clearCurrentPassport();
    }

    /**
     * Creates the directory tree if it is absent, ignoring the result of mkdirs, then returns a
     * FileCache over it whose second argument is 1024 * 1024 * 2 = 2,097,152.
     */
    public static FileCache getTestCacheStore(File file) {
        if (!file.exists()) {
            file.mkdirs();
        }
        return new FileCache(FileHandles.absoulte(file), 1024 * 1024 * 2, 5);
    }

    public static JSONObject toJsonObjectForSaving(LASObject object) {
        return object.toJSON(StrictPointerEncoder.getStrictInstance());
    }

    /**
     * Clears the installation in three places: the in-memory instance, the currentInstallation
     * file in the internal directory, and the installationId preference stored under the log tag
     * name.
     */
    public static void clearInstallationFromDataAndMemory() {
        TestUtils.clearCurrentInstallationFromMemory();

        FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentInstallation").delete();

        Context context = LASConfig.getApplicationContext();
        PreferencesUtils.remove(context, LASConfig.getLogTag(), "installationId");
    }

    public static void clearInstallationFromSDCard() {
        FileHandles.sdcard(LASInstallation.getInstallFileName()).delete();
    }

    public static void clearAllLocalData() {
        TestUtils.clearCurrentInstallationFromMemory();
        LASConfig.clearCaches();
    }

    /**
     * Removes more than clearAllLocalData does: every child of the internal and cache directories
     * plus the app ID file, while the SD card app ID file is left in place.
     */
    public static void uninstall() {
        clearCurrentInstallationFromMemory();

        LASConfig.getInternalDirectory().deleteChildren();
        LASConfig.getCacheDirectory().deleteChildren();

        LASConfig.getAppIdFile().delete();
    }

    /**
     * Clears local data first and only then writes the current app ID to both the internal and the
     * SD card app ID files.
     */
    public static void init() {
        clearAllLocalData();

        LASConfig.getAppIdFile().writeString(LASConfig.getAppId());
        LASConfig.getSdCardAppIdFile().writeString(LASConfig.getAppId());
    }

    public static boolean isInstallationIdMatchesDisk(LASInstallation installation) {
        return installation.isCurrent();
    }

    public static void findByInstallationId(LASInstallation installation, GetCallback<LASInstallation> callback) {
        LASInstallationManager.getInstallationInBackground(installation, callback);
    }

    public static void setSDKVersion(String version) {
        LASConfig.sdkVersion = version;
    }

    /**
     * Blocks the caller for at most timeoutSecond seconds on the one-count latch given to the new
     * monitor. The holder starts false, so the result is false unless the monitor sets it before
     * the wait ends. On a timeout, or on an interrupt that only prints its stack trace, the
     * holder's current value is still returned.
     */
    public static boolean monitorServer(int timeoutSecond) {
        CountDownLatch countDownLatch = new CountDownLatch(1);
        ValueHolder<Boolean> valueHolder = new ValueHolder<Boolean>(false);

        monitor = new LatchCallback(valueHolder, countDownLatch);


        try {
            countDownLatch.await(timeoutSecond, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return valueHolder.getValue();
    }

    public static void disableMonitor() {
        monitor = null;
    }

    public static void clearLocalData() {
        AnalyticsEventually.flushCache();
    }

    public static void push(){
        EventuallyQueue.flushPending();
    }

    public static String getFileAppId(){
        return FileHandles.absoulte(LASConfig.getInternalDirectory(), "applicationId").readString();
    }
    public static String getFileHdnAppId() {
        return FileHandles.sdcard(LASConfig.getPackageCacheName()).readString();
    }

    /**
     * Overwrites LASConfig.periodMillis with no range check, so zero or negative values go through
     * as given.
     */
    public static void changeRefereshIntervalTime(long duration){
        LASConfig.periodMillis = duration;
    }

    public static String getScheduleId(LASCreative creative) {
        return creative.getScheduleId();
    }

    public interface Monitor {

    }
}
