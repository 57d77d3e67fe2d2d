/*
 * Operation that replaces a field with a fixed value, whatever its old value. `andThen` discards
 * any earlier pending operation. The value is encoded as-is through `JsonEncoder` with no `__op`
 * wrapper.
 */
package unnamed;

import com.teltavo.LASObject;

import org.json.JSONException;

public class SetOperation implements Operation {
  private Object value;

  public SetOperation(Object value) {
    this.value = value;
  }

  @Override
  public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
    return JsonEncoder.encode(value, objectEncoder);
  }

  @Override
  public Operation andThen(Operation previous) {
    return this;
  }

  @Override
  public Object applyTo(final Object oldValue, final LASObject object, final String key) {
    return value;
  }

  @Override
  public Object toValue() {
    return value;
  }
}
