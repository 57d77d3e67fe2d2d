// Stand-in for the outside Google Play in-app billing helper (no Play Store billing service here).
package com.bravavo.ilsalib.ilsabilling.google.utils;

/** A product as the store lists it. */
public class SkuDetails {
    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
