/*
 * Declares storage for purchases: batch insert, a live Flow of all rows, lookup and pruning by a
 * SKU list, and replacing one purchase.
 */
package app.database.dao;

import app.contacts.model.PurchaseData;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

public interface PurchaseDao {

    void insertPurchases(List<PurchaseData> purchaseList);

    Flow<List<PurchaseData>> observeAllPurchases();

    List<PurchaseData> getPurchasesBySkus(List<String> skuList);

    void deleteNotInSkus(List<String> skuList);

    void replacePurchase(PurchaseData purchase);

}
