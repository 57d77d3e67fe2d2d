// Stand-in for the outside Amazon in-app purchasing SDK (no Amazon store service here).
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Answers as a device without the store: user data is not supported and nothing can be bought.
 * Answers reach the registered listener later on the main thread, as the store's would.
 */
public final class PurchasingService {
    /** Not paid while null. Only tests set them: the signed-in user, and the price of every product. */
    static String paidUserId = null;
    static String paidPrice = null;

    private static PurchasingListener listener;

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        final UserDataResponse r = paidUserId == null
                ? new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED, null)
                : new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user());
        return answer(new Runnable() {
            public void run() {
                listener.onUserDataResponse(r);
            }
        });
    }

    public static RequestId getProductData(Set<String> skus) {
        final Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            products.put(sku, new Product(paidPrice));
        }
        final ProductDataResponse r = paidUserId == null
                ? new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED, null)
                : new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products);
        return answer(new Runnable() {
            public void run() {
                listener.onProductDataResponse(r);
            }
        });
    }

    /** Every purchase is answered when made, so none is ever pending. */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                new ArrayList<Receipt>(), paidUserId == null ? null : user(), false);
        return answer(new Runnable() {
            public void run() {
                listener.onPurchaseUpdatesResponse(r);
            }
        });
    }

    public static RequestId purchase(String sku) {
        final PurchaseResponse r = paidUserId == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL,
                        new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE), user());
        return answer(new Runnable() {
            public void run() {
                listener.onPurchaseResponse(r);
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
    }

    private static UserData user() {
        return new UserData(paidUserId, Locale.getDefault().getCountry());
    }

    private static RequestId answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
        return new RequestId();
    }
}
