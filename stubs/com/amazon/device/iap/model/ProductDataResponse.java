// Stand-in for the outside Amazon in-app purchasing SDK (no Amazon store service here).
package com.amazon.device.iap.model;

import java.util.Map;

public final class ProductDataResponse {
    public enum RequestStatus { SUCCESSFUL, FAILED, NOT_SUPPORTED }

    private final RequestStatus status;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestStatus status, Map<String, Product> productData) {
        this.status = status;
        this.productData = productData;
    }

    public RequestStatus getRequestStatus() {
        return status;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
