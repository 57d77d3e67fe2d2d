/*
 * Shared encoder that rejects every LASObject with an IllegalArgumentException. The private
 * constructor makes getInstance the only way to obtain it.
 */
package unnamed;

import com.teltavo.LASObject;

import org.json.JSONObject;

public class UnsupportedObjectEncoder implements ObjectEncoder {

    private static final UnsupportedObjectEncoder INSTANCE = new UnsupportedObjectEncoder();

    private UnsupportedObjectEncoder() {
    }

    public static UnsupportedObjectEncoder getInstance() {
        return INSTANCE;
    }

    @Override
    public JSONObject encode(LASObject value) {
        throw new IllegalArgumentException("LASObjects not allowed here.");
    }
}
