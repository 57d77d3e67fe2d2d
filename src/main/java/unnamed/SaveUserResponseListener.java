/*
 * Continues a SaveObjectTask after its anonymous current user has been saved. The user-save
 * command parses the reply. On error the task finishes with that error; otherwise the reply is
 * merged into the user and the object's own request is sent.
 */
package unnamed;

import com.teltavo.LASUser;
import com.android.volley.Response;

import org.json.JSONObject;

class SaveUserResponseListener implements Response.Listener {

    final SaveObjectTask task;
    final AbstractCommand operation;
    final LASUser user;


    SaveUserResponseListener(SaveObjectTask task, AbstractCommand operation, LASUser user) {
        this.task = task;
        this.operation = operation;
        this.user = user;
    }

    @Override
    public void onResponse(Object response) {
        handleSaveUserResponse((JSONObject) response);

    }

    public void handleSaveUserResponse(JSONObject json) {

        operation.handleResult(json);
        if (operation.getError() != null) {
            // finish receives the task's command, not the user-save command that produced the
            // error.
            task.finish(task.callback, null, operation.getError(), task.operation);
        } else {
            user.mergeFromJson(operation.getResult());
            task.sendRequest();
        }
    }
}
