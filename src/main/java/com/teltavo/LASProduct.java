/*
 * Holds the descriptive and price fields of a purchasable product, which LASPayment copies when it
 * is built from one. The fields are mutable and are not validated here.
 */
package com.teltavo;

public class LASProduct {
    /**
     * Used by the two-argument constructor, which takes no currency.
     */
    public static final String DEFAULT_CURRENCY = "USD";

    /**
     * Candidate values for type; the constructors accept any string.
     */
    public static final String TYPE_IN_APP = "inapp";
    public static final String TYPE_SUBS = "subs";

    private String productId;
    private String type;
    private long priceAmount;
    private String priceCurrency;
    private String title;
    private String description;

    public LASProduct(String productId, String type){
        // Defaults to a price of 0 in USD, with no title or description.
        this(productId, type, 0, DEFAULT_CURRENCY, null, null);
    }

    public LASProduct(String productId, String type, long priceAmount, String priceCurrency){
        this(productId, type, priceAmount, priceCurrency, null, null);
    }

    public LASProduct(String productId, String type, long priceAmount, String priceCurrency, String title, String description){
        // Nothing is checked here; LASPayment's constructor asserts a non-null id, type and
        // currency and a price of zero or more.
        this.productId = productId;
        this.type = type;
        this.priceAmount = priceAmount;
        this.priceCurrency = priceCurrency;
        this.title = title;
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPriceCurrency() {
        return priceCurrency;
    }

    public void setPriceCurrency(String priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public long getPriceAmount() {
        return priceAmount;
    }

    /**
     * Changing the price after a payment was built does not affect that payment, because
     * LASPayment copies the value.
     */
    public void setPriceAmount(long priceAmount) {
        this.priceAmount = priceAmount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }
}
