// Stand-in for Play Billing 3.x (com.android.billingclient.api): a product of the store's catalogue.
package com.android.billingclient.api;

public final class SkuDetails {
    private final String sku;
    private final String title;
    private final String price;

    SkuDetails(String sku, String title, String price) {
        this.sku = sku;
        this.title = title;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }
}
