// Stand-in for the outside Google Play in-app billing helper (no Play Store billing service here).
package com.bravavo.ilsalib.ilsabilling.google.utils;

/** One bought product. */
public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final long purchaseTime;
    private final String token;
    private final String developerPayload;

    Purchase(String orderId, String packageName, String sku, long purchaseTime, String token, String developerPayload) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseTime = purchaseTime;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    /** 0: purchased. */
    public int getPurchaseState() {
        // Always 0 in this stub; the real class reads the state from the order's JSON, where 1
        // means canceled and 2 refunded.
        return 0;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
