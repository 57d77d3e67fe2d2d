package unnamed;

import com.teltavo.callback.LASCallback;

// 请求类型 查询请求
class SearchCountRequest extends BaseRequest {
    // 请求队列
    private RequestClient queue;
    // 查询参数
    AbstractCommand params;
    // 查询回调
    LASCallback<Integer> callback;

    SearchCountRequest(RequestClient queue, AbstractCommand params, LASCallback<Integer> callback) {
        this.params = params;
        this.callback = callback;
        this.queue = queue;
    }

    /**
     * The count arrives in SearchCountSuccessListener. Transport failures go to
     * SearchCountErrorListener.
     */
    void execute() {
        queue.requestObject(params, new SearchCountSuccessListener(this),
                new SearchCountErrorListener(this));
    }

}
