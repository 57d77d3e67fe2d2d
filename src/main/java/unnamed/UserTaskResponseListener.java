/*
 * Completes a SaveUserTask on a successful reply. The task's command parses the JSON, and any
 * error goes to finish. Otherwise the user is restored from the command's result before finish
 * reports success with a null result.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class UserTaskResponseListener implements Response.Listener {

    final SaveUserTask task;


    UserTaskResponseListener(SaveUserTask owner) {
        this.task = owner;
    }


    @Override
    public void onResponse(Object response) {
        handleUserTaskResponse((JSONObject) response);
    }

    public void handleUserTaskResponse(JSONObject json) {

        // Must run before getError and getResult, which reflect only what handleResult parsed.
        task.operation.handleResult(json);
        if (task.operation.getError() != null) {
            task.finish(task.callback, null, task.operation.getError(), task.operation);
        } else {
            task.user.restoreFromJson(task.operation.getResult());
            task.finish(task.callback, null, null, task.operation);
        }
    }
}
