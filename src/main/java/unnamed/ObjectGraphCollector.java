/*
 * Walks values reachable from an object being saved and collects what must be saved first: files
 * without a URL and dirty objects, with children listed before the objects that hold them. Two
 * identity maps carry state: objects already visited on the current path, and id-less ancestors
 * used to detect cycles. The walk goes on through LASObject.collectDirtyChildren, which gets new
 * copies of both maps for each object.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASFile;
import com.teltavo.LASObject;

import java.util.IdentityHashMap;
import java.util.List;

public final class ObjectGraphCollector extends ObjectVisitor{
  final List files;
  final IdentityHashMap visitedMap;
  final IdentityHashMap ancestorMap;
  final List orderedObjects;

  public ObjectGraphCollector(List files, IdentityHashMap visitedMap,
      IdentityHashMap ancestorMap, List orderedObjects){
    this.files = files;
    this.visitedMap = visitedMap;
    this.ancestorMap = ancestorMap;
    this.orderedObjects = orderedObjects;
  }
  @Override
  protected boolean visit(Object value) {
    if (value instanceof LASFile) {
      final LASFile file = (LASFile) value;

      // A file that already has a URL is skipped.
      if (TextUtils.isEmpty(file.getUrl())) {
        files.add(file);
      }
    } else if (value instanceof LASObject) {
      LASObject obj = (LASObject) value;
      IdentityHashMap seen = visitedMap;
      IdentityHashMap seenNew = ancestorMap;

      IdentityHashMap subAncestors;
      // An object with an id starts an empty ancestor map, so cycles are reported only among
      // objects that all lack ids.
      if (!TextUtils.isEmpty(obj.getObjectId())) {
        subAncestors = new IdentityHashMap();
      } else {
        if (seenNew.containsKey(obj)) {
          // Example: A without an id holds B without an id, which holds A; reaching A again finds
          // it in the ancestor map and throws.
          throw new RuntimeException("Found a circular dependency while saving.");
        }

        subAncestors = new IdentityHashMap(seenNew);
        subAncestors.put(obj, obj);
      }

      // Visited objects are not walked again; this check follows the cycle check, so a loop still
      // throws.
      if (seen.containsKey(obj)) return true;

      // A copy is passed down, so this object's children leave the caller's map unchanged.
      seen = new IdentityHashMap(seen);
      seen.put(obj, obj);

      for (String key : LASObject.getValueMap(obj).keySet()) {
        LASObject.collectDirtyChildren(
            LASObject.getValueMap(obj).get(key).getValue(), orderedObjects,
            files, seen, subAncestors);
      }

      // Added after its children, so orderedObjects lists dependencies before the objects that
      // depend on them.
      if (obj.isDirty(false)) {
        orderedObjects.add(obj);
      }
    }

    // Returns true in every case, so the walk continues.
    return true;
  }
}
