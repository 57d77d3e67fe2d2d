package com.bravavo.ilsalib.ilsabilling.google.utils;

/** Test-only switch of the billing stand-in: a price makes it paid, null unpaid. */
public class IabPaid {
    public static void set(String price) {
        IabHelper.paidPrice = price;
    }
}
