/*
 * Queues analytics records as files in a disk cache under the AnalyticsCache subdirectory and
 * uploads them in batches. Each save method wraps a JSON record in a cache entry tagged with its
 * op: PageView, customEvent, Session or NewUser. pushToRemote later takes up to 50 of the oldest
 * files and groups their contents by file name into one request keyed by those same ops. It then
 * hands the request to RequestClient's sync instance. One static cache, created when the class
 * loads, is shared by every save and upload.
 */
package com.teltavo;

import com.teltavo.utils.FileHandles;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CommandRequest;
import unnamed.FileCache;
import unnamed.RequestClient;
import unnamed.SessionParamsBuilder;
import unnamed.UploadErrorListener;
import unnamed.UploadSuccessListener;

public class AnalyticsEventually implements IEventually {

    private static final String TAG = AnalyticsEventually.class.getName();

    public static String getTag() {
        return TAG;
    }

    private static FileCache cache;

    static {
        cache = new FileCache(LASConfig.getSubdirectory("AnalyticsCache"),
                5 * 1024 * 1024, 500);
    }

    public static FileCache getCache() {
        return cache;
    }

    /**
     * Clears the shared cache that every save call and every upload batch goes through.
     */
    static void flushCache() {
        cache.clear();
    }

    private static void attachMetadata(JSONObject data) {
    }

    /**
     * Returns null when there are no files. A file that cannot be parsed is removed from the cache
     * and left out. Files whose names match no category are read but left out of the payload.
     */
    private static JSONObject buildUploadPayload(List<File> files) {
        if (files == null || files.isEmpty()) {
            return null;
        }
        JSONArray newUsersArr = new JSONArray();
        JSONArray sessionsArr = new JSONArray();
        JSONArray pagesArr = new JSONArray();
        JSONArray eventsArr = new JSONArray();

        SessionParamsBuilder epb = new SessionParamsBuilder();
        for (File f : files) {
            LASLog.debug.log(TAG, "[Load]" + f.getName());
            JSONObject json = FileHandles.absoulte(f).readJSONObject();
            if (json == null) {
                // read json file failed. drop the file, so it does not block later batches.
                cache.removeFile(f);
                continue;
            }
            // Names are matched by substring in this order, so a name holding several keywords
            // joins the first group that matches. For example, a name containing both Session and
            // PageView goes to sessions.
            if (f.getName().contains("Session")) {
                epb.updateUserCreateTime(json);
                sessionsArr.put(json);
            } else if (f.getName().contains("NewUser")) {
                newUsersArr.put(json);
            } else if (f.getName().contains("customEvent")) {
                eventsArr.put(json);
            } else if (f.getName().contains("PageView")) {
                pagesArr.put(json);
            }
        }
        JSONObject jsonRequest = new JSONObject();
        // Only non-empty groups become keys. A batch holding only PageView files yields
        // {"PageView": [...]}. A batch in which every file was unreadable or unmatched yields an
        // empty object, and pushToRemote still sends it.
        if (newUsersArr.length() > 0) {
            try {
                jsonRequest.put("NewUser", newUsersArr);
            } catch (JSONException e) {
                LASLog.e(TAG, "encode new users error");
            }
        }

        if (sessionsArr.length() > 0) {
            try {
                jsonRequest.put("Session", sessionsArr);
            } catch (JSONException e) {
                LASLog.e(TAG, "encode sessions error");
            }
        }
        if (pagesArr.length() > 0) {
            try {
                jsonRequest.put("PageView", pagesArr);
            } catch (JSONException e) {
                LASLog.e(TAG, "encode pages error");
            }
        }

        if (eventsArr.length() > 0) {
            try {
                jsonRequest.put("customEvent", eventsArr);
            } catch (JSONException e) {
                LASLog.e(TAG, "encode events error");
            }
        }
        attachMetadata(jsonRequest);
        return jsonRequest;
    }

    /**
     * Returns whatever FileCache.put gives back for the entry; the public save methods ignore it.
     */
    private static File saveToCache(String op, JSONObject json) {
        ILASCache.Entry entry = createCacheEntry(op, json);
        return cache.put(entry);
    }

    public static void savePageView(JSONObject pageData) {
        saveToCache("PageView", pageData);
    }

    static void saveCustomEvent(JSONObject eventData) {
        saveToCache("customEvent", eventData);
    }

    public static void saveSession(JSONObject sessionData) {
        saveToCache("Session", sessionData);
    }

    static void saveNewUser(JSONObject newuserData) {
        saveToCache("NewUser", newuserData);
    }

    private static ILASCache.Entry createCacheEntry(String op, JSONObject json) {
        // Every entry gets version 2.0 and a null condition and tag. mCreateTime is not set in
        // this method.
        ILASCache.Entry entry = ILASCache.Entry.createEntry(op, "2.0", null,
                null);
        // The record is carried as JSON text in mData for the cache to store.
        entry.mData = json.toString();
        return entry;
    }

    @Override
    public void pushToRemote() {
        // upload at most 50 files at a time.
        List<File> files = cache.getOldestFiles(50);
        // With no files cached, nothing is sent.
        if (files == null || files.isEmpty()) {
            return;
        }
        JSONObject data = buildUploadPayload(files);
        if (data == null) {
            return;
        }
        // The files go to the success listener along with the request; apart from unreadable
        // ones, this method never deletes them itself.
        CommandRequest commandRequest = new CommandRequest(null, data);
        // The success listener receives the request and the batch's files; the error listener
        // receives only this instance.
        RequestClient.getSyncInstance().requestObject(commandRequest,
                new UploadSuccessListener(this, commandRequest, files),
                new UploadErrorListener(this));
    }

}
