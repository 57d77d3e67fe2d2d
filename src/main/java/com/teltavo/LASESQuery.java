package com.teltavo;

import android.text.TextUtils;

import com.teltavo.utils.LASUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LASESQuery defines a query that is used to fetch LASObjects.
 */

public class LASESQuery<T extends LASObject> {
    public enum Operator {
        OR,
        AND
    }
    ;
    /**
     * A HashSet: adding a class twice has no effect, and joinClassNames gives no fixed order.
     */
    private Set<String> classNames = new HashSet<String>();
    private int limit;
    private int skip;
    private String ordering;

    private JSONObject queryBody;

    private AbstractESQueryBuilder queryBuilder;

    /**
     * Constructs a query for the provided class.
     *
     * @param objectClass The Class type of the objects to search for.
     */
    public LASESQuery(Class<T> objectClass) {
        this(LASObject.classNameOf(objectClass));
    }

    /**
     * Constructs a query for the provided class name.
     *
     * @param className The name of the class to search for.
     */
    public LASESQuery(String className) {
        this.classNames.add(className);
        // -1 means no limit. toJson writes "size" only for values above 0, so setLimit(0) also
        // sends none.
        this.limit = -1;
        this.skip = 0;

        this.queryBody = null;
        this.queryBuilder = null;
    }

    /**
     * Constructs a query for LASObjects.
     */
    public static <T extends LASObject> LASESQuery<T> getQuery(Class<T> clazz) {
        return new LASESQuery<T>(clazz);
    }

    public static <T extends LASObject> LASESQuery<T> getQuery(String className) {
        return new LASESQuery<T>(className);
    }

    /**
     * Add class name for multiple query.
     *
     * @param className
     */
    public void addClass(String className){
        classNames.add(className);
    }


    public JSONObject toJson() throws JSONException{
        JSONObject object = new JSONObject();
        // Example: limit 20 and skip 40 give {"size":20,"from":40}, plus "query" when one is set.
        if (this.limit > 0){
            object.put("size", this.limit);

        }
        if (this.skip > 0){
            object.put("from", this.skip);

        }
        // The ordering "a,-b" is sent as {"sort":[{"a":"asc"},{"b":"desc"}]}.
        if (!TextUtils.isEmpty(ordering)) {
            JSONArray sort = new JSONArray();
            for (String key : ordering.split(LASUtils.Separator.COMMA.value())) {
                boolean descending = key.startsWith("-");
                sort.put(new JSONObject().put(descending ? key.substring(1) : key, descending ? "desc" : "asc"));
            }
            object.put("sort", sort);
        }

        // The setters keep at most one of queryBody and queryBuilder non-null, so only one "query"
        // is written.
        if (this.queryBody != null){
            object.put("query", this.queryBody);
        }
        if (this.queryBuilder != null){
            object.put("query", this.queryBuilder.toJson());
        }


        return object;
    }

    public void applyJson(JSONObject jsonObject){

    }

    public boolean hasQuery(){
        boolean hasQuery =  (this.queryBody != null);
        return (this.queryBuilder != null) ? true : hasQuery;
    }

    public void setQueryBody(JSONObject jsonObject){
        this.queryBody = jsonObject;
        this.queryBuilder = null;
    }

    public void setQuery(AbstractESQueryBuilder queryBuilder ){
        this.queryBuilder = queryBuilder;
        this.queryBody = null;

    }

    public LASESQuery<T> addAscendingOrder(String key) {
        // Appends to the existing ordering with the COMMA separator; a "-" prefix marks
        // descending. addAscendingOrder("a") then addDescendingOrder("b") gives "a", the
        // separator, then "-b".
        if (TextUtils.isEmpty(ordering)) {
            ordering = key;
        } else {
            ordering = ordering + LASUtils.Separator.COMMA.value() + key;
        }
        return this;
    }

    public LASESQuery<T> addDescendingOrder(String key) {
        if (TextUtils.isEmpty(ordering)) {
            ordering = "-" + key;
        } else {
            ordering = ordering + LASUtils.Separator.COMMA.value() + "-" + key;
        }
        return this;
    }


    public LASESQuery<T> orderByAscending(String key) {
        // Replaces any ordering built so far.
        ordering = key;
        return this;
    }

    public LASESQuery<T> orderByDescending(String key) {
        ordering = "-" + key;
        return this;
    }

    /**
     * Returns the class names for the query.
     *
     * @return The class names of the LASObjects that this query is ran on.
     */
    public Set<String> getClassNames() {
        // A read-only view; it reflects later addClass calls.
        return Collections.unmodifiableSet(classNames);
    }

    /**
     * Join class names with comma.
     *
     * @return the joined names, or null if there are none
     */
    public String joinClassNames() {
        if(classNames.isEmpty()){
            return null;
        }
        StringBuilder builder = new StringBuilder();
        boolean first = true;
        for(String className : classNames){
            if (first) {
                first = false;
            } else {
                builder.append(",");
            }
            builder.append(className);
        }
        return builder.toString();
    }

    /**
     * The max result number.
     *
     * @param limit a value from 0 to 200
     * @return this query
     */
    public LASESQuery<T> setLimit(int limit) {
        // Accepts 0 to 200 inclusive.
        if(limit < 0 || limit > 200){
            throw new IllegalArgumentException("limit is out of range.");
        }
        this.limit = limit;
        return this;
    }

    /**
     * Returns the maximum number of objects that will be returned by the query.
     *
     * @return The limit set for the query.
     */
    public int getLimit() {
        return limit;
    }

    /**
     * The number of objects to skip
     *
     * @param skip
     * @return this query
     */
    public LASESQuery<T> setSkip(int skip) {
        // Not range-checked; toJson omits "from" for 0 and negative values.
        this.skip = skip;
        return this;
    }

    public int getSkip() {
        return skip;
    }


}
