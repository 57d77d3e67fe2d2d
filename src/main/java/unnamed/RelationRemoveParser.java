/*
 * Builds a relation operation that only removes: the decoded "objects" array becomes the remove
 * set, and the add set is null. Duplicates collapse in the HashSet.
 */
package unnamed;

import com.teltavo.LASObject;

import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

final class RelationRemoveParser implements OpParserRegistry.OpParser{

  @Override
  public Operation parse(JSONObject value, JsonUtil jsonUtil) throws JSONException {
    List<LASObject> relationRemoves = (List<LASObject>) JsonUtil.decode(value.optJSONArray("objects"));
    return new RelationOperation<LASObject>(null, new HashSet<LASObject>(relationRemoves));
  }

}
