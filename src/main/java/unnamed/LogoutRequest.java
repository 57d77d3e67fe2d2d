package unnamed;

import com.teltavo.AbstractUser;
import com.teltavo.callback.LASCallback;

/**
 * Runs a logout command for a user. On success the user's flag is set, and no data is
 * merged.
 */
class LogoutRequest<T extends AbstractUser> extends BaseRequest {

    T user;

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    LogoutRequest(RequestClient client, T user, AbstractCommand request, LASCallback<T> callback) {
        this.user = user;
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    public void execute() {
        // Both listeners hold this request and read its user and callback on completion.
        client.requestObject(request, new LogoutSuccessListener(this), new LogoutErrorListener(this));
    }
}
