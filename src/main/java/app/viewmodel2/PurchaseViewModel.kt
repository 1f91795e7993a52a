/*
 * Turns the stored purchase list into one flag-per-feature state and passes billing actions on to
 * the billing repository. On construction it collects purchasesRepository.purchaseStates for the
 * view model's lifetime and replaces the whole state on each emission. The all-in-one purchase
 * unlocks every flag, and the all-social purchase unlocks every messenger flag. isSkuOwned answers
 * per product id from the same snapshot. Purchases are started from product details cached in the
 * billing component's map, so launchBillingFlow can only act on ids already present there.
 */
package app.viewmodel2

import android.app.Activity
import android.app.Application
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import app.billing.BillingItem
import app.billing.PurchaseEvent
import app.contacts.model.PurchaseData
import app.repository.BillingRepository
import app.repository.PurchasesRepository
import logging.Logger
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class PurchaseViewModel(
    application: Application,
    private val purchasesRepository: PurchasesRepository,
    private val billingRepository: BillingRepository
) : AndroidViewModel(application) {

    companion object {
        private const val TAG = "PurchaseViewModel"

        /**
         * Builds a factory that ignores the key, the requested class and the saved-state handle,
         * and always constructs this view model from the application's repositories; the cast to T
         * is unchecked, so asking for a different class is not caught here.
         */
        fun newCreator(application: CallsAutoresponderApplication): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory() {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    return PurchaseViewModel(
                        application = application,
                        purchasesRepository = application.purchasesRepository,
                        billingRepository = application.billingRepository
                    ) as T
                }
            }
        }
    }

    /**
     * Replaced as a whole on each purchases emission and exposed read-only through state.
     */
    private val mutableState = MutableStateFlow(PurchaseState())
    val state = mutableState.asStateFlow()

    /**
     * Map from product id to details, held by the billing component; the cast requires the
     * application to be CallsAutoresponderApplication, otherwise construction throws
     * ClassCastException.
     */
    private val productDetailsMap = (application as CallsAutoresponderApplication).billingComponent.productDetailsMap


    init {
        Logger.log(TAG, "init")

        // Runs until the view model is cleared; each emitted list is treated as the full set, so
        // the state is rebuilt from it and an id absent from a later list clears its flag.
        viewModelScope.launch {
            purchasesRepository.purchaseStates.collect {
                Logger.log(TAG, "init PurchaseState $it")

                // Example: a list holding only the all-social id gives allInOne false and
                // allSocial true, so every messenger flag below is true, while remove-ads,
                // bluetooth, alarm, one-touch and tts stay false unless bought separately.
                val allInOne = hasPurchase(it, "smsautoreply.all.inone")
                val allSocial = hasPurchase(it, "smsautoreply.all.social")
                // Arguments are positional, so their order must match PurchaseState's constructor;
                // reordering this list would silently assign purchases to the wrong features.
                mutableState.value = PurchaseState(
                    true,
                    allInOne,
                    allInOne || hasPurchase(it, "smsautoreply.all.social"),
                    allInOne || hasPurchase(it, "smsautoreply.remove.ads"),
                    allInOne || hasPurchase(it, "smsautoreply.add.bluetooth"),
                    allInOne || hasPurchase(it, "smsautoreply.add.alarm"),
                    allInOne || hasPurchase(it, "smsautoreply.add.one.touch.activated.status"),
                    allInOne || hasPurchase(it, "smsautoreply.add.tts"),
                    //messengers
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.signal.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.facebook.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.googlevoice.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.whatsapp.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.telegram.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.microsoft_teams"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.viber.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.skype.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.linkedin.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.instagram.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.line.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.kakaotalk.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.discord.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.hangouts.reply"),
                    allInOne || allSocial || hasPurchase(it, "smsautoreply.add.whatsapp.business.reply"),
                )
                Logger.log(TAG, "collected purchase state")
            }
        }

    }

    /**
     * Linear scan by exact sku match; an empty list gives false, and duplicate entries for a sku
     * count once.
     */
    private fun hasPurchase(
        list: List<PurchaseData>,
        sku: String
    ): Boolean {
        return list.firstOrNull { it.sku == sku } != null
    }

    /**
     * Resets the purchase-flow state to NONE with no sku; nothing held in this view model is reset.
     */
    fun clearBillingFlow() {
        Logger.log(TAG, "clearBillingFlow")
        billingRepository.resetPurchaseState()
    }

    /**
     * Each call wraps the flow in a new LiveData, so observers obtained from separate calls do not
     * share one collection.
     */
    fun getPurchaseEvents(): LiveData<PurchaseEvent> = billingRepository.purchasesFlow.asLiveData()
    /**
     * Null when the map has no entry for the id.
     */
    fun getProductDetails(productId: String): ProductDetails? = productDetailsMap.value[productId]

    fun getBillingConnected(): LiveData<Boolean> = billingRepository.connectedFlow.asLiveData()

    /**
     * Waits until the stored purchases were read once, then gives the state.
     */
    suspend fun getState(): PurchaseState = state.first { it.isReady }

    /**
     * Reads the current snapshot without waiting, unlike getState, so before the first emission it
     * reflects the initial PurchaseState().
     */
    val isAdsRemoved: Boolean get() = state.value.removeAds

    fun getProductDetailsLiveData(): LiveData<Map<String, ProductDetails>> = productDetailsMap.asLiveData()
    fun isSkuOwned(productId: String): Boolean {
        // All-in-one short-circuits every id, so with it even an id not listed below returns true.
        if (state.value.allInOne) return true
        return when (productId) {
            "smsautoreply.all.social" -> {
                state.value.allSocial
            }

            "smsautoreply.remove.ads" -> {
                state.value.removeAds
            }

            "smsautoreply.add.bluetooth" -> {
                state.value.bluetooth
            }

            "smsautoreply.add.alarm" -> {
                state.value.alarm
            }

            "smsautoreply.add.one.touch.activated.status" -> {
                state.value.oneTouch
            }

            "smsautoreply.add.tts" -> {
                state.value.tts
            }

            "smsautoreply.add.signal.reply" -> {
                // Messenger ids also count as owned when the all-social bundle was bought.
                state.value.signal || state.value.allSocial
            }

            "smsautoreply.add.facebook.reply" -> {
                state.value.facebook || state.value.allSocial
            }

            "smsautoreply.add.googlevoice.reply" -> {
                state.value.googleVoice || state.value.allSocial
            }

            "smsautoreply.add.whatsapp.reply" -> {
                state.value.whatsapp || state.value.allSocial
            }

            "smsautoreply.add.telegram.reply" -> {
                state.value.telegram || state.value.allSocial
            }

            "smsautoreply.add.microsoft_teams" -> {
                state.value.teams || state.value.allSocial
            }

            "smsautoreply.add.viber.reply" -> {
                state.value.viber || state.value.allSocial
            }

            "smsautoreply.add.skype.reply" -> {
                state.value.skype || state.value.allSocial
            }

            "smsautoreply.add.linkedin.reply" -> {
                state.value.linkedin || state.value.allSocial
            }

            "smsautoreply.add.instagram.reply" -> {
                state.value.instagram || state.value.allSocial
            }

            "smsautoreply.add.line.reply" -> {
                state.value.line || state.value.allSocial
            }

            "smsautoreply.add.kakaotalk.reply" -> {
                state.value.kakaoTalk || state.value.allSocial
            }

            "smsautoreply.add.discord.reply" -> {
                state.value.discord || state.value.allSocial
            }

            "smsautoreply.add.hangouts.reply" -> {
                state.value.hangouts || state.value.allSocial
            }

            "smsautoreply.add.whatsapp.business.reply" -> {
                state.value.whatsappBusiness || state.value.allSocial
            }

            else -> {
                // Unknown ids are reported as not owned unless all-in-one was bought, which was
                // handled above.
                false
            }
        }
    }

    fun launchBillingFlow(
        activity: Activity,
        productId: String
    ) {
        Logger.log(TAG, "launchBillingFlow")
        val productDetails = getProductDetails(productId)
        Logger.log(TAG, "launchBillingFlow productDetails:$productDetails")
        // If the map has no entry for the id, this block is skipped: no billing flow starts, no
        // result is logged and the caller gets no signal.
        productDetails?.let {
            val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(it)
                .build()

            // Single-product flow: the list holds exactly one product's params.
            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(listOf(productDetailsParams))
                .build()

            // The product id is passed alongside the params; the returned response code is only
            // logged and not handed back to the caller.
            val responseCode = billingRepository.launchBillingFlow(activity, params, productId)
            Logger.log(TAG, "launchBillingFlow result $responseCode")
        }

    }

    fun setPurchaseOwned(billingItem: BillingItem) {
        Logger.log(TAG, "setPurshaseOwned")
        // Hands the item to the repository; mutableState here changes only through the collector
        // started in init.
        billingRepository.handlePurchase(billingItem)
    }

    fun updatePurchasedDBsStorage() {
        Logger.log(TAG, "updatePurchasedDBsStorage")
        // Delegates to the repository; the flags update only if purchasesRepository later emits a
        // new list.
        billingRepository.collectPurchases()
    }
}
