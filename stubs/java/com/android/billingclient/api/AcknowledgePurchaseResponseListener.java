// Stand-in for Play Billing 3.x (com.android.billingclient.api): told the outcome of an acknowledgement.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
