/*
 * Hosts the profile list screen. onCreate reads the status type and the activate-dialog flag from
 * the intent, adds a profile fragment and makes the floating button open the add-profile screen.
 * On creation it shows at most one pending dialog: the activate description, or else the update
 * prompt, each driven by flags in SettingsHandler. Billing state collected while the screen is
 * started shows the banner and preloads an interstitial. The profileSaved flag links that preload
 * to onResume, which shows the interstitial after a 200 ms delay. ProfileController's message
 * callback is set in onStart and reset in onStop.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.animation.AppSession as AnalyticsTracker
import app.animation.MarketLauncher
import app.binding.SetProfileBinding
import app.contacts.model.ProfileDetails
import app.core.SettingsHandler
import app.core.UiConst
import app.core.UiUtils
import logging.Logger
import app.viewmodel2.AdsViewModel
import app.viewmodel2.PurchaseViewModel
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog
import com.zalneren.smsautoreplytextmessagefree.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext

class SetProfile : AppCompatActivity(),
    AdapterView.OnItemSelectedListener,
    ProfileController.MessageCallback,
    CoroutineScope,
    UnlockFunctionalityDialog.PurchaseListener {

    private lateinit var binding: SetProfileBinding

    /**
     * Combines the job created in onCreate with the main dispatcher; because job is lateinit,
     * reading this before onCreate throws.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Stays -1 until onCreate overwrites it from the "status_type" extra.
     */
    private var currentType = -1

    /**
     * Logged as a "warning_action" event in onStart, but only when it is not empty.
     */
    private val pressedMenuLog: StringBuilder = StringBuilder()

    private var showActivateDialog = false

    /**
     * An instance field, so each new activity instance shows pending dialogs once.
     */
    private var firstLaunch = true

    private lateinit var job: Job

    private val updateDialog: AlertDialog by lazy { createUpdateDialog() }

    // Built on first show; building it marks the activate description as seen
    private val infoDialog: AlertDialog by lazy { createInfoDialog() }

    /**
     * The factory casts application, so a different Application class would throw
     * ClassCastException here.
     */
    private val billingViewModel by viewModels<PurchaseViewModel> {
        PurchaseViewModel.newCreator(application as CallsAutoresponderApplication)
    }

    private var analytics : AnalyticsTracker? = null

    /**
     * Not tied to job, so coroutines launched here are not cancelled when job is.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.IO)

    private var prefs: SettingsHandler? = null

    private val bannerViewModel by viewModels<AdsViewModel> {
        AdsViewModel.FACTORY.createInitializer(application as CallsAutoresponderApplication)
    }

    private var started = false
    private var resumed = false

    private var freeKeywords = java.util.ArrayList<String>()

    /**
     * Uses the application's fragment factory when an instance exists, otherwise
     * ProfileFragment.newInstance with the same arguments.
     */
    private fun createProfileFragment() =
        CallsAutoresponderApplication.getInstance()
            ?.createFragment(1, R.string.add_responder_profile)
            ?: ProfileFragment.newInstance(1, R.string.add_responder_profile)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()

        Logger.d(TAG, "onCreate")

        resumed = false
        started = true
        prefs = SettingsHandler.getInstance(this)
        analytics = AnalyticsTracker(this)

        // Used only when the intent has no "status_type" extra; for example, with keywords present
        // and no extra, currentType becomes 3.
        var defaultType = 1

        if (UiConst.hasKeywords(this)) {
            defaultType = 3
        }

        val intent = intent
        currentType = intent.getIntExtra("status_type", defaultType)
        showActivateDialog = intent.getBooleanExtra("show_activate_dialog", false)

        Logger.d(TAG, "initialization currentType=" + currentType + " showActivateDescrDialog=" + showActivateDialog)

        binding = SetProfileBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        val f = createProfileFragment()
        supportFragmentManager
            .beginTransaction()
            .add(R.id.profiles_container, f)
            .commit()

        // Raises the button above sibling views such as the fragment container.
        binding.data.floatingActionButton.bringToFront()

        binding.data.floatingActionButton.setOnClickListener { view ->
            onFloatingButtonClick(view)
        }

        // Splits the comma-separated resource with no trimming, so "a, b" yields "a" and " b".
        freeKeywords =
            ArrayList(java.util.Arrays.asList(
                *resources.getString(R.string.free_keywords)
                    .split(",")
                    .toTypedArray())
            )

        if (firstLaunch) {
            showPendingDialogs()
            firstLaunch = false
        }

        // repeatOnLifecycle cancels collection when the screen stops and starts it again on each
        // return to STARTED.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                billingViewModel.state.collect {
                    if (it.isPurchased && !billingViewModel.isAdsRemoved) {
                        showBanner()
                        // Preloads once per pending interstitial; onResume clears profileSaved
                        // after showing it, which allows the next preload.
                        if (!profileSaved) {
                            bannerViewModel.preloadInterstitial(this@SetProfile)
                            profileSaved = true
                        }
                    }
                }
            }
        }
    }

    /**
     * The positive button tries to open the market before dismissing; the negative button only
     * dismisses.
     */
    private fun createUpdateDialog(): AlertDialog =
        AlertDialog.Builder(this)
                .apply {
                    setTitle(R.string.update_dialog_title)
                    setMessage(R.string.update_dialog_main_message)
                    setPositiveButton(R.string.btn_update) { dialog, _ ->
                        openMarket()
                        dialog.dismiss()
                    }
                    setNegativeButton(R.string.btn_later) { dialog, _ ->
                         dialog.dismiss()
                    }
                }
                .create()

    private fun createInfoDialog(): AlertDialog =
        AlertDialog.Builder(this@SetProfile)
                .apply {
                    setTitle(R.string.info_title)

                    val v = layoutInflater.inflate(R.layout.info_dialog, null)

                    v.findViewById<TextView>(R.id.supported_messengers).apply {
                        UiUtils.helpers.setLinkText(this@SetProfile, this,
                            R.string.first_supported_messenger,
                            R.string.first_supported_messenger_market_link, false)
                    }
                    v.findViewById<TextView>(R.id.supported_messengers_desc).apply {
                        UiUtils.helpers.setLinkText(this@SetProfile, this,
                            R.string.supported_messengers_description_with_link,
                            R.string.supported_messenger_link, false)
                    }
                    v.findViewById<TextView>(R.id.driving_desc_id).apply {
                        app.animation.UiUtils.setTextWithLinksAndBold(this@SetProfile, this, R.string.activate_description2)
                    }
                    setView(v)
                    setPositiveButton(R.string.btn_ok) { dialog, _ ->
                        dialog.dismiss()
                    }
                    prefs?.saveBoolean("dont_show_activate_descr", true, true)
                }
                .create()

    /**
     * The activate description takes priority; "need_update" is cleared right after the update
     * prompt is shown, so the prompt appears once per flag set.
     */
    private fun showPendingDialogs() {
        if (shouldShowActivateDescr()) {
            showActivateDescrDialog()
        } else if (prefs?.getBoolean("need_update", false) == true) {
            updateDialog.show()
            prefs?.saveBoolean("need_update", false, true)
        }
    }

    /**
     * True only if the intent asked for the dialog and the user has not already seen it; for
     * example, an extra of true with a stored false gives true. Null prefs count as not seen.
     */
    private fun shouldShowActivateDescr(): Boolean {
        val dontShowAgain = prefs?.getBoolean("dont_show_activate_descr", false) ?: false
        Logger.d(TAG, "needShowActivateDescrDialog showActivateDescrDialog=$showActivateDialog dontShowActivateDescription=$dontShowAgain")
        return showActivateDialog && !dontShowAgain
    }

    private fun onFloatingButtonClick(view: View) {
        Logger.d(TAG, "floatingActionButton onClick")
        openAddProfileScreen()
    }

    private fun openAddProfileScreen() {
        // The target activity class comes from the application, and the extra tells that screen it
        // was opened from here.
        val addProfileClass: Class<*> = CallsAutoresponderApplication.getAddProfileClass(this)
        Logger.d(TAG, "openAddProfileScreen addProfileClass=" + addProfileClass.name)
        val intent = Intent(this, addProfileClass)
        intent.putExtra("FromSetProfile", true)
        startActivity(intent)
    }

    private fun showActivateDescrDialog() {
        Logger.d(TAG, "showActivateDescrDialog")
        infoDialog.show()
    }

    /**
     * Home finishes the activity, yet the item still goes to super, whose result is returned.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Both selection callbacks are empty, so selection events have no effect.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {}

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Pauses the banner here; onResume resumes it.
     */
    override fun onPause() {
        super.onPause()
        bannerViewModel.pauseBanner()
    }

    override fun onResume() {
        super.onResume()
        bannerViewModel.resumeBanner()

        // Waits 200 ms on the IO dispatcher, then switches to main to show the interstitial and
        // clear the flag, so the flag is read on an IO thread.
        coroutineScope.launch {
            delay(200)
            if (profileSaved) {
                withContext(Dispatchers.Main) {
                    bannerViewModel.showInterstitial(this@SetProfile)
                    profileSaved = false
                }
            }
        }
    }

    /**
     * Destroys the ad view model when ads are removed; otherwise it shows the banner in the
     * binding's placeholder layout.
     */
    private fun showBanner() {
        Logger.i(TAG, "showBanner isAdsRemoved=${billingViewModel.isAdsRemoved}")
        if (billingViewModel.isAdsRemoved) {
            bannerViewModel.destroy()
        } else {
            val adPlaceholder = binding.banner.linearLayout
            bannerViewModel.showBanner(this@SetProfile, adPlaceholder)
        }
    }

    private fun openMarket() {
        // Any exception from launching the market is logged and not rethrown, so the update button
        // cannot crash the screen.
        try {
            MarketLauncher(this).launch()
        } catch (e: Exception) {
            Logger.e(TAG, "Error open market : " + e.message, e)
        }
    }

    /**
     * Called by the unlock dialog; starts the purchase flow for the given SKU with this activity.
     */
    override fun onUnlockRequested(sku: String) {
        billingViewModel.launchBillingFlow(this@SetProfile, sku)
    }

    /**
     * Set by the billing collector after an interstitial preload and cleared once onResume shows
     * it.
     */
    private var profileSaved = false

    /**
     * Shows controller messages as a long Snackbar on the content root view.
     */
    override fun onMessage(info: String) {
        Snackbar.make(findViewById(android.R.id.content), info, Snackbar.LENGTH_LONG).show()
    }

    override fun onStart() {
        super.onStart()
        // Registers this activity for controller messages while it is visible; onStop resets the
        // controller before the superclass stops.
        ProfileController.setMessageCallback(this)

        if (pressedMenuLog.isNotEmpty()) {
            analytics?.logEvent("warning_action", "menu_press", pressedMenuLog.toString())
        }
    }

    override fun onStop() {
        ProfileController.resetInstance()
        super.onStop()
    }

    /**
     * Opens the status editor with "open_add" set to false and the given profile, status and type
     * as extras.
     */
    fun openEditStatus(profileId: Int?, statusId: Int, type: Int) {
        val intent = Intent(this, EditResponderStatus::class.java)
        intent.putExtra("open_add", false)
        intent.putExtra("profile_id", profileId)
        intent.putExtra("status_id", statusId)
        intent.putExtra("status_type", type)
        Logger.d(TAG, "open edit status for status id $statusId")
        startActivity(intent)
    }

    private var callback: ProfileDetails? = null

    /**
     * Stores the given details object, replacing any earlier one; null is accepted.
     */
    fun setCallback(callback: ProfileDetails?) {
        this.callback = callback
    }

    companion object {
        /**
         * Log tag for every Logger call in this class.
         */
        private const val TAG = "SetProfile"
    }
}
