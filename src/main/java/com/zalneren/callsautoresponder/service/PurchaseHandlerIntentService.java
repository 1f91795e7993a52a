package com.zalneren.callsautoresponder.service;

import a7.AppContainer;
import a7.BillingFeatureRegistry;
import a7.PurchaseDao;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import z6.AppPrefs;
import z6.BillingItem;
import z6.MenuItem2;
import z6.SkuGroup;

/**
 * Syncs stored purchase state with the list of SKUs currently owned.
 */
public class PurchaseHandlerIntentService extends JobIntentService {

    private static final String TAG = "PurchaseHandlerIntentService";
    private static final String ACTION_HANDLE_PURCHASES = "handlePurchases";
    /**
     * Static because the service instance is created by the system. It is set before enqueueing
     * and cleared in onDestroy.
     */
    private static PurchaseListener purchaseListener;

    private Context context;

    public static void enqueuePurchaseHandling(Context context, String[] skuList, PurchaseListener confirmDeliveryListener) {
        if (Logger.enabled) Logger.debug(TAG, "handlePurchases skuList");
        purchaseListener = confirmDeliveryListener;

        Intent intent = new Intent();
        intent.putExtra("purchaseSkuList", skuList);
        intent.setAction(ACTION_HANDLE_PURCHASES);
        // JobIntentService requires one fixed job id per service class. Work enqueued under 10099
        // is handled here.
        enqueueWork(context, PurchaseHandlerIntentService.class, 10099, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        final String action = intent.getAction();
        if (Logger.enabled) Logger.debug(TAG, "onHandleIntent action="+action);

        if (ACTION_HANDLE_PURCHASES.equals(action)) {
            String[] skuList = intent.getStringArrayExtra("purchaseSkuList");
            handlePurchases(skuList);

            // Called after all purchase state has been written, on the work thread.
            if (purchaseListener != null) purchaseListener.onComplete();
        }
    }

    private void handlePurchases(String[] purchasesSkus) {
        Logger.debug(TAG, "handlePurchases "+purchasesSkus.length);

        AppContainer container = AppContainer.getInstance(context);
        PurchaseDao purchaseDao = container.getPurchaseDao();
        BillingFeatureRegistry appHelper  = container.getBillingFeatureRegistry();

        // Every known purchase is reset first. Any SKU missing from the list ends up not
        // purchased.
        for (MenuItem2 purchase : purchaseDao.getAll()) {
            updatePurchaseWithChildren(purchaseDao, purchase, false);
        }

        for (String nextSku : purchasesSkus) {
            Logger.debug(TAG, "nextSku "+nextSku);
            MenuItem2 purchase = purchaseDao.findBySku(nextSku);
            if (purchase != null) {
                SkuGroup skuGroup = appHelper.getSkuGroup(purchase.getAppFeature());
                // SKUs grouped with the bought one are updated too, so buying one SKU of a group
                // covers the whole group.
                if (skuGroup.getSkus().length  > 1) {
                    String[] linkedSkus = skuGroup.getSkus();
                    for (String nextLinkedSku : linkedSkus){
                        MenuItem2 linkedpurchase = purchaseDao.findById(appHelper.getIdForSku(nextLinkedSku));
                        if (linkedpurchase != null) {
                            updatePurchaseWithChildren(purchaseDao, linkedpurchase, true);
                        }
                    }
                }
            }
            // A SKU that is not stored gives null here, and updatePurchaseWithChildren ignores it.
            updatePurchaseWithChildren(purchaseDao, purchase, true);
        }
        updatePurchasedFlags(container, purchasesSkus);

        Logger.info(TAG, "handlePurchases finished.");
    }

    private void updatePurchasedFlags(AppContainer container, String[] purchasedKeywords) {
        // update keywords
        if (AppPrefs.isPremium(context)) {
            if (Logger.enabled) Logger.debug(TAG, "--##-- check keywords billing data");
            ArrayList<BillingItem> billingItems = container.getBillingStore().getAll();

            // Each stored billing item gets its purchased flag from the list. All items are saved,
            // including the ones not purchased.
            if (billingItems != null && !billingItems.isEmpty()) {

                ArrayList<BillingItem> activeBillingItems = new ArrayList<>();

                for (BillingItem nextBillingItem : billingItems) {
                    boolean nextBillingItemIsPurchased = isSkuInList(purchasedKeywords, nextBillingItem.getSku());
                    Logger.debug(TAG, nextBillingItem.getSku()+" purchased "+nextBillingItemIsPurchased);
                    nextBillingItem.setPurchased(nextBillingItemIsPurchased);
                    activeBillingItems.add(nextBillingItem);
                }

                container.getBillingSettings().saveAll(activeBillingItems);
            }
        }
    }

    private void updatePurchaseWithChildren(PurchaseDao purchaseDao, MenuItem2 purchase, boolean purshased) {
        if (purchase != null) {

            // When children exist only they are updated, not the parent item itself.
            List<MenuItem2> children = purchase.getChildren();
            if (children != null && children.size() > 0) {
                for (MenuItem2 child : children) {
                    updateSinglePurchase(purchaseDao, child.getId(), child.getAppFeature(), purshased);
                }
            } else {
                updateSinglePurchase(purchaseDao, purchase.getId(), purchase.getAppFeature(), purshased);
            }
        }
    }

    private void updateSinglePurchase(PurchaseDao purchaseDao, int purchaseId, String appFeature, boolean purshased) {
            Logger.debug(TAG, "updateSinglePurshaseInDbAndConstants id="+purchaseId+" appFeature="+appFeature+" purshased="+purshased);
            AppPrefs.setFeaturePurchased(context, appFeature, purshased);
            purchaseDao.setPurchased(purchaseId, !purshased);
    }

    protected boolean isSkuInList(String[] skuList, String mSku) {
        // A null list means nothing is purchased.
        if (skuList == null) return false;

        for (String nextSku : skuList) {
            if (nextSku.equals(mSku)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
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
