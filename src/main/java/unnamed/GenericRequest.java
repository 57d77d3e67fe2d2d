/*
 * Generic holder for a command whose reply goes to the object-save listeners. execute passes this
 * request as their owner, so they read the command and callback back from it.
 */
package unnamed;

import com.teltavo.callback.LASCallback;

class GenericRequest<T> extends BaseRequest {

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    @SuppressWarnings("unchecked")
    GenericRequest(RequestClient client, AbstractCommand request, LASCallback<T> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    void execute() {
        client.requestObject(request, new ObjectSaveResponseListener(this), new ObjectSaveErrorListener(this));
    }

}
