/*
 * Lists objects of one class through RequestClient. execute sends params with
 * ListQueryResponseListener and ListQueryErrorListener attached. The response listener calls
 * parseResults, which builds one object of className for each array entry and merges that entry's
 * JSON into it.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询请求类
 */
// 请求类型 查询请求
class ListQueryRequest<T extends LASObject> extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    // 查询实体名称
    private String className;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<List<T>> callback;

    ListQueryRequest(RequestClient queue, String className, AbstractCommand params, LASCallback<List<T>> callback) {
        this.className = className;
        this.params = params;
        this.callback = callback;
        this.queue = queue;
    }

    void execute() {
        queue.requestObject(params,
                new ListQueryResponseListener(this), new ListQueryErrorListener(this));
    }

    /**
     * A null array throws notFound. An entry that is not an object turns its JSONException into
     * the parseJsonError exception, so a partial list is never returned. An empty array gives an
     * empty list.
     */
    final <T extends LASObject> List<T> parseResults(JSONArray results) throws LASException {
        if (results == null) {
            throw ExceptionHandler.notFound();
        }
        List<T> list = new ArrayList<T>();
        try {
            int length = results.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = results.getJSONObject(i);
                T object = (T) LASObject.create(className);
                object.mergeFromJson(json);
                list.add(object);
            }
        } catch (JSONException e1) {
            // 解析错误
            throw ExceptionHandler.parseJsonError(e1);
        }
        return list;

    }
}
