/*
 * Collects pending additions to and removals from a relation field. They are encoded as
 * AddRelation, RemoveRelation or a Batch of both, and merged with an earlier relation operation
 * through andThen. Applying it never changes membership locally; it only makes sure the field
 * holds a LASRelation.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.LASRelation;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Objects added to and removed from a relation field.
 */
public class RelationOperation<T extends LASObject> implements Operation {
    private final Set<T> adds;
    private final Set<T> removes;

    public RelationOperation(Set<T> adds, Set<T> removes) {
        this.adds = adds == null ? new HashSet<T>() : adds;
        this.removes = removes == null ? new HashSet<T>() : removes;
    }

    @SuppressWarnings("unchecked")
    private JSONObject encodeSet(String op, Set<T> set, ObjectEncoder objectEncoder) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("__op", op);
        output.put("objects", JsonEncoder.encodeSet((Set<LASObject>) (Set<?>) set, objectEncoder));
        return output;
    }

    @Override
    public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
        // With both sets empty this encodes an empty AddRelation, because the removes check comes
        // first.
        if (removes.isEmpty()) {
            return encodeSet("AddRelation", adds, objectEncoder);
        } else if (adds.isEmpty()) {
            return encodeSet("RemoveRelation", removes, objectEncoder);
        }
        JSONObject output = new JSONObject();
        output.put("__op", "Batch");
        output.put("ops", new JSONArray().put(encodeSet("AddRelation", adds, objectEncoder))
                .put(encodeSet("RemoveRelation", removes, objectEncoder)));
        return output;
    }

    @Override
    public Object applyTo(Object oldValue, LASObject object, String key) {
        if (oldValue instanceof LASRelation) {
            return oldValue;
        }
        // The class name is taken from a member of whichever set is non-empty. If both sets are
        // empty, the relation gets a null class name.
        Set<T> any = adds.isEmpty() ? removes : adds;
        return new LASRelation<T>(any.isEmpty() ? null : any.iterator().next().getClassName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public Operation andThen(Operation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RelationOperation) {
            RelationOperation<T> earlier = (RelationOperation<T>) previous;
            // The later operation wins. An object the earlier one added but this one removes
            // leaves the adds and joins the removes, and the reverse also holds. For example, if
            // the earlier op adds {a} and this one removes {a}, newAdds is {} and newRemoves is
            // {a}.
            Set<T> newAdds = new HashSet<T>(earlier.adds);
            newAdds.removeAll(removes);
            newAdds.addAll(adds);
            Set<T> newRemoves = new HashSet<T>(earlier.removes);
            newRemoves.removeAll(adds);
            newRemoves.addAll(removes);
            return new RelationOperation<T>(newAdds, newRemoves);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object toValue() {
        return null;
    }
}
