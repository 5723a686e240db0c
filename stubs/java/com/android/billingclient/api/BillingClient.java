// Stand-in for Play Billing 3.x (com.android.billingclient.api): a store that answers unpaid. Setup succeeds,
// the subscriptions of billing/catalogue.properties (on the class path) are listed, no purchase is found,
// and a billing flow completes no purchase. Callbacks arrive on the main looper, as from the real library.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class BillingClient {
    // Test switch, package-private so that only a test placed in this package can set it: the sku the
    // store holds as bought, and while set a billing flow buys the chosen sku. Outside tests it stays
    // null: the store answers unpaid.
    static String paidSku;
    private static final Set<String> acknowledgedTokens = new HashSet<>();

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(() -> stateListener.onBillingSetupFinished(ok()));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> purchases = new ArrayList<>();
        if (paidSku != null && SkuType.SUBS.equals(skuType)) {
            purchases.add(new Purchase(paidSku, acknowledgedTokens.contains("token-" + paidSku)));
        }
        return new Purchase.PurchasesResult(purchases);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        Properties catalogue = readCatalogue();
        for (String sku : params.skus) {
            if (SkuType.SUBS.equals(params.type) && catalogue.getProperty(sku + ".title") != null) {
                found.add(new SkuDetails(sku, catalogue.getProperty(sku + ".title"), catalogue.getProperty(sku + ".price")));
            }
        }
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(ok(), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (paidSku == null) {
            BillingResult unpaid = new BillingResult(BillingResponseCode.BILLING_UNAVAILABLE,
                    "The store stand-in takes no payment: no purchase was made.");
            mainHandler.post(() -> listener.onPurchasesUpdated(unpaid, null));
            return unpaid;
        }
        paidSku = params.skuDetails.getSku();
        List<Purchase> bought = Collections.singletonList(new Purchase(paidSku, false));
        mainHandler.post(() -> listener.onPurchasesUpdated(ok(), bought));
        return ok();
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        acknowledgedTokens.add(params.purchaseToken);
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(ok()));
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static Properties readCatalogue() {
        Properties catalogue = new Properties();
        try (InputStream in = BillingClient.class.getClassLoader().getResourceAsStream("billing/catalogue.properties")) {
            if (in != null) {
                catalogue.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("billing/catalogue.properties unreadable", e);
        }
        return catalogue;
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
