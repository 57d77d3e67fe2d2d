/*
 * Holds a command and callback for a coin query. execute sends the command through requestObject
 * with coin listeners that read these fields back through this owner.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class CoinRequest extends BaseRequest {

    AbstractCommand request;

    LASCallback<Integer> callback;

    private RequestClient client;

    CoinRequest(RequestClient client, AbstractCommand request, LASCallback<Integer> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    void execute() {
        client.requestObject(request, new CoinSuccessListener(this), new CoinErrorListener(this));
    }
}
