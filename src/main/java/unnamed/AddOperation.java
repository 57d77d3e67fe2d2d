/*
 * Pending change that appends values to a list field. The constructor flattens its argument into
 * `values`. `applyTo` merges those values onto the field's current value, `andThen` folds this add
 * into an earlier pending operation on the same key, and `encodeWith` emits
 * `{"__op":"Add","objects":[...]}`.
 */
package unnamed;

import com.teltavo.LASObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddOperation implements Operation {
  private final List<Object> values;

  @SuppressWarnings("unchecked")
  public AddOperation(Object obj) {
    values = new ArrayList<Object>();
    // A `Collection` or `JSONArray` contributes its elements, and anything else, null included,
    // becomes one element. For example, `[1,2]` gives `values` `[1,2]` and `"x"` gives `["x"]`.
    if (obj instanceof Collection<?>) {
      values.addAll((Collection<? extends Object>) obj);
    } else if (obj instanceof JSONArray) {
      values.addAll(JsonUtil.toList((JSONArray) obj));
    } else {
      values.add(obj);
    }
  }

  @Override
  public Object applyTo(Object oldValue, final LASObject object, final String key) {
    if (oldValue == null) {
      // Returns the internal `values` list itself, not a copy.
      return values;
    } else if (oldValue instanceof JSONArray) {
      // We can't add elements to a JSONArray, so convert it to ArrayList.
      List<?> result = (List<?>) applyTo(JsonUtil.toList((JSONArray) oldValue), object, key);
      // Wrapping the merged list keeps the field's JSONArray type.
      return new JSONArray(result);
    } else if (oldValue instanceof List<?>) {
      // Builds a new list with the old items first, leaving `oldValue` unmodified.
      List<Object> newValue = new ArrayList<Object>();
      newValue.addAll((List<?>) oldValue);
      newValue.addAll(values);
      return newValue;
    } else {
      throw new IllegalArgumentException(
          "Operation is invalid after previous operation.");
    }
  }

  @Override
  public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
    JSONObject output = new JSONObject();
    output.put("__op", "Add");
    output.put("objects", JsonEncoder.encode(values, objectEncoder));
    return output;
  }

  @SuppressWarnings("unchecked")
  @Override
  public Operation andThen(Operation previous) {
    if (previous == null) {
      return this;
    } else if (previous instanceof DeleteOperation) {
      // Delete followed by add leaves just these values as a plain set.
      return new SetOperation(values);
    } else if (previous instanceof SetOperation) {
      Object oldValue = previous.toValue();
      if (oldValue instanceof JSONArray) {
        List<Object> result = JsonUtil.toList((JSONArray) oldValue);
        // For example, a pending Set of `[a]` followed by this add of `[b]` becomes `Set([a,b])`.
        result.addAll(values);
        return new SetOperation(new JSONArray(result));
      } else if (oldValue instanceof List<?>) {
        List<Object> newValue = new ArrayList<Object>((Collection<? extends Object>) oldValue);
        newValue.addAll(values);
        return new SetOperation(newValue);
      } else {
        throw new IllegalArgumentException(
            "You can only add an item to a List or JSONArray.");
      }
    } else if (previous instanceof AddOperation) {
      // Add `[a]` then add `[b]` merges into one `Add([a,b])`, keeping the earlier values first.
      List<Object> newValue = new ArrayList<Object>(
          ((AddOperation) previous).values);
      newValue.addAll(values);
      return new AddOperation(newValue);
    } else {
      throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }
  }

  @Override
  public Object toValue() {
    return values;
  }
}
