/*
 * Converts SDK values into the JSON form the server expects. encode chooses a path by runtime
 * type. LAS objects go through the supplied ObjectEncoder, while dates, bytes, files and geo
 * points become tagged objects with a __type field. Maps, lists and JSON containers are rebuilt
 * with every element encoded recursively, and null becomes JSONObject.NULL. Any other value passes
 * through only if LASConfig accepts its type.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Base64;

import com.teltavo.LASACL;
import com.teltavo.LASConfig;
import com.teltavo.LASFile;
import com.teltavo.LASGeoPoint;
import com.teltavo.LASObject;
import com.teltavo.LASQuery;
import com.teltavo.LASRelation;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.LASUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonEncoder {

    /**
     * Each element goes through encode, so the array follows the set's iteration order.
     */
    public static JSONArray encodeSet(Set<LASObject> set, ObjectEncoder objectEncoder) throws JSONException {
        JSONArray array = new JSONArray();
        for (LASObject obj : set) {
            array.put(encode(obj, objectEncoder));
        }
        return array;
    }
	
	public static JSONObject encodeDate(Date date) {
		JSONObject dateJSON = new JSONObject();
		String isoDateStr = LASUtils.dateToString(date);
		try
		{
			dateJSON.put("__type", "Date");
			dateJSON.put("iso", isoDateStr);
		}
		catch (JSONException e)
		{
			// Unlike the other encoders here, this failure is wrapped in a plain RuntimeException
			// instead of ExceptionHandler's encode error.
			throw new RuntimeException(e);
		}
		return dateJSON;
	}

	public static JSONObject encodeBytes(byte[] bytes) {
		JSONObject bytesJSON = new JSONObject();
		try
		{
			bytesJSON.put("__type", "Bytes");
			// Base64.DEFAULT output wraps lines and ends with a newline, and that text is stored
			// as it is.
			bytesJSON.put("base64", Base64.encodeToString(bytes, Base64.DEFAULT));
		}
		catch (JSONException e)
		{
            throw ExceptionHandler.encodeJsonError("Bytes", e);
		}
		return bytesJSON;
	}

	public static JSONObject encodeFile(LASFile data)
			throws JSONException {
		JSONObject fileJSON = new JSONObject();
		fileJSON.put("__type", "File");
		fileJSON.put("name", data.getName());

		// A file must already be saved: with no URL this throws IllegalStateException, which
		// encode does not catch.
		String url = data.getUrl();
		if (TextUtils.isEmpty(url)) {
			// encode a unsaved LASFile is not allowed.
			throw new IllegalStateException("Unable to encode an unsaved LASFile.");
		} else {
			fileJSON.put("url", url);
		}

		return fileJSON;
	}

	public static JSONObject encodeGeoPoint(LASGeoPoint point) {
		JSONObject pointJSON = new JSONObject();
		try {
			pointJSON.put("__type", "GeoPoint");
			pointJSON.put("latitude", point.getLatitude());
			pointJSON.put("longitude", point.getLongitude());
		} catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError("GeoPoint", e);
		}
		return pointJSON;
	}



	public static Object encode(Object object, ObjectEncoder objectEncoder) {
		try {
			// Check order matters. LASObject is tested first so objects use the caller's
			// ObjectEncoder, and the specific SDK types are tested before the generic Map,
			// JSONObject and List cases.
			if (object instanceof LASObject) {
				return objectEncoder.encode((LASObject) object);
			}
			if (object instanceof LASQuery) {
                return ((LASQuery) object).toJson();

			}
			if (object instanceof Date) {
				return encodeDate((Date) object);
			}
			if (object instanceof byte[]) {
				return encodeBytes((byte[]) object);
			}
			if (object instanceof LASFile) {
				return encodeFile((LASFile) object);
			}
			if (object instanceof LASGeoPoint) {
				return encodeGeoPoint((LASGeoPoint) object);
			}
			if (object instanceof LASACL) {
				return ((LASACL) object).toJson();
			}
			// Keys must be strings. Values are encoded recursively, so an entry holding a Date
			// becomes a nested object with __type Date and an iso string.
			if (object instanceof Map) {
				Map<String, Object> mapValue = (Map<String, Object>) object;
				JSONObject result = new JSONObject();
				for (Map.Entry<String, Object> entry : mapValue.entrySet()) {
					result.put(entry.getKey(), encode(entry.getValue(), objectEncoder));
				}
				return result;
			}
			// The JSONObject is copied key by key instead of returned as is, so LAS values nested
			// inside it are encoded too.
			if (object instanceof JSONObject) {
				JSONObject originJson = (JSONObject) object;
				JSONObject resultJson = new JSONObject();
				for (Iterator<String> iterator = originJson.keys(); iterator
						.hasNext(); ) {
					String key = iterator.next();
					resultJson.put(key, encode(originJson.opt(key),objectEncoder));
				}
				return resultJson;
			}

			if (object instanceof List<?>) {
				JSONArray jsonArray = new JSONArray();
				for (Object obj : (List<Object>) object) {
					jsonArray.put(encode(obj, objectEncoder));
				}
				return jsonArray;
			}
			if (object instanceof JSONArray) {
				JSONArray newJsonArray = new JSONArray();
				JSONArray originJsonArray = (JSONArray) object;
				for (int i = 0; i < originJsonArray.length(); i++) {
					newJsonArray.put(encode(originJsonArray.opt(i), objectEncoder));
				}
				return newJsonArray;
			}
			if (object instanceof LASRelation) {
				return ((LASRelation) object).encode(objectEncoder);
			}

            if (object instanceof Operation) {
                return ((Operation) object).encodeWith(objectEncoder);
            }
            if (object instanceof LASQuery.Constraint) {
                return ((LASQuery.Constraint) object).encode(objectEncoder);
            }
            // instanceof is false for null, so none of the earlier checks match it.
            if (object == null) {
                return JSONObject.NULL;
            }

			// Values of other types come back unchanged only when LASConfig accepts them;
			// otherwise IllegalArgumentException is thrown.
			if(!LASConfig.isSupportedType(object))
				throw new IllegalArgumentException("invalid type for LASObject: " + object.getClass().toString());

			return object;

		} catch (JSONException e) {
            // A JSONException from any branch is rethrown through ExceptionHandler.encodeJsonError
            // with the label data.
            throw ExceptionHandler.encodeJsonError("data", e);
		}
	}
}
