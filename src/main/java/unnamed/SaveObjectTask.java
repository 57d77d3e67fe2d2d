/*
 * Saves a LASObject through a RequestClient, first saving the current user when that user is
 * anonymous. run() picks the path. sendRequest() runs the object's beforeSave hook and issues the
 * command, and SaveResponseListener or SaveErrorListener finishes the task. When a user save is
 * needed, SaveUserResponseListener merges the reply into the user and then calls sendRequest().
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;

class SaveObjectTask<T extends LASObject> extends BaseRequest {

    LASCallback<T> callback;
    LASObject object;

    AbstractCommand operation;

    private RequestClient connection;

    SaveObjectTask(RequestClient connection, LASObject object, AbstractCommand operation, LASCallback<T> callback) {
        this.object = object;
        this.operation = operation;
        this.callback = callback;
        this.connection = connection;
    }

    /**
     * Leaves object null, so both beforeSave and the merge in SaveResponseListener are skipped.
     */
    SaveObjectTask(RequestClient connection, AbstractCommand operation, LASCallback<T> callback) {
        this.operation = operation;
        this.callback = callback;
        this.connection = connection;
    }

    void run() {
        // A saved LASUser is sent directly; an unsaved user, any other object, or a null object
        // goes through saveCurrentUser first.
        if ((object instanceof LASUser)) {
            if (((LASUser) object).isSaved())
                sendRequest();
            else
                saveCurrentUser();
        } else
            saveCurrentUser();
    }

    private void runBeforeSave() {
        if (object != null)
            object.beforeSave();
    }

    /**
     * Also called back from SaveUserResponseListener once the anonymous user has been saved.
     */
    final void sendRequest() {
        runBeforeSave();
        connection.requestObject(operation, new SaveResponseListener(this), new SaveErrorListener(this));
    }

    // An anonymous current user is saved first, then the request is sent.
    private void saveCurrentUser() {
        LASUser user = LASUser.getCurrentUser();
        if ((user != null) && (user.isAnonymous())) {
            UserRequest request = new UserRequest(AbstractCommand.Operation.SAVE, user);
            connection.requestObject(request, new SaveUserResponseListener(this, request, user), new SaveUserErrorListener(this));
        } else {
            sendRequest();
        }
    }
}
