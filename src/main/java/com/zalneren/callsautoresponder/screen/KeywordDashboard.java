/*
 * Shows the user's purchased subscriptions in a table, offers a special 12-month subscription, and
 * launches purchase, buy-keywords and share actions. onCreate builds a BillingManager with a
 * BillingListener. Within this file the dashboard is filled only from that listener: a failed
 * billing setup, an owned purchase or a purchases update calls refreshDashboard on the UI thread.
 * refreshDashboard runs DashboardDataLoader, which fetches purchased items in the background and
 * rebuilds the table rows on the main thread. It then shows the special-offer block, with its
 * price and a countdown, only when no lifetime purchase exists and the 12-month subscription is
 * active.
 */
package com.zalneren.callsautoresponder.screen;

import a7.AppContainer;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;
import com.zalneren.callsautoresponder.ui.ScoreBoard;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import l7.ColorRes;
import l7.IdRes;
import l7.LayoutIds;
import l7.StringRes;

import logging.Logger;

import x6.BillingManager;
import x6.BillingUtils;

import z6.AppPrefs;
import z6.BillingItem;
import z6.TextViewHelper;

public class KeywordDashboard extends BaseActivity {

    private TableLayout subscriptionsTable;
    private Button unlockFamiliarMonthButton;
    private Button buyAdditionalKeywordsButton;
    private View familiarSubscriptionLayout;
    private TextView emptyListText;
    private ScoreBoard startView;
    private ImageButton shareButton;

    /**
     * billingListener must be created before billingHelper, because the manager is constructed
     * with it. billingHelper is nulled in onDestroy.
     */
    private BillingListener billingListener;
    private BillingManager billingHelper;
    private ProgressBar progressBar;

    @Override
    protected boolean initialize(Bundle savedInstanceState) {

        Logger.e("KeywordDashboard", "initialization");

        setContentView(LayoutIds.keyword_dashboard);

        initActionBar(StringRes.menu_keyword_dashboard, true, false);

        subscriptionsTable = (TableLayout) findViewById(IdRes.subscriptions_table);

        unlockFamiliarMonthButton = (Button) findViewById(IdRes.btn_unlock_month_familiar);
        buyAdditionalKeywordsButton = (Button) findViewById(IdRes.btn_buy_additional_keywords);
        familiarSubscriptionLayout = findViewById(IdRes.familiar_subscription_layout);
        emptyListText = (TextView) findViewById(IdRes.empty_list);
        startView = (ScoreBoard) findViewById(IdRes.startView);

        shareButton = (ImageButton) findViewById(IdRes.share_btn);

        progressBar = (ProgressBar) findViewById(IdRes.loadingProgressBar);
        // Stays visible until the billing listener reports a setup failure or a purchases update.
        progressBar.setVisibility(View.VISIBLE);

        setupButtonListeners();
        
        return true;
    }

    private void setupButtonListeners() {

        // Marks the 12-month item as pending on the listener before the purchase flow starts.
        // onPurchasesUpdated can then match the returned purchase by its SKU.
        unlockFamiliarMonthButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Logger.DEBUG) {
                    Logger.e("KeywordDashboard", "unblockFamiliarMonthButton.onClick");
                }

                BillingItem billingData = AppContainer.getInstance(context).getBillingDataProvider()
                        .getBillingData("keywordmarketingautoresponder.12month.unlimited.intro.v2");
                billingListener.setBillingData(billingData);

                billingHelper.launchPurchaseFlow(billingData.getSku(), BillingClient.SkuType.SUBS);
            }
        });
        

        buyAdditionalKeywordsButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Logger.DEBUG) {
                    Logger.e("KeywordDashboard", "buyAdditionalKeywordsButton.onClick");
                }
                
                Intent buyAddKeywordsIntent = new Intent(context, BuyKeywords.class);
                startActivity(buyAddKeywordsIntent);
            }
        });

        // Every "%s" in both share strings is replaced with the app link. The two texts are joined
        // into one plain-text ACTION_SEND extra.
        shareButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                Logger.e("KeywordDashboard", "shareBtn.onClick");
                String rawText = getText(StringRes.share_string).toString();
                String richText = getText(StringRes.share_string2).toString();

                rawText = rawText.replace("%s", CallsAutoresponderApplication.getAppLink(context));
                richText = richText.replace("%s", CallsAutoresponderApplication.getAppLink(context));

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_TEXT, rawText + richText);
                share.setType("text/plain");
                
                startActivity(share);
            }
        });
    }

    /**
     * Each call starts a new DashboardDataLoader. Nothing here cancels a loader that is still
     * running.
     */
    protected void refreshDashboard() {
        Logger.e("KeywordDashboard", "refresh");
        loadDashboardData();
    }

    @Override
    protected void onLogoutSuccess() {
        super.onLogoutSuccess();
        
        Intent loginActivityIntent = new Intent();
        loginActivityIntent.putExtra("snackbarStr", StringRes.fb_phone_logout_success);
        // Result code -11 and the "snackbarStr" extra are what onCreate reads to show a message.
        // This lets a caller show the logout message the same way.
        setResult(-11, loginActivityIntent);
        
        finish();
    }

    /**
     * initialize is called here directly after super.onCreate, so the views exist before the
     * billing listener can trigger a refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        initialize(savedInstanceState);

        billingListener = new BillingListener();
        billingHelper = new BillingManager(this, billingListener);

        // ===== проверка на snackbar
        Intent intent = getIntent();

        if (intent != null) {
            int snackbarStrId = intent.getIntExtra("snackbarStr", -1);

            if (Logger.DEBUG) {
                Logger.e("KeywordDashboard", "onCreate snackbarStrId=" + snackbarStrId);
            }

            // A missing extra yields -1, so a Snackbar is shown only for a positive resource id.
            if (snackbarStrId > 0) {
                Snackbar.make(findViewById(android.R.id.content), snackbarStrId,
                        Snackbar.LENGTH_LONG).show();
            }
        }
    }
    
    @Override
    protected void onDestroy() {
        // The billing manager is released before super.onDestroy and its reference dropped.
        billingHelper.destroy();
        billingHelper = null;
        super.onDestroy();
    }
    
    private void loadDashboardData() {
        DashboardDataLoader loadDashboardASyncTask = new DashboardDataLoader(this, 
                subscriptionsTable, emptyListText, familiarSubscriptionLayout);

        loadDashboardASyncTask.execute();
    }

    /**
     * A three-stage AsyncTask. onPreExecute shows a wait dialog. doInBackground reads purchased
     * billing items from the dashboard data provider. onPostExecute rebuilds the table on the main
     * thread. The views and context are held through weak references and checked before use.
     */
    class DashboardDataLoader extends
            AsyncTask<Void, Void, ArrayList<BillingItem>> {

        WeakReference<Context> contextRef;
        WeakReference<TableLayout> tableRef;
        WeakReference<TextView> textViewRef;
        WeakReference<View> viewRef;
        
        /**
         * Alternating row backgrounds, read once at construction from the application's resources.
         */
        int lightBgColor;
        int selectedBgColor;

        DashboardDataLoader(Context context, TableLayout table, TextView textView,
                View familiarLayout) {
            this.contextRef = new WeakReference<Context>(context);
            this.tableRef = new WeakReference<TableLayout>(table);
            this.textViewRef = new WeakReference<TextView>(textView);
            this.viewRef = new WeakReference<View>(familiarLayout);
            
            Resources res = CallsAutoresponderApplication.getInstance().getResources();
            lightBgColor = res.getColor(ColorRes.selected_light_bg);
            selectedBgColor = res.getColor(ColorRes.selected_bg);
        }

        @Override
        protected void onPreExecute() {
            showWaitDialog(0, StringRes.please_wait_title);
        }

        @Override
        protected ArrayList<BillingItem> doInBackground(Void... params) {
            Logger.e("KeywordDashboard", "LoadDashboardDataAsyncTask.initDashboardData");

            return AppContainer.getInstance(context).getDashboardDataProvider().getPurchasedBillingData();
        }

        @Override
        protected void onPostExecute(ArrayList<BillingItem> billingDataList) {
            // Nothing is drawn if the task was cancelled or the activity is finishing. The wait
            // dialog is closed only on the drawing path.
            if (!isCancelled() && !isFinishing()) {
                dismissProgressDialog();
                Logger.e("KeywordDashboard", "LoadDashboardDataAsyncTask.onPostExecute ");

                TableLayout table = tableRef.get();
                TextView textView = textViewRef.get();
                View familiarLayout = viewRef.get();
                Context context = contextRef.get();

                // Only the table and the empty-list text are checked for null before populating.
                // The context and familiar layout are passed as they are.
                if (table != null && textView != null) {
                    populateDashboard(context, billingDataList, table, textView, familiarLayout);
                } else {
                    Logger.e("KeywordDashboard", "LoadDashboardDataAsyncTask.onPostExecute " +
                            "on NULL objects");
                }
            } else if (Logger.DEBUG) {
                Logger.e("KeywordDashboard", "LoadDashboardDataAsyncTask cancelled "
                        + "or finishing -> return");
            }
        }

        /**
         * Clears old rows, then shows the empty text for a null or empty list, or adds one row per
         * item. Adding a row also notes whether the lifetime SKU is among the items. That flag and
         * the active state of the 12-month SKU decide whether the special-offer block, its price
         * and the countdown are shown.
         */
        protected synchronized void populateDashboard(Context context, ArrayList<BillingItem> billingDataList,
                TableLayout table, TextView textView, View familiarLayout) {
            
            cleanTable(table);

            boolean containsLifetimeBillingData = false;

            // основной список подписок
            if (billingDataList == null || billingDataList.isEmpty()) {
                Logger.e("KeywordDashboard", "initDashboardData : empty list");
                textView.setVisibility(View.VISIBLE);
            } else {
                Logger.e("KeywordDashboard", "initDashboardData : list size=" + billingDataList.size());
                textView.setVisibility(View.GONE);

                // Numbering starts at 1, so the first data row uses selectedBgColor, the second
                // lightBgColor, and so on. The same number is the child index passed to addView,
                // which places row 1 directly after the header at index 0.
                int rawNum = 1;
                for (BillingItem billingData : billingDataList) {
                    boolean isEvenRaw = (rawNum % 2 == 0);
                    int bgColor = isEvenRaw ? lightBgColor : selectedBgColor;

                    addDataRow(table, rawNum++, billingData, bgColor);
                    Logger.e("KeywordDashboard", " -- next "+ billingData.toString());
                    
                    boolean isLifeTimeData =
                            "keywordmarketingautoresponder_lifetime".equals(billingData.getSku());
                    
                    if (isLifeTimeData) {
                        containsLifetimeBillingData = true;
                    }
                }
            }

            Logger.e("KeywordDashboard", "hasLifeTime=" + containsLifetimeBillingData);
            
            // проверка активности родственной подписки
            boolean familiarBillingActive = false;
            // A lifetime purchase hides the offer even if the 12-month subscription is active.
            if (!containsLifetimeBillingData && AppContainer.getInstance(KeywordDashboard.this.context)
                    .getBillingDataProvider()
                    .isBillingActive("keywordmarketingautoresponder.12month.unlimited.intro.v2")) {
                familiarBillingActive = true;
            }
            Logger.e("KeywordDashboard", "familiarBillingActive="+familiarBillingActive);
            
            familiarLayout.setVisibility(familiarBillingActive ? View.VISIBLE : View.GONE);
            
            if (familiarBillingActive) {
                // поставим актуальную цену для родственной дистрибуции
                TextView specialOfferPriceTextView = (TextView) familiarLayout
                        .findViewById(IdRes.special_offer_price);
                
                SkuDetails skuDetails = billingHelper.getSkuDetails("keywordmarketingautoresponder.12month.unlimited.intro.v2");
                if (skuDetails != null) {
                    // The introductory price is shown when it is non-empty, otherwise the regular
                    // price. If no SkuDetails are loaded yet, the text is left as it was.
                    specialOfferPriceTextView.setText(TextUtils.isEmpty(skuDetails.getIntroductoryPrice()) ?
                            skuDetails.getPrice() : skuDetails.getIntroductoryPrice() );
                }
                
                // стартуем отсчет до конца сейла в score board
                long endOfSaleTrialTime = SettingsHandler.getInstance(context).getLong("end_of_sale_trial_time", 0L);
                Logger.e("KeywordDashboard", "endOfSaleTrialTime="+endOfSaleTrialTime);
                
                // The Handler is created on the main thread, where onPostExecute runs, so the
                // countdown update runs there about 50 ms later.
                Handler finishedBefore = new Handler();
                finishedBefore.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The remaining time is measured when the Runnable runs. For example, an
                        // end time one hour ahead gives about 3,600,000 ms, less the delay.
                        long remainedMilliseconds = endOfSaleTrialTime - System.currentTimeMillis();
                        startView.setRemainingTime(remainedMilliseconds);
                    }
                }, 50L);
            }
        }

        /**
         * Removes all table children except the first one (table headers)
         */
        private synchronized void cleanTable(TableLayout table) {
            int childCount = table.getChildCount();
            Logger.e("KeywordDashboard", "cleanTable childCount=" + childCount);
            
            // For example, with 4 children this removes the 3 views from index 1 onward and keeps
            // the header. With 0 or 1 children it removes nothing.
            if (childCount > 1 ) {
                table.removeViews(1, childCount - 1);
            }
        }

        /**
         * Builds a two-cell row holding the billing name and the price text for its period, and
         * inserts it at child index rowNum. The caller's numbering from 1 therefore keeps rows in
         * list order below the header.
         */
        private synchronized void addDataRow(TableLayout table, int rowNum, 
                BillingItem billingData, int rawBgColor) {
            
            Logger.e("KeywordDashboard", "addNextDataRaw " + billingData.toString());
            
            // Uses the enclosing activity's context field, not the task's contextRef. The same
            // holds for addCell.
            TableRow tr = new TableRow(context);
            tr.setLayoutParams(new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

            String nameText = TextViewHelper.getBillingName(context, billingData.getBillingId());
            addCell(tr, rawBgColor, nameText);
            
            String priceText = TextViewHelper.getPriceText(context, 
                    billingData.getPrice(), billingData.getPeriod());
            addCell(tr, rawBgColor, priceText);
            
            table.addView(tr, rowNum);
        }

        protected synchronized void addCell(TableRow tr, int rawBgColor, String cellText) {
            TableRow.LayoutParams params = new TableRow.LayoutParams(
                    TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
            // Margins and padding are raw pixel values, so their on-screen size depends on screen
            // density.
            params.setMargins(3, 3, 3, 3);
            
            TextView cellView = new TextView(context);
            cellView.setBackgroundColor(rawBgColor);
            cellView.setPadding(20, 10, 10, 10);
            cellView.setLayoutParams(params);
            cellView.setText(cellText);
            
            tr.addView(cellView);
        }
    }
    
    /**
     * Receives BillingManager callbacks. The pending-item field links a launched purchase flow to
     * the next purchases update. Refreshing and hiding the progress bar are posted to the UI
     * thread.
     */
    private class BillingListener implements BillingManager.BillingListenerInterface {
        
        /**
         * Set by the unlock button and cleared on cancel or once onPurchasesUpdated has handled
         * it. When null, a purchases update only refreshes.
         */
        BillingItem billingData;

        @Override
        public void onBillingIdle() {
        }

        @Override
        public void onBillingSetupFailed(int billingResponce, String debugMessage) {
            Logger.e("KeywordDashboard", "onBillingClientSetupFailed responseCode="
                    + billingResponce + " debugMessage=" + debugMessage);
            
            // A failed setup still loads the dashboard from stored data, so the screen does not
            // stay stuck on the progress bar.
            runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    
                    refreshDashboard();
                }
            });
        }

        @Override
        public void onBillingSetupFinished() {
            Logger.e("KeywordDashboard", "onBillingClientSetupFinished");
            
        }
        
        @Override
        public void onBillingDisconnected() {
            Logger.e("KeywordDashboard", "onBillingClientDisconnected");
        }

        @Override
        public void onPurchaseCanceled(int responseCode, String debugMessage) {
            Logger.e("KeywordDashboard", "onPurchaseCanceled");
            billingData = null;
        }

        @Override
        public void onPurchaseOwned(String currentSKU) {
            Logger.e("KeywordDashboard", "onPurchaseOwened");
            
            // With a null SKU nothing is saved and no dialog is shown, but the dashboard is still
            // refreshed below.
            if (currentSKU != null) {
                // сохраним эту покупку
                BillingUtils.Companion.saveOwnedPurchase(context, currentSKU);
                    
                // покажем диалог
                BillingUtils.Companion.showOwnedPurchaseDialog(getSupportFragmentManager(), KeywordDashboard.this);
            }
                
            runOnUiThread(new Runnable() {
                
                
                @Override
                public void run() {
                    refreshDashboard();
                }
            });
        }

        @Override
        public void onPurchaseError(String errorType, int errorCode, String errorMessage) {
            Logger.e("KeywordDashboard", "onPurchaseError errorCode=" + errorCode
                    + " errorMessage=" + errorMessage);
            // The analytics event carries the error type plus one label built from the code and
            // message, for example "error 3 message".
            appAnalytics.sendEvent("inapp_billing", errorType, "error " + errorCode + " " + errorMessage);
        }
        
        @Override
        public void onPurchasesUpdated(List<Purchase> purchases) {
            Logger.e("KeywordDashboard", "onPurchasesUpdated _billingData="
                   + billingData + " " + purchases);

            // The purchase list is always forwarded to the purchases handler, even when no
            // purchase flow is pending.
            appContainer.getPurchasesHandler().updatePurchases(purchases);

            // The pending item is processed only while the app is in the foreground. Otherwise it
            // stays set for a later update.
            if (billingData != null && AppPrefs.isAppInForeground(context)) {
                Purchase purchase = BillingUtils.Companion.findPurchase(purchases, billingData.getSku());
          
                if (purchase != null) {
                    handlePurchase(purchase, BillingClient.SkuType.SUBS);
                }
                  
                // The pending purchase for this SKU is cleared even when no matching purchase was
                // found, and the pending item is then dropped.
                clearPendingPurchase(billingData.getSku(), true);
                billingData = null;
            }
                
            // обновим таблицу покупок
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Every purchases update ends by hiding the progress bar and reloading the
                    // table, whether or not a pending item was handled.
                    progressBar.setVisibility(View.GONE);
                    refreshDashboard();
                }
            });
            
        }

        /**
         * The argument must be non-null, because it is logged through toString right after being
         * stored.
         */
        public void setBillingData(BillingItem billingData) {
            this.billingData = billingData;
            Logger.e("KeywordDashboard", "setBillingData "+this.billingData.toString());
        }
        
    }
    
}
