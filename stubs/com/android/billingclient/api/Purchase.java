/* Stand-in for Play Billing's Purchase: one owned product with its order id, token, JSON and signature. */
package com.android.billingclient.api;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public @interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String orderId;
    private final String productId;
    private final String productType;
    private final String purchaseToken;
    private final boolean autoRenewing;
    private final boolean acknowledged;
    private final String originalJson;
    private final String signature;

    Purchase(String orderId, String productId, String productType, String purchaseToken, boolean autoRenewing,
            boolean acknowledged) {
        this.orderId = orderId;
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.autoRenewing = autoRenewing;
        this.acknowledged = acknowledged;
        try {
            originalJson = new JSONObject().put("orderId", orderId).put("productId", productId)
                    .put("purchaseToken", purchaseToken).put("purchaseState", PurchaseState.PURCHASED)
                    .put("autoRenewing", autoRenewing).put("acknowledged", acknowledged).toString();
            // Digest of the JSON, standing for the store's signature over it
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            signature = Base64.getEncoder().encodeToString(digest);
        } catch (JSONException | java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Purchase acknowledgedCopy() {
        return new Purchase(orderId, productId, productType, purchaseToken, autoRenewing, true);
    }

    String getProductType() {
        return productType;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always PURCHASED in this stub, while Play Billing can also report a pending or unspecified
     * state.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
