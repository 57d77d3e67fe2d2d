package com.amazon.device.iap;

/** Test-only switch of the store stand-in: a user id makes it paid, null unpaid. */
public class IapPaid {
    public static void set(String userId, String price) {
        PurchasingService.paidUserId = userId;
        PurchasingService.paidPrice = price;
    }
}
