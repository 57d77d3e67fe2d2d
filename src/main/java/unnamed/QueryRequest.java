/*
 * Turns an LASESQuery into a POST search over the query's joined class names; the path ends in
 * _count for a count and _search otherwise. The body is the query's JSON, minus paging and sort
 * for counts, and execute runs SearchCountRequest or FindRequest.
 */
package unnamed;

import android.text.TextUtils;

import com.teltavo.LASESQuery;
import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.utils.Validator;
import com.android.volley.Request.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryRequest<T extends LASObject> extends AbstractCommand {
    private LASESQuery<T> query;

    public QueryRequest(Operation operation, LASESQuery<T> query) {
        super(operation);
        this.query = query;
        validate();
    }

    @Override
    JSONObject buildBody() {
        try {
            JSONObject json = query.toJson();
            // A count has no paging or order, so "from", "size" and "sort" are removed.
            if (isCount()) {
                json.remove("from");
                json.remove("size");
                json.remove("sort");
            }
            return json;
        } catch (JSONException e) {
            // A JSON failure is rethrown as an encodeJsonError tagged "query".
            throw ExceptionHandler.encodeJsonError("query", e);
        }
    }

    @Override
    String getPath() {
        // Example: for a count over the joined names X, the path becomes the primary URL followed
        // by search/X/_count.
        String path = getPrimaryUrl() + "search/" + query.joinClassNames();
        if (isCount()) {
            path += "/_count";
        } else {
            path += "/_search";
        }
        return path;
    }

    @Override
    void handleResult(JSONObject json) {
        error = Validator.validate(json);
        if (error == null) {
            result = json;
        }
        logResult(result, error);
    }

    @Override
    int getMethod() {
        return Method.POST;
    }

    void validate() {
        // Throws when the query is null, when its joined class names are empty, or when it has no
        // query.
        Validator.assertNotNull(query, "Query");
        if (TextUtils.isEmpty(query.joinClassNames())) {
            throw ExceptionHandler.missingClassName();
        }
        if (! query.hasQuery()) {
            throw new RuntimeException("query should not be empty");
        }
    }

    @Override
    public void execute(LASCallback callback) {
        // An operation that is neither a count nor a query starts nothing.
        if (isCount()) {
            new SearchCountRequest(chooseClient(), this, callback).execute();
        } else if (isQuery()) {
            new FindRequest<T>(chooseClient(), query, this, callback).execute();
        }
    }
}
