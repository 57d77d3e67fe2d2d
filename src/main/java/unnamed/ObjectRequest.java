/*
 * Builds REST commands for stored objects, either single or in batches. Each operation decides the
 * path, HTTP method, validation and body, and execute passes the command to the matching task.
 * Single writes address classes/<className>, with /<objectId> appended when there is one, while
 * batches POST up to 50 objects to batch. Validation runs in the constructor, so an invalid object
 * or list throws before any request is built.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import java.util.List;

import org.json.JSONObject;

public class ObjectRequest<T extends LASObject> extends AbstractCommand {

    private T object;
    private List<T> objects;

    public ObjectRequest(Operation operation, T obj) {
        super(operation);
        object = obj;
        validate();
    }

    public ObjectRequest(Operation operation, List<T> objects) {
        super(operation);
        this.objects = objects;
        validate();
    }

    @Override
    String getPath() {
        String path = getPrimaryUrl();

        // The object id is appended only when it is non-empty, so a new object is addressed by its
        // class alone.
        if (isWrite()) {
            path += "classes/" + object.getClassName();
            if (!TextUtils.isEmpty(object.getObjectId())) {
                path += "/" + object.getObjectId();
            }
        } else if (isBatch()) {
            path += "batch";
        }
        return path;
    }

    @Override
    int getMethod() {
        int method = Method.GET;
        // Checked in order: batch is POST, fetch is GET, delete and delete-all are DELETE, a save
        // without an object id is POST, and everything else is PUT.
        if (isBatch()) {
            method = Method.POST;
        } else if (isFetch()) {
            method = Method.GET;
        } else if (isDelete() || isDeleteAll()) {
            method = Method.DELETE;
        } else if (isSave() && TextUtils.isEmpty(object.getObjectId())) {
            method = Method.POST;
        } else {
            method = Method.PUT;
        }

        return method;
    }

    void validate() {
        // Single operations check the object and class name; fetch and delete also need an object
        // id, and a save runs checkBeforeSave. When delete-all is set and batch is not, neither
        // branch runs.
        if (!isBatch() && !isDeleteAll()) {
            validateObject();
            validateClassName();
            if (isFetch() || isDelete()) {
                validateObjectId();
            }
            if (isSave()) {
                object.checkBeforeSave();
            }
        } else if (isBatch()) {
            validateBatch();
            // A batch delete needs every object to have a class name and an object id; a batch
            // save needs a class name and a passing checkBeforeSave on each object.
            if (isBatchDelete()) {
                for (T obj : objects) {
                    checkNotNull(obj);
                    checkClassName(obj);
                    checkObjectId(obj);
                }
            } else {
                for (T obj : objects) {
                    checkNotNull(obj);
                    checkClassName(obj);
                    obj.checkBeforeSave();
                }
            }
        }
    }

    private void checkNotNull(LASObject object) {
        Validator.assertNotNull(object, "Object");
    }

    private void validateObject() {
        checkNotNull(object);
    }

    private void checkClassName(LASObject object) {
        if (TextUtils.isEmpty(object.getClassName())) {
            throw ExceptionHandler.missingClassName();
        }
    }

    private void validateClassName() {
        checkClassName(object);
    }

    private void checkObjectId(LASObject object) {
        if (TextUtils.isEmpty(object.getObjectId())) {
            throw ExceptionHandler.missingObjectId();
        }
    }

    private void validateObjectId() {
        checkObjectId(object);
    }

    private void validateBatch() {
        Validator.assertNotNull(objects, "Objects");
        // Example: 50 objects pass, and 51 throw batchOverflow.
        if (objects.size() > 50) {
            throw ExceptionHandler.batchOverflow();
        }
    }

    @Override
    JSONObject buildBody() {
        // GET and DELETE send no body. Batches are POST, so they reach their own batch JSON; any
        // other case sends the object's JSON, with pointers encoded strictly.
        if (getMethod() == Method.GET || getMethod() == Method.DELETE) {
            return null;
        } else if (isBatchSave()) {
            return LASObject.toBatchSaveJson(objects);
        } else if (isBatchDelete()) {
            return LASObject.toBatchDeleteJson(objects);
        }
        return object.toJSON(StrictPointerEncoder.getStrictInstance());
    }

    @Override
    void handleResult(JSONObject json) {
        // Batch responses are not validated or stored here; only the log call runs for them.
        if (!isBatch()) {
            error = Validator.validate(json);
            // A number of 0 with no other error means nothing was changed: a save becomes
            // updateFailed and a delete becomes deleteFailed.
            if (json.has("number") && json.optInt("number") == 0 && error == null) {
                if (isSave()) {
                    error = ExceptionHandler.updateFailed();
                } else if (isDelete()) {
                    error = ExceptionHandler.deleteFailed();
                }
            }
            if (error == null) {
                result = json;
            }
        }
        logResult(result, error);
    }

    @Override
    public void execute(LASCallback callback) {
        // When prepareSave returns false, no other branch matches a save, so nothing is started.
        if (isSave() && prepareSave(object, callback)) {
            new SaveObjectTask<T>(chooseClient(), object, this, callback).run();
        } else if (isFetch()) {
            new GetObjectRequest<T>(chooseClient(), object, this, callback).execute();
        } else if (isDelete()) {
            new ObjectUpdateRequest(chooseClient(), object, this, callback).execute();
        } else if (isBatchSave()) {
            new BatchSaveWithUserTask<T>(chooseClient(), objects, this, callback).execute();
        } else if (isBatchDelete()) {
            new BatchSaveTask<T>(chooseClient(), objects, this, callback).execute();
        }
    }
}
