/*
 * Holds a command and callback for a count query. execute sends the command through requestObject
 * with count listeners that read these fields back through this owner.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class CountRequest extends BaseRequest {

    AbstractCommand request;

    LASCallback<Integer> callback;

    private RequestClient client;

    CountRequest(RequestClient client, AbstractCommand request, LASCallback<Integer> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    void execute() {
        client.requestObject(request, new CountSuccessListener(this), new CountErrorListener(this));
    }

}
