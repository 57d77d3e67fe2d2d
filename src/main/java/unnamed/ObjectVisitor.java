package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Walks a value depth-first: the node itself, then the elements of collections, map values and
 * JSON members. A LASObject is visited but not entered. Stops when visit returns false.
 */
public abstract class ObjectVisitor {

    protected abstract boolean visit(Object value);

    public boolean traverse(Object root) {
        if (!visit(root)) {
            return false;
        }
        if (root instanceof Collection) {
            for (Object child : (Collection<?>) root) {
                if (!traverse(child)) {
                    return false;
                }
            }
        } else if (root instanceof Map) {
            for (Object child : ((Map<?, ?>) root).values()) {
                if (!traverse(child)) {
                    return false;
                }
            }
        } else if (root instanceof JSONArray) {
            JSONArray array = (JSONArray) root;
            for (int i = 0; i < array.length(); i++) {
                if (!traverse(array.opt(i))) {
                    return false;
                }
            }
        } else if (root instanceof JSONObject) {
            JSONObject json = (JSONObject) root;
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                if (!traverse(json.opt(it.next()))) {
                    return false;
                }
            }
        }
        return true;
    }
}
