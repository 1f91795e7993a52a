/*
 * Profile-editing screen for the free build, adding in-app purchases and full-screen ads to
 * SetProfile. For users who are not premium, onCreate creates a StatusViewModel and a
 * BillingManager whose BillingListener tracks one pending purchase, a product id plus a profile
 * token, from onPurchaseRequested through the billing callbacks. Those callbacks then report the
 * outcome through updatePurchaseStatus. When Remote Config's "showAds" is on and the user is not
 * ad-free, the shared AdsManager loads ads, a delayed full-screen preload runs on resumes while
 * adShown is false, and a successful save that asks for a full-screen ad tries to show one.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.Purchase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalneren.callsautoresponder.dialog.UnlockFunctionalityDialog;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService;

import appres.Layouts;

import dialogs.AlertDialogFragment;

import viewmodel.StatusViewModel;

import java.util.List;

import commonres.StringRes;

import logging.Logger;

import ads.AdsManager;

import billing.BillingManager;

import billing.BillingUtils;

import prefs.AppPrefs;

public class SetProfileActivity extends SetProfile implements UnlockFunctionalityDialog.UnlockDialogListener {
    private AdsManager adsManager;
    private boolean adShown = false;
    /**
     * True from onCreate until the first onResumeFragments, so the first fragment resume skips
     * refreshData and every later one runs it.
     */
    private boolean resumed = false;
    private boolean showAdsEnabled = false;
    private BillingManager billingManager = null;
    private BillingListener billingListener = null;
    private StatusViewModel viewModel;

    private void initBillingManager() {
        Logger.debug("SetProfileActivity", "Initialize BillingManager");
        billingListener = new BillingListener();
        billingManager = new BillingManager(this, billingListener);
    }

    @Override
    protected int getContentLayoutId() {
        return Layouts.set_profile_with_ad;
    }

    /**
     * Any exception from showing the ad or from the fallback load is caught and logged; it does
     * not reach the caller of saveProfile.
     */
    protected void showFullScreenAd() {
        if (adsManager == null) {
            return;
        }
        try {
            boolean isAdShown = adsManager.showFullScreen(this);
            if (isAdShown) {
                adShown = false;
            } else {
                adsManager.loadFullScreen(this);
            }
        } catch (Exception e) {
            Logger.error("SetProfileActivity", "showFullScreen exception : " + e.getMessage(), e);
        }
    }

    @Override
    public void onPurchaseRequested(String sku, String profileId) {
        // The product id and profile id are recorded before the purchase is launched, so the later
        // callbacks know which profile's status to update.
        billingListener.setPendingPurchase(sku, profileId);
        billingManager.launchPurchase(sku, "inapp");
    }

    /**
     * The reward, cancel and ad-closed callbacks from the unlock dialog take no action on this
     * screen.
     */
    @Override
    public void onRewardEarned(String payload, String sku) {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public void onAdsClosedWithoutReward(String payload) {

    }

    private class BillingListener implements BillingManager.Listener {
        /**
         * Hold the purchase currently in progress; the error, failure, pending and
         * completed-update paths each reset both fields to null.
         */
        String pendingProductId = null;
        String pendingToken = null;

        @Override
        public void onDisconnected() {
        }

        @Override
        public void onSetupFinished() {
            // The view model is handed the billing client only once setup has finished, so it does
            // not query a client that is not yet connected.
            viewModel.init(billingManager.getBillingClient());
        }

        @Override
        public void onError(String sku, int errorCode, String errorMessage) {
            Logger.log("SetProfileActivity", "showErrorDialogs errorCode=$errorCode errorMessage=$errorMessage");
            // Error code -1 shows the service-disconnected dialog; any other error marks the
            // pending profile as failed when a token exists. Both branches then clear the pending
            // purchase.
            if (errorCode == -1) {
                AlertDialogFragment.Companion.newInstance(100, StringRes.title_error, StringRes.billing_service_disconnected_desc, StringRes.btn_ok).show(getSupportFragmentManager(), "service_disconnected");
            } else if (pendingToken != null) {
                updatePurchaseStatus(pendingToken, false);
            }
            pendingProductId = null;
            pendingToken = null;
        }

        @Override
        public void onPurchaseFailed(int responseCode, String responseMessage) {
            // Acts only when a purchase was requested from this screen: it marks the status as
            // failed, sends an "inapp_billing" error event with the product id and then clears the
            // pending purchase.
            if (pendingProductId != null) {
                updatePurchaseStatus(pendingToken, false);
                analytics.sendEvent("inapp_billing", pendingProductId, "error");
                pendingProductId = null;
                pendingToken = null;
            }
        }

        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            // Purchases are stored first and then passed to the intent service as strings. Its
            // completion posts the view-model refresh and the success status to the UI thread,
            // where the pending fields are cleared afterwards.
            dataHandler.getPurchaseStore().savePurchases(purchases);
            String[] purchaseList = BillingUtils.Companion.toStringArray(purchases);
            PurchaseHandlerIntentService.enqueuePurchaseHandling(context, purchaseList, new PurchaseHandlerIntentService.PurchaseListener() {
                @Override
                public void onComplete() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewModel.refresh();

                            if (pendingToken != null) {
                                updatePurchaseStatus(pendingToken, true);
                            }
                            pendingProductId = null;
                            pendingToken = null;
                        }
                    });
                }
            });
        }

        @Override
        public void onPurchasePending(String sku) {
            BillingUtils.Companion companion = BillingUtils.Companion;
            // A pending purchase only saves the sku and shows the pending dialog; the profile
            // status is not updated, and the pending fields are dropped.
            companion.savePending(context, sku);
            companion.showPendingDialog(getSupportFragmentManager(), SetProfileActivity.this);
            pendingProductId = null;
            pendingToken = null;
        }

        @Override
        public void onQueryFinished() {
        }

        @Override
        public void onQueryFailed(int responseCode, String responseMessage) {
            // Query failures are handed to the view model, while successful query completion needs
            // no action here.
            viewModel.onBillingError();
        }

        public void setPendingPurchase(String sku, String token) {
            pendingProductId = sku;
            pendingToken = token;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resumed = true;
        showAdsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("showAds");
        // For premium users billingManager and viewModel stay null, which is why onDestroy checks
        // billingManager before destroying it.
        if (!AppPrefs.isPremium(this)) {
            viewModel = new ViewModelProvider(this).get(StatusViewModel.class);
            initBillingManager();
        }
        if (showAdsEnabled && !AppPrefs.isAdFree(context)) {
            adsManager = AdsManager.getInstance(this);
            adsManager.load(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (billingManager != null) {
            billingManager.destroy();
        }
        if (adsManager != null) {
            adsManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adsManager != null) {
            adsManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null) {
            adsManager.resume();
        }
        if (showAdsEnabled && !AppPrefs.isAdFree(context) && !adShown) {
            preloadFullScreenAd();
        }
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
        // Skips the refresh on the first fragment resume after onCreate; after that, every return
        // to the screen reloads the data.
        if (!resumed) {
            refreshData();
        }
        resumed = false;
    }

    @Override
    protected boolean saveProfile(boolean showFullScreen) {
        boolean result = super.saveProfile(showFullScreen);
        // The ad is attempted only when the parent save returns true and the caller asked for a
        // full-screen ad, so a failed save never shows one.
        if (showAdsEnabled && !AppPrefs.isAdFree(context) && showFullScreen && result) {
            showFullScreenAd();
        }
        return result;
    }

    protected void preloadFullScreenAd() {
        // After 200 ms the load result is stored in adShown; exceptions are logged only when
        // Logger.DEBUG is set, and are swallowed otherwise.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    adShown = adsManager.loadFullScreen(instance);
                } catch (Exception e) {
                    if (Logger.DEBUG) {
                        Logger.error("SetProfileActivity", "preloadFullScreen exception : " + e.getMessage(), e);
                    }
                }
            }
        }, 200);
    }
}
