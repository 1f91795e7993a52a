/*
 * Serves as the base for screens that sell features through in-app billing. initialize loads
 * billing data, and the BillingCallback returned by createCallback reacts to purchase results.
 * When purchases update while billing data is held and billing is enabled, the purchase matching
 * its SKU is handled as a subscription, the SKU is acknowledged, and the data is dropped. After
 * purchase updates and owned purchases, the subclass's refreshUi runs on the UI thread.
 */
package com.zalneren.callsautoresponder.screen;

import android.os.Bundle;

import logging.Logger;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.data.AppSettings;
import com.zalneren.callsautoresponder.data.BillingData;

import java.util.List;

public abstract class KeywordBillingActivity extends BaseActivity {

	private static final String TAG = "KeywordBillingActivity";

	@Override
	protected boolean initialize(Bundle savedInstanceState) {

		Logger.log(TAG, "initialization");
		loadBillingData();

		return false;
	}

	protected abstract void refreshUi();

	/**
	 * Holds billingData from setBillingData until the next qualifying purchase update, which
	 * clears it. A later update with no data skips the handle-and-acknowledge step.
	 */
	protected class BillingCallback extends ActivityCallback {

		BillingData billingData;

		protected BillingCallback() {
			super();
		}

		@Override
		public void setBillingData(Object data) {
			billingData = (BillingData) data;
			Logger.log(TAG, "setBillingData " + billingData.toString());
		}

		@Override
		public void onPurchasesUpdated(List<Purchase> purchases) {

			Logger.log(TAG, "onPurchasesUpdated _billingData=" + billingData
					+ " " + purchases);

			super.onPurchasesUpdated(purchases);

			if (billingData != null
					&& AppSettings.isBillingEnabled(context)) {

				// Handling happens only when a purchase with the held SKU is in the list, but the
				// acknowledge below runs either way.
				Purchase purchaseInList = KeywordBillingActivity.this.findPurchase(purchases, billingData.getSku());
				if (purchaseInList != null){
					KeywordBillingActivity.this.handlePurchase(purchaseInList, "subs");
				}

				KeywordBillingActivity.this.acknowledge(billingData.getSku(), true);
				billingData = null;
			}

			// runOnUiThread lets the refresh reach the views whichever thread delivers the update.
			runOnUiThread(new Runnable(){


				@Override
				public void run() {
					refreshUi();
				}
			});

		}

		@Override
		public void onPurchaseCanceled(int responseCode, String message) {
			Logger.log(TAG, "onPurchaseCanceled");

			// An empty SKU is reported when no billing data is held.
			KeywordBillingActivity.this.showPurchaseError(billingData == null ? "" : billingData.getSku(),
					responseCode, message);
			pendingPurchase = null;
		}

		@Override
		public void onPurchaseError(String sku, int errorCode,
									String errorMessage) {
			Logger.log(TAG, "onPurchaseError errorCode=" + errorCode
					+ " errorMessage=" + errorMessage);

			KeywordBillingActivity.this.logPurchaseEvent("inapp_billing", sku,
					"error " + errorCode + " " + errorMessage);
			KeywordBillingActivity.this.showPurchaseError(sku, errorCode, errorMessage);
		}

		@Override
		public void onPurchaseOwned(String sku) {
			Logger.log(TAG, "onPurchaseOwened");
			super.onPurchaseOwned(sku);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					refreshUi();
				}
			});

		}

	}

	@Override
	protected ActivityCallback createCallback() {
		return new BillingCallback();
	}

	public void launchPurchase(BillingData billingData, String skuType) {

		// A null argument only logs and returns, so no purchase is launched.
		if (billingData == null) {
			if (Logger.enabled) {
				Logger.log(TAG,
						"runInAppBilling billingData is NULL");
			}
			return;
		}

		if (Logger.enabled) {
			Logger.log(TAG, "Launching purchase: "
					+ billingData.toString());
		}
		billingHelper.setBillingData(billingData);
		purchaseManager.launch(billingData.getSku(), skuType);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

}
