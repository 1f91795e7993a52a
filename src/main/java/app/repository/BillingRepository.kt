package app.repository

import android.app.Activity
import app.billing.BillingItem
import app.billing.BillingLifecycle
import app.billing.PurchaseEvent
import logging.Logger
import com.android.billingclient.api.BillingFlowParams
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

class BillingRepository(private val purchasesRepository: PurchasesRepository, private val billingClientLifecycle: BillingLifecycle, private val externalScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)) {


    fun resetPurchaseState() {
        billingClientLifecycle.resetPurchaseState()
    }

    val purchasesFlow: Flow<PurchaseEvent>
        get() = billingClientLifecycle.purchaseState

    val connectedFlow: Flow<Boolean>
        get() = billingClientLifecycle.connectedState

    /**
     * Launches the billing flow for the given product.
     *
     * @return the result code from the billing client lifecycle.
     */
    fun launchBillingFlow(
        activity: Activity,
        params: BillingFlowParams,
        sku: String
    ): Int {
        Logger.debug("BillingRepository", "launchBillingFlow")
        return billingClientLifecycle.launchBillingFlow(activity, params, sku)
    }

    /**
     * Hands the billing item's purchase token, if any, to the purchases repository.
     */
    fun handlePurchase(billingItem: BillingItem) {
        // Returns at once; saving happens asynchronously in externalScope.
        externalScope.launch {

            val purchaseToken = billingItem.getPurchaseToken()
                // Items without a purchase token are skipped, so nothing is saved for them.
                if (purchaseToken != null) {
                    purchasesRepository.savePurchase(purchaseToken)
                }
        }

    }

    /**
     * Each call starts another collector. Collectors run until externalScope is cancelled, and
     * every emission is passed to updatePurchases.
     */
    fun collectPurchases() {
        // Observe the flow of purchases so we can update the local database if there is
        // a change in any of the status of any of the items
        externalScope.launch {
            billingClientLifecycle.purchasesFlow.collect {
                Logger.info(TAG, "Collected purchases...")
                purchasesRepository.updatePurchases(it)
                // the feature flags that the screens read follow the owned products
                PurchaseHandlerIntentService.enqueuePurchaseHandling(CallsAutoresponderApplication.getAppContext(), it.flatMap { purchase -> purchase.products }.toTypedArray(), null)
            }
        }
    }

    companion object {
        private const val TAG = "BillingRepository"
    }

}
