/*
 * Sends one user command through a RequestClient. UserTaskResponseListener restores the user from
 * the reply, and UserTaskErrorListener reports failures. The fields are package-visible because
 * both listeners read them.
 */
package unnamed;

import com.teltavo.AbstractUser;
import com.teltavo.callback.LASCallback;

class SaveUserTask<T extends AbstractUser> extends BaseRequest {

    LASCallback<T> callback;
    AbstractUser user;

    AbstractCommand operation;

    private RequestClient connection;


    SaveUserTask(RequestClient connection, AbstractUser user, AbstractCommand operation, LASCallback<T> callback) {
        this.user = user;
        this.operation = operation;
        this.callback = callback;
        this.connection = connection;
    }


    void run() {
        connection.requestObject(operation, new UserTaskResponseListener(this), new UserTaskErrorListener(this));
    }
}
