/*
 * A list operation that adds only values not already present. applyTo copies the old list, appends
 * each value that indexOf does not find, and keeps a JSONArray old value as a JSONArray. andThen
 * merges this operation onto the previous pending one for the key.
 */
package unnamed;

import com.teltavo.LASObject;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds to a list field the values it does not hold yet (LASObjects compared by objectId).
 */
public class AddUniqueOperation implements Operation {
    private final List<Object> values;

    public AddUniqueOperation(Object objects) {
        values = RemoveOperation.asList(objects);
    }

    @Override
    public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("__op", "AddUnique");
        output.put("objects", JsonEncoder.encode(values, objectEncoder));
        return output;
    }

    @Override
    public Object applyTo(Object oldValue, LASObject object, String key) {
        List<Object> result = RemoveOperation.copyOf(oldValue);
        for (Object value : values) {
            if (RemoveOperation.indexOf(result, value) < 0) {
                result.add(value);
            }
        }
        // A List old value, or any other old value, gives a List.
        return oldValue instanceof JSONArray ? new JSONArray(result) : result;
    }

    @Override
    public Operation andThen(Operation previous) {
        // Merge rules: after a delete, this becomes a set of its own values. After a set, it
        // becomes a set of the combined list. After another add-unique, it becomes one add-unique
        // with the combined values; for example, [a,b] then [b,c] gives [a,b,c]. Any other
        // previous operation throws.
        if (previous == null) {
            return this;
        } else if (previous instanceof DeleteOperation) {
            return new SetOperation(values);
        } else if (previous instanceof SetOperation) {
            return new SetOperation(applyTo(previous.toValue(), null, null));
        } else if (previous instanceof AddUniqueOperation) {
            return new AddUniqueOperation(applyTo(((AddUniqueOperation) previous).values, null, null));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object toValue() {
        return values;
    }
}
