/*
 * Holds one push, checked for null at construction, and sends its test-sending JSON as the body.
 * The response becomes the result only when Validator reports no error.
 */
package unnamed;

import com.teltavo.LASPush;
import com.teltavo.callback.LASCallback;
import com.teltavo.utils.Validator;
import com.android.volley.Request.Method;

import org.json.JSONObject;

/**
 * Sends a push through SimpleRequest, always as POST to "push/".
 */
public class PushRequest<T extends LASPush> extends AbstractCommand {

    private T push;

    public PushRequest(Operation op, T push) {
        super(op);
        this.push = push;
        checkPush();
    }

    @Override
    String getPath() {
        return getPrimaryUrl() + "push/";
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    void checkPush(){
        Validator.assertNotNull(push, "push");
    }

    @Override
    JSONObject buildBody() {
        // The same test-sending JSON is used whatever operation was given.
        return push.toJSONObjectForSendingTest();
    }

    @Override
    void handleResult(JSONObject jResp) {
        error = Validator.validate(jResp);
        if (error == null){
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    public void execute(LASCallback callback) {
        new SimpleRequest<>(chooseClient(), this, callback).execute();
    }
}
