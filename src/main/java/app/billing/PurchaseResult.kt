/*
 * A plain enum with no fields, so its ordinals follow the declared order.
 */
package app.billing

/**
 * Where a purchase flow stands: IN_PROCESS once launched, then DONE, ALREADY_OWNED or ERROR;
 * NONE before any flow and after a reset.
 */
enum class PurchaseResult {
    NONE, ERROR, ALREADY_OWNED, DONE, IN_PROCESS
}
