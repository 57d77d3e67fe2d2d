/*
 * Caches server-side parameters as key/value strings, backed by one JSON file named currentParams
 * in the internal directory. saveParams serializes a list of LASParam objects under a "data" array
 * and marks the in-memory map stale, and loadParams reads that array back into new LASParam
 * instances. The static getValue(key, defVal) reads through getParamCache, which rebuilds the
 * shared ConcurrentHashMap from the file only while the stale flag is set. The static methods that
 * touch the file or the flag are synchronized on the class, so a save and a lookup cannot
 * interleave. Instances expose the stored key, version, locale, value and description fields.
 */
package com.teltavo;

import android.text.TextUtils;

import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.FileHandles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PointerEncoder;

@LASClassName("_Parameter")
public final class LASParam extends LASObject implements IObjectReadOnly{
    private static final String logTag = LASParam.class.getName();

    private static final String _KEY_KEY = "key";
    private static final String _VERSION_KEY = "version";
    private static final String _LOCALE_KEY = "locale";
    private static final String _VALUE_KEY = "value";
    private static final String _DESCRIPTION_KEY = "description";

    /**
     * These five field names are reported as protected through getProtectedKeys and
     * isProtectedKey.
     */
    private static final List<String> paramKeys = Arrays.asList(_KEY_KEY, _VERSION_KEY, _LOCALE_KEY, _VALUE_KEY, _DESCRIPTION_KEY);

    /**
     * Maps key to value from the last non-empty load; it is shared by all callers and refilled
     * only inside getParamCache.
     */
    private static Map<String, String> paramCache = new ConcurrentHashMap<String, String>();

    /**
     * Starts true so the first lookup reads the file; it is set true again after every save and
     * false only after a non-empty load.
     */
    private static boolean cacheStale = true;

    public String getKey(){
        return getString(_KEY_KEY);
    }

    public String getVersion(){
        return getString(_VERSION_KEY);
    }

    public String getLocale(){
        return getString(_LOCALE_KEY);
    }

    @Override
    boolean isReadOnly() {
        return false;
    }

    @Override
    public Object get(String key){
        return getField(key, false);
    }

    /**
     * Returns defVal only when the stored field is null; if both are null the result is null.
     */
    public Object get(String key, Object defVal) {
        Object obj = this.get(key);
        return obj == null && defVal != null ? defVal : obj;
    }

    /**
     * Unlike the static getValue(key, defVal), an empty string is returned as is here; only a null
     * value falls back to defVal.
     */
    public String getValue(String defVal){
        return getValueOr(_VALUE_KEY, defVal);
    }

    private String getValueOr(String key, String defVal){
        String string = this.getString(key);
        return string == null && defVal != null ? defVal : string;
    }

    public String getValue(){
        return getString(_VALUE_KEY);
    }

    public String getDescription(){
        return getString(_DESCRIPTION_KEY);
    }

    public static LASQuery<LASParam> getQuery() {
        return  LASQuery.getQuery(LASParam.class);
    }

    @Override
    List<String> getProtectedKeys() {
        return paramKeys;
    }

    @Override
    boolean isProtectedKey(String key) {
        return
                getProtectedKeys().contains(key) || super.isProtectedKey(key);
    }

    public static synchronized void saveParams(List<LASParam> paramList) {
        // A null or empty list writes nothing and leaves both the file and the cache as they were.
        if(paramList != null && !paramList.isEmpty()){
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            for(LASParam param : paramList){
                PointerEncoder pointerEncoder = PointerEncoder.getInstance();
                jsonArray.put(param.toJson(pointerEncoder));
            }
            try {
                jsonObj.put("data", jsonArray);
            } catch (JSONException e) {
                throw ExceptionHandler.parseJsonError(e);
            }
            // The stale flag is set only after the write, so a following getValue reloads from the
            // file just written.
            FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentParams").writeJSONObject(jsonObj);
            cacheStale = true;
        }
    }

    static synchronized List<LASParam> loadParams(){
        List<LASParam> params = null;
        FileHandles.FileHandle file = FileHandles.absoulte(LASConfig.getInternalDirectory(), "currentParams");
        // A missing or unreadable file gives null rather than an empty list; getParamCache treats
        // both cases alike.
        if(file.notExist()){
            return params;
        }
        JSONObject json = file.readJSONObject();
        if (json == null) {
            return null;
        }
        JSONArray array = json.optJSONArray("data");
        final int size = array.length();
        params = new ArrayList<LASParam>();
        try {
            for(int i = 0; i < size; ++i){
                json = array.getJSONObject(i);
                LASParam param = LASObject.create(LASParam.class);
                param.loadFromJson(json);
                params.add(param);
            }
        } catch (JSONException e) {
            // keeps the params read before the broken entry
            LASLog.e(logTag, e);
        }
        return params;
    }

    public static synchronized List<LASParam> getCurrentLASParams(){
        return loadParams();
    }

    private static Map<String, String> getParamCache(){
        if(!cacheStale){
            return paramCache;
        }else {
            List<LASParam> params = getCurrentLASParams();
            // An empty load keeps the previous map and leaves cacheStale true, so the next lookup
            // tries the file again; with no file ever saved, each call rereads the disk and
            // returns defVal.
            if(params == null || params.isEmpty()){
                return paramCache;
            }
            paramCache.clear();
            for(LASParam param : params){
                // A later entry with the same key replaces an earlier one; an entry without key or
                // value is left out, as the map holds no nulls.
                if (param.getKey() != null && param.getValue() != null) {
                    paramCache.put(param.getKey(), param.getValue());
                }
            }
            cacheStale = false;
            return paramCache;
        }
    }

    /**
     * Empty string values count as missing: a stored "" for key "a" makes getValue("a", "x")
     * return "x".
     */
    public static synchronized String getValue(String key, String defVal){
        String string = getParamCache().get(key);
        return !TextUtils.isEmpty(string) ? string : defVal;
    }

    @Override
    public String toString() {
        // A parameter with no key falls back to the superclass text.
        if(TextUtils.isEmpty(getKey())){
            return super.toString();
        }
        return new StringBuilder("[Locale = ").append(getLocale()).
                append(" , version = ").append(getVersion()).
                append(" , key = ").append(getKey()).
                append(", value = ").append(getValue()).
                append("]").toString();
    }
}
