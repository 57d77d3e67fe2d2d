/*
 * Tests coin purchases made through GameActivity.nativePayToBuyCoin, with IabPaid switching
 * billing between unavailable and paid. pay starts GameMainActivity_Fish, clears GameEngine, posts
 * one buy per SKU with 100 coins and an extra of "ex_" plus the SKU, idles the looper and returns
 * the engine messages. answer checks that a message has id 16 and a payload made of the result
 * digit followed by JSON that repeats that result and the SKU.
 */
package com.melreren.farmmaniasaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.bravavo.game.GameActivity;
import com.bravavo.game.TimerDialog;
import com.bravavo.game.engine.GameEngine;
import com.bravavo.ilsalib.ilsabilling.google.utils.IabPaid;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BuyCoinsTest {

    @After
    public void unpaid() {
        IabPaid.set(null);
    }

    private static List<String[]> pay(String... skus) {
        Robolectric.buildActivity(GameMainActivity_Fish.class).setup();
        ShadowLooper.idleMainLooper();
        GameEngine.clear();
        for (String sku : skus) {
            GameActivity.nativePayToBuyCoin(sku, 100, "ex_" + sku);
        }
        ShadowLooper.idleMainLooper();
        return GameEngine.received();
    }

    private static JSONObject answer(String[] msg, String ret, String sku) throws Exception {
        assertEquals("16", msg[0]);
        assertTrue(msg[1].startsWith(ret + "{"));
        // substring(1) drops exactly one result character, so ret is expected to be a single
        // digit.
        JSONObject json = new JSONObject(msg[1].substring(1));
        assertEquals(Integer.parseInt(ret), json.get("ret"));
        assertEquals(sku, json.get("goodsID"));
        return json;
    }

    @Test
    public void unavailableBillingShowsNoticeAndAnswersFailure() throws Exception {
        List<String[]> got = pay("coins_2");
        assertEquals(1, got.size());
        // A failure answer holds just two keys, ret and goodsID.
        assertEquals(2, answer(got.get(0), "1", "coins_2").length());
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof TimerDialog && d.isShowing());
        assertEquals("purchase notSupported", shadowOf(d).getTitle());
        // Advancing the looper by 2 s lets the notice dismiss itself.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(d.isShowing());

        // An SKU that is not in the list gets no answer at all.
        assertTrue(pay("not_in_list").isEmpty());
    }

    @Test
    public void paidStoreAnswersSuccessThenRunsTheNextQueuedBuy() throws Exception {
        IabPaid.set("$0.99");
        // Both queued buys are answered, in the order they were posted.
        List<String[]> got = pay("coins_1", "coins_3");
        assertEquals(2, got.size());
        JSONObject first = answer(got.get(0), "0", "coins_1");
        assertEquals(100, first.get("coins"));
        assertEquals("ex_coins_1", first.get("ex"));
        assertFalse(first.getString("orderID").isEmpty());
        assertTrue(first.get("payTime") instanceof Long);
        answer(got.get(1), "0", "coins_3");
    }
}
