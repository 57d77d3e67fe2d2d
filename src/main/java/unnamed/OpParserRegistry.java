/*
 * Keeps a static table from operation names to parsers, which decode consults. initialize must run
 * before decode, or every lookup fails.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps the "__op" names of field operations in JSON to their parsers.
 */
public final class OpParserRegistry {

    interface OpParser {
        Operation parse(JSONObject json, JsonUtil jsonUtil) throws JSONException;
    }

    private static final Map<String, OpParser> parsers = new HashMap<String, OpParser>();

    private OpParserRegistry() {
    }

    public static void initialize() {
        parsers.put("Delete", new DeleteOpParser());
        parsers.put("Add", new AddOpParser());
        parsers.put("AddUnique", new AddUniqueOpParser());
        parsers.put("Remove", new RemoveOpParser());
        parsers.put("Increment", new AmountOpParser());
        parsers.put("AddRelation", new RelationAddParser());
        parsers.put("RemoveRelation", new RelationRemoveParser());
        parsers.put("Batch", new OperationsParser());
    }

    public static Operation decode(JSONObject json) throws JSONException {
        String name = json.optString("__op");
        OpParser parser = parsers.get(name);
        // A name with no registered parser throws an unchecked exception rather than a
        // JSONException.
        if (parser == null) {
            throw new RuntimeException("Unable to decode operation of type " + name);
        }
        // Parsers are passed a null JsonUtil, so none may rely on that argument.
        return parser.parse(json, null);
    }
}
