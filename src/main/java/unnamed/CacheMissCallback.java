/*
 * Fallback for the cache-else-network policy: a cached hit goes to the real callback, and a miss
 * triggers a network fetch.
 */
package unnamed;

import com.teltavo.callback.FindCallback;
import com.teltavo.exception.LASException;

import java.util.List;

class CacheMissCallback extends FindCallback {

    final QueryFindRequest owner;

    CacheMissCallback(QueryFindRequest owner) {
        this.owner = owner;
    }

    @Override
    public void done(List result, LASException error) {
        // An error, a null list or an empty list (size 0) all count as a miss. The fetch then uses
        // fillCache true and the owner's original callback.
        if (error == null && result != null && result.size() > 0) {
            owner.callback.internalDone(result, null);
        } else {
            owner.fetchFromNetwork(owner.query, owner.callback, owner.request, true);
        }
    }
}
