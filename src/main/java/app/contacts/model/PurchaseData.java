/*
 * Holds one purchase record and compares instances by value over all six fields. The constructor
 * rejects a null sku, purchase time or token through Kotlin's parameter check, while recordId and
 * orderId may be null. hashCode relies on that split and guards against null only for those two.
 * No field has a setter.
 */
package app.contacts.model;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public final class PurchaseData {
    private String orderId;
    private int purchaseState;
    private String purchaseToken;
    private Date purchasedTime;
    private String sku;
    /**
     * Nullable, like orderId; these are the only two fields that hashCode checks for null.
     */
    private Integer recordId;

    public PurchaseData(Integer recordId, String orderId, String sku, Date purchasedTime, int purchaseState, String purchaseToken) {
        Intrinsics.checkNotNullParameter(sku, "sku");
        // The string is only the name reported in the exception message, written in underscore
        // form, not the Java parameter name.
        Intrinsics.checkNotNullParameter(purchasedTime, "purchased_time");
        Intrinsics.checkNotNullParameter(purchaseToken, "purchase_token");
        this.recordId = recordId;
        this.orderId = orderId;
        this.sku = sku;
        this.purchasedTime = purchasedTime;
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
    }

    public final Integer getRecordId() {
        return this.recordId;
    }

    public final String getOrderId() {
        return this.orderId;
    }

    public final String getSku() {
        return this.sku;
    }

    /**
     * Returns the stored Date itself, so changing it through this reference changes this object's
     * equals and hashCode.
     */
    public final Date getPurchasedTime() {
        return this.purchasedTime;
    }

    public final int getPurchaseState() {
        return this.purchaseState;
    }

    public final String getPurchaseToken() {
        return this.purchaseToken;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PurchaseData)) {
            return false;
        }
        PurchaseData purchase = (PurchaseData) other;
        if (!Intrinsics.areEqual(this.recordId, purchase.recordId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.orderId, purchase.orderId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.sku, purchase.sku)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.purchasedTime, purchase.purchasedTime)) {
            return false;
        }
        if (this.purchaseState != purchase.purchaseState) {
            return false;
        }
        return Intrinsics.areEqual(this.purchaseToken, purchase.purchaseToken);
    }

    public int hashCode() {
        int result = (this.recordId == null ? 0 : this.recordId.hashCode()) * 31;
        int orderHash = this.orderId != null ? this.orderId.hashCode() : 0;
        // Worked case: with recordId and orderId both null, result and orderHash are 0, so the
        // hash is built from sku, purchasedTime, purchaseState and purchaseToken alone, each step
        // multiplying by 31.
        return (((((result + orderHash) * 31 + this.sku.hashCode()) * 31 + this.purchasedTime.hashCode()) * 31 + this.purchaseState) * 31) + this.purchaseToken.hashCode();
    }

    public String toString() {
        StringBuilder builder = new StringBuilder("PurchaseData(_id=");
        builder.append(this.recordId);
        builder.append(", order_id=");
        builder.append(this.orderId);
        builder.append(", sku=");
        builder.append(this.sku);
        builder.append(", purchased_time=");
        builder.append(this.purchasedTime);
        builder.append(", purchase_state=");
        builder.append(this.purchaseState);
        builder.append(", purchase_token=");
        builder.append(this.purchaseToken);
        builder.append(')');
        return builder.toString();
    }
}
