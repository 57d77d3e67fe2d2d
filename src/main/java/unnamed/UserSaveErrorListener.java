/*
 * Reports a failed save of the current user in BatchSaveWithUserTask to the task's callback; the
 * batch of objects is then not sent.
 */
package unnamed;

import com.teltavo.exception.ExceptionHandler;
import com.android.volley.Response;
import com.android.volley.VolleyError;

class UserSaveErrorListener implements Response.ErrorListener{
  final BatchSaveWithUserTask owner;
  UserSaveErrorListener(BatchSaveWithUserTask owner){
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
