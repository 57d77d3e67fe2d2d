package unnamed;

import com.teltavo.callback.FindCallback;
import com.teltavo.exception.LASException;

import java.util.List;

/**
 * When the network step reports no error, its results pass through unchanged. On an error the
 * caller receives the cached response, which is consumed.
 */
class NetworkFailCallback extends FindCallback {
    final QueryFindRequest owner;

    NetworkFailCallback(QueryFindRequest owner) {
        this.owner = owner;
    }

    @Override
    public void done(List results, LASException e) {
        if (e == null) {
            owner.callback.internalDone(results, e);
        } else {
            owner.deliverCached(owner.query, owner.callback, true);
        }
    }
}
