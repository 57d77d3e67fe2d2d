// Stand-in for the outside Amazon in-app purchasing SDK (no Amazon store service here).
package com.amazon.device.iap.model;

public final class Product {
    private final String price;

    public Product(String price) {
        this.price = price;
    }

    /** The price as JSON text with "currency" and "value". */
    public String getPrice() {
        return price;
    }
}
