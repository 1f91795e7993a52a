/*
 * A single shared wrapper around the Play Billing client that connects with delayed retries, loads
 * in-app product details and owned purchases, runs the purchase flow and acknowledges completed
 * purchases, publishing everything as state flows. The init block builds the client and starts
 * connecting. A successful onBillingSetupFinished then queries product details and purchases, and
 * a failure or disconnect goes to retryBillingConnection. The query callbacks fill
 * productDetailsMap and purchasesFlow. launchBillingFlow marks purchaseState IN_PROCESS with a
 * sku, and onPurchasesUpdated later replaces it with a result that keeps that sku and looks up a
 * matching purchase token.
 */
package app.billing

import android.app.Activity
import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import logging.Logger

/**
 * The constructor is private, so getInstance is the only way to get one. The instance passes
 * itself to the client for every Play Billing callback, so all results come back into the override
 * methods below.
 */
class BillingLifecycle private constructor(
    private val application: Application,
    private val scope: CoroutineScope
) : DefaultLifecycleObserver,
    PurchasesUpdatedListener,
    BillingClientStateListener,
    ProductDetailsResponseListener,
    PurchasesResponseListener {

    /**
     * The Play Billing library's client
     */
    private lateinit var billingClient: BillingClient

    /**
     * Product details keyed by product id, filled in by [onProductDetailsResponse].
     */
    private val _productDetailsState = MutableStateFlow(mapOf<String,ProductDetails>())
    /**
     * Readers see an empty map until an OK details response arrives. Each such response replaces
     * the whole map: a list with ids "a" and "b" gives keys "a" and "b".
     */
    val productDetailsMap: StateFlow<Map<String,ProductDetails>> = _productDetailsState.asStateFlow()

    /**
     * A list of the purchases made by the user.
     */
    private val _purchases = MutableStateFlow(listOf<Purchase>())
    /**
     * Holds only PURCHASED purchases. A purchases query replaces the whole list, while purchases
     * finished in the billing flow are appended to it.
     */
    val purchasesFlow: StateFlow<List<Purchase>> = _purchases.asStateFlow()

    /**
     * State of the current purchase flow.
     */
    private val _purchaseState = MutableStateFlow(PurchaseEvent(PurchaseResult.NONE, null))
    /**
     * Starts as NONE with a null sku. The getter wraps the same state flow on each access, so a
     * new collector first gets the current event.
     */
    val purchaseState: Flow<PurchaseEvent>
        get() = _purchaseState.asStateFlow()

    /**
     * Set to true only after a successful setup; nothing shown sets it back to false.
     */
    private val _connectedState = MutableStateFlow(false)
    val connectedState: Flow<Boolean>
        get() = _connectedState.asStateFlow()

    /**
     * Set once billing setup has finished successfully, cleared on a disconnect; while set, no
     * connection retry is made.
     * */
    private var connected = false

    /**
     * Connection attempt counter; it also scales the delay before each retry.
     */
    var retryCount: Int = 1
        /**
         * Starts at 1, goes back to 1 after a successful setup and grows by one per scheduled
         * retry. Each retry waits 500 ms times this value, so the five attempts wait 500, 1000,
         * 1500, 2000 and 2500 ms.
         */
        private set

    /**
     * Instantiate a new BillingClient instance.
     */
    init {
        Logger.d(TAG, "BillingClient: initialization")
        // setListener(this) sends billing flow outcomes to onPurchasesUpdated, and the client is
        // built once for the life of this instance.
        billingClient = BillingClient.newBuilder(application).setListener(this)
            .enablePendingPurchases()
            .build()
        // The connection outcome arrives in onBillingSetupFinished or onBillingServiceDisconnected
        // on this same object.
        if (!billingClient.isReady) {
            Logger.d(TAG, "BillingClient: Start connection...")
            billingClient.startConnection(this)
        }
    }

    /**
     * Log how many of the purchases are acknowledged.
     * */
    private fun logAcknowledgementStatus(purchases: List<Purchase>) {
        var acknowledgedCount = 0
        var unacknowledgedCount = 0
        for (purchase in purchases) {
            if (purchase.isAcknowledged) {
                acknowledgedCount++
            } else {
                unacknowledgedCount++
            }
        }
        Logger.d(
            TAG, "logAcknowledgementStatus: acknowledged=" + acknowledgedCount +
                    " unacknowledged=" + unacknowledgedCount
        )
    }

    /**
     * Publishes the queried purchases unless they are missing or unchanged.
     * */
    private fun processPurchases(newPurchases: List<Purchase>?) {
        Logger.d(TAG, "processPurchases: " + newPurchases?.size + " purchase(s)")
        Logger.d(TAG,"Purchases: $newPurchases")
        if (null != newPurchases) {
            // Pending and other non-PURCHASED entries are dropped here, so the published list only
            // holds completed purchases.
            val completedPurchases = completedPurchases(newPurchases)
            if (isUnchanged(completedPurchases)) {
                Logger.d(TAG, "processPurchases: Purchase list has not changed")
                return
            } else {
                // The emission runs in the scope, so collectors may see the new list after this
                // method returns. It replaces the stored list rather than merging with it.
                scope.launch {
                    _purchases.emit(completedPurchases)
                }
                logAcknowledgementStatus(completedPurchases)
            }
        } else {   // No purchases
            Logger.d(TAG, "processPurchases: Purchase list has not changed")
        }
    }

    /**
     * Query Google Play Billing for existing in-app purchases.
     *
     * The result is delivered to [onQueryPurchasesResponse].
     */
    fun queryPurchases() {
        // When the client is not ready a new connection is started, and a successful setup then
        // calls queryPurchases again from onBillingSetupFinished.
        if (!billingClient.isReady) {
            Logger.e(TAG, "queryPurchases: BillingClient is not ready")
            billingClient.startConnection(this)   // onBillingSetupFinished() will be called next
        }
        // Only INAPP purchases are requested; the list arrives in onQueryPurchasesResponse.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build(), this
        )
    }

    override fun onCreate(owner: LifecycleOwner) {
        Logger.d(TAG, "== ON_CREATE")
    }

    /**
     * When this lifecycle owner is destroyed, close connection to BillingClient.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        Logger.d(TAG, "== ON_DESTROY")
        // Only a ready client is ended; a client still connecting is left alone.
        if (billingClient.isReady) {
            Logger.d(
                TAG,
                "BillingClient can only be used once -- closing connection"
            )
            billingClient.endConnection()
        }
    }

    override fun onBillingServiceDisconnected() {
        Logger.d(TAG, "== onBillingServiceDisconnected")
        // Clearing the flag lets retryBillingConnection schedule an attempt. retryCount is not
        // reset here, so reconnects use whatever remains of the MAX_RETRY_COUNT budget.
        connected = false
        retryBillingConnection()
    }

    /**
     * The billing client is ready. You can query purchases here.
     * If successfully connected, call [queryProductDetails] and [queryPurchases].
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        val billingResponse = billingResult.responseCode
        val billingResponseMessage = billingResult.debugMessage
        Logger.d(
            TAG,
            "onBillingSetupFinished: $billingResponse $billingResponseMessage"
        )
        if (billingResponse == BillingClient.BillingResponseCode.OK) {
            // The billing client is ready. You can query purchases and product details here
            scope.launch {
                queryProductDetails()
                queryPurchases()
                _connectedState.emit(true)
            }
            connected = true
            // Resetting gives a later disconnect a fresh set of retries, starting again at the
            // shortest delay.
            retryCount = 1
        } else {
            // Each failed setup uses one more attempt, so retries stop after MAX_RETRY_COUNT
            // failures even without a disconnect.
            retryBillingConnection()
        }
    }

    /**
     * Receives the result from [queryProductDetails].
     *
     * Store the ProductDetails and post them in the [productDetailsMap]. This allows other
     * parts of the app to use the [ProductDetails] to show product information and make purchases.
     */
    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetailsList: List<ProductDetails>
    ) {
        // BillingResponse wraps the code, and its isOk and isRecoverableError choose the branch
        // below.
        val billingResponse = BillingResponse(billingResult.responseCode)
        val billingResponseMessage = billingResult.debugMessage
        Logger.d(
            TAG,
            "onProductDetailsResponse: " + billingResponse + " " + billingResponseMessage + " " + productDetailsList
        )
        when {
            billingResponse.isOk
            -> {
                var detailsMap = mapOf<String,ProductDetails>()
                // An empty OK result still replaces the map with an empty one, clearing any
                // earlier details.
                if (productDetailsList.isEmpty()) {
                    Logger.e(
                        TAG,
                        "onProductDetailsResponse: " +
                                "Found null or empty ProductDetails. " +
                                "Check to see if the Products you requested are correctly published " +
                                "in the Google Play Console."
                    )
                } else {
                    // If two entries share a productId, associateBy keeps the last one.
                    detailsMap = productDetailsList.associateBy { it.productId }
                }
                // The value is set directly rather than emitted in the scope, so it is visible as
                // soon as this callback returns.
                _productDetailsState.value = detailsMap
            }
            // On a non-OK code the previous map stays in place; the code is only logged and no new
            // query is made.
            billingResponse.isRecoverableError -> {
                Logger.i(
                    TAG,
                    "onProductDetailsResponse: ${billingResponse.code} $billingResponseMessage"
                )
            }
            else -> {
                Logger.e(
                    TAG,
                    "onProductDetailsResponse: ${billingResponse.code} $billingResponseMessage"
                )
            }
        }
    }

    /**
     * This event is triggered whenever the [PurchasesUpdatedListener] is notified.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        val billingResponse = billingResult.responseCode
        val debugMessage = billingResult.debugMessage
        Logger.d(
            TAG, "onPurchasesUpdated: $billingResponse $debugMessage $purchases"
        )
        // Every branch ends in exactly one emitPurchaseResult, so purchaseState always leaves
        // IN_PROCESS once the flow reports back.
        when (billingResponse) {
            // A cancel is reported as ERROR; there is no separate cancelled result.
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                Logger.v(TAG, "onPurchasesUpdated: User canceled the purchase")
                emitPurchaseResult(PurchaseResult.ERROR)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                Logger.v(TAG, "onPurchasesUpdated: The user already owns this item")
                emitPurchaseResult(PurchaseResult.ALREADY_OWNED)
            }
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                Logger.e(
                    TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                            "does not recognize the configuration. If you are just getting started, " +
                            "make sure you have configured the application correctly in the " +
                            "Google Play Console. The product ID must match and the APK you " +
                            "are using must be signed with release keys."
                )
                emitPurchaseResult(PurchaseResult.ERROR, debugMessage)
            }
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    val completedPurchases = completedPurchases(purchases)
                    // Only PURCHASED entries are stored and acknowledged, so a pending purchase is
                    // neither added to purchasesFlow nor acknowledged here.
                    insertPurchases(completedPurchases)
                    for (purchase in completedPurchases) {
                        acknowledgePurchase(purchase)
                    }
                }
                // DONE is reported even when the list is null or holds no PURCHASED entry.
                emitPurchaseResult(PurchaseResult.DONE)
            }
            else -> {
                emitPurchaseResult(PurchaseResult.ERROR)
            }
        }
    }

    override fun onQueryPurchasesResponse(
        billingResult: BillingResult,
        purchasesList: MutableList<Purchase>
    ) {
        Logger.d(TAG, "onQueryPurchasesResponse: $billingResult $purchasesList")
        // The response code is only logged, and any list given, even an empty one, goes on to
        // replace the stored purchases.
        processPurchases(purchasesList)
    }

    /**
     * Launch the billing flow. This will launch an external Activity for a result, so it requires
     * an Activity reference.
     *
     * The outcome is posted to [purchaseState] together with [sku]; the response code is returned.
     */
    fun launchBillingFlow(activity: Activity, billingParams: BillingFlowParams, sku: String): Int {
        // A client that is not ready is only logged; the launch is still tried, and its response
        // code decides the event below.
        if (!billingClient.isReady) {
            Logger.e(TAG, "launchBillingFlow: BillingClient is not ready")
        }

        val billingResult: BillingResult =
            billingClient.launchBillingFlow(activity, billingParams)
        val responseCode: Int = billingResult.responseCode
        val debugMessage: String = billingResult.debugMessage
        Logger.d(
            TAG,
            "launchBillingFlow: BillingResponse $responseCode $debugMessage"
        )

        // This reflects only whether the flow started. The final outcome comes later through
        // onPurchasesUpdated, which reuses this sku: for example OK gives IN_PROCESS for "x", then
        // DONE for "x".
        when (responseCode) {
            BillingClient.BillingResponseCode.OK ->
                scope.launch { _purchaseState.emit(PurchaseEvent(PurchaseResult.IN_PROCESS, sku)) }
            else ->
                scope.launch { _purchaseState.emit(PurchaseEvent(PurchaseResult.ERROR, sku)) }
        }

        return responseCode
    }

    private fun onAcknowledgeResult(purchase: Purchase, billingResult: BillingResult) {
        // Success is only logged; a failed acknowledgement is neither retried nor reported.
        if (BillingClient.BillingResponseCode.OK == billingResult.responseCode &&
            Purchase.PurchaseState.PURCHASED == purchase.purchaseState) {
            Logger.d(TAG, "isNewPurchaseAcknowledged TRUE")
        }
    }

    private fun completedPurchases(purchases: List<Purchase>): List<Purchase> =
        purchases.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }

    private fun acknowledgePurchase(purchase: Purchase?) {
        purchase?.let {
            // Purchases that are already acknowledged are skipped, so a purchase coming back
            // through another flow is not acknowledged twice.
            if (it.purchaseState == Purchase.PurchaseState.PURCHASED && !it.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(it.purchaseToken)
                    .build()
                // The acknowledgement is asynchronous; its result reaches onAcknowledgeResult
                // through the callback.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                    onAcknowledgeResult(it, result)
                }
            }
        }
    }

    /**
     * Post the purchase result, keeping the sku of the current purchase state, with the token of
     * its purchase when one is held.
     */
    private fun emitPurchaseResult(purchaseResult: PurchaseResult, message: String? = null) {
        scope.launch {
            // The sku is read when the coroutine runs, so it is whatever launchBillingFlow or
            // resetPurchaseState last set.
            val sku = _purchaseState.value.sku
            // Takes the first stored purchase whose products contain the sku, or null. With sku
            // "x" and stored products ["y"] then ["x","z"], the second purchase's token is used.
            val token = _purchases.value.firstOrNull { sku in it.products }?.purchaseToken
            _purchaseState.emit(PurchaseEvent(purchaseResult, sku, message, token))
        }
    }

    /**
     * Called when there are new purchases; appends them to the stored purchases.
     * */
    private fun insertPurchases(purchases: List<Purchase>) {
        Logger.d(TAG, "insertPurchases: " + purchases.size + " purchase(s)")
        Logger.d(TAG,"Purchases: $purchases")
        // The current list is copied and the new purchases appended, with no de-duplication. A
        // purchase already loaded by a query can therefore appear twice.
        val data = ArrayList<Purchase>(_purchases.value)
        data.addAll(purchases)
        scope.launch { _purchases.emit(data) }
    }

    /**
     * Whether the purchases are unchanged; always false for now.
     */
    private fun isUnchanged(purchases: List<Purchase>): Boolean {
        return false
    }

    /**
     * Schedule one connection attempt, with a delay growing with each failed one, unless
     * connected or [MAX_RETRY_COUNT] is exceeded; a failed setup calls this again.
     */
    private fun retryBillingConnection() {
        // No attempt is made once connected or once the counter passes MAX_RETRY_COUNT. The
        // counter grows when an attempt is scheduled, so with retryCount 3 the wait is 1500 ms and
        // the counter becomes 4.
        if (retryCount <= MAX_RETRY_COUNT && !connected) {
            val message = "retryBillingServiceConnection tries:$retryCount"
            Logger.d(TAG, message)
            try {
                scope.launch {
                    delay(500 * retryCount.toLong())
                    // The outcome returns to onBillingSetupFinished or
                    // onBillingServiceDisconnected, which may call this method again.
                    billingClient.startConnection(this@BillingLifecycle)
                }
            } catch(e: Exception) {
                e.message?.let { Logger.e(TAG,it)}
            }
            retryCount++
        }
    }

    /**
     * After this, an emitPurchaseResult made before a new launch carries a null sku and therefore
     * a null token.
     */
    fun resetPurchaseState() {
        scope.launch { _purchaseState.emit(PurchaseEvent(PurchaseResult.NONE, null)) }
    }

    /**
     * Query Google Play Billing for the details of the in-app products.
     *
     * Reminder: In-app billing products must be 'active' in the Google Play Console in order to be
     * returned from this function
     */
    private fun queryProductDetails() {
        Logger.d(TAG, "queryProductDetails")
        // Each id from CallStatus.productIds() is requested as an INAPP product.
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
                .setProductList(
                    CallStatus.productIds().map {
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(it)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    })
                .build()
        Logger.v(TAG, "queryProductDetailsAsync")
        // The result arrives in onProductDetailsResponse.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this)
    }


    companion object {
        /**
         * Maximum number of connection retries.
         */
        private const val MAX_RETRY_COUNT = 5
        private const val TAG = "BillingLifecycle"
        /**
         * Volatile plus the synchronized re-check forms double-checked locking. The unlocked read
         * skips the lock once an instance is set, and the locked check stops two threads from each
         * building a client.
         */
        @Volatile
        private var instance: BillingLifecycle? = null

        /**
         * Later calls ignore both arguments and return the first instance, together with the scope
         * it was built with.
         */
        fun getInstance(application: Application, defaultScope: CoroutineScope) =
            instance ?: synchronized(this) {
                Logger.d(TAG,"getInstance")
                instance ?: BillingLifecycle(application, defaultScope).also { instance = it }
            }
    }
}
