package unnamed;

import com.teltavo.LASObject;

import org.json.JSONException;

/**
 * andThen may receive null as the earlier operation when none precedes it.
 */
public interface Operation
{
	/**
	 * @param first
	 *            旧的 operation
	 * @return 新的 operation
	 */
	Operation andThen(Operation first);
	
	Object toValue();
	
	Object encodeWith(ObjectEncoder objectEncoder) throws JSONException;
	
	Object applyTo(Object oldValue, LASObject obj, String key);
}
