/*
 * Checks that analytics sessions, page views, custom events, first-boot records and purchases
 * reach a local BackendServer, that cloud functions answer, and that the crash handler behaves as
 * set, all under Robolectric. setUp resets static SDK state, starts a server with a new app id,
 * points the REST and analytics endpoints at it and initialises the SDK, and tearDown stops the
 * server. Each test makes records, then until() idles the main looper until the server's tables
 * hold the expected rows and the local cache is empty, and only then checks the uploaded JSON
 * fields. The crash test installs a security manager so it can see System.exit without ending the
 * JVM.
 */
package com.teltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Environment;
import android.os.Process;

import com.teltavo.callback.FunctionCallback;
import com.teltavo.exception.LASException;

import backend.BackendServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import unnamed.EventuallyQueue;
import unnamed.FileCache;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * A fresh local server for each test; table(name) gives that class's rows keyed by object id,
     * which the tests read to see what the SDK uploaded.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // as in a new process: no upload of an earlier test holds the queue's thread, no records of it are cached
        Field executor = EventuallyQueue.class.getDeclaredField("executor");
        // The null receiver on the next line works only because the field is static, and
        // setAccessible lets reflection write it despite its access modifier.
        executor.setAccessible(true);
        executor.set(null, null);
        TestUtils.clearLocalData();
        // A new app id for every test keeps one test's server tables and first-boot state out of
        // the next; the same id and key go to TestUtils.init below.
        String appId = BackendServer.newId();
        server = BackendServer.start(appId, "key");
        // Both endpoints point at the one local server, so cloud-function calls and analytics
        // uploads land in the same set of tables.
        TestUtils.useRestServer(server.apiUrl());
        TestUtils.useAnalyticsServer(server.analyticsUrl());
        // with an SD card, an app id never seen on this device is a first boot
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestUtils.enableAnalytics();
        LASInstallation.clearCurrent(); // as in a new process
        // Init runs last, once the endpoints, storage state and analytics switch are set and
        // nothing is left cached from earlier tests.
        TestUtils.init(RuntimeEnvironment.getApplication(), appId, "key", false);
    }

    @After
    public void tearDown() {
        // Stopped after every test, since setUp starts a new server each time.
        server.stop();
    }

    /** Delivers the replies on the main looper until ok holds. */
    private static void until(BooleanSupplier ok) throws InterruptedException {
        // Gives up after 2000 rounds, which with the 5 ms sleep is at least 10 s. Each round idles
        // the main looper, because callbacks posted there run only when the test drives it, and
        // the sleep gives the background upload threads time to progress.
        for (int i = 0; !ok.getAsBoolean(); i++) {
            assertTrue("timed out", i < 2000);
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
    }

    private static boolean sent() {
        // The tests treat a null result as an empty analytics cache, meaning every queued record
        // was uploaded and removed; checking it with the table size keeps a test from ending while
        // an upload is still in flight.
        return AnalyticsEventually.getCache().getOldestFiles(50) == null;
    }

    private static JSONObject only(Map<String, JSONObject> table) {
        // Fails unless there is exactly one row, so taking the first value is the same as taking
        // the only one.
        assertEquals(1, table.size());
        return table.values().iterator().next();
    }

    @Test
    public void sessionsAndPagesAreUploaded() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // A one-second window: a resume within it after a pause continues the session, and a later
        // resume starts a new one.
        LASAnalytics.setSessionContinueSecond(1);
        LASAnalytics.onResume(activity);
        LASAnalytics.onPageStart("menu");
        LASAnalytics.onPageEnd("menu");
        LASAnalytics.onPageStart("play");
        LASAnalytics.onPause(activity);
        Thread.sleep(300);
        LASAnalytics.onResume(activity); // within the second: the same session
        LASAnalytics.onPause(activity);
        // 1100 ms is past the 1000 ms window by 100 ms.
        Thread.sleep(1100);
        LASAnalytics.onResume(activity); // after it: a new session
        LASAnalytics.onPause(activity);
        // The map is read once and its size is polled below, so the test expects it to show rows
        // uploaded later.
        Map<String, JSONObject> sessions = server.table("Session");
        // Three resume/pause pairs give three Session rows, whether or not they share a session.
        until(() -> sessions.size() == 3 && sent());

        Set<String> ids = new HashSet<>();
        for (JSONObject session : sessions.values()) {
            ids.add(session.getString("sessionId"));
            assertEquals(LASInstallation.currentInstallationId(), session.getString("appUserId"));
        }
        // Two distinct ids: the first two pairs share one session, and the third pair starts the
        // second.
        assertEquals(2, ids.size());
        Set<String> moves = new HashSet<>();
        for (JSONObject page : server.table("PageView").values()) {
            moves.add(page.getString("url") + ">" + page.getString("referer")); // page left > page entered
        }
        // onPageEnd of menu followed by onPageStart of play is recorded as the move menu>play.
        assertTrue(moves.toString(), moves.contains("menu>play"));
        // the expired session's pages: the first, menu>play and the last page, each once
        assertEquals(moves.toString(), 3, server.table("PageView").size());
    }

    @Test
    public void pauseOfAnActivityResumedWhileDisabledIsHarmless() throws Exception {
        Field tracker = LASAnalytics.class.getDeclaredField("sessionTracker");
        tracker.setAccessible(true);
        tracker.set(null, null); // as in a new process
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LASAnalytics.setAnalyticsEnabled(false);
        LASAnalytics.onResume(activity);
        LASAnalytics.setAnalyticsEnabled(true);
        // The test has no assertion: it passes if this pause, which follows a resume made while
        // analytics was off, throws nothing.
        LASAnalytics.onPause(activity);
    }

    @Test
    public void customEventCarriesIdArgsAndValue() throws Exception {
        // Event id, count 3 and one attribute, each checked below on the uploaded customEvent row.
        LASAnalytics.logEvent("level_up", 3, Collections.singletonMap("level", "2"));
        until(() -> server.table("customEvent").size() == 1 && sent());
        JSONObject event = only(server.table("customEvent"));
        assertEquals("level_up", event.getString("eventId"));
        assertEquals(3, event.getInt("count"));
        assertEquals("2", event.getJSONObject("attrs").getString("level"));
    }

    @Test
    public void firstBootRecordsNewUser() throws Exception {
        // No call is made here: the NewUser record comes from the init in setUp alone, with its
        // new app id and mounted storage.
        until(() -> server.table("NewUser").size() == 1 && sent());
        JSONObject user = only(server.table("NewUser"));
        assertEquals(LASConfig.getAppId(), user.getString("appId"));
        assertEquals(LASInstallation.currentInstallationId(), user.getString("appUserId"));
        assertEquals(LASConfig.SdkInfo.VERSION, user.getString("sdkVersion"));
        assertTrue(user.has("deviceModel") && user.has("osVersion") && user.has("resolution"));
    }

    @Test
    public void purchasesInEveryForm() throws Exception {
        // This form passes every field except the pay source, which the expected set shows as the
        // default one.
        LASAnalytics.logPurchase("tx1", "gems", "Gems", "USD", LASPayment.Status.BILLING_RESPONSE_RESULT_OK,
                199, LASProduct.TYPE_IN_APP, "100 gems");
        LASAnalytics.logPurchase(new JSONObject("{\"productId\":\"coins\",\"type\":\"inapp\","
                + "\"price_amount_micros\":990000,\"price_currency_code\":\"EUR\"}"),
                LASPayment.Status.BILLING_REQUEST_START, LASPayment.PAYSOURCE_AMAZON_STORE);
        LASAnalytics.logPurchase(new LASProduct("vip", LASProduct.TYPE_SUBS, 500, "JPY"),
                LASPayment.Status.BILLING_RESPONSE_RESULT_USER_CANCELED, LASPayment.PAYSOURCE_ALIPAY);
        LASAnalytics.logPurchase(new LASProduct("noads", LASProduct.TYPE_IN_APP),
                LASPayment.Status.BILLING_RESPONSE_RESULT_ERROR);
        Map<String, JSONObject> payments = server.table("Payment");
        // Payments use their own cache, so this wait checks PaymentEventually's cache instead of
        // calling sent().
        until(() -> payments.size() == 4 && PaymentEventually.getCache().getOldestFiles(50) == null);

        Set<String> got = new HashSet<>();
        for (JSONObject p : payments.values()) {
            got.add(p.getString("productId") + " " + p.getString("type") + " " + p.getLong("priceAmount") + " "
                    + p.getString("priceCurrency") + " " + p.getString("status") + " " + p.getString("paySource"));
        }
        // Traced from the calls above: each status is sent as a digit, with OK as 3, request start
        // as 0, user cancelled as 1 and error as 2. The JSON form keeps price_amount_micros 990000
        // unchanged, and the bare noads product gets price 0 and currency USD.
        assertEquals(new HashSet<>(Arrays.asList("gems inapp 199 USD 3 google_play",
                "coins inapp 990000 EUR 0 amazon_store", "vip subs 500 JPY 1 alipay",
                "noads inapp 0 USD 2 google_play")), got);
    }

    @Test
    public void anUnreadableCachedRecordIsDroppedAndTheOthersUploaded() throws Exception {
        for (FileCache cache : new FileCache[]{AnalyticsEventually.getCache(), PaymentEventually.getCache()}) {
            ILASCache.Entry cut = ILASCache.Entry.createEntry("customEvent", "2.0", null, null);
            // JSON cut off after its first key, so it cannot parse as an object.
            cut.mData = "{\"eventId\":";
            cache.put(cut);
        }
        LASAnalytics.logEvent("level_up");
        LASAnalytics.logPurchase(new LASProduct("noads", LASProduct.TYPE_IN_APP),
                LASPayment.Status.BILLING_RESPONSE_RESULT_OK);
        // One row in each table and both caches empty: the broken entry yields no row, still
        // leaves its cache, and does not block the records queued after it.
        until(() -> server.table("customEvent").size() == 1 && sent()
                && server.table("Payment").size() == 1 && PaymentEventually.getCache().getOldestFiles(50) == null);
    }

    private static Object[] call(String name, Map<String, ?> params) throws InterruptedException {
        // Slot 0 holds the value, slot 1 the error and slot 2 a marker, so a callback that
        // delivers a null value and a null error still ends the wait.
        final Object[] box = new Object[3];
        LASCloudManager.callFunctionInBackground(name, params, new FunctionCallback<JSONObject>() {
            @Override
            public void done(JSONObject value, LASException e) {
                box[0] = value;
                box[1] = e;
                box[2] = "done";
            }
        });
        until(() -> box[2] != null);
        return box;
    }

    @Test
    public void cloudFunctionsComputeFromTheirParams() throws Exception {
        assertEquals("Hello, Ann!",
                ((JSONObject) call("hello", Collections.singletonMap("name", "Ann"))[0]).getString("result"));
        // 1 + 2 + 3.5 = 6.5, compared with a delta of 0 because that sum is exact in double.
        assertEquals(6.5, ((JSONObject) call("add", Collections.singletonMap("numbers", Arrays.asList(1, 2, 3.5)))[0])
                .getDouble("result"), 0);
        // An unknown function called with null params gives no value and an LASException with code
        // 141.
        Object[] unknown = call("nope", null);
        assertNull(unknown[0]);
        assertEquals(141, ((LASException) unknown[1]).getCode());
    }

    @Test
    public void crashHandlerLogsAndEndsOnlyWhenEnabled() throws Exception {
        // The default handler is JVM-wide, so the finally block puts this one back.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passed = new Throwable[1];
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passed[0] = e);
        final int[] exit = {-1};
        try {
            // The handler is built after the recording handler is installed; the first assertion
            // shows that, while not enabled, it passes the throwable on to that handler.
            LASCrashHandler handler = new LASCrashHandler();
            RuntimeException first = new RuntimeException("first");
            handler.uncaughtException(Thread.currentThread(), first);
            assertSame(first, passed[0]);

            File log = new File(Environment.getExternalStorageDirectory(),
                    "LAS_crashLog_" + RuntimeEnvironment.getApplication().getPackageName());
            // A line is written first so the assertion below can check that the crash text is
            // appended after it rather than written over it.
            Files.write(log.toPath(), "earlier\n".getBytes());
            handler.enableCrashHandler(true);
            // System.exit would end the test JVM: refuse it and note its status
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(Permission perm) {
                }

                @Override
                public void checkExit(int status) {
                    exit[0] = status;
                    throw new SecurityException("exit");
                }
            });
            try {
                // The enabled handler is expected to reach System.exit, which the security manager
                // turns into this SecurityException; returning normally fails the test.
                handler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
                fail("the process goes on");
            } catch (SecurityException expected) {
            }
            // Robolectric's ShadowProcess records the kill of the test's own pid instead of
            // carrying it out.
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertEquals(10, exit[0]);
            String text = new String(Files.readAllBytes(log.toPath()));
            assertTrue(text, text.startsWith("earlier\ncrash created at ") && text.contains("IllegalStateException: boom"));
            // Still the first throwable: once enabled, the handler did not pass boom on to the
            // earlier handler.
            assertSame(first, passed[0]);
        } finally {
            // Cleared before the handler is restored, so nothing later in this JVM has exit
            // refused.
            System.setSecurityManager(null);
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
