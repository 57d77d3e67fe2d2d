/*
 * Holds one purchase, filled through setters and read back as JSON. getGoogleTransactionDetail and
 * getAmazonTransactionDetail choose different key sets from the same fields. The Amazon form
 * writes orderId under "receiptId" and adds userId. The Google form adds package name, purchase
 * state, purchase time and token. Both build their text through toJson.
 */
package com.bravavo.ilsalib.ilsabilling.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One completed purchase, as either store reports it. Amazon gives its receipt id as the order id.
 */
public class IlsIapItem {
    private String appStore;
    private String orderId;
    private String packageName;
    private String productId;
    private int purchaseState;
    private long purchaseTime;
    private String token;
    private String userId;

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * toJson pairs keys and values by index, so both arrays must keep the same order.
     * purchaseState and purchaseTime are boxed and written as JSON numbers.
     */
    public String getGoogleTransactionDetail() {
        return toJson(new String[] {"appStore", "orderId", "packageName", "productId", "purchaseState", "purchaseTime", "token"},
                new Object[] {appStore, orderId, packageName, productId, purchaseState, purchaseTime, token});
    }

    public String getAmazonTransactionDetail() {
        return toJson(new String[] {"appStore", "receiptId", "userId", "productId"},
                new Object[] {appStore, orderId, userId, productId});
    }

    /**
     * org.json's put with a null value leaves the key out, so unset string fields are omitted. A
     * JSONException stops the loop, and only the pairs already written are returned.
     */
    private static String toJson(String[] keys, Object[] values) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < keys.length; i++) {
                json.put(keys[i], values[i]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
