/*
 * Passes a Volley failure of a SaveObjectTask request to the task's callback, as an error
 * converted by ExceptionHandler.volleyError with a null result. A task without a callback reports
 * nothing.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class SaveErrorListener implements Response.ErrorListener {
    final SaveObjectTask task;

    SaveErrorListener(SaveObjectTask owner) {
        this.task = owner;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if (task.callback != null) {
            task.callback.internalDone(null, ExceptionHandler.volleyError(error));
        }
    }

}
