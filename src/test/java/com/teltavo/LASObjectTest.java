/*
 * Tests LASDataManager's save, fetch and delete, and their batch forms, against the inherited
 * server, and checks how an LASACL is parsed. The static helpers here (await, saved, fetch) are
 * also used by the file and passport tests: each callback puts its error or "ok" into a one-slot
 * box, and await drives the main looper until that box is filled. The tests change objects
 * locally, save them, and then compare the server's rows or a freshly fetched copy.
 */
package com.teltavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.LASException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LASObjectTest extends StandInTest {

    /** Runs the main looper until the callback has put its error (or "ok") into the box. */
    static LASException await(Object[] box) throws InterruptedException {
        // A deadline 10 s from now, with 5 ms sleeps; each round idles the main looper, where the
        // callbacks are delivered.
        for (long end = System.currentTimeMillis() + 10000; box[0] == null; Thread.sleep(5)) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                fail("no callback");
            }
        }
        // Anything other than an LASException, such as "ok" or downloaded bytes, counts as success
        // and gives null.
        return box[0] instanceof LASException ? (LASException) box[0] : null;
    }

    static SaveCallback saved(final Object[] box) {
        return new SaveCallback() {
            @Override
            public void done(LASException e) {
                // "ok" rather than null, since await keeps waiting while the slot is null.
                box[0] = e != null ? e : "ok";
            }
        };
    }

    static LASException fetch(LASObject object) throws InterruptedException {
        final Object[] box = new Object[1];
        LASDataManager.fetchInBackground(object, new GetCallback<LASObject>() {
            @Override
            public void done(LASObject o, LASException e) {
                box[0] = e != null ? e : "ok";
            }
        });
        return await(box);
    }

    private static LASException delete(List<LASObject> objects) throws InterruptedException {
        final Object[] box = new Object[1];
        DeleteCallback callback = new DeleteCallback() {
            @Override
            public void done(LASException e) {
                box[0] = e != null ? e : "ok";
            }
        };
        // A single object goes through deleteInBackground, and a list of any other size through
        // deleteAllInBackground.
        if (objects.size() == 1) {
            LASDataManager.deleteInBackground(objects.get(0), callback);
        } else {
            LASDataManager.deleteAllInBackground(objects, callback);
        }
        return await(box);
    }

    @Test
    public void saveFetchAndDeleteOneObject() throws Exception {
        LASObject item = LASObject.create("Item");
        LASObject child = LASObject.create("Child");
        // The child is unsaved here; after the save it is no longer transient, so it was saved
        // along with the item.
        item.put("child", child);
        item.put("name", "a");
        item.put("gone", "x");
        item.put("n", 1);
        item.put("tags", new ArrayList<Object>(Arrays.asList("a")));
        item.put("uniq", new ArrayList<Object>(Arrays.asList("a")));
        item.put("rm", new ArrayList<Object>(Arrays.asList("x", "y")));
        LASACL acl = new LASACL();
        acl.setPublicReadAccess(true);
        // Write for u1 without read: the fetched ACL below still has read ungranted for u1.
        acl.setWriteAccess("u1", true);
        item.setACL(acl);
        Object[] box = new Object[1];
        LASDataManager.saveInBackground(item, saved(box));
        assertNull(await(box));
        assertNotNull(item.getCreatedAt());
        assertFalse(child.isTransient());

        item.put("name", "b");
        item.delete("gone");
        // The operations apply as local changes. Traced: n is 1 + 2 = 3, tags [a] plus [c] gives
        // [a, c], uniq adds only d since a is already there, and rm [x, y] minus x leaves [y], as
        // the fetch below checks.
        item.parseFields(new JSONObject("{\"n\":{\"__op\":\"Increment\",\"amount\":2},"
                + "\"tags\":{\"__op\":\"Add\",\"objects\":[\"c\"]},"
                + "\"uniq\":{\"__op\":\"AddUnique\",\"objects\":[\"a\",\"d\"]},"
                + "\"rm\":{\"__op\":\"Remove\",\"objects\":[\"x\"]}}"), true);
        // The save body sends n and gone as operations and name as a plain value.
        JSONObject body = TestUtils.toJsonObjectForSaving(item);
        assertEquals("Increment", body.getJSONObject("n").getString("__op"));
        assertEquals("Delete", body.getJSONObject("gone").getString("__op"));
        assertEquals("b", body.getString("name"));
        // A fresh box, since the old one still holds ok and await would return at once.
        box = new Object[1];
        LASDataManager.saveInBackground(item, saved(box));
        assertNull(await(box));

        LASObject copy = LASObject.create("Item");
        copy.mergeFromServer(new JSONObject().put("objectId", item.getObjectId()), false);
        assertNull(fetch(copy));
        assertEquals("b", copy.get("name"));
        assertFalse(copy.has("gone"));
        assertEquals(3L, ((Number) copy.get("n")).longValue());
        assertEquals(Arrays.asList("a", "c"), copy.get("tags"));
        assertEquals(Arrays.asList("a", "d"), copy.get("uniq"));
        assertEquals(Arrays.asList("y"), copy.get("rm"));
        assertEquals(child.getObjectId(), ((LASObject) copy.get("child")).getObjectId());
        assertTrue(copy.getACL().getPublicReadAccess());
        assertTrue(copy.getACL().getWriteAccess("u1"));
        assertFalse(copy.getACL().getReadAccess("u1"));

        assertNull(delete(Arrays.asList(item)));
        // After the delete, the same fetch fails with code 101.
        assertEquals(101, fetch(copy).getCode());
    }

    @Test
    public void saveAllAndDeleteAllGoInOneBatch() throws Exception {
        List<LASObject> items = new ArrayList<LASObject>();
        for (int i = 0; i < 3; i++) {
            items.add(LASObject.create("Item"));
            items.get(i).put("i", i);
        }
        Object[] box = new Object[1];
        LASDataManager.saveAllInBackground(items, saved(box));
        assertNull(await(box));
        assertEquals(3, server.table("Item").size());
        for (LASObject item : items) {
            // Each item's value matches its server row, found by the objectId that the save filled
            // in.
            assertEquals(server.table("Item").get(item.getObjectId()).getInt("i"), item.get("i"));
            assertNotNull(item.getCreatedAt());
        }

        // one item of the batch fails (already deleted): the whole batch fails
        server.table("Item").remove(items.get(1).getObjectId());
        // The batch reports an error, yet the two rows that were still present are gone from the
        // table afterwards.
        assertNotNull(delete(items));
        assertEquals(0, server.table("Item").size());

        List<LASObject> many = new ArrayList<LASObject>();
        for (int i = 0; i < 51; i++) {
            many.add(LASObject.create("Item"));
            // Ids id0 to id50 are set without a save, so only the count of 51 is under test.
            many.get(i).mergeFromServer(new JSONObject().put("objectId", "id" + i), false);
        }
        try {
            // The LASException comes from deleteAllInBackground itself, since await returns errors
            // rather than throwing them.
            delete(many);
            fail("51 objects in one batch");
        } catch (LASException expected) {
        }
    }

    @Test
    public void changesOfAFailedBatchSaveAreSentAgain() throws Exception {
        List<LASObject> items = Arrays.asList(LASObject.create("Item"), LASObject.create("Item"));
        Object[] box = new Object[1];
        LASDataManager.saveAllInBackground(items, saved(box));
        assertNull(await(box));
        // The second item's row is removed but kept, so the next batch save fails.
        JSONObject gone = server.table("Item").remove(items.get(1).getObjectId());
        items.get(0).put("i", 5);
        items.get(1).put("i", 6);
        // Cleared so that await waits for the new callback instead of returning the earlier ok.
        box[0] = null;
        LASDataManager.saveAllInBackground(items, saved(box));
        assertNotNull(await(box));
        // With the row restored the retry succeeds, and the stored 6 shows that the changes from
        // the failed save were kept and sent again.
        server.table("Item").put(items.get(1).getObjectId(), gone);
        box[0] = null;
        LASDataManager.saveAllInBackground(items, saved(box));
        assertNull(await(box));
        assertEquals(6, server.table("Item").get(items.get(1).getObjectId()).getInt("i"));
    }

    @Test
    public void aFalsePermissionIsNotGranted() throws Exception {
        // An explicit false for write must read as not granted, while true for read is granted.
        LASACL acl = LASACL.fromJson(new JSONObject("{\"*\":{\"read\":true,\"write\":false}}"));
        assertTrue(acl.getPublicReadAccess());
        assertFalse(acl.getPublicWriteAccess());
    }
}
