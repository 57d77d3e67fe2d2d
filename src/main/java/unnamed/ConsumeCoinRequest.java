package unnamed;

import com.teltavo.callback.LASCallback;

/**
 * Consume-coin request; its responses go to ConsumeCoinSuccessListener and
 * ConsumeCoinErrorListener with this task as owner.
 */
class ConsumeCoinRequest extends BaseRequest {

  AbstractCommand operation;

  LASCallback<Integer> callback;

  private RequestClient network;

  ConsumeCoinRequest(RequestClient network,AbstractCommand operation,
      LASCallback<Integer> callback) {
    this.operation = operation;
    this.callback = callback;
    this.network = network;
  }


  void execute() {
    network.requestObject(operation, new ConsumeCoinSuccessListener(this),
            new ConsumeCoinErrorListener(this));
  }

}
