// Stand-in for the outside Google Play in-app billing helper (no Play Store billing service here).
package com.bravavo.ilsalib.ilsabilling.google.utils;

import java.util.HashMap;
import java.util.Map;

/** Products listed and purchases owned, by SKU. */
public class Inventory {
    final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    final Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    public boolean hasPurchase(String sku) {
        return purchaseMap.containsKey(sku);
    }

    public SkuDetails getSkuDetails(String sku) {
        return skuMap.get(sku);
    }
}
