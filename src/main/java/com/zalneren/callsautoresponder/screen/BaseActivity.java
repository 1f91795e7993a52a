/*
 * Common base for the app's screens. onCreate sets up shared state (context, preferences, handler,
 * locale), then calls the subclass's initContent, and only when that returns true does it show any
 * pending debug-mode warning. It also provides toolbar setup, an optional delete mode whose
 * select-all, unselect-all, cancel and delete buttons work on the selectedItems list through
 * overridable hooks, alert and permission-denied dialogs, and handling of results from the keyword
 * dashboard and the Firebase sign-in flow. One-shot messages and flags live in SettingsHandler
 * preferences and are cleared once used, and the progress fragment is dismissed on stop and shown
 * again on start.
 */
package com.zalneren.callsautoresponder.screen;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import app.animation.AppSession;
import app.animation.LocaleUtils;
import app.core.SettingsHandler;
import app.dialogs.AlertDialogFragment;
import app.dialogs.ProgressDialogFragment;

import com.firebase.ui.auth.IdpResponse;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.ProfileController;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

import app.dialogs.actions.DialogActionListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity implements DialogActionListener {
    /**
     * Permission sets kept as static arrays shared by every instance; the arrays are mutable, so a
     * change to an element is seen by all screens.
     */
    protected static String[] contactsAndStoragePermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected static String[] readContactsPermission = {Manifest.permission.READ_CONTACTS};
    protected static String[] readContactsPermissionAlt = {Manifest.permission.READ_CONTACTS};
    protected static String[] contactsAndExternalReadPermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE};
    protected static String[] readContactsPermissionOnly = {Manifest.permission.READ_CONTACTS};
    protected static String [] contactsAndWriteStoragePermissions = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    protected static String[] readContactsPermissionFallback = {Manifest.permission.READ_CONTACTS};
    protected ActionBar toolbarActionBar;
    protected String[] helpMenuTitles;
    protected String[] helpMenuLinks;
    protected String[] helpTypes;
    protected boolean created;
    protected Context context;
    protected AppCompatActivity activity;
    protected AppSession appPreferences;
    protected InputMethodManager inputMethodManager;
    protected Handler handler;
    protected SettingsHandler prefs;
    protected View rootView;
    protected PopupWindow popupWindow;
    protected ImageView turnDeleteOnView;
    protected View deleteButtonsView;
    protected Button deleteButton;
    protected Button cancelButton;
    protected Button selectAllButton;
    protected Button unselectAllButton;
    /**
     * True while the delete bar is visible; only setDeleteMode changes it, and while it is set
     * Back leaves delete mode instead of closing the screen.
     */
    protected boolean deleteMode;
    /**
     * Raw list of selected item ids, created fresh by showDeleteButtons; the select-all code
     * treats its entries as Long.
     */
    protected ArrayList selectedItems;
    protected ProgressDialogFragment progressFragment;
    /**
     * Set in onStop whenever a progress fragment exists, so onStart shows it again when the screen
     * returns.
     */
    private boolean progressShown = false;
    protected int mode = 0;

    /**
     * Counts failed sign-in results in preferences. Example: a stored 2 becomes 3, which reaches
     * the limit and calls handleLoginSuccess before 3 is saved; nothing here resets the count, so
     * every later failure also marks the user as logged in.
     */
    private void recordLoginError() {
        int errors = prefs.getInt("fierbase_login_error_count", 0);
        errors++;
        // After three failed attempts the user is treated as logged in
        if (errors >= 3) {
            handleLoginSuccess();
        }
        prefs.saveInt("fierbase_login_error_count", errors, true);
    }

    private void handleLoginSuccess() {
        // The flag is stored before any message, so it is set even when the keyword dashboard
        // opens in place of the snackbar.
        prefs.saveBoolean("user_login", true, true);

        // When a dashboard opening is pending, the success message is passed to that screen
        // instead of being shown here.
        if (!checkKeywordDashboardOpen(R.string.fb_phone_login_success)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.fb_phone_login_success, Snackbar.LENGTH_LONG).show();
        }
    }

    private void initToolbarWithTitle(int titleResId, String title, boolean withUp, boolean deleteMode) {
        applyToolbar(titleResId, title, withUp, deleteMode, true);
    }

    private void showSnackbar(String snackbarStr, int duration) {
        Snackbar.make(findViewById(android.R.id.content), snackbarStr, duration).show();
    }

    /**
     * Returns null here, so Select all does nothing unless a subclass returns its item ids; those
     * must be Long, because the listener casts each element.
     */
    protected List getSelectableItems() {
        return null;
    }

    protected void hideDeleteButtons() {
        // Looked up on each call and null-checked, so a layout without a delete bar is accepted.
        deleteButtonsView = findViewById(R.id.delete_buttons_view);
        if (deleteButtonsView != null) deleteButtonsView.setVisibility(View.GONE);
        if (turnDeleteOnView != null) turnDeleteOnView.setVisibility(View.GONE);
    }

    protected void showDeleteButtons() {
        // Any earlier selection is dropped. The views below are not null-checked, so the layout
        // must contain the delete bar and its four buttons, and applyToolbar must already have
        // found turnDeleteOnView.
        selectedItems = new ArrayList<>();
        deleteButtonsView = findViewById(R.id.delete_buttons_view);
        deleteButton = findViewById(R.id.delete_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        selectAllButton = findViewById(R.id.select_all_btn);
        unselectAllButton = findViewById(R.id.unselect_all_btn);
        // Starts with the bar hidden and only the toggle icon visible; tapping the toggle enters
        // delete mode and reveals the bar.
        deleteButtonsView.setVisibility(View.GONE);
        turnDeleteOnView.setVisibility(View.VISIBLE);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.debugEnabled) Logger.debug("BaseActivity", "selectAllBtn.onClick");
                List items = getSelectableItems();
                if (items != null && items.size() != 0 && selectedItems != null) {
                    for (Long id : (List<Long>)items) {
                        // Skips ids already selected, so the list holds no duplicates. Example:
                        // selected [3] and items [3, 5] give [3, 5].
                        if (!selectedItems.contains(id)) {
                            selectedItems.add(id);
                        }
                    }
                    onSelectionChanged();
                }
            }
        });
        unselectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.debugEnabled) Logger.debug("BaseActivity", "unselectAllBtn.onClick");
                selectedItems.clear();
                onSelectionChanged();
            }
        });
        turnDeleteOnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.debugEnabled) Logger.debug("BaseActivity", "turnDeleteOnBtn.onClick");
                setDeleteMode(true);
                onSelectionChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.debugEnabled) Logger.debug("BaseActivity", "cancelBtn.onClick");
                selectedItems.clear();
                setDeleteMode(false);
                onSelectionChanged();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Logger.debugEnabled) Logger.debug("BaseActivity", "deleteBtn.onClick");
                // With nothing selected, Delete only leaves delete mode.
                if (selectedItems.isEmpty()) {
                    setDeleteMode(false);
                } else {
                    // canDeleteSelected decides; when it returns false, the selection and delete
                    // mode are kept so the user can go on.
                    if (canDeleteSelected()) {
                        selectedItems.clear();
                        setDeleteMode(false);
                    }
                }
                onSelectionChanged();
            }
        });
    }

    /**
     * Hook for the delete action; the default allows it, which clears the selection and ends
     * delete mode.
     */
    protected boolean canDeleteSelected() {
        return true;
    }

    /**
     * Does nothing when the layout has no R.id.toolbar, in which case the help arrays and
     * turnDeleteOnView stay unset.
     */
    protected void applyToolbar(int titleResId, String title, boolean withUp, boolean deleteMode, boolean toolbarHomeButton) {
        Logger.debug("BaseActivity", "initToolBar");
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbarActionBar = getSupportActionBar();
            // A resource id of 0 or less means no resource title; a non-empty title string is
            // applied after it and so takes precedence.
            if (titleResId > 0) {
                toolbarActionBar.setTitle(titleResId);
            }
            if (!TextUtils.isEmpty(title)) {
                toolbarActionBar.setTitle(title);
            }
            if (withUp && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                Drawable drawable = toolbar.getNavigationIcon();
                if (drawable != null) {
                    // Tints the Up arrow white; getNavigationIcon returns null when the toolbar
                    // shows no navigation icon.
                    drawable.setTint(getResources().getColor(R.color.white));
                }
            }
            turnDeleteOnView = toolbar.findViewById(R.id.turn_delete_on);
            // True builds the delete controls, false only hides them; setDeleteMode needs the bar
            // found by one of these two calls.
            if (deleteMode) {
                showDeleteButtons();
            } else {
                hideDeleteButtons();
            }
            helpMenuTitles = getResources().getStringArray(R.array.help_sub_menu);
            helpMenuLinks = getResources().getStringArray(R.array.help_sub_menu_links);
            helpTypes = getResources().getStringArray(R.array.help_type);
        }
    }

    protected void initToolbar(int titleResId, boolean withUp, boolean deleteMode) {
        initToolbarWithTitle(titleResId, null, withUp, deleteMode);
    }

    protected boolean isAllPermissionsGranted(int[] grantResults) {
        boolean granted = true;
        // Every entry must be PERMISSION_GRANTED. An empty array yields true, so callers check the
        // length first, as onRequestPermissionsResult does for code 10.
        for (int value : grantResults) {
            if (value != PackageManager.PERMISSION_GRANTED) granted = false;
        }
        Logger.info("BaseActivity", "isAllPermissionsGranted " + granted);
        return granted;
    }

    protected void showPermissionDeniedDialog() {
        String appName = getString(R.string.app_name);
        // Puts the app name in place of the literal %s in the localized text; 79 is the dialog id
        // the listener callbacks receive.
        String text = getString(R.string.no_permissions_for_activate_profile).replace("%s", appName);
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory.createWithMessageText(79, R.string.error, text, R.string.btn_close, -1);
        alertDialogFragment.setListener(this).show(getSupportFragmentManager(), "alertdialog");
    }

    protected void onPermissionsGranted() {
    }

    protected void onDeleteModeChanged(boolean deleteModeOn) {
    }

    protected void openKeywordDashboard(int snackbarMessageResId) {
        try {
            // Resolved by name at run time. If the class or activity is missing, the failure is
            // only logged, and only when debug logging is on, so the call otherwise does nothing.
            Class<?> cl = Class.forName("com.zalneren.callsautoresponder.screen.KeywordDashboard");
            Intent intent = new Intent(context, cl);
            intent.putExtra("snackbarStr", snackbarMessageResId);
            // A result with code -11 and a positive snackbarStr extra is shown as a snackbar by
            // onActivityResult, whatever the request code.
            startActivityForResult(intent, 102);
        } catch (ClassNotFoundException e) {
            if (Logger.debugEnabled) Logger.error("BaseActivity", "Error open from menu class com.zalneren.callsautoresponder.screen.KeywordDashboard", e);
        } catch (ActivityNotFoundException e2) {
            if (Logger.debugEnabled) Logger.error("BaseActivity", "ActivityNotFoundException open from menu class com.zalneren.callsautoresponder.screen.KeywordDashboard", e2);
        }
    }

    /**
     * One-shot request kept in preferences: when set, it opens the keyword dashboard, clears the
     * flag and returns true so the caller skips its own message.
     */
    protected boolean checkKeywordDashboardOpen(int snackbarMessageResId) {
        boolean requestDash = prefs.getBoolean("kw_dashboard_open", false);
        if (requestDash) {
            openKeywordDashboard(snackbarMessageResId);
            prefs.saveBoolean("kw_dashboard_open", false, true);
            return true;
        }
        return false;
    }

    protected void onSelectionChanged() {
    }

    @Override
    public void doNegativeClick(int id) {
        Logger.debug("BaseActivity", "doNegativeClick id=" + id);
    }

    @Override
    public void doNeutralClick(int id, boolean checked) {
    }

    @Override
    public void doPositiveClick(int id, boolean checked) {
        Logger.debug("BaseActivity", "doPositiveClick id=" + id);
        // Id 34 is given to both debug dialogs created in onCreate; a positive click turns debug
        // mode off and confirms it with a snackbar.
        if (id == 34) {
            ProfileController.turnOffDebug(false, this);
            Snackbar.make(findViewById(android.R.id.content), R.string.debug_turned_off, Snackbar.LENGTH_LONG).show();
        }
    }

    protected void showAlertDialog(int id, int title, int message) {
        AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory.createWithTitleAndMessageId(id, title, message, R.string.btn_close);
        alertDialogFragment.setListener(this).show(getSupportFragmentManager(), "alertdialog");
    }

    protected void setDeleteMode(boolean deleteModeOn) {
        if (Logger.debugEnabled) Logger.debug("BaseActivity", "turnDeleteMode isOn=" + deleteModeOn);
        // Acts only on a real change, so repeated calls with the same value do not rerun
        // onDeleteModeChanged. deleteButtonsView must already have been found by showDeleteButtons
        // or hideDeleteButtons.
        if (deleteMode != deleteModeOn) {
            deleteMode = deleteModeOn;
            deleteButtonsView.setVisibility(deleteMode? View.VISIBLE:View.GONE);
            onDeleteModeChanged(deleteMode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.debug("BaseActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        // Code -11 with data is handled first, for any request code; other results go on to the
        // sign-in check.
        if (resultCode == -11 && data != null) {
            int stringId = data.getIntExtra("snackbarStr", -1);
            if (stringId > 0) {
                Snackbar.make(findViewById(android.R.id.content), stringId, Snackbar.LENGTH_LONG).show();
            }
        } else {
            // 101 is the sign-in request. A missing response and a result other than RESULT_OK
            // both count as a failed attempt.
            if (requestCode == 101) {
                Logger.debug("BaseActivity", "Firebase Auth result received.");
                IdpResponse response = IdpResponse.fromResultIntent(data);
                if (response == null) {
                    Logger.debug("BaseActivity", "Firebase Auth response is NULL. Return.");
                    recordLoginError();
                    return;
                }
                Logger.debug("BaseActivity", "Firebase Auth result =" + response.toString());

                if (resultCode == RESULT_OK) {
                    // Successfully signed in
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    FirebaseUser user = auth.getCurrentUser();
                    Logger.debug("BaseActivity", "Firebase Auth User=" + user.getDisplayName());
                    handleLoginSuccess();
                } else {
                    Logger.debug("BaseActivity", "Sign in failed.");
                    recordLoginError();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In delete mode, Back exits that mode and refreshes the selection state instead of
        // closing; isFinishing lets a screen that is already closing go back normally.
        if (deleteMode && !isFinishing()) {
            setDeleteMode(false);
            onSelectionChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These fields are set before initContent, so subclasses can use context and prefs while
        // building their content.
        activity = this;
        context = this;
        created = true;
        Logger.info("BaseActivity", "onCreate " + getClass().getSimpleName());
        inputMethodManager = (InputMethodManager) getSystemService("input_method");
        handler = new Handler();
        prefs = SettingsHandler.getInstance(context);
        appPreferences = new AppSession(context);
        String applicationLanguage = CallsAutoresponderApplication.getAppLanguage();
        Logger.debug("BaseActivity", "onCreate applicationLanguage=" + applicationLanguage);
        // The stored language, when present, is applied before initContent inflates the subclass
        // layout.
        if (!TextUtils.isEmpty(applicationLanguage)) {
            LocaleUtils.setLocale(this, applicationLanguage);
        }
        boolean continueInit = initContent(savedInstanceState);
        // A subclass returns false to stop here and skip the debug dialogs.
        if (!continueInit) {
            return;
        }
        Logger.debug("BaseActivity", "onCreate SHOW_DEBUG_LOG_TIME_DLG=" + prefs.getBoolean("show_long_debug_dialog", false));
        // The overtime warning wins over the long-debug warning; each flag is cleared after its
        // dialog is shown, so each dialog appears once.
        if (prefs.getBoolean("show_debug_over_time_dialog", false)) {
            Logger.debug("BaseActivity", "show debug over time dialog");
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory.createWithTitleAndMessageId(34, R.string.warning, R.string.debug_mode_overtime, R.string.btn_close);
            alertDialogFragment.setListener(this).show(getSupportFragmentManager(), "alertdialog");
            prefs.saveBoolean("show_debug_over_time_dialog", false, true);
        } else if (prefs.getBoolean("show_long_debug_dialog", false)) {
            Logger.debug("BaseActivity", "show debug dialog");
            AlertDialogFragment alertDialogFragment = AlertDialogFragment.factory.createWithTwoButtonIds(34, R.string.warning, R.string.debug_mode_time_warning, R.string.btn_turn_off, R.string.btn_cancel);
            alertDialogFragment.setListener(this).show(getSupportFragmentManager(), "alertdialog");
            prefs.saveBoolean("show_long_debug_dialog", false, true);
        }
    }

    protected abstract boolean initContent(Bundle savedInstanceState);

    @Override
    protected void onDestroy() {
        Logger.debug("BaseActivity", "onDestroy this=" + this);
        // Drops the references this activity holds and releases the AppSession; context stays set.
        progressFragment = null;
        inputMethodManager = null;
        handler = null;
        rootView = null;
        selectedItems = null;
        activity = null;
        if (appPreferences != null) {
            appPreferences.release();
        }
        appPreferences = null;
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar Up arrow finishes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // Closes any open popup so it is not left attached to the paused window.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.debug("BaseActivity", "onRequestPermissionsResult requestCode=" + requestCode);
        switch (requestCode) {
            case 10:
                // An empty result array, which Android delivers when the request is interrupted,
                // is ignored.
                if (grantResults.length > 0) {
                    if (isAllPermissionsGranted(grantResults)) {
                        // onPermissionsGranted runs 200 ms later on a new main-thread Handler
                        // rather than inside this callback.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onPermissionsGranted();
                            }
                        }, 200);
                    } else {
                        showPermissionDeniedDialog();
                    }
                }
                break;
            // Code 11 is consumed here with no action and is not passed to super.
            case 11:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("BaseActivity", "onResume Setting Tracker screen name: " + getLocalClassName());
        // A pending message stored in preferences is shown once, five seconds after resume; saving
        // an empty string clears it at once, so a later resume does not show it again.
        final String snackbarMessage = prefs.getString("show_snackbar_string", null);
        if (!TextUtils.isEmpty(snackbarMessage)) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showSnackbar(snackbarMessage, Snackbar.LENGTH_LONG);
                }
            }, 5000);
            prefs.saveString("show_snackbar_string", "", true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shows again the progress fragment that onStop dismissed.
        if (progressFragment != null && progressShown) {
            FragmentManager fm = getSupportFragmentManager();
            progressFragment.show(fm, "progressbar_fragment");
        }
    }

    @Override
    protected void onStop() {
        if (progressFragment != null) {
            // dismiss can throw IllegalStateException once state has been saved; the exception is
            // ignored and the fragment is still marked to be shown again.
            try {
                progressFragment.dismiss();
            } catch (IllegalStateException e) {
            }
            progressShown = true;
        }
        super.onStop();
    }
}
