package unnamed;

import com.teltavo.callback.LASCallback;

// 请求类型 查询请求
class CountRequest2 extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<Integer> callback;

    CountRequest2(RequestClient queue, AbstractCommand params, LASCallback<Integer> callback) {
        this.params = params;
        this.callback = callback;
        this.queue = queue;
    }

    /**
     * The count arrives in CountResponseListener. Transport failures go to CountErrorListener2.
     */
    void execute() {
        queue.requestObject(params, new CountResponseListener(this),
                new CountErrorListener2(this));
    }

}
