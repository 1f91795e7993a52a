/*
 * Mirrors billing results into PurchaseDao and exposes the stored rows as a Flow. updatePurchases
 * and setOwnedSkus both delete the rows of products missing from the new list before they insert,
 * so the table ends up holding only the given products. isPurchased blocks its caller while the
 * query runs on the IO dispatcher.
 */
package app.repository

import app.contacts.model.PurchaseData
import app.database.dao.PurchaseDao
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * The purchases billing reported, kept in the database (table purchases); the unlocked features
 * are read from it.
 */
class PurchasesRepository(private val purchaseDao: PurchaseDao) {

    val purchaseStates: Flow<List<PurchaseData>> = purchaseDao.observeAllPurchases()

    /** Keeps exactly the given purchases, one row per product. */
    suspend fun updatePurchases(purchases: List<Purchase>) = withContext(Dispatchers.IO) {
        // One row per product: a purchase listing two products gives two rows that share its order
        // id, time and token.
        val rows = purchases.flatMap { purchase ->
            purchase.products.map { sku ->
                PurchaseData(null, purchase.orderId, sku, Date(purchase.purchaseTime), purchase.purchaseState, purchase.purchaseToken)
            }
        }
        purchaseDao.deleteNotInSkus(rows.map { it.sku })
        purchaseDao.insertPurchases(rows)
    }

    /**
     * Keeps exactly these products as owned (PurchaseHandlerIntentService, on its worker thread):
     * a product already stored keeps its row, a new one gets a row without order id or token.
     */
    fun setOwnedSkus(skus: List<String>) {
        purchaseDao.deleteNotInSkus(skus)
        val stored = purchaseDao.getPurchasesBySkus(skus).map { it.sku }
        // Only products not yet stored are inserted, once each. For example, skus [a, b, b] with a
        // already stored insert a single b row.
        purchaseDao.insertPurchases(skus.filter { it !in stored }.distinct()
            .map { PurchaseData(null, null, it, Date(), Purchase.PurchaseState.PURCHASED, "") })
    }

    /** Whether this product is owned; read on the IO dispatcher, so any thread may ask. */
    fun isPurchased(sku: String): Boolean =
        runBlocking(Dispatchers.IO) { purchaseDao.getPurchasesBySkus(listOf(sku)).isNotEmpty() }

    /** Marks the stored purchase with this token as purchased. */
    suspend fun savePurchase(token: String) = withContext(Dispatchers.IO) {
        // first takes the current snapshot of the flow. Each row with this token is replaced under
        // its own recordId, with only the state changed.
        purchaseStates.first().filter { it.purchaseToken == token }.forEach {
            purchaseDao.replacePurchase(PurchaseData(it.recordId, it.orderId, it.sku, it.purchasedTime,
                Purchase.PurchaseState.PURCHASED, it.purchaseToken))
        }
    }
}
