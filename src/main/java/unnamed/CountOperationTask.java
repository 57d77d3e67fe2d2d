package unnamed;

import com.teltavo.callback.LASCallback;

/**
 * Count request; its responses go to CoinStateSuccessListener and CoinStateErrorListener with this
 * task as owner.
 */
class CountOperationTask extends BaseRequest {

  AbstractCommand operation;

  LASCallback<Integer> callback;

  private RequestClient network;

  CountOperationTask(RequestClient network,AbstractCommand operation,
      LASCallback<Integer> callback) {
    this.operation = operation;
    this.callback = callback;
    this.network = network;
  }


  void execute() {
    network.requestObject(operation, new CoinStateSuccessListener(this),
            new CoinStateErrorListener(this));
  }

}
