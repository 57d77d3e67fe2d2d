/*
 * Base for the single-shot requests: it fixes the start time when built and funnels completion
 * through finish.
 */
package unnamed;

import com.teltavo.callback.LASCallback;
import com.teltavo.exception.LASException;

public abstract class BaseRequest {

    RequestConfig stats;

    long startTime;

    BaseRequest() {
        // The start time is taken at construction, so any wait before execute counts toward it.
        stats = new RequestConfig();
        startTime = System.currentTimeMillis();
    }

    public void cancel(){};

    <T> void finish(LASCallback<T> callback, T result, final LASException error, AbstractCommand request) {
        // Stats are recorded before the callback runs, even when the callback is null.
        recordStats(stats, startTime, error, request);
        if (callback != null) {
            callback.internalDone(result, error);
        }
    }

    public static void recordStats(RequestConfig stats, long startTime, final LASException error, AbstractCommand request) {
    }
}
