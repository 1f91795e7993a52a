/*
 * Carries one purchase outcome; message and token default to null, and the token stays private
 * behind getPurchaseToken.
 */
package app.billing

/**
 * The outcome of a purchase flow for the product [sku]; [token] is the purchase token of that
 * product when billing already holds its purchase.
 */
data class PurchaseEvent(
    val state: PurchaseResult,
    val sku: String?,
    val message: String? = null,
    private val token: String? = null
) : BillingItem {
    override fun getPurchaseToken(): String? = token
}
