/*
 * Represents removing given values from a list field. The values are normalized to a list and
 * encoded as a "Remove" op. Applying the op deletes every matching element from a copy of the
 * current list, and andThen folds it into earlier operations on the same field. LASObjects match
 * by identity or by an equal non-empty objectId; other values match by equals.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Removes values from a list field (LASObjects compared by objectId).
 */
public class RemoveOperation implements Operation {
    private final List<Object> values;

    public RemoveOperation(Object objects) {
        values = asList(objects);
    }

    /**
     * A Collection or JSONArray is flattened one level. Any other value, including null, becomes a
     * one-element list.
     */
    static List<Object> asList(Object objects) {
        List<Object> list = new ArrayList<Object>();
        if (objects instanceof Collection) {
            list.addAll((Collection<?>) objects);
        } else if (objects instanceof JSONArray) {
            list.addAll(JsonUtil.toList((JSONArray) objects));
        } else {
            list.add(objects);
        }
        return list;
    }

    /** A new list holding the list field's value (a List or a JSONArray; null is empty). */
    static List<Object> copyOf(Object oldValue) {
        if (oldValue instanceof JSONArray) {
            return JsonUtil.toList((JSONArray) oldValue);
        }
        // A non-list value, such as a string, has no elements to remove and is rejected.
        if (oldValue != null && !(oldValue instanceof List)) {
            throw new IllegalArgumentException("Operation is invalid after previous operation.");
        }
        return oldValue == null ? new ArrayList<Object>() : new ArrayList<Object>((List<?>) oldValue);
    }

    static int indexOf(List<?> list, Object value) {
        for (int i = 0; i < list.size(); i++) {
            Object item = list.get(i);
            // Two distinct LASObjects without an objectId never match, so unsaved objects are
            // removed only by identity.
            if (item instanceof LASObject && value instanceof LASObject) {
                String id = ((LASObject) item).getObjectId();
                if (item == value || !TextUtils.isEmpty(id) && id.equals(((LASObject) value).getObjectId())) {
                    return i;
                }
            } else if (item == null ? value == null : item.equals(value)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("__op", "Remove");
        output.put("objects", JsonEncoder.encode(values, objectEncoder));
        return output;
    }

    @Override
    public Object applyTo(Object oldValue, LASObject object, String key) {
        List<Object> result = copyOf(oldValue);
        for (Object value : values) {
            // Removes every occurrence, not just the first, because the search restarts from the
            // beginning after each removal. For example, [a, b, a] minus a gives [b].
            for (int i; (i = indexOf(result, value)) >= 0; ) {
                result.remove(i);
            }
        }
        // Keeps the field's container type: a JSONArray input yields a new JSONArray.
        return oldValue instanceof JSONArray ? new JSONArray(result) : result;
    }

    @Override
    public Operation andThen(Operation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof DeleteOperation) {
            // Removing from a deleted field leaves it deleted.
            return previous;
        } else if (previous instanceof SetOperation) {
            // Against a pending set, the removal is applied to the set's value, and the result
            // becomes the new set.
            return new SetOperation(applyTo(previous.toValue(), null, null));
        } else if (previous instanceof RemoveOperation) {
            // Consecutive removals concatenate their values. Duplicates do no harm, because
            // applyTo removes all matches anyway.
            List<Object> union = new ArrayList<Object>(((RemoveOperation) previous).values);
            union.addAll(values);
            return new RemoveOperation(union);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object toValue() {
        return values;
    }
}
