/*
 * Builds the main activity, Help and SupportUs under Robolectric and checks the drawer menu and
 * what its items open. The expected menu is rebuilt with MenuItemFactory from the purchase state
 * and compared by name. Each plain item is clicked and the activity it starts is checked, and the
 * consent requirement is forced to check that the privacy item shows a dialog. Each test idles the
 * main looper after setup so that posted work, such as filling the menu, has run. Teardown closes
 * the database, which the main screen opens and which outlives the test.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;
import android.widget.ExpandableListView;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.RuntimeEnvironment;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.MainAdsActivity;
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase;
import com.zalneren.callsautoresponder.screen.Help;
import com.zalneren.callsautoresponder.screen.SupportUs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import app.core.MenuData;
import app.db.convert.MenuItemFactory;
import app.viewmodel2.PurchaseState;
import app.viewmodel2.PurchaseViewModel;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /** The profile list on the main screen opens the database (a process singleton). */
    @After
    public void forgetDatabase() {
        // From Java, the Kotlin companion's method is reached through Companion.
        CallsAutoresponderDataBase.Companion.closeDatabase();
    }

    @Test
    public void appStartsAndDrawerListsTheMenuItems() {
        // The other tests cast the application to this class, so this checks that the manifest
        // names it.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CallsAutoresponderApplication);
        MainAdsActivity activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.menu_list)).getExpandableListAdapter();
        // the menu items, with the offers of what is not bought
        PurchaseViewModel purchaseViewModel = new ViewModelProvider(activity).get(PurchaseViewModel.class);
        // The expected items depend on what is bought, so they are built only once the purchase
        // state is ready.
        TestWaitsKt.waitFor("the purchases read", () -> purchaseViewModel.getState().getValue().isReady());
        PurchaseState purchases = purchaseViewModel.getState().getValue();
        List<MenuData> items = new MenuItemFactory(activity).buildBillingItems(purchases);
        // Count and names must match in order: item i of the factory is group i of the drawer.
        assertEquals(items.size(), adapter.getGroupCount());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(items.get(i).getName(), ((MenuData) adapter.getGroup(i)).getName());
        }
    }

    @Test
    public void eachDrawerItemOpensItsScreen() {
        MainAdsActivity activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView menu = activity.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        // Groups from position 1 on are clicked; group 0 never is.
        for (int i = 1; i < adapter.getGroupCount(); i++) {
            MenuData item = (MenuData) adapter.getGroup(i);
            if (item.getSku() != null || item.hasSubmenu()) continue; // offers start a purchase (PurchaseTest)
            // The click goes through the list's item-click path with only a position and an id; no
            // view is passed.
            menu.performItemClick(null, i, adapter.getGroupId(i));
            // getNextStartedActivity removes the intent it returns, so each item sees only the
            // activity that its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Items naming a screen must start that class; any other item must open its link as
            // the intent's data.
            if (item.getOpenScreen() != null) {
                assertEquals(item.getName(), item.getOpenScreen(), started.getComponent().getClassName());
            } else {
                assertEquals(Uri.parse(item.getLink()), started.getData());
            }
        }
    }

    @Test
    public void thePrivacyItemOpensThePrivacyOptionsFormWhenConsentAsksForIt() {
        // Set before the activity is built so the screen sees the requirement from the start;
        // finally puts back NOT_REQUIRED for later tests in the same process.
        UserMessagingPlatform.setPrivacyOptionsRequirementForTest(ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED);
        try {
            MainAdsActivity activity = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            ExpandableListView menu = activity.findViewById(R.id.menu_list);
            ExpandableListAdapter adapter = menu.getExpandableListAdapter();
            // Finds the privacy item by its shown name, not by a fixed position, since purchase
            // offers can move it.
            int privacy = 0;
            while (!activity.getString(R.string.menu_privacy_settings).equals(((MenuData) adapter.getGroup(privacy)).getName())) privacy++;

            menu.performItemClick(null, privacy, adapter.getGroupId(privacy));
            ShadowLooper.idleMainLooper();
            // The latest dialog must be showing after the click has been processed.
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            UserMessagingPlatform.setPrivacyOptionsRequirementForTest(ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED);
        }
    }

    @Test
    public void helpPagesThroughItsSlidesAndSupportOpensTheMarket() {
        Help help = Robolectric.buildActivity(Help.class).setup().get();
        ViewPager2 pager = help.findViewById(R.id.help_pager);
        TextView next = help.findViewById(R.id.next_text_btn);
        // Starting on slide 0, each next click moves one slide, and the assertion checks the new
        // index.
        int slides = pager.getAdapter().getItemCount();
        for (int i = 1; i < slides; i++) {
            next.performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(i, pager.getCurrentItem());
        }
        // One more click on the last slide finishes Help.
        next.performClick();
        assertTrue(help.isFinishing());

        SupportUs support = Robolectric.buildActivity(SupportUs.class).setup().get();
        // SupportUs starts the market intent during setup, with no click.
        Intent market = shadowOf(support).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link names the app's own package.
        assertEquals(Uri.parse("market://details?id=" + support.getPackageName()), market.getData());
    }
}
