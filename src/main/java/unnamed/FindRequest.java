/*
 * Runs a search through RequestClient and turns the hits into LASObject instances. execute always
 * enqueues with withJoins true, which both listeners receive as their clearCache flag.
 * FindResponseListener calls parseResults on success, and FindErrorListener reports failures.
 */
package unnamed;

import com.teltavo.LASESQuery;
import com.teltavo.LASLog;
import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询请求类
 */
// 请求类型 查询请求
class FindRequest<T extends LASObject> extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    private static final String TAG = FindRequest.class.getName();
    // 查询语句
    private LASESQuery<T> query;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<List<T>> callback;

    FindRequest(RequestClient queue, LASESQuery<T> query, AbstractCommand params, LASCallback<List<T>> callback) {
        this.query = query;
        this.params = params;
        this.callback = callback;
        this.queue = queue;
    }

    void execute() {
        // with joins
        enqueue(query, callback, params, true);
    }

    /**
     * Each hit's "doc" object is merged into a new object of the class named by
     * query.joinClassNames(), and the object is marked incomplete. A hit without "doc" throws
     * JSONException, and a null array is logged and yields null rather than an empty list.
     */
    final <T extends LASObject> List<T> parseResults(LASESQuery<T> query, JSONArray results) throws JSONException {
        if (results == null) {
            LASLog.logger.log(TAG, "null results in find response");
            return null;
        } else {
            List<T> list = new ArrayList<T>();
            int length = results.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = results.getJSONObject(i);
                T object = (T) LASObject.create(query.joinClassNames());
                object.setComplete(false);
                object.mergeFromServer(json.getJSONObject("doc"), true);
                list.add(object);
            }
            return list;
        }
    }

    /**
     * 构造response 回调
     */
    private <T extends LASObject> void enqueue(final LASESQuery<T> query, final LASCallback<List<T>> callback, final AbstractCommand params,
            final boolean withJoins) {

        // Both listeners keep a reference to this request so they can use its finish, callback and
        // params.
        queue.requestObject(params, new FindResponseListener(this, params,
                withJoins, query, callback), new FindErrorListener(this, withJoins, query));
    }

}
