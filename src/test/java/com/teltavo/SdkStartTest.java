/*
 * Simulates process starts and reinstalls of the application against a BackendServer created with
 * the app id and key from the manifest meta-data. The tests then check installation registration
 * and lookup, installation save and fetch, and remote parameter syncing. `start()` clears the
 * in-memory installation and calls `Application.onCreate`, so the app's own startup code runs as
 * on launch. Background work is driven by `until`, which idles the main looper until a condition
 * holds, and by `settle`, which idles for a fixed time. tearDown clears the gms.available property
 * and stops the server.
 */
package com.teltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

import com.teltavo.callback.GetCallback;
import com.teltavo.callback.ObserveCallback;
import com.teltavo.exception.LASException;
import com.teltavo.utils.FileHandles;
import com.teltavo.utils.PreferencesUtils;

import backend.BackendServer;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The game's start into the SDK (GameMainApp_Fish → LASConfig.initialize), installations, remote params. */
@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    /**
     * Rebuilt before each test from the meta-data entries las_id and las_key, so every test starts
     * with a fresh server holding that app id and key.
     */
    private BackendServer server;
    private Application app;
    private String appId;
    private String appKey;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        appId = meta.getString("las_id");
        appKey = meta.getString("las_key");
        server = BackendServer.start(appId, appKey);
        TestUtils.useRestServer(server.apiUrl());
        TestUtils.useAnalyticsServer(server.analyticsUrl());
        // External storage is marked mounted because ids kept there must survive a reinstall in
        // the reinstall test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LASInstallation.clearCurrent();
        LASConfig.clearCaches();
    }

    @After
    public void tearDown() {
        System.clearProperty("gms.available");
        server.stop();
    }

    /**
     * Checks the condition first and then every 5 ms, idling the main looper before each deadline
     * check, and fails the test after ten seconds.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    /** A process start of the game: the in-memory installation is gone, the application starts. */
    private void start() {
        LASInstallation.clearCurrent();
        app.onCreate();
    }

    /**
     * Clears the internal directory's children and the LASConfig shared preferences but leaves
     * external storage untouched, then starts the app.
     */
    private void reinstall() {
        LASConfig.getInternalDirectory().deleteChildren();
        app.getSharedPreferences("LASConfig", 0).edit().clear().commit();
        start();
    }

    /** Lets the requests in flight finish. */
    private static void settle() throws InterruptedException {
        // 100 rounds of idling and a 10 ms sleep give requests in flight about a second to finish.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    private JSONObject onlyInstallation() {
        // Asserts that exactly one installation row exists and returns it.
        assertEquals(1, server.table("_Installation").size());
        return server.table("_Installation").values().iterator().next();
    }

    @Test
    public void startRegistersTheInstallationWithItsPushIdAndSyncsParams() throws Exception {
        // With the gms.available property set, the start obtains a push id and the installation is
        // stored with pushType gcm and a deviceToken; the next test leaves the property unset and
        // gets no deviceToken.
        System.setProperty("gms.available", "0");
        LASParamManager.setLocale("US"); // the locale the sync timer asks for, whatever the host's
        start();
        // Waits for both results of the start's background work: the gcm_appVersion preference and
        // the synced daily_bonus param.
        until(() -> PreferencesUtils.getString(app, "LASConfig", "gcm_appVersion", null) != null
                && LASParam.getValue("daily_bonus", null) != null);
        LASInstallation local = LASInstallation.getCurrentInstallation();
        JSONObject stored = onlyInstallation();
        assertEquals(local.getObjectId(), stored.getString("objectId"));
        assertEquals(local.getInstallationId(), stored.getString("installationId"));
        assertEquals("android", stored.getString("deviceType"));
        assertEquals("robolectric", stored.getString("deviceModel"));
        assertEquals(local.getDeviceToken(), stored.getString("deviceToken"));
        assertEquals("gcm", stored.getString("pushType"));
        assertEquals("50", LASParam.getValue("daily_bonus", null));

        start(); // the same app id: the installation is read back from its file, nothing new is sent
        settle();
        assertEquals(local.getObjectId(), LASInstallation.getCurrentInstallation().getObjectId());
        assertEquals(1, server.table("_Installation").size());
    }

    @Test
    public void reinstallFindsTheInstallationByIdAndANewAppIdClearsLocalData() throws Exception {
        start(); // without Play services: the installation is registered without a push id
        until(() -> !LASInstallation.getCurrentInstallation().isTransient());
        String installationId = LASInstallation.currentInstallationId();
        final JSONObject stored = onlyInstallation();
        assertFalse(stored.has("deviceToken"));

        // Reinstalled: the app's own data is gone, the SD card keeps the app id and installation id;
        // the installation is looked up by its id and found, so no other is created.
        reinstall();
        settle();
        assertEquals(stored.getString("objectId"), onlyInstallation().getString("objectId"));
        assertEquals(installationId, LASInstallation.currentInstallationId());
        // Not found on the server (101): registered again under a new installation id.
        server.table("_Installation").clear();
        reinstall();
        until(() -> !server.table("_Installation").isEmpty());
        installationId = LASInstallation.currentInstallationId();
        // A new installation id is generated, and the one row created carries it.
        assertNotEquals(stored.getString("installationId"), installationId);
        assertEquals(installationId, onlyInstallation().getString("installationId"));

        final FileHandles.FileHandle saved = FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentInstallation");
        // Waits for the currentInstallation file to exist, so that its absence after initializing
        // with another app id shows that initialize removed it.
        until(saved::exist);
        LASInstallation.clearCurrent();
        LASConfig.initialize(app, "another-app", appKey);
        assertFalse(saved.exist());
        assertNotEquals(installationId, LASInstallation.currentInstallationId());
    }

    /** Looks the installation up by its installation id, or (fetch) by its objectId; found[0] gets the result. */
    private static LASException get(LASInstallation installation, boolean fetch, final Object[] found) throws Exception {
        final Object[] box = new Object[1];
        GetCallback<LASInstallation> callback = new GetCallback<LASInstallation>() {
            @Override
            public void done(LASInstallation object, LASException e) {
                found[0] = object;
                box[0] = e != null ? e : "ok";
            }
        };
        if (fetch) {
            LASInstallationManager.fetchInBackground(installation, callback);
        } else {
            LASInstallationManager.getInstallationInBackground(installation, callback);
        }
        // found[0] is written before box[0], so it is already set when the wait returns.
        return LASObjectTest.await(box);
    }

    @Test
    public void installationIsSavedFetchedAndFoundByInstallationId() throws Exception {
        TestUtils.init(app, appId, appKey, true);
        LASInstallation installation = LASInstallation.getCurrentInstallation();
        Object[] found = new Object[1];
        // Before any save, a lookup by installation id fails with 101.
        assertEquals(101, get(installation, false, found).getCode());

        Object[] box = new Object[1];
        LASInstallationManager.saveInBackground(installation, LASObjectTest.saved(box));
        assertNull(LASObjectTest.await(box));
        assertEquals(installation.getInstallationId(), onlyInstallation().getString("installationId"));
        // channels is changed on the server only, so the lookups can show which object receives
        // the change.
        server.table("_Installation").get(installation.getObjectId()).put("channels", "farm");

        // A lookup by installation id returns a new object, while a fetch by objectId updates the
        // same instance in place, which then reads "farm".
        assertNull(get(installation, false, found));
        assertNotSame(installation, found[0]);
        assertEquals(installation.getObjectId(), ((LASInstallation) found[0]).getObjectId());
        assertNull(get(installation, true, found));
        assertSame(installation, found[0]);
        assertEquals("farm", installation.getString("channels"));
    }

    @Test
    public void aSavedParamWithoutValueLeavesTheOthersReadable() throws Exception {
        TestUtils.init(app, appId, appKey, true);
        settle(); // the sync timer of the application's own start saves its params first
        // A param with a key but no value is saved together with a valued one. daily_bonus still
        // reads 70, and tip falls back to the default passed to getValue.
        LASParam empty = LASObject.create(LASParam.class);
        empty.loadFromJson(new JSONObject("{\"key\":\"tip\"}"));
        LASParam bonus = LASObject.create(LASParam.class);
        bonus.loadFromJson(new JSONObject("{\"key\":\"daily_bonus\",\"value\":\"70\"}"));
        LASParam.saveParams(java.util.Arrays.asList(empty, bonus));
        assertEquals("70", LASParam.getValue("daily_bonus", null));
        assertEquals("none", LASParam.getValue("tip", "none"));
    }

    /**
     * Waits until the callback stores either the exception or the param list and returns it;
     * callers cast it to match the outcome they expect.
     */
    private static Object observe(String version, String locale) throws Exception {
        final Object[] box = new Object[1];
        LASParamManager.observeLASParamInBackground(version, locale, new ObserveCallback() {
            @Override
            public void done(List<LASParam> params, LASException e) {
                box[0] = e != null ? e : params;
            }
        });
        until(() -> box[0] != null);
        return box[0];
    }

    @Test
    public void paramsOfTheVersionAndLocaleAreStoredAndReadable() throws Exception {
        TestUtils.init(app, appId, appKey, true);
        settle(); // the sync timer of the application's own start asks at once
        // Version 1.0 with locale CN yields one param, daily_bonus 80, which is also stored for
        // getValue. Version 2.0 yields 101, and the stored 80 is kept.
        List<?> params = (List<?>) observe("1.0", "CN");
        assertEquals(1, params.size());
        assertEquals("80", ((LASParam) params.get(0)).getValue());
        assertEquals("80", LASParam.getValue("daily_bonus", null));
        assertEquals(101, ((LASException) observe("2.0", "CN")).getCode());
        assertEquals("80", LASParam.getValue("daily_bonus", null));

        LASParamManager.setLocale("US"); // the saved locale is the one the sync timer asks for
        // Re-requests with the saved US locale, which sets daily_bonus to 50 and leaves two params
        // current.
        LASParamManager.observeSavedLocaleParam();
        until(() -> "50".equals(LASParam.getValue("daily_bonus", null)));
        assertEquals(2, LASParam.getCurrentLASParams().size());
    }
}
