package unnamed;

import com.teltavo.LASUser;
import com.teltavo.callback.LASCallback;

/**
 * Sends an email verification command. Through these listeners the typed callback only ever
 * receives null or an error.
 */
class EmailVerifyRequest<T extends LASUser> extends BaseRequest {

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    EmailVerifyRequest(RequestClient client, AbstractCommand request, LASCallback<T> callback) {
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    void execute() {
        client.requestObject(request, new EmailVerifySuccessListener(this), new EmailVerifyErrorListener(this));
    }
}
