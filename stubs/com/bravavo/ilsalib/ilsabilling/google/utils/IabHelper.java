// Stand-in for the outside Google Play in-app billing helper (no Play Store billing service here).
package com.bravavo.ilsalib.ilsabilling.google.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.UUID;

/**
 * Answers as a device without billing: set-up reports billing unavailable and nothing can be
 * bought. Answers come later on the main thread, as the store's would.
 */
public class IabHelper {
    /** Not paid while null. Only tests set it: then the store sells every SKU at this price. */
    static String paidPrice = null;

    private static final int BILLING_UNAVAILABLE = 3;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * The key is ignored, so no purchase signature is checked, unlike the real helper, which
     * checks each purchase against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
        this.context = context;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        final IabResult result = result(paidPrice != null, "Setup");
        handler.post(new Runnable() {
            public void run() {
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * No owned purchases are ever listed here. Unlike the real helper, which throws when set-up
     * has not finished, nothing here checks set-up.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        final Inventory inv = paidPrice != null ? new Inventory() : null;
        if (inv != null && querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inv.skuMap.put(sku, new SkuDetails(paidPrice));
            }
        }
        handler.post(new Runnable() {
            public void run() {
                listener.onQueryInventoryFinished(result(inv != null, "Inventory"), inv);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        handler.post(new Runnable() {
            public void run() {
                listener.onConsumeFinished(purchase, result(paidPrice != null, "Consume"));
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            final OnIabPurchaseFinishedListener listener, String extraData) {
        final Purchase purchase = paidPrice == null ? null : new Purchase(UUID.randomUUID().toString(),
                context.getPackageName(), sku, System.currentTimeMillis(), UUID.randomUUID().toString(), extraData);
        handler.post(new Runnable() {
            public void run() {
                listener.onIabPurchaseFinished(result(purchase != null, "Purchase"), purchase);
            }
        });
    }

    /**
     * Always false here: the purchase answers without this step, while the real helper completes
     * its flow here and returns true for its request code.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    private static IabResult result(boolean ok, String what) {
        return ok ? new IabResult(0, what + " successful") : new IabResult(BILLING_UNAVAILABLE, what + ": billing unavailable");
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
