/*
 * Builds REST commands for installation records. The path, HTTP method, validation and body all
 * depend on the operation, and execute hands the command to the matching task for save, fetch,
 * find, or lookup by installation id. A response with a number field of 0 turns a save or delete
 * into a failure.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.teltavo.LASInstallation;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import org.json.JSONObject;

public class InstallationRequest<T extends LASInstallation> extends AbstractCommand {

    private T installation;

    public InstallationRequest(Operation operation, T installation) {
        super(operation);
        this.installation = installation;
        validate();
    }

    @Override
    String getPath() {
        String path = getPrimaryUrl() + "installations";
        // Finds use the bare installations path. Other operations append the object id when there
        // is one, so a lookup on an installation that already has an object id goes to its object
        // path, and only one without an id uses installId/<id>.
        if (!isFind() && !TextUtils.isEmpty(installation.getObjectId())) {
            path += "/" + installation.getObjectId();
        } else if (isGetInstall()) {
            path += "/installId/" + installation.getInstallationId();
        }
        return path;
    }

    @Override
    int getMethod() {
        int method = Method.POST;
        // GET for fetch, find and lookup; POST for a save without an object id; PUT for every
        // other case, including a save with an id and a delete.
        if (isFetch() || isFind() || isGetInstall()) {
			method = Method.GET;
        } else if (isSave() && TextUtils.isEmpty(installation.getObjectId())) {
            method = Method.POST;
        } else {
            method = Method.PUT;
        }
        return method;
    }

    /**
     * Find skips every check; save and lookup need the object but not its id; a save also runs
     * checkBeforeSave.
     */
    void validate() {
        if (!isFind()) {
            validateObject();
        }
        if (!isFind() && !isSave() && !isGetInstall()) {
            validateObjectId();
        }
        if (isSave()) {
            installation.checkBeforeSave();
        }
    }

    private void validateObject() {
        Validator.assertNotNull(installation, "Object");
    }

    private void validateObjectId() {
        if (TextUtils.isEmpty(installation.getObjectId())) {
            throw ExceptionHandler.missingObjectId();
        }
    }

    @Override
    JSONObject buildBody() {
        // Validates again when the body is built, so changes made to the installation after
        // construction are rechecked.
        validate();
        return getMethod() == Method.GET ? null : installation.toJSON(StrictPointerEncoder.getStrictInstance());
    }

    @Override
    void handleResult(JSONObject json) {
        error = Validator.validate(json);
        // A number of 0 with no other error means the server matched nothing: a save becomes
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
        logResult(result, error);
    }

    @Override
    public void execute(LASCallback callback) {
        // When prepareSave returns false, none of the other branches match a save, so nothing is
        // started.
        if (isSave() && prepareSave(installation, callback)) {
            new SaveObjectTask<T>(chooseClient(), installation, this, callback).run();
        } else if (isFetch()) {
            new GetObjectRequest<T>(chooseClient(), installation, this, callback).execute();
        } else if (isFind()) {
            new ListQueryRequest<LASInstallation>(chooseClient(), "_Installation", this, callback).execute();
        } else if (isGetInstall()) {
            // The lookup result is read into a new, empty installation rather than the one passed
            // in.
            new GetObjectRequest<LASInstallation>(chooseClient(), new LASInstallation(), this, callback).execute();
        }
    }
}
