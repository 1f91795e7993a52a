/*
 * Updates the purchased-feature flags from a list of owned SKUs as background work.
 * enqueuePurchaseHandling stores the listener in a static field and enqueues the SKU array.
 * onHandleWork passes the array to handlePurchases, which saves it in the purchases repository and
 * then sets each billing item's feature flag in prefs to whether its SKU is in the list. The
 * listener is told when this is done.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import java.util.Arrays;
import java.util.List;

import app.core.MenuData;
import app.core.MenuType;
import app.db.convert.MenuItemFactory;
import app.repository.PurchasesRepository;
import app.viewmodel2.PurchaseState;
import logging.Logger;

import prefs.AppPrefs;

public class PurchaseHandlerIntentService extends JobIntentService {

    private static final String TAG = "PurchaseHandlerIntentService";
    private static final String ACTION_HANDLE_PURCHASES = "handlePurchases";
    /**
     * Each enqueue call replaces it. It is called after each handled job and cleared in onDestroy.
     */
    private static PurchaseListener purchaseListener;

    private Context context;

    public static void enqueuePurchaseHandling(Context context, String[] skuList, PurchaseListener confirmDeliveryListener) {
        if (Logger.enabled) Logger.debug(TAG, "handlePurchases skuList");
        purchaseListener = confirmDeliveryListener;

        Intent intent = new Intent();
        intent.putExtra("purchaseSkuList", skuList);
        intent.setAction(ACTION_HANDLE_PURCHASES);
        // JobIntentService needs the same job id on every enqueue for this service class.
        enqueueWork(context, PurchaseHandlerIntentService.class, 10099, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (Logger.enabled) Logger.debug(TAG, "onHandleIntent action="+action);

        if (ACTION_HANDLE_PURCHASES.equals(action)) {
            String[] skuList = intent.getStringArrayExtra("purchaseSkuList");
            handlePurchases(skuList);

            if (purchaseListener != null) purchaseListener.onComplete();
        }
    }

    private void handlePurchases(String[] purchasesSkus) {
        Logger.debug(TAG, "handlePurchases "+purchasesSkus.length);

        PurchasesRepository purchasesRepository = CallsAutoresponderApplication.getInstance().getPurchasesRepository();
        purchasesRepository.setOwnedSkus(Arrays.asList(purchasesSkus));

        // Every known product gets its flag from the list. Any SKU missing from the list ends up
        // not purchased.
        for (MenuData purchase : (List<MenuData>) new MenuItemFactory(context).buildBillingItems(new PurchaseState())) {
            // Only items of the billing menu type change a flag.
            if (purchase.getType() == MenuType.TYPE_BILLING_MENU) {
                updatePurchaseWithChildren(purchase, purchasesSkus);
            }
        }

        Logger.info(TAG, "handlePurchases finished.");
    }

    /**
     * An item with children has only its children updated; its own SKU is not checked. An item
     * without children is updated by its own SKU.
     */
    private void updatePurchaseWithChildren(MenuData purchase, String[] purchasesSkus) {
        if (purchase != null) {

            List<MenuData> children = purchase.getSubmenu();
            if (children != null && children.size() > 0) {
                for (MenuData child : children) {
                    updateSinglePurchase(child.getSku(), child.getAppFeature(), isSkuInList(purchasesSkus, child.getSku()));
                }
            } else {
                updateSinglePurchase(purchase.getSku(), purchase.getAppFeature(), isSkuInList(purchasesSkus, purchase.getSku()));
            }
        }
    }

    private void updateSinglePurchase(String sku, String appFeature, boolean purchased) {
            Logger.debug(TAG, "updateSinglePurshaseInDbAndConstants sku="+sku+" appFeature="+appFeature+" purshased="+purchased);
            // The flag is keyed by the feature name, so every SKU that maps to the same feature
            // writes the same flag, and the last write wins.
            AppPrefs.setFeaturePurchased(context, appFeature, purchased);
    }

    /**
     * Matching is exact and case-sensitive. A null list matches nothing, so every feature is set
     * to not purchased.
     */
    protected boolean isSkuInList(String[] skuList, String sku) {
        if (skuList == null) return false;

        for (String nextSku : skuList) {
            if (nextSku.equals(sku)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // handlePurchases and updateSinglePurchase need this context, and onCreate runs before any
        // work is handled.
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        context = null;
        purchaseListener = null;
        super.onDestroy();
    }

    public interface PurchaseListener {
        void onComplete();
    }
}
