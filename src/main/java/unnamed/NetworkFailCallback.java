package unnamed;

import com.teltavo.callback.FindCallback;
import com.teltavo.exception.LASException;

import java.util.List;

/**
 * When the network step reports no error, the caller receives the cached response, which is
 * consumed. An error passes through unchanged.
 */
class NetworkFailCallback extends FindCallback {
    final QueryFindRequest owner;

    NetworkFailCallback(QueryFindRequest owner) {
        this.owner = owner;
    }

    @Override
    public void done(List results, LASException e) {
        if (e == null) {
            owner.deliverCached(owner.query, owner.callback, true);
        } else {
            owner.callback.internalDone(results, e);
        }
    }
}
