/*
 * Drives billing end to end through a real MainAdsActivity under Robolectric. Setup builds the
 * activity, takes the application's billing component and the activity-scoped PurchaseViewModel,
 * and waits until the view model is ready and holds the alarm product's details. Each test then
 * either changes the owned product set and re-queries purchases while watching PurchaseState, or
 * clicks a purchase offer and checks the result dialog tagged "purchase_result". Every wait goes
 * through await, which keeps idling the main looper so posted LiveData values and fragment
 * transactions land. Teardown empties the owned set and waits until the purchases flow reports
 * nothing, so no test inherits another's purchases.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.MainAdsActivity;
import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.billing.PurchaseEvent;
import app.billing.PurchaseResult;
import app.core.MenuData;
import app.viewmodel2.PurchaseState;
import app.viewmodel2.PurchaseViewModel;

/** Purchases as the drawer host joins them: billing stand-in, BillingLifecycle, repositories, PurchaseViewModel. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    /**
     * Product id of the single-feature offer; setup waits for its product details, so
     * getProductDetails(ALARM) is non-null inside every test.
     */
    private static final String ALARM = "smsautoreply.add.alarm";
    private MainAdsActivity activity;
    private CallsAutoresponderApplication app;
    private PurchaseViewModel purchases;

    @Before
    public void startApp() throws Exception {
        // setup() takes the activity through create, start and resume, so the drawer and its menu
        // list exist before the tests look them up.
        activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        app = (CallsAutoresponderApplication) activity.getApplication();
        // A ViewModelProvider keyed by the activity returns the same PurchaseViewModel the
        // activity's own screens use, so the state read here is the state the dialogs change.
        purchases = new ViewModelProvider(activity).get(PurchaseViewModel.class);
        // Both conditions are needed: readiness alone does not show that product details were
        // fetched, and the first test reads the price from them.
        await(() -> purchases.getState().getValue().isReady() && purchases.getProductDetails(ALARM) != null);
    }

    @After
    public void ownNothing() throws Exception {
        // Called with no ids, this leaves nothing owned; the re-query pushes that into the
        // purchases flow, and waiting for the empty list keeps a bundle from one test unlocking
        // features in the next.
        BillingClient.setPurchasedForTest();
        app.getBillingComponent().queryPurchases();
        await(() -> app.getBillingComponent().getPurchasesFlow().getValue().isEmpty());
    }

    @Test
    public void unlockDialogAndDrawerOfferEndUnpaidWithTheAnswerOnTheMainScreen() throws Exception {
        // The formatted price from the product details goes into UnlockData; the unlock_price
        // assertion below expects it behind the dialog's own prefix.
        String price = purchases.getProductDetails(ALARM).getOneTimePurchaseOfferDetails().getFormattedPrice();
        UnlockFunctionalityDialog.factory.newInstance(
                new UnlockFunctionalityDialog.UnlockData(price, ALARM, R.string.unlock_add_alarm_desc, R.string.btn_unlock),
                new UnlockFunctionalityDialog.UnlockData("", "smsautoreply.all.inone", R.string.unlock_all_functionality_desc, R.string.btn_unlock_all))
                .show(activity.getSupportFragmentManager(), "unlock");
        // Runs the pending fragment transaction so the dialog exists before getLatestDialog is
        // asked for it.
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Only $1.49", ((TextView) dialog.findViewById(R.id.unlock_price)).getText().toString());

        // The first button starts a purchase of ALARM that ends unpaid, so the not-done answer
        // must appear and the alarm flag and ownership must stay false.
        dialog.findViewById(R.id.first_action_btn).performClick();
        assertPurchaseNotCompletedIsShown();
        assertFalse(purchases.getState().getValue().getAlarm());
        assertFalse(purchases.isSkuOwned(ALARM));

        // an offer of the drawer ends the same way, and leaves no answer for a later screen
        List<PurchaseEvent> events = new ArrayList<>();
        // observeForever needs no lifecycle owner; every event is collected so the last one can be
        // checked after the drawer click.
        purchases.getPurchaseEvents().observeForever(events::add);
        ExpandableListView menu = activity.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // Groups without a SKU are plain screens, so the loop stops at the first drawer item that
        // offers a purchase.
        int offer = 0;
        while (((MenuData) adapter.getGroup(offer)).getSku() == null) offer++;
        menu.performItemClick(null, offer, adapter.getGroupId(offer));
        assertPurchaseNotCompletedIsShown();
        // A last event of NONE shows the result was reset once the answer dialog was shown.
        assertEquals(PurchaseResult.NONE, events.get(events.size() - 1).getState());
    }

    /**
     * The answer dialog is added only after the billing result is posted, hence the wait; the
     * message need only start with purchase_not_done, and dismissNow removes the fragment at once
     * so a later check cannot find the old one under the same tag.
     */
    private void assertPurchaseNotCompletedIsShown() throws Exception {
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("purchase_result") != null);
        DialogFragment answer = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("purchase_result");
        assertTrue(((TextView) answer.getDialog().findViewById(android.R.id.message)).getText().toString()
                .startsWith(activity.getString(R.string.purchase_not_done)));
        answer.dismissNow();
    }

    @Test
    public void boughtBundlesUnlockTheirFeatures() throws Exception {
        BillingClient.setPurchasedForTest("smsautoreply.all.social");
        app.getBillingComponent().queryPurchases();
        // The query result arrives asynchronously, so the test waits on the bundle flag before
        // reading the whole state.
        await(() -> purchases.getState().getValue().getAllSocial());
        PurchaseState social = purchases.getState().getValue();
        // The social bundle switches on the messenger features it covers while alarm, ad removal
        // and all-in-one stay off.
        assertTrue(social.isWhatsappUnlocked() && social.isMsTeamsUnlocked() && social.hasWhatsappBusiness());
        assertFalse(social.getAlarm() || social.getRemoveAds() || social.getAllInOne());

        BillingClient.setPurchasedForTest("smsautoreply.all.inone");
        app.getBillingComponent().queryPurchases();
        await(() -> purchases.getState().getValue().getAllInOne());
        PurchaseState all = purchases.getState().getValue();
        // A Kotlin data class has a componentN method for each constructor property in order, so
        // this checks that the first 23 properties are all true; the message names the index that
        // failed.
        for (int flag = 1; flag <= 23; flag++) {
            assertEquals("flag " + flag, true, PurchaseState.class.getMethod("component" + flag).invoke(all));
        }
    }

    @Test
    public void billingReconnectsAfterTheServiceDisconnects() throws Exception {
        // The params are built while still connected, from product details the view model already
        // holds.
        BillingFlowParams params = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(purchases.getProductDetails(ALARM)).build())).build();
        // Right after the disconnect the launch must be refused with SERVICE_DISCONNECTED; the
        // await then retries the launch until the repository has reconnected and it returns OK.
        BillingClient.disconnectForTest();
        assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, app.getBillingRepository().launchBillingFlow(activity, params, ALARM));
        await(() -> app.getBillingRepository().launchBillingFlow(activity, params, ALARM) == BillingClient.BillingResponseCode.OK);
    }

    /**
     * Checks the condition first, so one that already holds returns without idling; each miss
     * asserts that less than 5000 ms have passed, idles the main looper and sleeps 20 ms. A
     * condition that turns true on the third check idles the looper twice.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 5000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
