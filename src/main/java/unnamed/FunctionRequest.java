/*
 * Calls a named server function by POSTing its parameters, encoded as JSON, to functions/<name>
 * under the primary URL, and runs the call through OperationTask.
 */
package unnamed;

import com.android.volley.Request.Method;
import com.teltavo.callback.LASCallback;
import com.teltavo.utils.Validator;

import java.util.Map;

import org.json.JSONObject;

public class FunctionRequest extends AbstractCommand {

    private String functionName;
    private Map<String, ?> params;

    public FunctionRequest(String functionName, Map<String, ?> params) {
        super(Operation.CALL_FUNCTION);
        this.functionName = functionName;
        this.params = params;
        validate();
    }

    @Override
    String getPath() {
        return getPrimaryUrl() + "functions/" + functionName;
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    void validate() {
        // Only the name is required; a null params map is allowed.
        Validator.assertNotNull(functionName, "Function name");
    }

    @Override
    JSONObject buildBody() {
        // With null params the body is an empty object; otherwise the map is encoded by
        // JsonEncoder with UnsupportedObjectEncoder, and the result is cast to JSONObject.
        JSONObject body = new JSONObject();
        if (params != null) {
            body = (JSONObject)JsonEncoder.encode(params, UnsupportedObjectEncoder.getInstance());
        }
        return body;
    }

    @Override
    void handleResult(JSONObject json) {
        // The result is set only when Validator finds no error.
        error = Validator.validate(json);
        if (error == null) {
            result = json;
        }
        logResult(result, error);
    }

    @Override
    public void execute(LASCallback callback) {
        new OperationTask<>(chooseClient(), this, callback).execute();
    }
}
