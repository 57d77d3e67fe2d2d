/*
 * Checks lower layers of the SDK: request signing and the passing of server error codes, a lost or
 * absent network, aggregate callback errors, ObjectHash equality, the interrupt path of the
 * synchronous RequestClient, and FileCache storage. Each test that needs a server starts its own
 * BackendServer and stops it in a finally block, and the fetch helper points the SDK at that
 * server and initializes it before every request.
 */
package com.teltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;

import com.teltavo.callback.AggreationCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.exception.LASAggregateException;
import com.teltavo.exception.LASException;
import com.teltavo.utils.FileHandles;
import com.android.volley.VolleyError;

import backend.BackendServer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AbstractCommand;
import unnamed.FileCache;
import unnamed.ObjectHash;
import unnamed.ObjectRequest;
import unnamed.RequestClient;

@RunWith(RobolectricTestRunner.class)
public class SdkFoundationTest {

    /** Fetches an object through the SDK initialized with appId and key; returns the callback's error. */
    private static LASException fetch(BackendServer server, String appId, String key) throws Exception {
        TestUtils.useRestServer(server.apiUrl());
        TestUtils.init(RuntimeEnvironment.getApplication(), appId, key, true);
        LASObject object = LASObject.create("Item");
        // Only an objectId is merged, so the fetch must ask the server, which holds no x1; a
        // correctly signed request therefore ends in 101.
        object.mergeFromServer(new JSONObject().put("objectId", "x1"), false);
        final Object[] box = new Object[1];
        LASDataManager.fetchInBackground(object, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject o, LASException e) {
                box[0] = e != null ? e : "ok";
            }
        });
        // Polls for up to ten seconds, idling the main looper on each pass so that callbacks
        // posted to it run. If time runs out, box[0] is still null and null is returned.
        for (long end = System.currentTimeMillis() + 10000; box[0] == null && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(5);
        }
        return (LASException) box[0];
    }

    @Test
    public void theStandInChecksTheSdksSignAndItsErrorsReachTheCaller() throws Exception {
        BackendServer server = BackendServer.start("app", "key");
        try {
            assertEquals(101, fetch(server, "app", "key").getCode());
            // A wrong key or a wrong app id is rejected with the server's own sign or app-id code,
            // and the SDK passes that code unchanged to the callback.
            assertEquals(BackendServer.ERROR_SIGN, fetch(server, "app", "other").getCode());
            assertEquals(BackendServer.ERROR_APP_ID, fetch(server, "nope", "key").getCode());
        } finally {
            server.stop();
        }
        // a lost connection has a code of its own
        assertEquals(100, fetch(server, "app", "key").getCode());
    }

    @Test
    public void anAggregateCallbackIsToldOfAnyError() {
        final Object[] box = new Object[1];
        // internalDone with a single error must wrap it as the cause of a LASAggregateException
        // passed to done; the list argument is null here.
        new AggreationCallback<LASException>() {
            @Override
            public void done(List<LASException> list, LASAggregateException e) {
                box[0] = e;
            }
        }.internalDone(null, new LASException(100, "no network"));
        assertEquals(100, ((LASException) ((LASAggregateException) box[0]).getCause()).getCode());
    }

    @Test
    public void anOfflineRequestReachesTheCallerAsAConnectionFailure() throws Exception {
        // Robolectric reports no active network, so the request fails with the connection code 100
        // even though the server is running.
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        BackendServer server = BackendServer.start("app", "key");
        try {
            assertEquals(100, fetch(server, "app", "key").getCode());
        } finally {
            server.stop();
        }
    }

    @Test
    public void objectHashesOfEqualJsonAreOneSetEntry() throws Exception {
        // Hashes built from two equal lists are one set entry, so ObjectHash's equality depends on
        // content, not identity.
        Set<ObjectHash> hashes = new HashSet<>(Arrays.asList(new ObjectHash(Arrays.asList(1, "a")),
                new ObjectHash(Arrays.asList(1, "a"))));
        assertEquals(1, hashes.size());
    }

    @Test
    public void anInterruptedWaitOfASyncRequestReachesItsErrorListener() throws Exception {
        TestUtils.init(RuntimeEnvironment.getApplication(), "app", "key", true);
        LASObject item = LASObject.create("Item");
        item.mergeFromServer(new JSONObject().put("objectId", "x1"), false);
        final Object[] box = new Object[1];
        // The thread is interrupted before the synchronous request starts waiting, so the error
        // listener receives a VolleyError. `Thread.interrupted()` clears the flag afterwards so it
        // does not reach later code on this thread.
        Thread.currentThread().interrupt();
        RequestClient.getSyncInstance().requestObject(new ObjectRequest<>(AbstractCommand.Operation.FETCH, item),
                reply -> box[0] = reply, error -> box[0] = error);
        Thread.interrupted();
        assertTrue(box[0] instanceof VolleyError);
    }

    @Test
    public void fileCacheKeepsEntriesUntilRemoved() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "c");
        FileCache cache = new FileCache(FileHandles.absoulte(dir), 1 << 20, 5);
        ILASCache.Entry entry = ILASCache.Entry.createEntry("op", "1", "cond", null);
        entry.mData = "{}";
        cache.put(entry);
        // A new Entry built from the same arguments finds the stored "{}", so the lookup depends
        // on those arguments, not on the instance.
        assertEquals("{}", cache.get(ILASCache.Entry.createEntry("op", "1", "cond", null), 60000).mData);
        // The one entry is the only file, so the oldest-files list has one element. After it is
        // removed, get still returns an Entry, but its mData is null.
        List<File> files = cache.getOldestFiles(50);
        assertEquals(1, files.size());
        cache.removeFiles(files);
        assertNull(cache.get(ILASCache.Entry.createEntry("op", "1", "cond", null), 60000).mData);
    }
}
