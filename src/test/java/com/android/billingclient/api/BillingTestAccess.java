package com.android.billingclient.api;

/** Lets a test make the billing stand-in report a purchase of the given product. */
public final class BillingTestAccess {
    public static void setPaidSku(String sku) {
        BillingClient.paidSku = sku;
    }
}
