// Stand-in for Play Billing's ProductDetailsResponseListener: receives the products found in the store.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
