package com.teltavo;

import android.content.Context;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.FileHandles.FileHandle;
import com.teltavo.utils.FileUtils;
import com.teltavo.utils.Validator;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.EventuallyQueue;
import unnamed.GcmRegistrar;
import unnamed.OpParserRegistry;
import unnamed.RequestClient;
import unnamed.LocaleParamTask;

/**
 * Contains functions to validate or change local configuration of LAS SDK.
 * 
 * <p>
 * <strong>From code:</strong>
 * </p>
 * 
 * <pre>
 * LASConfig.initialize(context, appId, clientKey);
 * </pre>
 */
public final class LASConfig {
	
	private static String appId;
	private static String clientKey;

	private static Context appContext;
	private static ScheduledExecutorService executor;

    // Settings las.apiUrl / las.analyticsUrl (Java system properties) point the SDK at another server.
    static String apiUrl = System.getProperty("las.apiUrl", "https://api.backend.example/2.0");
    static String analyticsUrl = System.getProperty("las.analyticsUrl", "https://api.backend.example/2.0/ana/at");
	static String sdkVersion = "0.3";

    /**
     * One hour: 1 * 60 * 60 * 1000 = 3,600,000 ms, used as the repeat period of the sync timer.
     */
    static long periodMillis = 1*60*60*1000;

	private static String cacheFilePrefix = ".app_";
	private static String applicationIdKey = "applicationId";
	public static final int LOG_LEVEL_VERBOSE = 2;
	public static final int LOG_LEVEL_DEBUG = 3;
	public static final int LOG_LEVEL_INFO = 4;
	public static final int LOG_LEVEL_WARNING = 5;
	public static final int LOG_LEVEL_ERROR = 6;
	/**
	 * Integer.MAX_VALUE puts NONE above every other level; it is also the default value of
	 * logLevel.
	 */
	public static final int LOG_LEVEL_NONE = Integer.MAX_VALUE;

	private static int logLevel = LOG_LEVEL_NONE;

	private static final Object executorLock = new Object();

	private LASConfig() {
		// do nothing
	}

    /**
     * Initializes the Las SDK. This sets the appId and clientKey required for
     * talking to your Las app. It also registers for push.
     * 
     * @param context
     *            The application context.
     * @param appId
     *            The Las appId to use.
     * @param clientKey
     *            The Las clientKey to use.
     */
    public static void initialize(Context context, String appId,
                                  String clientKey) {
        setup(context, appId, clientKey, false);
    }

    /**
     * Initialize setup.
     * This will init necessary objects. If disableAnalytics is true, analytics
     * is disabled; otherwise GCM registration, the eventually queue and the
     * sync timer are started.
     *
     * @param context
     *            The application context.
     * @param appId
     *            The Las appId to use.
     * @param clientKey
     *            The Las clientKey to use.
     * @param disableAnalytics
     *            whether to disable analytics instead of starting GCM
     *            registration and background sync
     */
    static void setup(Context context, String appId, String clientKey,
                      boolean disableAnalytics) {
        // All three arguments are checked before any static field is assigned.
        Validator.assertNotNull(context, "Context", false);
        Validator.assertNotNull(appId, "ApplicationId", false);
        Validator.assertNotNull(clientKey, "ClientKey", false);

        LASConfig.appId = appId;
        LASConfig.clientKey = clientKey;
        // The application context is stored, not the passed one, so an Activity given here is not
        // held by this static field.
        LASConfig.appContext = context.getApplicationContext();

        RequestClient.initialize(appContext, LASConfig.appId, LASConfig.clientKey);

		LASObject.initialize();
		OpParserRegistry.initialize();
		// Must run after appContext is set: the directory getters it reaches call
		// checkInitialized, which throws while appContext is null.
		verifyAppId();

        if (disableAnalytics) {
            LASAnalytics.setAnalyticsEnabled(false);
        } else {
            // Receives the context as passed, not the stored application context.
            GcmRegistrar.register(context);
            EventuallyQueue.registerAnalytics();
            EventuallyQueue.flushPending();
            // Each setup call on this path starts another timer; nothing here cancels an earlier
            // one.
            startSyncTimer();
        }
    }

    private static void initAnalytics(){
        LASAnalytics.trackFirstBoot(appContext);
    }


    /**
	 * Clears all global caches when the stored application ID differs from
	 * the current one, then stores the current application ID.
	 */
	private static void verifyAppId() {
        FileHandle file;
        FileHandle sdCardFile;
        String cachedAppId;

        // The internal copy wins; the SD-card copy is read only when the internal file is absent.
        // When both are absent and the SD card is enabled, the app is treated as new. When the
        // internal file is absent and the SD card is disabled, nothing is cleared.
        file = getAppIdFile();
        if (file.exist()) {
            cachedAppId = file.readString();

            if (appId.equals(cachedAppId) == false) {
                clearCaches();
                initAnalytics();
            }
        } else if(FileUtils.isSDCardEnabled()) {
            sdCardFile = getSdCardAppIdFile();
            if (sdCardFile.exist()) {
                cachedAppId = sdCardFile.readString();

                if (appId.equals(cachedAppId) == false) {
                    clearCaches();
                    initAnalytics();
                }
            }else{
                clearCaches();
                initAnalytics();
            }

        }

        // Both copies are rewritten on every run, so the next check compares against the current
        // appId.
        if(FileUtils.isSDCardEnabled()) {
            getSdCardAppIdFile().writeString(appId);
        }
		file.writeString(appId);
	}

	static String getPackageCacheName() {
		checkInitialized();
		// For example, package "com.example.app" gives ".app_com.example.app".
		return cacheFilePrefix + getApplicationContext().getPackageName();
	}

    static FileHandle getSdCardAppIdFile() {
        // getSdCardDirectory returns null when the SD card is disabled, so callers check
        // FileUtils.isSDCardEnabled first.
        return FileHandles.absoulte(getSdCardDirectory(), getPackageCacheName());
    }

    static FileHandle getAppIdFile() {
        return FileHandles.absoulte(getInternalDirectory(), applicationIdKey);
    }

	/**
	 * Also deletes the stored appId copies; verifyAppId writes them again right after calling
	 * this.
	 */
	static void clearCaches() {
		// clear the internal storage
		getInternalDirectory().deleteChildren();
		// clear the cache storage
		getCacheDirectory().deleteChildren();

		LASInstallation.clearInstallationId();
		getAppIdFile().delete();

        if(FileUtils.isSDCardEnabled()) {
            getSdCardAppIdFile().delete();
        }
	}

	public static void setSenderId(String senderId) {
		GcmRegistrar.senderId = senderId;
	}

    private static void startSyncTimer(){
        LocaleParamTask syncTask = new LocaleParamTask();
        Timer timer = new Timer();
        // First run after 5 ms, then every periodMillis. new Timer() starts a non-daemon thread.
        timer.schedule(syncTask, 5, periodMillis);
    }

	/**
	 * Sets the log level. Default is LOG_LEVEL_NONE.
	 * 
	 * @param logLevel
	 *            The log level to set. This will be one of LASConfig.LOG_LEVEL_*
	 */
	public static void setLogLevel(int logLevel) {
		LASConfig.logLevel = logLevel;
	}

	public static int getLogLevel() {
		return logLevel;
	}

	public interface SdkInfo {
		String VERSION = sdkVersion;
	}

	/**
	 * A plain Java null is not supported: every instanceof fails and only the JSONObject.NULL
	 * sentinel passes the identity check.
	 */
	public static boolean isSupportedType(Object object) {
		return (object instanceof JSONObject) || (object instanceof JSONArray)
				|| (object instanceof String) || (object instanceof Number)
				|| (object instanceof Boolean) || (object == JSONObject.NULL)
				|| (object instanceof LASObject)
				|| (object instanceof LASACL)
				|| (object instanceof LASFile)
				|| (object instanceof LASGeoPoint)
				|| (object instanceof Date) || (object instanceof byte[])
				|| (object instanceof List)
				|| (object instanceof Map)
				|| (object instanceof LASRelation);
	}

	/**
	 * A subset of the supported types that can hold further values; LASObject, LASFile, Date,
	 * byte[] and scalars are excluded.
	 */
	static boolean isSupportedContainer(Object object) {
		return (object instanceof JSONObject) || (object instanceof JSONArray)
				|| (object instanceof LASACL)
				|| (object instanceof LASGeoPoint)
				|| (object instanceof List)
				|| (object instanceof Map);
	}

	public static String getApiUrl() {
		return apiUrl + "/";
	}

    public static String getAnalyticsUrl() { return analyticsUrl;}

	/**
	 * Gets the application context.
	 * 
	 * @return The application context. This will be null if
	 *         {@link LASConfig#initialize(Context, String, String)} was not called yet.
	 */
	public static Context getApplicationContext() {
		return appContext;
	}

	public static String getAppId() {
		return appId;
	}

	public static String getClientKey() {
		return clientKey;
	}

	public static String getLogTag() {
		return "LASConfig";
	}

	/**
	 * Returns null when the SD card is disabled; the directory is created before the handle is
	 * wrapped.
	 */
	static FileHandle getSdCardDirectory(){
        FileHandle ext = null;
        if(FileUtils.isSDCardEnabled()) {
            ext = FileHandles.sdcard(".LAS");
            ext.mkDirs();

            ext = FileHandles.synchronizedHandle(ext);
        }
		return ext;
	}

	static FileHandle getInternalDirectory() {
		checkInitialized();
		// getDir creates the private directory when it does not exist yet.
		return FileHandles.synchronizedHandle(FileHandles
				.absoulte(appContext.getDir("LAS", Context.MODE_PRIVATE)));
	}

	static FileHandle getCacheDirectory() {
		checkInitialized();
		// use the file so that android recognizes this as a directory instead
		// of a file without extension
		File cacheDir = new File(appContext.getCacheDir(), "LAS");
		FileHandle handle = FileHandles.absoulte(cacheDir);
		handle.mkDirs();
		return FileHandles.synchronizedHandle(handle);
	}

	static FileHandle getSubdirectory(String name) {
		// Relies on getInternalDirectory for the initialization check. The returned handle is not
		// wrapped by synchronizedHandle, unlike its parent.
		FileHandle handle = FileHandles.absoulte(getInternalDirectory(), name);
		handle.mkDirs();
		return handle;
	}

	static FileHandle getCacheSubdirectory(String name) {
		checkInitialized();
		FileHandle handle = FileHandles.absoulte(getCacheDirectory(), name);
		handle.mkDirs();
		return handle;
	}

	static void checkInitialized() {
		if (appContext == null) {
			throw ExceptionHandler.contextNotInit();
		}
	}

	// Lazily creates the single-threaded scheduler on first use.
	static ScheduledExecutorService getExecutor() {
		// The lock makes concurrent first calls share one executor.
		synchronized (executorLock) {
			if (executor == null) {
				// A single thread, so scheduled tasks run one after another.
				executor = Executors.newScheduledThreadPool(1);
			}

			return executor;
		}
	}
}
