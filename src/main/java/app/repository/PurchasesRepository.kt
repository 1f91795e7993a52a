package app.repository

import app.contacts.model.PurchaseData
import app.database.dao.PurchaseDao
import com.android.billingclient.api.Purchase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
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
        val rows = purchases.flatMap { purchase ->
            purchase.products.map { sku ->
                PurchaseData(null, purchase.orderId, sku, Date(purchase.purchaseTime), purchase.purchaseState, purchase.purchaseToken)
            }
        }
        purchaseDao.deleteNotInSkus(rows.map { it.sku })
        purchaseDao.insertPurchases(rows)
    }

    /** Marks the stored purchase with this token as purchased. */
    suspend fun savePurchase(token: String) = withContext(Dispatchers.IO) {
        purchaseStates.first().filter { it.purchaseToken == token }.forEach {
            purchaseDao.replacePurchase(PurchaseData(it.recordId, it.orderId, it.sku, it.purchasedTime,
                Purchase.PurchaseState.PURCHASED, it.purchaseToken))
        }
    }
}
