/* Stand-in for Play Billing's ProductDetailsResponseListener: receives queried product details. */
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, QueryProductDetailsResult result);
}
