// Stand-in for the outside Amazon in-app purchasing SDK (no Amazon store service here).
package com.amazon.device.iap.model;

import java.util.List;

/**
 * Unlike the SDK, this holds no RequestId that ties the answer to its request.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final List<Receipt> receipts;
    private final UserData userData;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus status, List<Receipt> receipts, UserData userData, boolean hasMore) {
        this.status = status;
        this.receipts = receipts;
        this.userData = userData;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public UserData getUserData() {
        return userData;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
