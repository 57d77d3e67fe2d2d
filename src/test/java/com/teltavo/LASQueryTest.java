/*
 * Exercises queries, cache policies, full-text search, counting and role operations against the
 * server tables that the base class exposes as `server`, which the tests also read and change
 * directly. Each background call gets a callback that puts the exception or the marker "ok" into a
 * one-slot box, and `await(box)` waits for it; a null result is read as success. Query results go
 * into the shared field `found`, which `names()` turns into a ';'-joined string, so each assertion
 * must read `found` before the next call replaces it.
 */
package com.teltavo;

import static com.teltavo.LASObjectTest.await;
import static com.teltavo.LASObjectTest.fetch;
import static com.teltavo.LASObjectTest.saved;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.teltavo.callback.CountCallback;
import com.teltavo.callback.FindCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.exception.LASException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AbstractCommand;
import unnamed.RoleRequest;

@RunWith(RobolectricTestRunner.class)
public class LASQueryTest extends StandInTest {
    /**
     * Holds the list given to the most recent find callback. Every helper and test writes or reads
     * it, and it is null when a callback received no list.
     */
    private List<LASObject> found;

    /**
     * The box is only ever set, never cleared, by this callback, so a reused box must be reset to
     * null before the next call, or the wait would see the old marker at once.
     */
    private FindCallback<LASObject> into(final Object[] box) {
        return new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> list, LASException e) {
                found = list;
                box[0] = e != null ? e : "ok";
            }
        };
    }

    /**
     * Saves an object of class cls with fields name and n and asserts that the save succeeded, so
     * the returned item carries the objectId that later lookups and `server.table` reads rely on.
     */
    private LASObject saveItem(String cls, String name, int n) throws Exception {
        LASObject item = LASObject.create(cls);
        item.put("name", name);
        item.put("n", n);
        Object[] box = new Object[1];
        LASDataManager.saveInBackground(item, saved(box));
        assertNull(await(box));
        return item;
    }

    /**
     * Appends the name of each found object followed by ';', in list order; found objects a and c
     * give "a;c;".
     */
    private String names() {
        StringBuilder s = new StringBuilder();
        for (LASObject o : found) {
            s.append(o.getString("name")).append(';');
        }
        return s.toString();
    }

    @Test
    public void fetchAllByIdsThroughOneQuery() throws Exception {
        LASObject a = saveItem("Item", "a", 1);
        saveItem("Item", "b", 2);
        LASObject c = saveItem("Item", "c", 3);
        Object[] box = new Object[1];
        // b is saved between a and c but is not asked for, so "a;c;" shows that only the listed
        // ids come back.
        LASDataManager.fetchAllInBackground(Arrays.asList(a, c), into(box));
        assertNull(await(box));
        assertEquals("a;c;", names());

        // Objects of two classes in one call are rejected by a thrown RuntimeException before any
        // callback runs, so box is not waited on here.
        try {
            LASDataManager.fetchAllInBackground(Arrays.asList(a, saveItem("Other", "x", 0)), into(box));
            fail("mixed classes");
        } catch (RuntimeException expected) {
        }
        // An object that was never saved has no objectId; including it makes the call throw
        // LASException at once instead of reporting through the callback.
        try {
            LASDataManager.fetchAllInBackground(Arrays.asList(a, LASObject.create("Item")), into(box));
            fail("no id");
        } catch (LASException expected) {
        }
        // With the Item table emptied, fetching a again reports the not-found code 101 through the
        // callback. box is reset first so the wait does not return the earlier "ok".
        server.table("Item").clear();
        box[0] = null;
        LASDataManager.fetchAllInBackground(Arrays.asList(a), into(box));
        assertEquals(101, await(box).getCode());
    }

    /**
     * Runs a query for this one objectId under the given policy and reduces the outcome to a
     * string: "error <code>" on failure, "none" when the callback got a null list, and otherwise
     * the names.
     */
    private String find(LASObject item, LASQuery.CachePolicy policy) throws Exception {
        Object[] box = new Object[1];
        LASQuery<LASObject> query = LASQuery.getQuery("Item");
        query.whereContainedIn("objectId", Collections.singletonList(item.getObjectId()));
        query.setCachePolicy(policy);
        LASQueryManager.findAllInBackground(query, into(box));
        LASException e = await(box);
        return e != null ? "error " + e.getCode() : found == null ? "none" : names();
    }

    /**
     * Writes straight into the server row and bypasses the SDK, so only an answer that really came
     * from the network shows the new name.
     */
    private void rename(LASObject item, String name) throws Exception {
        server.table("Item").get(item.getObjectId()).put("name", name);
    }

    @Test
    public void queryUnderEachCachePolicy() throws Exception {
        LASObject item = saveItem("Item", "v1", 1);
        // Nothing is cached for this query yet, so CACHE_ONLY hands the callback a null list.
        assertEquals("none", find(item, LASQuery.CachePolicy.CACHE_ONLY));
        assertEquals("v1;", find(item, LASQuery.CachePolicy.NETWORK_ONLY));
        rename(item, "v2");
        // The NETWORK_ONLY answer was cached: after the rename on the server, CACHE_ONLY still
        // returns v1.
        assertEquals("v1;", find(item, LASQuery.CachePolicy.CACHE_ONLY));
        // The expected v2 and then v2 again mean that this call reached the server, while the next
        // one, made after the rename to v3, was answered from the cache.
        assertEquals("v2;", find(item, LASQuery.CachePolicy.CACHE_ELSE_NETWORK));
        rename(item, "v3");
        assertEquals("v2;", find(item, LASQuery.CachePolicy.CACHE_ELSE_NETWORK));

        // CACHE_THEN_NETWORK answers twice. The callback marks the box only on the second answer,
        // so `await` returns after both, and answers holds the cached name first and the server's
        // name second.
        final List<String> answers = new ArrayList<>();
        LASQuery<LASObject> query = LASQuery.getQuery("Item");
        query.whereContainedIn("objectId", Collections.singletonList(item.getObjectId()));
        query.setCachePolicy(LASQuery.CachePolicy.CACHE_THEN_NETWORK);
        final Object[] box = new Object[1];
        // Refreshes the cache with v3 before the rename to v4, so the cached answer and the
        // network answer differ.
        assertEquals("v3;", find(item, LASQuery.CachePolicy.NETWORK_ONLY));
        rename(item, "v4");
        LASQueryManager.findAllInBackground(query, new FindCallback<LASObject>() {
            @Override
            public void done(List<LASObject> list, LASException e) {
                answers.add(list.get(0).getString("name"));
                box[0] = answers.size() == 2 ? "ok" : null;
            }
        });
        await(box);
        assertEquals(Arrays.asList("v3", "v4"), answers);

        assertEquals("v4;", find(item, LASQuery.CachePolicy.NETWORK_ELSE_CACHE));
        rename(item, "v5");
        // Once the server is stopped, NETWORK_ELSE_CACHE falls back to the v4 that the previous
        // call cached, not the unreachable v5. NETWORK_ONLY surfaces code 100 for the lost
        // connection.
        server.stop();
        assertEquals("v4;", find(item, LASQuery.CachePolicy.NETWORK_ELSE_CACHE));
        assertEquals("error 100", find(item, LASQuery.CachePolicy.NETWORK_ONLY));
    }

    @Test
    public void searchAndCount() throws Exception {
        saveItem("Fruit", "red apple", 1);
        saveItem("Fruit", "green apple", 2);
        saveItem("Fruit", "red car", 3);
        // The name plum contains no "red". Its color is set to red and saved again, so a search
        // over all fields matches it and a search limited to name does not.
        LASObject other = saveItem("Fruit", "plum", 4);
        other.put("color", "red");
        Object[] box = new Object[1];
        LASDataManager.saveInBackground(other, saved(box));
        assertNull(await(box));

        LASESQuery<LASObject> query = LASESQuery.getQuery("Fruit");
        // "RED" in name only matches red car (n=3) and red apple (n=1). Descending n puts red car
        // first, skip 1 drops it, and limit 1 leaves red apple. The uppercase query term still
        // matches the lowercase names.
        query.setQuery(new ESQueryStringQueryBuilder("RED").field("name"));
        query.addDescendingOrder("n").setLimit(1).setSkip(1);
        box[0] = null;
        LASESQueryManager.findAllInBackground(query, into(box));
        assertNull(await(box));
        assertEquals("red apple;", names());

        query.setQuery(new ESQueryStringQueryBuilder("red"));
        // With no field restriction and limit and skip both 0, all three matches come back in
        // ascending n: red apple 1, red car 3, plum 4 through its color. A limit of 0 therefore
        // places no cap on the results.
        query.orderByAscending("n").setLimit(0).setSkip(0);
        box[0] = null;
        LASESQueryManager.findAllInBackground(query, into(box));
        assertNull(await(box));
        assertEquals("red apple;red car;plum;", names());

        final int[] count = {-2};
        // The count gets its own box, so the "ok" that the earlier find left in box cannot end
        // this wait.
        final Object[] counted = new Object[1];
        // defaultField("name") searches names for "apple", which matches red apple and green
        // apple, a count of 2.
        query.setQuery(new ESQueryStringQueryBuilder("apple").defaultField("name"));
        LASESQueryManager.countInBackground(query, new CountCallback() {
            @Override
            public void done(int n, LASException e) {
                count[0] = n;
                counted[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(counted));
        assertEquals(2, count[0]);

        // A search with no hits reports code 101 to the find callback rather than an empty list.
        query.setQuery(new ESQueryStringQueryBuilder("pear"));
        box[0] = null;
        LASESQueryManager.findAllInBackground(query, into(box));
        assertEquals(101, await(box).getCode());
    }

    @Test
    public void roleIsCreatedChangedFetchedListedAndDeleted() throws Exception {
        LASRole role = new LASRole();
        role.put("name", "admin");
        Object[] box = new Object[1];
        // The first save creates the role. The second save of the same instance must update that
        // row, as the unchanged objectId and the single _Role row show.
        LASRoleManager.saveInBackground(role, saved(box));
        assertNull(await(box));
        String id = role.getObjectId();
        role.put("level", 2);
        box[0] = null;
        LASRoleManager.saveInBackground(role, saved(box));
        assertNull(await(box));
        assertEquals(id, role.getObjectId());
        assertEquals(1, server.table("_Role").size());
        assertEquals(2, server.table("_Role").get(id).getInt("level"));

        final LASRole copy = new LASRole();
        // copy holds only the objectId, merged as if it came from the server, so the name can only
        // come from the fetch.
        copy.mergeFromServer(new JSONObject().put("objectId", id), false);
        final Object[] fetched = new Object[1];
        LASRoleManager.fetchInBackground(copy, new GetCallback<LASRole>() {
            @Override
            public void done(LASRole r, LASException e) {
                fetched[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(fetched));
        assertEquals("admin", copy.getName());

        box[0] = null;
        LASRoleManager.fetchAllInBackground(Arrays.asList(copy), new FindCallback<LASRole>() {
            @Override
            public void done(List<LASRole> list, LASException e) {
                // The role list is copied into found so that `names()` can read it.
                found = new ArrayList<LASObject>(list);
                box[0] = e != null ? e : "ok";
            }
        });
        assertNull(await(box));
        assertEquals("admin;", names());

        box[0] = null;
        // The delete is a RoleRequest executed directly with the DELETE operation, with
        // `saved(box)` as its callback. Afterwards the _Role table is empty.
        new RoleRequest<>(AbstractCommand.Operation.DELETE, role).execute(saved(box));
        assertNull(await(box));
        assertEquals(0, server.table("_Role").size());
    }

    @Test
    public void searchResultIsReadAfterFetch() throws Exception {
        saveItem("Song", "blue moon", 1);
        LASESQuery<LASObject> query = LASESQuery.getQuery("Song");
        query.setQuery(new ESQueryStringQueryBuilder("blue"));
        Object[] box = new Object[1];
        LASESQueryManager.findAllInBackground(query, into(box));
        assertNull(await(box));
        LASObject hit = found.get(0);
        // A search hit can be fetched like any saved object, and a key absent from its row then
        // reads as null.
        assertNull(fetch(hit));
        assertNull(hit.get("album"));
    }

    @Test
    public void fieldDeletedFromARoleIsGone() throws Exception {
        LASRole role = new LASRole();
        role.put("name", "moderators");
        role.put("motto", "be kind");
        Object[] box = new Object[1];
        LASRoleManager.saveInBackground(role, saved(box));
        assertNull(await(box));
        // delete("motto") must travel with the next save as a removal of the key. The stored row
        // loses motto and keeps name.
        role.delete("motto");
        box[0] = null;
        LASRoleManager.saveInBackground(role, saved(box));
        assertNull(await(box));
        JSONObject stored = server.table("_Role").get(role.getObjectId());
        assertFalse(stored.has("motto"));
        assertEquals("moderators", stored.getString("name"));
    }
}
