package unnamed;

import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;

/**
 * Sends a user load command. Through these listeners the typed callback only ever receives null or
 * an error.
 */
class UserLoadRequest<T extends LASUser> extends BaseRequest {

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    UserLoadRequest(RequestClient client, AbstractCommand request, LASCallback<T> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    void execute() {
        client.requestObject(request, new UserLoadSuccessListener(this), new UserLoadErrorListener(this));
    }
}
