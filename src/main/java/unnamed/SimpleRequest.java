/*
 * Holds a command and callback for a request whose reply carries no value. execute sends it
 * through requestObject with listeners that read these fields back.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class SimpleRequest<T> extends BaseRequest {

    public SimpleRequest(RequestClient client, AbstractCommand request, LASCallback<T> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    void execute() {
        client.requestObject(request, new SimpleSuccessListener(this), new SimpleErrorListener(this));
    }

}
