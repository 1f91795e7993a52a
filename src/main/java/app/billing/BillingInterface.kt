/*
 * A single callback an activity implements; the sku may be null.
 */
package app.billing

/**
 * An activity that can start the purchase of a product; PromoDialog's "purchase" action calls its
 * host through this.
 */
interface BillingInterface {
    fun purchase(sku: String?)
}
