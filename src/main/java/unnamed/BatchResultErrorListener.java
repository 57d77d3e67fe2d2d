/*
 * Reports a network failure of a BatchSaveWithUserTask batch to the task's callback, converting
 * the Volley error through ExceptionHandler and passing no result. Nothing is reported when the
 * callback is null.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class BatchResultErrorListener implements Response.ErrorListener{
  final BatchSaveWithUserTask owner;
  BatchResultErrorListener(BatchSaveWithUserTask owner){
    this.owner = owner;
  }
  @Override
  public void onErrorResponse(VolleyError volleyError){
    if (owner.callback != null) {
      owner.callback.internalDone(null,
              ExceptionHandler.volleyError(volleyError));
    }
  }
}
