// Stand-in for Play Billing 3.x (com.android.billingclient.api): told when the store connection is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
