/*
 * Completes a SaveObjectTask whose request succeeded at the HTTP level. The task's command parses
 * the JSON, and any error in it goes to finish. Otherwise the result is merged into the task's
 * object, when there is one, before finish reports success with a null result.
 */
package unnamed;

import com.android.volley.Response;

import org.json.JSONObject;

class SaveResponseListener implements Response.Listener {

    final SaveObjectTask task;

    SaveResponseListener(SaveObjectTask owner) {
        this.task = owner;
    }


    @Override
    public void onResponse(Object response) {
        handleSaveResponse((JSONObject) response);

    }

    public void handleSaveResponse(JSONObject json) {

        task.operation.handleResult(json);
        if (task.operation.getError() != null) {
            task.finish(task.callback, null, task.operation.getError(), task.operation);
        } else {
            if (task.object != null)
                task.object.mergeFromJson(task.operation.getResult());
            task.finish(task.callback, null, null, task.operation);
        }
    }

}
