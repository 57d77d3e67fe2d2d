/*
 * Reports a network failure of an OperationTask to its callback as a converted exception with no
 * result, and is skipped when the callback is null.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class OperationErrorListener implements Response.ErrorListener{
  final OperationTask owner;
  OperationErrorListener(OperationTask owner){
    this.owner = owner;
  }

  @Override
  public void onErrorResponse(VolleyError volleyError){
    if (owner.callback != null) {
      owner.callback.internalDone(
          null, ExceptionHandler.volleyError(volleyError));
    }
  }
}
