/*
 * Builds an Elasticsearch query_string query. The constructor fixes the query text, and
 * defaultField and field add optional settings through chained calls. toJson assembles
 * {"query_string": {"query": ..., "default_field": ..., "fields": [...]}} and leaves out any part
 * that was never set.
 */
package com.teltavo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ESQueryStringQueryBuilder extends AbstractESQueryBuilder {
    private final String queryText;
    private String defaultField;
    private List<String> fields;

    public ESQueryStringQueryBuilder(String query) {
        this.queryText = query;
    }

    public ESQueryStringQueryBuilder defaultField(String defaultField) {
        this.defaultField = defaultField;
        return this;
    }

    public ESQueryStringQueryBuilder field(String field) {
        // The list is created on the first field call, so it stays null until then. Repeated names
        // are kept as duplicates.
        if (this.fields == null) {
            this.fields = new ArrayList<String>();
        }
        this.fields.add(field);
        return this;
    }

    @Override
    protected JSONObject toJson() throws JSONException {
        JSONObject options = new JSONObject();
        options.put("query", queryText);
        // A later defaultField call overwrites the earlier value, and passing null drops the key
        // from the output.
        if (defaultField != null) {
            options.put("default_field", defaultField);
        }
        if (fields != null && fields.size() > 0) {
            JSONArray fieldArray = new JSONArray();
            for (String field : fields) {
                fieldArray.put(field);
            }
            options.put("fields", fieldArray);
        }
        JSONObject query = new JSONObject();
        query.put("query_string", options);
        return query;
    }
}
