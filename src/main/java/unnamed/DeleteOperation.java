/*
 * Singleton operation that removes a field. Applying it yields null and it encodes as
 * `{"__op":"Delete"}`. `andThen` returns this instance and discards any earlier pending operation,
 * so a delete always overrides prior changes to the key.
 */
package unnamed;

import com.teltavo.LASObject;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeleteOperation implements Operation {
  private static final DeleteOperation instance = new DeleteOperation();

  private DeleteOperation() {
  }

  public static DeleteOperation getInstance() {
    return instance;
  }

  @Override
  public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
    JSONObject output = new JSONObject();
    output.put("__op", "Delete");
    return output;
  }

  @Override
  public Object applyTo(final Object oldValue, final LASObject object, final String key) {
    return null;
  }

  @Override
  public Operation andThen(Operation previous) {
    return this;
  }

  @Override
  public Object toValue() {
    return null;
  }
}
