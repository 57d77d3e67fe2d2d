/*
 * Continues BatchSaveWithUserTask after the current user's save returns. The user command parses
 * the response, and an error ends the task through finish. Otherwise the user is merged as saved
 * and the batch is sent.
 */
package unnamed;

import com.teltavo.LASUser;
import com.android.volley.Response;

import org.json.JSONObject;

class UserSaveSuccessListener implements Response.Listener{
  final BatchSaveWithUserTask owner;
  final AbstractCommand operation;
  final LASUser current;
  UserSaveSuccessListener(BatchSaveWithUserTask owner,AbstractCommand operation,LASUser current){
      this.owner = owner;
      this.operation = operation;
      this.current = current;
  }

  @Override
  public void onResponse(Object result){
    handleUserSave((JSONObject) result);
  }

  public void handleUserSave(JSONObject response){
    operation.handleResult(response);
    if (operation.getError() != null) {
      // finish receives the batch command held by the task, together with the error from this user
      // command.
      owner.finish(owner.callback, null, operation.getError(), owner.operation);
    } else {
      // The merge comes before saveObjects, so the user holds its saved state while the batch
      // runs.
      current.mergeAsSaved(operation.getResult());
      owner.saveObjects();
    }

  }
}
