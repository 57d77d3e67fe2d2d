/*
 * Returns the shared delete operation and ignores every field of the JSON value.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class DeleteOpParser implements OpParserRegistry.OpParser {

  @Override
  public Operation parse(JSONObject value, JsonUtil jsonUtil) throws JSONException {
    return DeleteOperation.getInstance();
  }
}
