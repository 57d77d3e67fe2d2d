/*
 * Holds a user, the command that fetches its data and a callback. execute sends the command
 * through requestObject with fetch listeners that read these fields back through this owner.
 */
package unnamed;

import com.teltavo.AbstractUser;
import com.teltavo.callback.LASCallback;

class UserFetchRequest<T extends AbstractUser> extends BaseRequest {

    T user;

    AbstractCommand request;

    LASCallback<T> callback;

    private RequestClient client;

    UserFetchRequest(RequestClient client, T user, AbstractCommand request, LASCallback<T> callback) {
        this.user = user;
        this.request = request;
        this.callback = callback;
        this.client = client;
    }

    @SuppressWarnings("unchecked")
    void execute() {
        client.requestObject(request, new UserFetchSuccessListener(this), new UserFetchErrorListener(this));
    }
}
