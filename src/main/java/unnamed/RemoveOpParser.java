/*
 * Builds a remove operation from the raw, undecoded "objects" value of a JSON operation
 * description.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class RemoveOpParser implements OpParserRegistry.OpParser {

  @Override
  public Operation parse(JSONObject value, JsonUtil jsonUtil) throws JSONException {
    return new RemoveOperation(value.opt("objects"));
  }

}
