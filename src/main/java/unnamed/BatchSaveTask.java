/*
 * Holds the objects, command and callback of one batch save and sends the command as an array
 * request. The objects list and the callback are package-visible because the two listeners read
 * them, to check the response size and to report the outcome.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;

import java.util.List;

class BatchSaveTask<T extends LASObject> extends BaseRequest {

  List<T> objects;
  private RequestClient network;

  LASCallback<Integer> callback;

  private AbstractCommand operation;

  BatchSaveTask(RequestClient network,List<T> objects, AbstractCommand operation,
      LASCallback<Integer> callback) {
    this.objects = objects;
    this.operation = operation;
    this.callback = callback;
    this.network = network;
  }

  void execute() {
    network.requestArray(operation, new BatchSaveSuccessListener(this),
            new BatchSaveErrorListener(this));
  }
}
