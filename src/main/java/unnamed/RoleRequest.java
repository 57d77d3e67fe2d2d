/*
 * Handles role create, update, fetch, delete and list requests against "roles". getMethod picks
 * the verb from the operation and from whether the role has an objectId, and getPath appends that
 * id when a single role is addressed. buildBody sends the role's strict JSON only for POST and
 * PUT. execute routes save, fetch, delete and find to separate task classes, and a find lists
 * "_Role" without needing a role.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASRole;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;
import com.android.volley.Request.Method;

import org.json.JSONObject;

public class RoleRequest<T extends LASRole> extends AbstractCommand {
    private T role;

    public RoleRequest(Operation op, T role) {
        super(op);
        this.role = role;
        checkArguments();
    }

    @Override
    String getPath() {
        // The checks run again here, so a role that lost its id or now fails validateSave after
        // construction throws before any path is built.
        checkArguments();
        String pathUrl = getPrimaryUrl() + "roles";
        // A fetch, a delete, and the save of a role that has an id, name it, as "roles/<objectId>".
        if (isFetch() || isDelete() || isSave() && !TextUtils.isEmpty(role.getObjectId())) {
            pathUrl += "/" + role.getObjectId();
        }
        return pathUrl;
    }

    @Override
    int getMethod() {
        // Fetch and find get GET, delete DELETE, the save of a new role gets POST, and every other
        // operation gets PUT.
        return isFetch() || isFind() ? Method.GET : isDelete() ? Method.DELETE : isSave() && TextUtils.isEmpty(role.getObjectId()) ? Method.POST : Method.PUT;
    }

    void checkArguments() {
        // Find is the only operation allowed a null role.
        if(!isFind()){
            checkRole();
        }
        if (isFetch() || isDelete()){
            checkObjectId();
        }
        if (isSave()) role.validateSave();
    }

    private void checkRole(){
        Validator.assertNotNull(role, "Role");
    }

    private void checkObjectId(){
        if (TextUtils.isEmpty(role.getObjectId())){
            throw ExceptionHandler.missingObjectId();
        }
    }

    @Override
    JSONObject buildBody() {
        int method = getMethod();
        // For example, a delete gets a null body, while the save of a role without an id is a POST
        // carrying the role's JSON.
        return method == Method.GET || method == Method.DELETE ? null : role.toJson(StrictPointerEncoder.getStrictInstance());
    }

    @Override
    void handleResult(JSONObject jResp) {
        error = Validator.validate(jResp);
        // A "number" of 0 with no other error counts as a failed update for a save or a failed
        // delete for a delete.
        if (jResp.has("number")){
            if (jResp.optInt("number") == 0 && error == null){
                if (isSave()) {
                    error = ExceptionHandler.updateFailed();
                } else if (isDelete()) {
                    error = ExceptionHandler.deleteFailed();
                }
            }
        }
        if (error == null) {
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    public void execute(final LASCallback callback) {
        if (isSave() && prepareSave(role, callback)) {
            new SaveObjectTask<>(chooseClient(), role, this, callback).run();
        } else if (isFetch()) {
            new GetObjectRequest<>(chooseClient(), role, this, callback).execute();
        } else if (isDelete()) {
            // A delete is sent through ObjectUpdateRequest.
            new ObjectUpdateRequest(chooseClient(), role, this, callback).execute();
        } else if (isFind()){
            new ListQueryRequest<>(chooseClient(), "_Role", this, callback).execute();
        }
    }
}
