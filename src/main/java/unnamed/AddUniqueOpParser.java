/*
 * Builds an add-unique operation from the "objects" value of a JSON operation description, after
 * decoding it with JsonUtil.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class AddUniqueOpParser implements OpParserRegistry.OpParser {

  @Override
  public Operation parse(JSONObject value, JsonUtil jsonUtil) throws JSONException {
    return new AddUniqueOperation(JsonUtil.decode(value.opt("objects")));
  }
}
