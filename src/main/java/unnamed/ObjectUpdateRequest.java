package unnamed;

import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;

/**
 * Holds an object, its update command and a callback. execute sends the command through
 * requestObject with update listeners that read these fields back through this owner.
 */
class ObjectUpdateRequest extends BaseRequest {

    /**
     * May be null. The success listener then skips marking it updated.
     */
    LASObject object;

    AbstractCommand request;

    LASCallback<Integer> callback;

    private RequestClient client;

    ObjectUpdateRequest(RequestClient client, LASObject object, AbstractCommand request, LASCallback<Integer> callback) {
        this.object = object;
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    void execute() {
        client.requestObject(request, new ObjectUpdateSuccessListener(this), new ObjectUpdateErrorListener(this));
    }
}
