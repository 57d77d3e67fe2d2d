/*
 * Builds and keeps the single current installation record for the app: its id plus device, app,
 * locale, time zone and download-channel keys stored on the LASObject. getCurrentInstallation
 * returns the instance held in memory, otherwise one rebuilt from a "currentInstallation" JSON
 * file in internal storage, otherwise a new one filled by initializeInstallation. The installation
 * id lives in shared preferences and, when the SD card is enabled, in a per-package SD card file;
 * loadInstallationId reads those sources in order, falls back to a new UUID, and writes the result
 * back to both. When server results are applied, the current instance is also written to a base64
 * SD card file, which getCurrentCreatedAt reads.
 */
package com.teltavo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import com.teltavo.utils.DeviceInfo;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.FileHandles.FileHandle;
import com.teltavo.utils.FileUtils;
import com.teltavo.utils.LASUtils;
import com.teltavo.utils.ManifestInfo;
import com.teltavo.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;

import unnamed.ObjectEncoder;

/**
 * This class represents the device-specific installation that holds the installation
 * data of the current app, such as device, app and locale information.
 */

@LASClassName("_Installation")
public class LASInstallation extends LASObject {
    private static final String TAG = LASInstallation.class.getName();

    /**
     * isReservedKey treats these keys as reserved, in addition to whatever LASObject itself
     * reserves.
     */
    private static final List<String> systemKeys = new ArrayList<String>(
            Arrays.asList("deviceType", "installationId", "channels", "timeZone", "deviceToken",
                    "appIdentifier", "appName", "appVersion", "deviceModel",
                    "deviceName", "osVersion", "deviceId", "locale", "language",
                    "sdkVersion", "carrierName", "downloadChannel"));

    /**
     * Shared by every caller: assigned only inside getCurrentInstallation and reset to null by
     * clearCurrent.
     */
    private static LASInstallation currentInstallation;

    /**
     * The package name in the file name keeps the id file of each app separate inside the shared
     * SD card directory.
     */
    static String getInstallFileName() {
        LASConfig.checkInitialized();
        return ".install_" + LASConfig.getApplicationContext().getPackageName();
    }

    private static String getCurrentInstallationFileName() {
        return ".currentInstallation_" + LASConfig.getApplicationContext().getPackageName();
    }

    /**
     * Set false by loadInstallationId when the object has no id yet, and true when it adopts a
     * stored id or when persistIfCurrent finds this is the current instance.
     */
    private boolean current;

    // Cached handle of the promote information file.
    private static FileHandle promoteInfoHandle;

    /**
     * Builds the base64, synchronized handle for the shared ".promoteInfos" file on first use. It
     * returns null whenever the SD card is disabled, even if a handle was cached earlier.
     */
    public static FileHandle getPromoteInfoHandle() {
        if (FileUtils.isSDCardEnabled() && promoteInfoHandle != null) {
            return promoteInfoHandle;
        } else if (FileUtils.isSDCardEnabled()) {
            FileHandle fileHandle = FileHandles.absoulte(LASConfig.getSdCardDirectory(), ".promoteInfos");
            fileHandle.setBase64Type(Base64.DEFAULT);
            promoteInfoHandle = FileHandles.synchronizedHandle(fileHandle);
            return promoteInfoHandle;
        } else {
            return null;
        }
    }

    /**
     * Returns the current installation.
     */
    public static LASInstallation getCurrentInstallation() {
        return getCurrentInstallation(LASInstallation.class);
    }

    /**
     * The class lock is reentrant, so the nested synchronized getCurrentInstallation call does not
     * block.
     */
    public static synchronized String currentInstallationId() {
        return LASInstallation.getCurrentInstallation().getInstallationId();
    }

    /**
     * If the in-memory object has no createdAt and the SD card is enabled, the date comes from the
     * SD copy written by persistIfCurrent. Otherwise a copy of the object's Date is returned, so
     * callers cannot change the stored one. The result is null when createdAt is unset and the SD
     * card is disabled.
     */
    public static synchronized Date getCurrentCreatedAt() {
        Date createdAt = null;
        LASInstallation currentInstallation = getCurrentInstallation();
        // if current and createdAt is null, then get createdAt from disk
        if (currentInstallation != null && currentInstallation.getCreatedAt() == null
                && FileUtils.isSDCardEnabled()) {
            JSONObject localInfo = getCurrentInstallationFile().readJSONObject();
            if (localInfo != null) {
                String installationId = localInfo.optString("installationId");
                // The id check keeps a file left from an earlier installation id from supplying a
                // wrong date.
                if (currentInstallation.getInstallationId().equals(installationId)) {
                    createdAt = LASUtils.stringToDate(localInfo.optString("createdAt"));
                }
            }
        } else if (currentInstallation != null && currentInstallation.getCreatedAt() != null) {
            createdAt = new Date(currentInstallation.getCreatedAt().getTime());
        }

        return createdAt;
    }

    /**
     * A downloadChannel already stored on the object wins; the manifest channel is only the
     * fallback.
     */
    public static synchronized String getCurrentDownloadChannel() {
        LASInstallation currentInstallation = getCurrentInstallation();
        if (currentInstallation.has("downloadChannel")) {
            return currentInstallation.getString("downloadChannel");
        } else {
            return ManifestInfo.getChannel(LASConfig.getApplicationContext());
        }
    }

    /**
     * Returns the current installation.
     *
     * @param subclass The subclass of LASInstallation to return.
     */
    public static synchronized <T extends LASInstallation> T getCurrentInstallation(Class<T> subclass) {
        // Because one instance is shared, the subclass of the first call decides its type; a later
        // call asking for an unrelated subclass fails in subclass.cast with ClassCastException.
        LASConfig.checkInitialized();

        if (currentInstallation != null) {
            // There is already a CurrentInstallation in memory
            return subclass.cast(currentInstallation);

        } else {
            // An empty or unreadable JSON file falls through to creating a new instance below.
            FileHandle currentInstallationFromCache = FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentInstallation");
            if (currentInstallationFromCache.exist()) {
                JSONObject json = currentInstallationFromCache.readJSONObject();
                if (json != null && json.length() > 0) {
                    // There is a CurrentInstallation in DiskCache
                    LASInstallation installation = LASInstallation.create(subclass);
                    installation.loadFromJson(json);
                    // Runs after loadFromJson, so the id from preferences or the SD card replaces
                    // a differing id from the cached JSON.
                    installation.loadInstallationId();
                    currentInstallation = installation;
                }
            }

            if (currentInstallation == null) {
                // A new instance is filled with id, time zone, app info, device info and channel
                // before it is returned.
                if (subclass != null) {
                    currentInstallation = LASInstallation.create(subclass);
                } else {
                    currentInstallation = LASInstallation.create(LASInstallation.class);
                }

                currentInstallation.initializeInstallation();
            }

            assert subclass != null;
            return subclass.cast(currentInstallation);
        }
    }

    /**
     * Removes only the stored copies; the in-memory installation keeps its id until the next
     * loadInstallationId, which then finds nothing and generates a new UUID.
     */
    public static synchronized void clearInstallationId() {
        if (FileUtils.isSDCardEnabled()) {
            LASInstallation.getInstallFile().delete();
        }
        PreferencesUtils.remove(LASConfig.getApplicationContext(), LASConfig.getLogTag(), "installationId");
    }

    static synchronized FileHandle getInstallFile() {
        return FileHandles.absoulte(LASConfig.getSdCardDirectory(), getInstallFileName());
    }

    /**
     * A new handle is built on each call and set to base64 so it matches how persistIfCurrent
     * writes the file.
     */
    static synchronized FileHandle getCurrentInstallationFile() {
        FileHandle file = FileHandles.absoulte(LASConfig.getSdCardDirectory(), getCurrentInstallationFileName());
        file.setBase64Type(Base64.DEFAULT);
        return file;
    }

    public boolean isCurrent() {
        return current;
    }

    /**
     * Set deviceToken token
     *
     * @param deviceToken deviceToken token
     */
    public void setDeviceToken(String deviceToken) {
        // A null or empty token is ignored, so any earlier token stays.
        if (!TextUtils.isEmpty(deviceToken)) {
            internalPut("deviceToken", deviceToken);
        }
    }

    public boolean hasDeviceToken() {
        return has("deviceToken");
    }

    void setPushType(String pushType) {
        if (!TextUtils.isEmpty(pushType)) {
            internalPut("pushType", pushType);
        }
    }

    public void setGcmPushType() {
        setPushType("gcm");
    }

    /**
     * Get deviceToken token
     *
     * @return deviceToken token
     */
    public String getDeviceToken() {
        return getString("deviceToken");
    }

    /**
     * Looks first in preferences, then in the SD card file, and only then generates a UUID. On a
     * first install with neither source, a new UUID is stored and current stays false. After a
     * reinstall where only the SD file survived, its id is reused and current becomes true. The
     * key is put only when the value differs, so an unchanged id is not marked dirty, but both
     * stores are rewritten every time.
     */
    private void loadInstallationId() {
        LASConfig.checkInitialized();
        Context ctx = LASConfig.getApplicationContext();

        if (TextUtils.isEmpty(getInstallationId())) {
            current = false;
        }

        String installationId = PreferencesUtils.getString(ctx, LASConfig.getLogTag(),
                "installationId", null);

        if (TextUtils.isEmpty(installationId) && FileUtils.isSDCardEnabled()) {
            // Fall back to the installation id stored on the sdcard.
            FileHandle f = getInstallFile();
            if (f.exist()) {
                installationId = f.readString();
            }
        }

        if (TextUtils.isEmpty(installationId)) {
            installationId = LASUtils.getUUID();
        } else {
            if (TextUtils.isEmpty(getInstallationId())) {
                current = true;
            }
        }

        // installationId changed so put it to dirty.
        if (!installationId.equals(getStoredInstallationId())) {
            internalPut("installationId", installationId);
        }

        if (FileUtils.isSDCardEnabled()) {
            getInstallFile().writeString(installationId);
        }
        PreferencesUtils.putString(ctx, LASConfig.getLogTag(), "installationId", installationId);
    }

    /**
     * Runs for a new instance, from onInitialize and before every toJSON, so device and app values
     * are refreshed each time; the helpers put only the values that changed.
     */
    private void initializeInstallation() {
        loadInstallationId();
        setTimeZone();
        setAppInfo();
        setDefaultDeviceInfo();
        setDownloadChannel();
    }

    /**
     * After loading from storage, the id is resolved again so the preferences or SD card id takes
     * precedence.
     */
    @Override
    void onLoad() {
        super.onLoad();
        loadInstallationId();
    }

    @Override
    void onInitialize() {
        super.onInitialize();
        initializeInstallation();
    }

    /**
     * Set os version, device model, device name, locale, etc.
     */
    private void setDefaultDeviceInfo() {
        // deviceType is set once and never overwritten. The other values are compared on every
        // call, and each DeviceInfo value must be non-null because equals is called on it.
        if (!has("deviceType")) {
            internalPut("deviceType", "android");
        }

        String deviceModel = DeviceInfo.getDeviceMode();
        if (!deviceModel.equals(getString("deviceModel"))) {
            internalPut("deviceModel", deviceModel);
        }

        String deviceId = DeviceInfo.getDeviceId(LASConfig.getApplicationContext());
        if (!deviceId.equals(getString("deviceId"))) {
            internalPut("deviceId", deviceId);
        }

        String osVersion = DeviceInfo.getOSVersion();
        if (!osVersion.equals(getString("osVersion"))) {
            internalPut("osVersion", osVersion);
        }

        String deviceName = DeviceInfo.getDeviceName();
        if (!deviceName.equals(getString("deviceName"))) {
            internalPut("deviceName", deviceName);
        }

        String language = DeviceInfo.getLanguage();
        if (!language.equals(getString("language"))) {
            internalPut("language", language);
        }

        String locale = DeviceInfo.getNational();
        if (!locale.equals(getString("locale"))) {
            internalPut("locale", locale);
        }

        String carrierName = DeviceInfo.getCarrier(LASConfig.getApplicationContext());
        if (!carrierName.equals(getString("carrierName"))) {
            internalPut("carrierName", carrierName);
        }
    }

    /**
     * Once downloadChannel is set it is never changed here. Without an SD card the manifest
     * channel is used; with one, the promote records are checked first.
     */
    private void setDownloadChannel() {
        if (has("downloadChannel")) {
            return;
        }

        if (!FileUtils.isSDCardEnabled()) {
            // get channel from the manifest
            internalPut("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
        } else {
            // Each promote record has 5 columns; column 3 is the app description and column 4
            // the package name. A matching record marks this install as promoted and is consumed.
            List<String[]> items = getPromoteInfoHandle().readCSV(",");
            if (items == null || items.isEmpty()) {
                // no promote records, so get channel from the manifest.
                internalPut("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
                return;
            }

            // Example: the record "a,b,c,<app description>,<package>" matches only when both the
            // description text and the package name equal this app's, and then the channel becomes
            // "promote".
            boolean done = false;
            for (int i = 0, size = items.size(); i < size; i++) {
                String[] item = items.get(i);
                if (item.length == 5) {
                    String uiDescription = item[3];
                    String pkgName = item[4];
                    if (isDescriptionMatch(uiDescription) && isCurrentPackage(pkgName)) {
                        internalPut("downloadChannel", "promote");
                        done = true;
                        // The matched record is removed and the file is rewritten, so a later
                        // install cannot match the same record. The loop breaks right away, so the
                        // shifted indices are never read.
                        items.remove(i);
                        getPromoteInfoHandle().writeCSV(items, ",");
                        break;
                    }
                }
            }

            // it is not promote install.
            if (!done && !TextUtils.isEmpty(ManifestInfo.getChannel(LASConfig.getApplicationContext()))) {
                // If the manifest has no channel either, downloadChannel stays unset and the next
                // initializeInstallation tries again.
                internalPut("downloadChannel", ManifestInfo.getChannel(LASConfig.getApplicationContext()));
            }

        }
    }

    private boolean isCurrentPackage(String packageName) {
        return LASConfig.getApplicationContext().getPackageName().equals(packageName);

    }

    /**
     * An app without a description resource (descriptionRes 0) never matches a promote record.
     */
    private boolean isDescriptionMatch(String uiDescription) {
        final int resId = LASConfig.getApplicationContext().getApplicationInfo().descriptionRes;
        if (resId != 0) {
            return uiDescription.equals(LASConfig.getApplicationContext().getString(resId));
        } else {
            return false;
        }
    }

    /**
     * The result is false when sdkVersion is missing, so the first initialization always stores
     * it.
     */
    boolean isSdkVersionCurrent() {
        if (!has("sdkVersion")) {
            return false;
        }
        return LASConfig.sdkVersion.equals(getString("sdkVersion"));
    }

    /**
     * Set appIdentifier, appName, appVersion and sdkVersion
     */
    private void setAppInfo() {
        // If getApplicationInfo throws NameNotFoundException, the exception is only logged and
        // appIdentifier, appName and appVersion keep their old values. sdkVersion is still updated
        // after the catch.
        PackageManager packageManager = LASConfig.getApplicationContext().getPackageManager();
        String packageName = LASConfig.getApplicationContext().getPackageName();
        String version;
        String appName;
        try {
            version = ManifestInfo.getAppVersion(LASConfig.getApplicationContext());
            appName = packageManager
                    .getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                    .toString();

            if (!TextUtils.isEmpty(packageName) && !packageName.equals(getString("appIdentifier"))) {
                internalPut("appIdentifier", packageName);
            }
            if (!TextUtils.isEmpty(appName) && !appName.equals(getString("appName"))) {
                internalPut("appName", appName);
            }
            if (!TextUtils.isEmpty(version) && !version.equals(getString("appVersion"))) {
                internalPut("appVersion", version);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LASLog.e(TAG, "cannot load PackageInfo");
        }

        String sdkVersion = LASConfig.sdkVersion;
        if (!isSdkVersionCurrent()) {
            internalPut("sdkVersion", sdkVersion);
        }
    }

    public String getAppVersion() {
        return getString("appVersion");
    }

    /**
     * Set time zone
     */
    private void setTimeZone() {
        // Only IDs with a '/' after the first character, such as "Asia/Shanghai", or exactly "GMT"
        // are stored. IDs like "GMT+08:00" or "UTC" are skipped and the old value stays.
        String timezone = TimeZone.getDefault().getID();

        if ((timezone.indexOf('/') > 0 || timezone.equals("GMT")) && !timezone
                .equals(getStoredTimeZone())) {
            internalPut("timeZone", timezone);
        }
    }

    /**
     * A missing key or a non-String value both give null, so either one counts as changed in
     * setTimeZone.
     */
    private String getStoredTimeZone() {
        String timeZone;

        if (!has("timeZone")) {
            timeZone = null;
        } else {
            Object value = get("timeZone");
            timeZone = (value instanceof String) ? (String) value : null;
        }

        return timeZone;
    }

    private String getStoredInstallationId() {
        String installationId;

        if (!has("installationId")) {
            installationId = null;
        } else {
            Object value = get("installationId");
            installationId = (value instanceof String) ? (String) value : null;
        }

        return installationId;
    }

    /**
     * Refreshes all installation fields right before encoding. For non-transient objects it also
     * forces installationId to be marked dirty.
     */
    @Override
    public JSONObject toJSON(ObjectEncoder objectEncoder) {
        initializeInstallation();
        if (!isTransient()) {
            this.markDirty("installationId");
        }
        return super.toJSON(objectEncoder);
    }

    /**
     * Creates a query for LASInstallation objects.
     */
    public static LASQuery<LASInstallation> getQuery() {
        return LASQuery.getQuery(LASInstallation.class);
    }

    /**
     * Gets installationId
     */
    public String getInstallationId() {
        return getString("installationId");
    }

    /**
     * Returning false keeps installations out of LASObject's generic cache; the current one is
     * written by persistIfCurrent.
     */
    @Override
    boolean isCacheable() {
        return false;
    }

    /**
     * Files are not deleted, so the next getCurrentInstallation may rebuild the instance from the
     * internal "currentInstallation" file.
     */
    static void clearCurrent() {
        currentInstallation = null;
    }

    @Override
    void applyJson(JSONObject result) {
        // The server result is merged first, so the persisted JSON includes values such as
        // createdAt.
        super.applyJson(result);
        persistIfCurrent();
    }

    /**
     * The check is an identity comparison; if no current installation exists yet,
     * getCurrentInstallation creates one and this object does not match. The class lock matches
     * the static synchronized methods.
     */
    private void persistIfCurrent() {
        synchronized (LASInstallation.class) {
            if (this == LASInstallation.getCurrentInstallation()) {
                current = true;
                // persist to local json
                JSONObject json = super.encodeForStorage("currentInstallation");
                if (FileUtils.isSDCardEnabled()) {
                    // only write this on SD card mode.
                    getCurrentInstallationFile().writeJSONObject(json);
                }
            }
        }
    }

    @Override
    List<String> getSystemKeys() {
        return systemKeys;
    }

    @Override
    boolean isReservedKey(String key) {
        return getSystemKeys().contains(key) || super.isReservedKey(key);
    }
}
