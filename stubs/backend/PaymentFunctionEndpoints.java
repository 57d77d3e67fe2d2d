// Part of the stand-in for the SDK's back-end service (see BackendServer): POST payments (a JSON
// array of payment records, each stored by its uuid in BackendServer.table("Payment")) and
// POST functions/<name>, the cloud functions of the stand-in itself:
//   hello {"name": n}          -> {"result": "Hello, <n>!"}
//   add   {"numbers": [a, …]}  -> {"result": a + …}
// any other name answers 404 with errorCode 141.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PaymentFunctionEndpoints implements Endpoints {

    public static final int ERROR_UNKNOWN_FUNCTION = 141;

    @Override
    public boolean handle(Exchange call, BackendServer server) throws Exception {
        if (!call.api()) {
            return false;
        }
        if (call.is("POST", "payments")) {
            JSONArray payments = new JSONArray(call.bodyText());
            for (int i = 0; i < payments.length(); i++) {
                JSONObject payment = payments.getJSONObject(i);
                server.table("Payment").put(payment.optString("uuid", BackendServer.newId()), payment);
            }
            call.reply(200, new JSONObject().put("count", payments.length()));
            return true;
        }
        if (!call.is("POST", "functions", "*")) {
            return false;
        }
        JSONObject params = call.json();
        Object result;
        switch (call.segment(1)) {
            case "hello":
                result = "Hello, " + params.getString("name") + "!";
                break;
            case "add":
                double sum = 0;
                JSONArray numbers = params.getJSONArray("numbers");
                for (int i = 0; i < numbers.length(); i++) {
                    sum += numbers.getDouble(i);
                }
                result = sum == Math.rint(sum) ? (Object) (long) sum : (Object) sum;
                break;
            default:
                call.error(404, ERROR_UNKNOWN_FUNCTION, "Function not found: " + call.segment(1));
                return true;
        }
        call.reply(200, new JSONObject().put("result", result));
        return true;
    }
}
