/*
 * Sends a query on one class as POST to "classes/<className>/query", with the query's parameters
 * as the body. A count reuses that body with "count" set to 1 and a limit of -1 changed to 0.
 * execute hands the command to CountRequest for a count or to QueryFindRequest for a query, and
 * starts nothing for any other operation.
 */
package unnamed;

import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.teltavo.LASObject;
import com.teltavo.LASQuery;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;

import org.json.JSONException;
import org.json.JSONObject;

public class ObjectQueryRequest<T extends LASObject> extends AbstractCommand {
    private LASQuery<T> query;

    public ObjectQueryRequest(Operation op, LASQuery<T> query) {
        super(op);
        this.query = query;
        checkQuery();
    }

    @Override
    JSONObject buildBody() {
        JSONObject queryParams;
        try {
            if (isCount()) {
                // The limit is changed on the caller's own query object, so after a count it stays
                // at 0 rather than -1.
                if (query.getLimit() == -1) {
                    query.setLimit(0);
                }
            }
            queryParams = query.buildParameters();
            JSONObject where = queryParams.optJSONObject("where");
            if (where != null) {
                // The where object is replaced by its JSON text, so {"where":{"a":1}} is sent as
                // {"where":"{\"a\":1}"}.
                queryParams.put("where", where.toString());
            }
            if (isCount()) {
                try {
                    queryParams.put("count", 1);
                } catch (JSONException e) {
                    throw ExceptionHandler.encodeJsonError("count", e);
                }
            }
        } catch (JSONException e) {
            throw ExceptionHandler.encodeJsonError("query", e);
        }
        return queryParams;
    }

    @Override
    String getPath() {
        return getPrimaryUrl() + "classes/" + query.getClassName() + "/query";
    }

    @Override
    void handleResult(JSONObject jResp) {
        error = Validator.validate(jResp);
        if (error == null) {
            result = jResp;
        }
        logResult(result, error);
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    /**
     * This runs in the constructor, so a null query or an empty class name fails before any
     * request exists.
     */
    void checkQuery() {
        Validator.assertNotNull(query, "Query");
        String className = query.getClassName();
        if (TextUtils.isEmpty(className)) {
            throw ExceptionHandler.missingClassName();
        }
    }

    @Override
    public void execute(final LASCallback callback) {
        if (isCount()) {
            new CountRequest(chooseClient(), this, callback).execute();
        } else if (isQuery()) {
            new QueryFindRequest<>(chooseClient(), query, this, callback).execute();
        }
    }
}
