package unnamed;

import com.teltavo.callback.LASCallback;
import com.teltavo.utils.Validator;
import com.android.volley.Request.Method;

import org.json.JSONObject;

/**
 * Always a SAVE sent as POST to "payments" with no body. execute starts no task, and
 * checkArguments enforces nothing.
 */
public class PaymentRequest extends AbstractCommand {
    public PaymentRequest() {
        super(Operation.SAVE);
        checkArguments();
    }

    @Override
    JSONObject buildBody() {
        return null;
    }

    @Override
    String getPath() {
        return getPrimaryUrl() + "payments";
    }

    @Override
    void handleResult(JSONObject jResp) {
        error = Validator.validate(jResp);
        if (error == null) {
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    void checkArguments() {
    }

    @Override
    public void execute(LASCallback<?> callback) {
    }
}
