/*
 * Fetches one object's data through RequestClient and merges it into the supplied entity.
 * GetObjectResponseListener handles replies and GetObjectErrorListener handles transport failures,
 * and both read this request's package-visible fields.
 */
package unnamed;

import com.teltavo.LASObject;
import com.teltavo.callback.LASCallback;

/**
 * 将子项的查询结果添到指定实体
 */
class GetObjectRequest<T extends LASObject> extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    // 数据实体
    T object;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<T> callback;

    GetObjectRequest(RequestClient queue, T object, AbstractCommand params, LASCallback<T> callback) {
        this.object = object;
        this.params = params;
        this.callback = callback;
        this.queue = queue;
    }

    void execute() {
        queue.requestObject(params, new GetObjectResponseListener(this),
                new GetObjectErrorListener(this));
    }


}
