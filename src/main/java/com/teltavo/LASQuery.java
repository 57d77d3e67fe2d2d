/*
 * Describes a query on one class and keeps a process-wide cache of raw replies for it. Callers
 * chain where constraints and a limit, and toJson and buildParameters turn them into the request
 * body. The cache entry for a query is keyed by its class name plus its parameters JSON.
 * beforeFind copies a matching entry into the instance, where getCachedResponse reads it.
 * setCachedResponse stores or clears both the instance value and the shared entry.
 */
package com.teltavo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.JsonEncoder;
import unnamed.ObjectEncoder;
import unnamed.PointerEncoder;

/**
 * A query on the objects of one class: the where constraints and the options sent with them.
 */
public class LASQuery<T extends LASObject> {

    public enum CachePolicy {
        IGNORE_CACHE, CACHE_ONLY, NETWORK_ONLY, CACHE_ELSE_NETWORK, NETWORK_ELSE_CACHE, CACHE_THEN_NETWORK
    }

    public interface ResultHook {
        ObjectReceiver getReceiver();
    }

    public interface ObjectReceiver {
        void onObjectLoaded(LASObject object);
    }

    /** One operator constraint on a key, e.g. {"$in": [...]}. */
    public static class Constraint {
        private final String operator;
        private final Object value;

        Constraint(String operator, Object value) {
            this.operator = operator;
            this.value = value;
        }

        /**
         * Wraps the operand in a one-key object, for example {"$in": [...]}, with the operand
         * encoded by JsonEncoder using the given encoder.
         */
        public Object encode(ObjectEncoder objectEncoder) throws JSONException {
            return new JSONObject().put(operator, JsonEncoder.encode(value, objectEncoder));
        }
    }

    /**
     * Shared by every query instance and guarded by locking on the map itself. It maps a cache key
     * to the reply text.
     */
    private static final Map<String, String> cachedResponses = new HashMap<String, String>();

    private final String className;
    /**
     * Keeps constraints in the order they were first added. Setting the same key again replaces
     * its constraint.
     */
    private final Map<String, Object> where = new LinkedHashMap<String, Object>();
    /**
     * A negative limit means unset, so toJson leaves "limit" out. Zero is sent as "limit": 0.
     */
    private int limit = -1;
    private CachePolicy cachePolicy = CachePolicy.IGNORE_CACHE;
    private ResultHook resultHook;
    private String cachedResponse;

    LASQuery(String className) {
        this.className = className;
    }

    public static <T extends LASObject> LASQuery<T> getQuery(Class<T> subclass) {
        return new LASQuery<T>(LASObject.classNameOf(subclass));
    }

    public static <T extends LASObject> LASQuery<T> getQuery(String className) {
        return new LASQuery<T>(className);
    }

    /**
     * The values are copied into a new ArrayList, so changes to the caller's collection afterwards
     * do not change the query.
     */
    public LASQuery<T> whereContainedIn(String key, Collection<?> values) {
        where.put(key, new Constraint("$in", new ArrayList<Object>(values)));
        return this;
    }

    public String getClassName() {
        return className;
    }

    public int getLimit() {
        return limit;
    }

    public LASQuery<T> setLimit(int limit) {
        this.limit = limit;
        return this;
    }

    public Collection<String> getSelectedKeys() {
        return null;
    }

    public ResultHook getResultHook() {
        return resultHook;
    }

    public CachePolicy getCachePolicy() {
        return cachePolicy;
    }

    public void setCachePolicy(CachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    /**
     * The where map is encoded with PointerEncoder.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("className", className);
        json.put("where", JsonEncoder.encode(where, PointerEncoder.getInstance()));
        if (limit >= 0) {
            json.put("limit", limit);
        }
        return json;
    }

    /**
     * Identical to toJson except without "className", because the class goes into the cache key
     * separately.
     */
    public JSONObject buildParameters() throws JSONException {
        JSONObject params = toJson();
        params.remove("className");
        return params;
    }

    /**
     * The key is the class name followed directly by the parameters text. Two queries share a
     * cache entry only when both parts match exactly. The checked JSONException is rethrown
     * unchecked.
     */
    private String cacheKey() {
        try {
            return className + buildParameters();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Must run before getCachedResponse is read for this query. If no entry matches, the instance
     * value becomes null.
     */
    public void beforeFind() {
        synchronized (cachedResponses) {
            cachedResponse = cachedResponses.get(cacheKey());
        }
    }

    public String getCachedResponse() {
        return cachedResponse;
    }

    /**
     * A null reply clears this instance's value and removes the shared entry. Any other reply is
     * stored as its JSON text in both places.
     */
    public void setCachedResponse(JSONObject response) {
        cachedResponse = response == null ? null : response.toString();
        synchronized (cachedResponses) {
            if (cachedResponse == null) {
                cachedResponses.remove(cacheKey());
            } else {
                cachedResponses.put(cacheKey(), cachedResponse);
            }
        }
    }

    public void onNetworkResponse() {
    }

    public void onResultsParsed() {
    }
}
