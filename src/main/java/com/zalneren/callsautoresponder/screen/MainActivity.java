/*
 * Hosts the navigation drawer and the first fragment. MenuViewModel's menu LiveData rebuilds the
 * drawer adapter on each emission, and PurchaseViewModel's state and event streams add offers to
 * the menu and report purchase outcomes. Every drawer tap goes through openMenuItem, which picks
 * one action per item in a fixed order. The main-thread handler posts the privacy-status update so
 * that it runs after the menu list it edits.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ExpandableListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.ump.UserMessagingPlatform;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog;
import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.List;

import app.billing.PurchaseDialogs;
import app.billing.PurchaseEvent;
import app.billing.PurchaseResult;
import app.core.MenuData;
import app.dialogs.actions.DialogActionListener;
import app.viewmodel2.MenuViewModel;
import app.viewmodel2.PurchaseViewModel;
import logging.Logger;

/**
 * The drawer host: the menu of MenuViewModel in the drawer, each item opening the screen it names
 * or, for an offer of the billing part, starting its purchase.
 */
public class MainActivity extends AppCompatActivity implements UnlockFunctionalityDialog.PurchaseListener, DialogActionListener {
    private static final String TAG = "MainActivity";
    protected Context context;
    protected Handler handler;
    private DrawerLayout drawerLayout;
    private MenuExpandableAdapter menuAdapter;
    private MenuViewModel menuViewModel;
    private PurchaseViewModel purchaseViewModel;

    /**
     * Subclasses may return another layout; it must still contain toolbar, drawer_layout,
     * menu_list and main_content, which initialize looks up.
     */
    protected int getLayoutResId() {
        return R.layout.main_with_ad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // Runnables posted here run on the UI thread after the current work finishes, which both
        // privacy-status posts rely on.
        handler = new Handler(Looper.getMainLooper());
        setContentView(getLayoutResId());
        initialize(savedInstanceState);
    }

    protected boolean initialize(Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the layout; syncState sets the icon to
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        ExpandableListView menuList = findViewById(R.id.menu_list);
        CallsAutoresponderApplication app = (CallsAutoresponderApplication) getApplication();
        menuViewModel = new ViewModelProvider(this, MenuViewModel.Companion.createFactory(app)).get(MenuViewModel.class);
        // Each emitted list gets a fresh adapter; the click listeners read menuAdapter at click
        // time, so they always see the latest list.
        menuViewModel.getMenuData().observe(this, items -> {
            menuAdapter = new MenuExpandableAdapter(this, (List<MenuData>) items);
            menuList.setAdapter(menuAdapter);
        });
        // Once the purchases are read, the offers of what is not owned join the menu.
        purchaseViewModel = new ViewModelProvider(this, PurchaseViewModel.Companion.newCreator(app)).get(PurchaseViewModel.class);
        FlowLiveDataConversions.asLiveData(purchaseViewModel.getState()).observe(this, state -> {
            if (state.isReady()) {
                menuViewModel.addBillingMenuItems(state);
                // the new list holds no privacy item: it joins again after that list
                handler.post(this::updateConsentPrivacyStatus);
            }
        });
        purchaseViewModel.getPurchaseEvents().observe(this, this::handleBillingResult);
        // Posted after the first menu list, which updateConsentPrivacyStatus edits.
        handler.post(this::updateConsentPrivacyStatus);
        menuList.setOnGroupClickListener((parent, v, groupPosition, id) -> {
            MenuData item = (MenuData) menuAdapter.getGroup(groupPosition);
            // Groups with a submenu return false so the list expands or collapses them itself; a
            // null group is also left to the default handling.
            if (item == null || item.hasSubmenu()) {
                return false;
            }
            openMenuItem(item);
            return true;
        });
        // A child is always opened and the click is always reported as handled.
        menuList.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            openMenuItem((MenuData) menuAdapter.getChild(groupPosition, childPosition));
            return true;
        });
        // Only on a fresh start: after a configuration change the fragment manager restores the
        // earlier fragment, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, app.createFragment(1, R.string.add_responder_profile)).commit();
        }
        return true;
    }

    @Override
    public void onUnlockRequested(String sku) {
        // Drawer offers reach this too, through openMenuItem.
        purchaseViewModel.launchBillingFlow(this, sku);
    }

    private void updateConsentPrivacyStatus() {
        menuViewModel.updateConsentPrivacyStatus(UserMessagingPlatform.getConsentInformation(this).getPrivacyOptionsRequirementStatus());
    }

    /** The answer of a purchase started from the drawer, shown and cleared as the status screen does. */
    private void handleBillingResult(PurchaseEvent event) {
        // ALREADY_OWNED also records the purchase as owned; DONE and ERROR only show a result
        // dialog. Any other state returns before clearBillingFlow, so the flow is left as it is.
        if (event.getState() == PurchaseResult.ALREADY_OWNED) {
            PurchaseDialogs.INSTANCE.showAlreadyOwned(getSupportFragmentManager(), this);
            purchaseViewModel.setPurchaseOwned(event);
        } else if (event.getState() == PurchaseResult.DONE || event.getState() == PurchaseResult.ERROR) {
            PurchaseDialogs.INSTANCE.showPurchaseResult(this, getSupportFragmentManager(), event.getMessage(), event.getState() == PurchaseResult.DONE);
        } else {
            return;
        }
        purchaseViewModel.clearBillingFlow();
    }

    @Override
    public void doPositiveClick(int id, boolean checked) {
    }

    @Override
    public void doNegativeClick(int id) {
    }

    @Override
    public void doNeutralClick(int id, boolean checked) {
    }

    /**
     * The checks run in order: a non-empty sku wins even if the item also names a screen, and the
     * literal showPrivacyOptionsForm is caught before it could be taken as a class name; then a
     * class name, then a link. An item with none of these only closes the drawer.
     */
    private void openMenuItem(MenuData item) {
        Logger.debug(TAG, "openMenuItem " + item);
        drawerLayout.closeDrawer(GravityCompat.START);
        try {
            if (!TextUtils.isEmpty(item.getSku())) {
                onUnlockRequested(item.getSku());
            } else if ("showPrivacyOptionsForm".equals(item.getOpenScreen())) {
                UserMessagingPlatform.showPrivacyOptionsForm(this, formError -> { });
            } else if (!TextUtils.isEmpty(item.getOpenScreen())) {
                // openScreen must be a fully qualified activity class name; an unknown name throws
                // ClassNotFoundException, which is caught below.
                startActivity(new Intent(this, Class.forName(item.getOpenScreen())));
            } else if (!TextUtils.isEmpty(item.getLink())) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink())));
            }
        } catch (ClassNotFoundException | ActivityNotFoundException e) {
            // The error is only logged; the drawer is already closed and nothing else happens.
            Logger.error(TAG, "Error open from menu " + item.getOpenScreen(), e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is closed.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
}
