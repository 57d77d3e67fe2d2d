/*
 * Reports a failed SaveUserTask request to the task's callback as the error converted by
 * ExceptionHandler.volleyError, with a null result. Without a callback, nothing is reported.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class UserTaskErrorListener implements Response.ErrorListener {

    final SaveUserTask task;


    UserTaskErrorListener(SaveUserTask owner) {
        this.task = owner;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (task.callback != null) {
            task.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }

}
