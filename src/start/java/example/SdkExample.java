/*
 * Runs a Robolectric test that starts a local BackendServer, points the SDK at it through system
 * properties, and then saves, fetches and deletes one GameScore object in turn. Each background
 * call's callback writes into a one-slot array, and await pumps the main looper until that slot is
 * filled, rethrowing an LASException. The steps must run in this order because fetch and delete
 * act on the object id that the save sets. main lets the class run outside a test runner and exits
 * 0 or 1.
 */
package example;

import com.teltavo.LASConfig;
import com.teltavo.LASDataManager;
import com.teltavo.LASObject;
import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;

import backend.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK in use: initializes it against the back-end stand-in, then saves an object, fetches it
 * back and deletes it, printing each step.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {

    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(SdkExample.class);
        for (org.junit.runner.notification.Failure f : r.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    /** Lets Volley's answer reach the callback, which sets box[0]. */
    private static void await(Object[] box) throws InterruptedException {
        // Polls every 5 ms with no upper bound on rounds, running queued main-looper tasks each
        // time so that callbacks posted there can run.
        while (box[0] == null) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        if (box[0] instanceof LASException) {
            throw (LASException) box[0];
        }
    }

    private static BackendServer server;

    /** Points the SDK at the stand-in before the application (which starts the SDK) loads LASConfig. */
    @BeforeClass
    public static void startBackend() {
        server = BackendServer.start("example-app", "example-key");
        System.setProperty("las.apiUrl", server.apiUrl());
        System.setProperty("las.analyticsUrl", server.analyticsUrl());
    }

    @Test
    public void run() throws Exception {
        try {
            LASConfig.initialize(RuntimeEnvironment.getApplication(), "example-app", "example-key");
            System.out.println("SDK initialized against " + LASConfig.getApiUrl());

            final LASObject score = LASObject.create("GameScore");
            score.put("player", "Ann");
            score.put("score", 1200);
            // One-slot box: the callback stores either the exception or the string "ok", so any
            // non-null value marks completion.
            final Object[] saved = new Object[1];
            LASDataManager.saveInBackground(score, new SaveCallback() {
                @Override
                public void done(LASException e) {
                    saved[0] = e != null ? e : "ok";
                }
            });
            await(saved);
            System.out.println("saved GameScore " + score.getObjectId() + " at " + score.getCreatedAt());

            final Object[] fetched = new Object[1];
            LASDataManager.fetchInBackground(score, new GetCallback<LASObject>() {
                @Override
                public void done(LASObject object, LASException e) {
                    fetched[0] = e != null ? e : object;
                }
            });
            await(fetched);
            // await has already thrown for an exception, so the slot now holds the fetched object.
            LASObject back = (LASObject) fetched[0];
            System.out.println("fetched: player=" + back.getString("player") + " score=" + back.get("score"));

            final Object[] deleted = new Object[1];
            LASDataManager.deleteInBackground(score, new DeleteCallback() {
                @Override
                public void done(LASException e) {
                    deleted[0] = e != null ? e : "ok";
                }
            });
            await(deleted);
            System.out.println("deleted GameScore " + score.getObjectId());
        } finally {
            // Stops the server even when a step throws, before the failure propagates.
            server.stop();
        }
    }
}
