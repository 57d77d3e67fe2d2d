/*
 * Sends one command as an object request and routes the response to OperationSuccessListener or
 * OperationErrorListener, which read the package-visible operation and callback fields.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class OperationTask<T> extends BaseRequest {

  AbstractCommand operation;

  LASCallback<T> callback;

  private RequestClient network;

  OperationTask(RequestClient network,AbstractCommand operation,
      LASCallback<T> callback) {
    this.operation = operation;
    this.callback = callback;
    this.network = network;
  }

  void execute() {
    network.requestObject(operation, new OperationSuccessListener(this),
            new OperationErrorListener(this));
  }
}
