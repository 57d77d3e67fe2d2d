/*
 * Encodes a `LASObject` as a pointer `{"__type":"Pointer","className":...,"objectId":...}`. A
 * transient object yields an empty JSON object instead. A `JSONException` is rethrown through
 * `ExceptionHandler.encodeJsonError`.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.exception.ExceptionHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class PointerEncoder implements ObjectEncoder {
  private static final PointerEncoder instance = new PointerEncoder();

  public static PointerEncoder getInstance() {
    return instance;
  }

  /**
   * Package-private rather than private, so `StrictPointerEncoder` can call it.
   */
  PointerEncoder() {
  }

  @Override
  public JSONObject encode(LASObject object) {
    JSONObject json = new JSONObject();

    try {
      if (!object.isTransient()) {
        json.put("__type", "Pointer");
        json.put("className", object.getClassName());
        json.put("objectId", object.getObjectId());
      }

      return json;
    } catch (JSONException e) {
      throw ExceptionHandler.encodeJsonError("Related Object", e);
    }
  }
}
