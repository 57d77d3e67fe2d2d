/*
 * Holds a command and callback for an action with no response body. execute uses requestVoid
 * instead of requestObject, so no result is parsed.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class VoidActionRequest extends BaseRequest {

    AbstractCommand request;

    LASCallback<Integer> callback;

    private RequestClient client;

    VoidActionRequest(RequestClient client, AbstractCommand request, LASCallback<Integer> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    void execute() {
        client.requestVoid(request, new VoidActionSuccessListener(this), new VoidActionErrorListener(this));
    }

}
