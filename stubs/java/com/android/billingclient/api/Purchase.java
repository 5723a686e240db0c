// Stand-in for Play Billing 3.x (com.android.billingclient.api): a subscription the store holds as bought.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {
    private final String sku;
    private final boolean acknowledged;

    Purchase(String sku, boolean acknowledged) {
        this.sku = sku;
        this.acknowledged = acknowledged;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        // Every purchase here reports PURCHASED; the real Purchase can also report PENDING.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token-" + sku;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
        int PENDING = 2;
    }

    public static final class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return purchases;
        }
    }
}
