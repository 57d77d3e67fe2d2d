/*
 * Recursively turns values parsed from back-end JSON into SDK values. JSON null becomes Java null,
 * arrays become lists of decoded elements, and objects carrying "__op" are handed to
 * OpParserRegistry. Objects with a known "__type" become dates, byte arrays, LASObjects, files,
 * geo points or relations. Plain objects are rebuilt with their nested objects decoded, and a
 * JSONException raised while decoding is rethrown through ExceptionHandler.
 */
package unnamed;

import android.util.Base64;

import com.teltavo.LASFile;
import com.teltavo.LASGeoPoint;
import com.teltavo.LASObject;
import com.teltavo.LASRelation;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.LASUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns JSON from the back end into SDK values: the "__type" forms, "__op" operations, arrays as
 * lists. The reverse of JsonEncoder.
 */
public final class JsonUtil {

    private JsonUtil() {
    }

    /**
     * Shallow copy: elements stay as raw JSON values and are not decoded.
     */
    public static List<Object> toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.opt(i));
        }
        return list;
    }

    public static Object decode(Object value) {
        try {
            if (value == JSONObject.NULL) {
                return null;
            }
            if (value instanceof JSONArray) {
                List<Object> list = new ArrayList<Object>();
                JSONArray array = (JSONArray) value;
                for (int i = 0; i < array.length(); i++) {
                    list.add(decode(array.opt(i)));
                }
                return list;
            }
            if (!(value instanceof JSONObject)) {
                return value;
            }
            JSONObject json = (JSONObject) value;
            if (json.has("__op")) {
                return OpParserRegistry.decode(json);
            }
            // With a null default, optString yields null only when "__type" is absent.
            String type = json.optString("__type", null);
            if (type == null) {
                JSONObject result = new JSONObject();
                for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                    String key = it.next();
                    Object member = json.opt(key);
                    // Only nested JSONObject members are decoded. JSONArray members and JSON nulls
                    // are copied as they are, so an array inside a plain object stays a JSONArray.
                    result.put(key, member instanceof JSONObject ? decode(member) : member);
                }
                return result;
            }
            if ("Date".equals(type)) {
                return LASUtils.stringToDate(json.optString("iso"));
            }
            if ("Bytes".equals(type)) {
                return Base64.decode(json.optString("base64"), Base64.DEFAULT);
            }
            if ("Pointer".equals(type) || "Object".equals(type)) {
                LASObject object = LASObject.create(json.optString("className"));
                // Reparsing the JSON text gives a copy, so removing the type markers leaves the
                // caller's object unchanged. The keys that remain are merged in as server data.
                JSONObject fields = new JSONObject(json.toString());
                fields.remove("__type");
                fields.remove("className");
                // "Object" marks a full object and "Pointer" a reference; the type decides both
                // the merge mode and whether the object is marked complete.
                object.mergeFromServer(fields, "Object".equals(type));
                object.setComplete("Object".equals(type));
                return object;
            }
            if ("File".equals(type)) {
                return new LASFile(json.optString("name"), json.optString("url"));
            }
            if ("GeoPoint".equals(type)) {
                return new LASGeoPoint(json.optDouble("latitude"), json.optDouble("longitude"));
            }
            if ("Relation".equals(type)) {
                return new LASRelation<LASObject>(json.optString("className"));
            }
            // An unrecognized "__type" returns the original JSONObject undecoded.
            return json;
        } catch (JSONException e) {
            throw ExceptionHandler.parseJsonError(e);
        }
    }
}
