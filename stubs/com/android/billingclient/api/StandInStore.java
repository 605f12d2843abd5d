/* Test side of the Play Billing stand-in: the one in-memory store (catalog, owned purchases, paid flag)
   that every BillingClient answers from, with the hooks tests use to fill it. */
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StandInStore {
    static final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    static final List<Purchase> owned = new ArrayList<>();
    private static boolean nextFlowPaid;
    private static int orders;

    private StandInStore() {
    }

    public static void addInAppProduct(String id, String priceText, long priceMicros, String currency) {
        catalog.put(id, new ProductDetails(id, BillingClient.ProductType.INAPP,
                new ProductDetails.OneTimePurchaseOfferDetails(priceText, priceMicros, currency), null));
    }

    public static void addSubscriptionProduct(String id, String priceText, long priceMicros, String currency,
            String offerToken) {
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(priceText, priceMicros, currency)));
        catalog.put(id, new ProductDetails(id, BillingClient.ProductType.SUBS, null,
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(offerToken, phases))));
    }

    public static void makeNextFlowPaid() {
        nextFlowPaid = true;
    }

    public static void reset() {
        catalog.clear();
        owned.clear();
        nextFlowPaid = false;
        orders = 0;
    }

    static boolean takePaidFlag() {
        boolean paid = nextFlowPaid;
        nextFlowPaid = false;
        return paid;
    }

    static Purchase buy(ProductDetails details) {
        orders++;
        boolean subscription = BillingClient.ProductType.SUBS.equals(details.getProductType());
        Purchase purchase = new Purchase("order-" + orders, details.getProductId(), details.getProductType(),
                "token-" + orders + "-" + details.getProductId(), subscription, false);
        owned.add(purchase);
        return purchase;
    }

    static Purchase findOwned(String productId) {
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(productId)) {
                return purchase;
            }
        }
        return null;
    }

    static int indexOfToken(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(token)) {
                return i;
            }
        }
        return -1;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
