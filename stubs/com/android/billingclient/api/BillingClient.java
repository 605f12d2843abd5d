/* Stand-in for Play Billing's BillingClient: connects at once and answers every call from the in-memory
   StandInStore, on the main thread. A billing flow is unpaid unless a test made the next one paid. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 2;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Builds with no checks, whereas Play Billing's build throws IllegalArgumentException when
         * no purchases listener was set or pending purchases were not enabled.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Always reports OK without any service connection, whereas Play Billing can report an
        // unavailable service.
        StandInStore.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responder) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            ProductDetails details = StandInStore.catalog.get(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        StandInStore.post(() -> responder.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK),
                new QueryProductDetailsResult(found)));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        boolean paid = StandInStore.takePaidFlag();
        if (StandInStore.findOwned(details.getProductId()) != null) {
            StandInStore.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED), null));
        } else if (!paid) {
            StandInStore.post(() -> listener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            List<Purchase> bought = Collections.singletonList(StandInStore.buy(details));
            StandInStore.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responder) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : StandInStore.owned) {
            if (purchase.getProductType().equals(params.productType)) {
                found.add(purchase);
            }
        }
        StandInStore.post(() -> responder.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responder) {
        int index = StandInStore.indexOfToken(params.purchaseToken);
        if (index >= 0) {
            StandInStore.owned.remove(index);
        }
        StandInStore.post(() -> responder.onConsumeResponse(new BillingResult(BillingResponseCode.OK),
                params.purchaseToken));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responder) {
        int index = StandInStore.indexOfToken(params.purchaseToken);
        if (index >= 0) {
            StandInStore.owned.set(index, StandInStore.owned.get(index).acknowledgedCopy());
        }
        StandInStore.post(() -> responder.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }
}
