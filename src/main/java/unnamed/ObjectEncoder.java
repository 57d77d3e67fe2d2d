package unnamed;

import com.teltavo.LASObject;

import org.json.JSONObject;

/**
 * Turns a LASObject into the JSON object sent for it.
 */
public interface ObjectEncoder {

  /**
   * 实现对象序列化的接口.
   * 
   * @param obj The object needs be encoded.
   * @return The JsonObject after encode the object.
   */
  public JSONObject encode(LASObject obj);
}
