package unnamed;

import com.teltavo.LASObject;
import com.teltavo.LASParamManager;
import com.teltavo.callback.LASCallback;
import com.teltavo.exception.ExceptionHandler;
import com.teltavo.exception.LASException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 请求类型 查询请求
class ParamQueryRequest<T extends LASObject> extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    // 查询实体名称
    private String className;
    /**
     * After a successful parse, this locale is passed to LASParamManager.setLocale.
     */
    private String locale;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<List<T>> callback;

    ParamQueryRequest(RequestClient queue, String className, AbstractCommand params, String locale, LASCallback<List<T>> callback) {
        this.className = className;
        this.params = params;
        this.callback = callback;
        this.queue = queue;
        this.locale=locale;
    }

    void execute() {
        // Transport errors go to ParamQueryErrorListener.
        queue.requestObject(params, new ParamQueryResponseListener(this),new ParamQueryErrorListener(this));
    }

    /**
     * A null array throws notFound("LASParam"). A malformed entry throws a parse error before
     * applyLocale runs, so the locale is only applied once every entry has parsed.
     */
    final <T extends LASObject> List<T> parseResults(JSONArray results) throws LASException {
        if (results == null) {
            throw ExceptionHandler.notFound("LASParam");
        }
        List<T> list = new ArrayList<T>();

        try {
            int length = results.length();
            for (int i = 0; i < length; i++) {
                JSONObject json = results.getJSONObject(i);
                T m = (T) LASObject.create(className);
                m.mergeFromJson(json);
                list.add(m);
            }
        } catch (JSONException e1) {
            // 解析错误
            throw ExceptionHandler.parseJsonError(e1);
        }
        applyLocale();
        return list;

    }

    /**
     * Passes locale to LASParamManager.setLocale.
     */
    private void applyLocale() {
        LASParamManager.setLocale(locale);
    }
}
