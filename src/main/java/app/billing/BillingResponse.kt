/*
 * Wraps a raw BillingClient response code; data class equality compares the code alone.
 */
package app.billing

import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * A billing response code: OK, an error that may pass on a later try (connection, service,
 * network), or another error.
 */
data class BillingResponse(val code: Int) {
    val isOk: Boolean
        get() = code == BillingResponseCode.OK

    /**
     * ERROR, the generic failure code, counts as recoverable along with the three connection
     * codes; any other code is neither OK nor recoverable.
     */
    val isRecoverableError: Boolean
        get() = code == BillingResponseCode.SERVICE_DISCONNECTED ||
                code == BillingResponseCode.SERVICE_UNAVAILABLE ||
                code == BillingResponseCode.NETWORK_ERROR ||
                code == BillingResponseCode.ERROR
}
