/*
 * Stand-in for Play Billing's Purchase (see BillingClient): one owned product. Only a test makes
 * one, through BillingClient.setPurchasedForTest.
 */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final String purchaseToken;
    private final long purchaseTime;
    boolean acknowledged;

    public Purchase(String productId, String purchaseToken, long purchaseTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        // Always PURCHASED here; Play Billing can also report PENDING or UNSPECIFIED_STATE.
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public String getOrderId() {
        return "order." + purchaseToken;
    }

    public String getPackageName() {
        return "com.zalneren.smsautoreplytextmessagefree";
    }

    public String getSignature() {
        // Empty here; in Play Billing it is the signature of the purchase data.
        return "";
    }

    @Override
    public String toString() {
        return "Purchase " + productId + " " + purchaseToken;
    }
}
