/*
 * Holds a pending numeric increment that can be encoded as an "Increment" op, applied to a field's
 * current value, or folded into an earlier pending operation on the same field through andThen.
 * Folding collapses chains: a set followed by increments becomes one set, and consecutive
 * increments sum into one increment.
 */
package unnamed;

import com.teltavo.LASObject;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Increment of a number field by an amount.
 */
public class IncrementOperation implements Operation {
    private final Number amount;

    public IncrementOperation(Number amount) {
        this.amount = amount;
    }

    /**
     * Uses double arithmetic if either side is a Double or Float, otherwise long. For example,
     * add(2, 3) gives 5L, while add(2, 0.5f) gives 2.5.
     */
    static Number add(Number first, Number second) {
        if (first instanceof Double || first instanceof Float
                || second instanceof Double || second instanceof Float) {
            return first.doubleValue() + second.doubleValue();
        }
        return first.longValue() + second.longValue();
    }

    @Override
    public Object encodeWith(ObjectEncoder objectEncoder) throws JSONException {
        JSONObject output = new JSONObject();
        output.put("__op", "Increment");
        output.put("amount", amount);
        return output;
    }

    @Override
    public Object applyTo(Object oldValue, LASObject object, String key) {
        // A field with no value yet takes the amount itself, as if it started from zero.
        if (oldValue == null) {
            return amount;
        } else if (oldValue instanceof Number) {
            return add((Number) oldValue, amount);
        }
        throw new IllegalArgumentException("You cannot increment a non-number.");
    }

    @Override
    public Operation andThen(Operation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof DeleteOperation) {
            return new SetOperation(amount);
        } else if (previous instanceof SetOperation && previous.toValue() instanceof Number) {
            return new SetOperation(add((Number) previous.toValue(), amount));
        } else if (previous instanceof IncrementOperation) {
            return new IncrementOperation(add(((IncrementOperation) previous).amount, amount));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Object toValue() {
        return amount;
    }
}
