/*
 * Saves a batch of objects, first saving the current user when that user is anonymous. execute
 * starts the chain. saveCurrentUserFirst either sends a user save, whose success listener merges
 * the user and then calls saveObjects, or calls saveObjects at once. All the listeners report to
 * the same callback field.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;

import java.util.List;

class BatchSaveWithUserTask <T extends LASObject> extends BaseRequest {
  /**
   * Log tag, also used by BatchResultSuccessListener.
   */
  static final String TAG = BatchSaveWithUserTask.class.getName();
  List<T> objects;

  LASCallback<T> callback;

  private RequestClient network;

  AbstractCommand operation;

  BatchSaveWithUserTask(RequestClient network, List<T> objects, AbstractCommand operation,
      LASCallback<T> callback) {
    this.objects = objects;
    this.operation = operation;
    this.callback = callback;
    this.network = network;
  }

  void execute() {
    saveCurrentUserFirst();
  }

  /**
   * Dirty flags are cleared only by the merge of each saved object, so changes that fail to save
   * are sent again by a later save.
   */
  final void saveObjects() {
    network.requestArray(operation, new BatchResultSuccessListener(this),
            new BatchResultErrorListener(this));
  }

  private void saveCurrentUserFirst(){
    final LASUser current = LASUser.getCurrentUser();
    // A missing or non-anonymous current user needs no save beforehand.
    if (null != current && current.isAnonymous()) {
      // This local shadows the operation field, which holds the batch command that saveObjects
      // sends later.
      final UserRequest operation = new UserRequest<>(
              AbstractCommand.Operation.SAVE, current);
      network.requestObject(operation,
              new UserSaveSuccessListener(this, operation, current),
              new UserSaveErrorListener(this));
    } else {
      saveObjects();
    }
  }

}
