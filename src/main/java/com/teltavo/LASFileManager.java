/*
 * Starts upload, download and delete requests for LASFile objects and keeps in-flight requests in
 * a map keyed by a generated task id. register stores a request under a new id, and
 * LASFile.setTaskId records such an id on the file after calling cancel(file) to stop the file's
 * previous request. Every read or change of the map runs under one lock object, so a look-up
 * followed by cancel and remove never interleaves with register or unregister.
 */
package com.teltavo;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.GetDataCallback;
import com.teltavo.callback.ProgressCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.utils.LASUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import unnamed.AbstractCommand;
import unnamed.BaseRequest;
import unnamed.FileRequest;

/**
 * LASFileManager manages data transfer of LASFile.
 */
public final class LASFileManager {
    /**
     * The map is concurrent call by call, but get, cancel and remove together form one step, so
     * that sequence needs this shared lock.
     */
    private static final Object lock = new Object();
    private static final Map<String, BaseRequest> pendingTasks =
            new ConcurrentHashMap<String, BaseRequest>();

    private LASFileManager() {
    }

    /**
     * The returned id is the only handle for cancelling this request later, so the caller must
     * keep it, for example with LASFile.setTaskId.
     */
    public static String register(BaseRequest task) {
        synchronized (lock) {
            String taskId = LASUtils.getUUID();
            pendingTasks.put(taskId, task);
            return taskId;
        }
    }

    /**
     * A null id is ignored, so passing a file's task id is harmless after setData or
     * updateFromJson has reset it to null.
     */
    public static void unregister(String taskId) {
        synchronized (lock) {
            if (taskId != null) {
                pendingTasks.remove(taskId);
            }
        }
    }

    /**
     * Saves a file in a background thread.
     */
    public static void saveInBackground(LASFile file, SaveCallback callback,
                                        ProgressCallback progressCallback) {
        new FileRequest<>(AbstractCommand.Operation.UPLOAD, file, progressCallback).execute(callback);
    }

    /**
     * Saves a file in a background thread.
     */
    public static void saveInBackground(LASFile file, SaveCallback callback) {
        saveInBackground(file, callback, null);
    }

    public static void getDataInBackground(LASFile file, GetDataCallback callback,
                                           ProgressCallback progressCallback) {
        new FileRequest<>(AbstractCommand.Operation.DOWNLOAD, file, progressCallback).execute(callback);
    }

    public static void getDataInBackground(LASFile file, GetDataCallback callback) {
        getDataInBackground(file, callback, null);
    }

    /**
     * Deletion goes by name only, with no LASFile needed.
     */
    public static void deleteInBackground(String filename, DeleteCallback callback) {
        new FileRequest<>(AbstractCommand.Operation.DELETE, filename).execute(callback);
    }

    /**
     * Uses file.getName(), so a file built without a name passes null as the filename.
     */
    public static void deleteInBackground(LASFile file, DeleteCallback callback) {
        deleteInBackground(file.getName(), callback);
    }

    /**
     * Cancel all file data transfer.
     */
    public static void cancel() {
        // Calls cancel() on every registered request and then empties the map. Holding the lock
        // keeps register() from adding a request in between.
        synchronized (lock) {
            for (Map.Entry<String, BaseRequest> entry : pendingTasks.entrySet()) {
                entry.getValue().cancel();
            }
            pendingTasks.clear();
        }
    }

    /**
     * Cancel LASFile data transfer.
     */
    public static void cancel(LASFile file) {
        // Does nothing when the file has no task id or its id is no longer registered; the file
        // keeps its taskId either way.
        synchronized (lock) {
            String taskId = file.getTaskId();
            if (taskId != null) {
                BaseRequest task = pendingTasks.get(taskId);
                if (task != null) {
                    task.cancel();
                    pendingTasks.remove(taskId);
                }
            }
        }
    }
}
