/*
 * PurchaseEvent implements this, returning the token it was built with.
 */
package app.billing

/**
 * An item the billing flow reports; its purchase token, when it has one, is stored as purchased.
 */
interface BillingItem {
    fun getPurchaseToken(): String?
}
