/*
 * Parses an ops array into one Operation by decoding each entry through OpParserRegistry and
 * chaining it onto the result built so far.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class OperationsParser implements OpParserRegistry.OpParser {
    @Override
    public Operation parse(JSONObject json, JsonUtil jsonUtil) throws JSONException {
        Operation combined = null;
        JSONArray ops = json.getJSONArray("ops");
        for (int i = 0; i < ops.length(); i++) {
            JSONObject operationJSON = ops.getJSONObject(i);
            Operation newOp = OpParserRegistry.decode(operationJSON);
            // andThen receives the previous combined op, which is null for the first entry; an
            // empty array returns null.
            combined = newOp.andThen(combined);
        }
        return combined;
    }
}
