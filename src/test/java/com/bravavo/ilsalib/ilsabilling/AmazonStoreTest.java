/*
 * Tests IlsIapManager on the AMAZON_STORE path, with IapPaid switching the store between unpaid
 * and paid. buy builds a manager whose listener records each callback's name, runs the start and
 * resume steps, requests one SKU and idles the main looper; the fields keep the prices and the
 * purchased item that were reported.
 */
package com.bravavo.ilsalib.ilsabilling;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.IapPaid;
import com.bravavo.ilsalib.ilsabilling.model.IlsIapItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmazonStoreTest {
    private final List<String> calls = new ArrayList<String>();
    private IlsIapItem bought;
    private Map<String, String> prices;

    @After
    public void unpaid() {
        // The switch is static, so leaving the store paid would change later tests.
        IapPaid.set(null, null);
    }

    private IlsIapManager buy(String sku) {
        IlsIapManager m = new IlsIapManager(RuntimeEnvironment.getApplication(), IlsIapManager.AMAZON_STORE, "key",
                new IlsIapManager.IlsIapListener() {
                    public void initialSuccess(Map<String, String> prices) { calls.add("initialSuccess"); AmazonStoreTest.this.prices = prices; }
                    public void purchaseFailed() { calls.add("purchaseFailed"); }
                    public void purchaseSuccess(IlsIapItem item) { calls.add("purchaseSuccess"); bought = item; }
                    public void notSupported() { calls.add("notSupported"); }
                });
        m.onIapStart();
        m.onIapResume();
        m.purchaseSku(sku);
        ShadowLooper.idleMainLooper();
        return m;
    }

    @Test
    public void unpaidStoreReportsNotSupportedAndPurchaseFailed() {
        buy("coins_2");
        // Order matters: three notSupported reports come before purchaseFailed, and initialSuccess
        // never comes.
        assertEquals(Arrays.asList("notSupported", "notSupported", "notSupported", "purchaseFailed"), calls);
    }

    @Test
    public void paidStoreReportsPricesInTheirCurrencyAndThePurchase() throws Exception {
        // The price is given as JSON with currency and value; EUR with 0.99 is expected to show as
        // the euro sign followed by 0.99.
        IapPaid.set("user-1", "{\"currency\":\"EUR\",\"value\":\"0.99\"}");
        IlsIapManager m = buy("coins_2");
        assertEquals(Arrays.asList("initialSuccess", "purchaseSuccess"), calls);
        assertEquals("\u20ac0.99", prices.get("coins_2"));
        JSONObject detail = new JSONObject(m.getTransationDetail(bought));
        assertEquals("Amazon", detail.get("appStore"));
        assertEquals(bought.getOrderId(), detail.get("receiptId"));
        assertEquals("user-1", detail.get("userId"));
        assertEquals("coins_2", detail.get("productId"));
    }
}
