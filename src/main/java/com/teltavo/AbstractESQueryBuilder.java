package com.teltavo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A search query's body, the "query" member that LASESQuery sends.
 */
public abstract class AbstractESQueryBuilder {

    protected abstract JSONObject toJson() throws JSONException;
}
