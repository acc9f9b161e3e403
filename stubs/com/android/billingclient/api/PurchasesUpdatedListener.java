// Stand-in for Play Billing's PurchasesUpdatedListener: told of purchases made or changed.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
