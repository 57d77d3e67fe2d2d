/*
 * Pointer encoder that rejects unsaved objects. A transient object throws `IllegalStateException`
 * instead of producing `PointerEncoder`'s empty JSON object; saved objects get the same pointer
 * output.
 */
package unnamed;

import com.teltavo.LASObject;

import org.json.JSONObject;

public class StrictPointerEncoder extends PointerEncoder {
  
  public static final StrictPointerEncoder strictInstance = new StrictPointerEncoder();

  private StrictPointerEncoder() {
  }

  public static StrictPointerEncoder getStrictInstance() {
    return strictInstance;
  }

  @Override
  public JSONObject encode(LASObject object) {
    if (object.isTransient()) {
      throw new IllegalStateException(
          "Unable to encode an association with an unsaved LASObject.");
    }
    return super.encode(object);
  }
}
