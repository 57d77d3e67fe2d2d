/*
 * Turns a JSON operation's "amount" number into an increment operation; a non-numeric amount makes
 * the cast throw ClassCastException.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

final class AmountOpParser implements OpParserRegistry.OpParser {

  @Override
  public Operation parse(JSONObject value, JsonUtil jsonUtil) throws JSONException {
    return new IncrementOperation((Number) value.opt("amount"));
  }
}
