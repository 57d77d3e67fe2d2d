package com.teltavo;

import android.text.TextUtils;

import com.teltavo.callback.DeleteCallback;
import com.teltavo.callback.FindCallback;
import com.teltavo.callback.GetCallback;
import com.teltavo.callback.SaveCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import java.util.ArrayList;
import java.util.List;

import unnamed.AbstractCommand;
import unnamed.BatchSaveOperationFactory;
import unnamed.ChainedSaveCallback;
import unnamed.ContinueSaveCallback;
import unnamed.ObjectRequest;
import unnamed.SaveOperationFactory;

public final class LASDataManager {

    public static void saveFilesSequentially(RequestFactory requestFactory, List files, List objects, int index, SaveCallback callback) {
        // The raw List and RequestFactory are passed through unchecked to the generic saveFileAt.
        saveFileAt(requestFactory, files, objects, index, callback);
    }

    public static void saveBatchWithFiles(List objects, SaveCallback callback, RequestFactory requestFactory) {
        saveBatch(objects, callback, requestFactory);
    }

    private LASDataManager() {
        // do nothing
    }

    private static void checkSaveable(Object object) {
        if (object instanceof LASRole || object instanceof AbstractUser
                || object instanceof LASInstallation) {
        } else if (object instanceof LASParam) {
        }
    }

    /**
     * Saves this object and all its children to the server in a background
     * thread.
     *
     * @param object
     */
    public static void saveInBackground(LASObject object) {
        saveInBackground(object, null);
    }

    /**
     * Saves this object and all its children to the server in a background thread.
     *
     * @param object
     * @param callback
     */
    public static void saveInBackground(LASObject object, SaveCallback callback) {
        checkSaveable(object);
        saveObjectWithFiles(object, callback);
    }

    /**
     * Saves all given objects and its children to the server in a background thread.
     *
     * @param objects
     */
    public static <T extends LASObject> void saveAllInBackground(
            List<T> objects) {
        saveAllInBackground(objects, null);
    }

    /**
     * Saves all given objects and its children to the server in a background thread.
     *
     * @param objects
     * @param callback
     */
    public static <T extends LASObject> void saveAllInBackground(
            List<T> objects, SaveCallback callback) {
        List<LASObject> unsavedChildren = new ArrayList<LASObject>();
        List<LASFile> unsavedFiles = new ArrayList<LASFile>();
        // Fills both lists with the unsaved objects and files reachable from objects.
        LASObject.collectUnsaved(objects, unsavedChildren, unsavedFiles);
        BatchSaveOperationFactory childrenSaver = new BatchSaveOperationFactory();
        if(unsavedFiles.isEmpty()) {
            saveBatch(unsavedChildren, callback, childrenSaver);
        } else {
            // Files are saved first, one at a time from index 0; ChainedSaveCallback receives the
            // index, both lists and the factory.
            saveFileAt(childrenSaver, unsavedFiles, unsavedChildren, 0, callback);
        }
    }

    private static <T extends LASObject> void saveFileAt(RequestFactory<T> requestFactory, List<LASFile> unsavedFiles, List<LASObject> unsavedObjects, int index, SaveCallback callback) {
        // index must be below unsavedFiles.size(), otherwise get throws IndexOutOfBoundsException.
        LASFile file = unsavedFiles.get(index);
        LASFileManager.saveInBackground(file, new ChainedSaveCallback(index, unsavedFiles, requestFactory, unsavedObjects, callback));
    }

    private static <T extends LASObject> void saveObjectWithFiles(T obj, SaveCallback callback) {
        List<LASObject> unsavedChildren = new ArrayList<LASObject>();
        List<LASFile> unsavedFiles = new ArrayList<LASFile>();
        LASObject.collectUnsaved(obj, unsavedChildren, unsavedFiles);
        // Unlike saveAllInBackground, a single object uses SaveOperationFactory rather than
        // BatchSaveOperationFactory.
        SaveOperationFactory childrenSaver = new SaveOperationFactory();
        if (unsavedFiles.isEmpty()) {
            saveBatch(unsavedChildren, callback, childrenSaver);
        } else {
            saveFileAt(childrenSaver, unsavedFiles, unsavedChildren, 0, callback);
        }
    }

    /**
     * Same flow as saveObjectWithFiles, but with the caller's factory.
     */
    static <T extends LASObject, M extends LASObject> void saveObjectGraph(T obj, SaveCallback callback, RequestFactory<M> requestFactory) {
        List<LASObject> unsavedChildren = new ArrayList<LASObject>();
        List<LASFile> unsavedFiles = new ArrayList<LASFile>();
        LASObject.collectUnsaved(obj, unsavedChildren, unsavedFiles);
        if (unsavedFiles.isEmpty()) {
            saveBatch(unsavedChildren, callback, requestFactory);
        } else {
            saveFileAt(requestFactory, unsavedFiles, unsavedChildren, 0, callback);
        }
    }

    private static <M extends LASObject> void saveBatch(List<LASObject> unsavedChildren, SaveCallback callback, RequestFactory<M> requestFactory) {
        List<LASObject> batch = new ArrayList<LASObject>();
        List<LASObject> others = new ArrayList<LASObject>();
        int batchSize = 0;
        // at most 50 batchable objects go into one batch request
        for (LASObject child : unsavedChildren) {
            if (child.canBatch() && batchSize < 50) {
                batch.add(child);
            } else {
                others.add(child);
            }
            // batchSize counts every child, batchable or not, so the cap is by position in the
            // list. Example: 10 non-batchable children followed by 45 batchable ones put the first
            // 40 batchable into batch, and the last 5 plus the 10 into others.
            ++batchSize;
        }

        // A lone batchable object with nothing else is sent as one request from the factory
        // instead of a BATCH_SAVE.
        if (others.isEmpty() && batch.size() == 1) {
            ((RequestFactory) requestFactory).createRequest(batch.get(0)).execute(callback);
        } else if (others.isEmpty() && batch.isEmpty()) {
            if (callback != null) {
                callback.internalDone(null, null);
            }
        } else if (!batch.isEmpty()) {
            ObjectRequest<?> request = new ObjectRequest<>(AbstractCommand.Operation.BATCH_SAVE, batch);
            request.execute(new ContinueSaveCallback(others, callback, requestFactory));
        } else {
            // Nothing batchable yet: the first waiting object goes alone, then the rest.
            ((RequestFactory) requestFactory).createRequest(others.get(0)).execute(
                    new ContinueSaveCallback(others.subList(1, others.size()), callback, requestFactory));
        }
    }

    /**
     * Fetches this object with the data from the server in a background thread.
     *
     * @param object
     */
    public static void fetchInBackground(LASObject object) {
        fetchInBackground(object, null);
    }

    /**
     * Fetches this object with the data from the server in a background thread.
     *
     * @param object
     * @param callback
     */
    public static <T extends LASObject> void fetchInBackground(
            LASObject object, GetCallback<T> callback) {
        checkSaveable(object);
        ObjectRequest<?> request = new ObjectRequest<>(AbstractCommand.Operation.FETCH, object);
        request.execute(callback);
    }

    /**
     * Deletes this object from the server in a background thread.
     *
     * @param object
     */
    public static void deleteInBackground(LASObject object) {
        deleteInBackground(object, null);
    }

    /**
     * Deletes this object from the server in a background thread.
     *
     * @param object
     * @param callback
     */
    public static <T extends LASObject> void deleteInBackground(
            LASObject object, DeleteCallback callback) {
        checkSaveable(object);
        ObjectRequest<?> request = new ObjectRequest<>(AbstractCommand.Operation.DELETE, object);
        request.execute(callback);
    }

    /**
     * Fetch collection objects.
     *
     * @param objects
     * @param callback
     */
    public static <T extends LASObject> void fetchAllInBackground(List<T> objects,
                                                                  FindCallback<T> callback) {
        Validator.assertNotNull(objects, "Objects", false);
        String className = null;
        List<String> objectIds = new ArrayList<>();
        // The first object sets the class; it may lack an objectId and is then left out, but any
        // later object without one throws. A different class name throws too.
        for (T object : objects) {
            if (className == null) {
                className = object.getClassName();
                if (!TextUtils.isEmpty(object.getObjectId())) {
                    objectIds.add(object.getObjectId());
                }
            } else if (className.equals(object.getClassName())) {
                if(TextUtils.isEmpty(object.getObjectId())){
                    throw ExceptionHandler.missingObjectId();
                }
                objectIds.add(object.getObjectId());
            } else {
                throw new RuntimeException("All objects should have the same class.");
            }
        }
        LASQuery query = LASQuery.getQuery(className);
        // One query fetches all collected ids at once.
        query.whereContainedIn("objectId", objectIds);
        LASQueryManager.findAllInBackground(query, callback);
    }

    /**
     * Delete all remote object in collection.
     *
     * @param objects
     */
    public static <T extends LASObject> void deleteAllInBackground(
            List<T> objects) {
        deleteAllInBackground(objects, null);
    }

    /**
     * Delete all remote object in collection.
     *
     * @param objects
     * @param callback
     */
    public static <T extends LASObject> void deleteAllInBackground(
            List<T> objects, DeleteCallback callback) {
        ObjectRequest<?> request =
                new ObjectRequest<>(AbstractCommand.Operation.BATCH_DELETE, objects);
        request.execute(callback);
    }

    /**
     * Builds the single-object request used when a save needs no batch.
     */
    public interface RequestFactory<T extends LASObject> {
        AbstractCommand createRequest(T object);
    }
}
