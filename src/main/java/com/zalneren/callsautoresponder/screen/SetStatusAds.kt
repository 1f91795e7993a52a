/*
 * Lets the user attach a status to a profile and choose when the autoresponder runs it: by time,
 * by date, on chosen week days, manually, or tied to chosen paired Bluetooth devices. It then
 * saves the profile and hands over to the main screen. onCreate wires listeners and one
 * ConstraintSet per run type, then loads the profile on the IO dispatcher, followed by the status
 * list, and applies both to the views on Main. selectRepeatType swaps the layout and writes the
 * matching sender type into the shared profile. Locked features go through a pending-SKU flow
 * whose purchase results arrive in the inner BillingListener, and an ad is shown after a
 * successful save.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.annotation.SuppressLint
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.text.format.DateFormat
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.RadioButton
import android.widget.TimePicker
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.Profile
import com.zalneren.callsautoresponder.data.SettingsHandler
import com.zalneren.callsautoresponder.data.Status
import com.zalneren.callsautoresponder.dialog.UnlockFunctionalityDialog
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService
import com.zalneren.callsautoresponder.ui.CustomSpinner
import com.zalneren.callsautoresponder.utils.SharedPreferenceData
import com.zalneren.callsautoresponder.viewmodel.ItemState
import ads.AdsManager
import billing.BillingManager
import billing.BillingUtils
import databinding.ActivityStatusBinding
import datetime.DateUtils
import dialogs.AlertDialogFragment
import dialogs.ChooseBluetoothDialog
import helpers.AppPrefs
import helpers.TextViewHelper
import listeners.AdsRewardListener
import logging.Logger
import res.ColorRes
import res.IdRes
import res.StringRes
import storage.AppContainer
import viewmodels.StatusViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.coroutines.CoroutineContext

/**
 * The activity implements the spinner, dialog, reward-ad and Bluetooth-picker callbacks itself. It
 * is also its own CoroutineScope, so every launch below runs on the main dispatcher under job.
 */
class SetStatusAds : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    CustomSpinner.OnEmptyClickListener, AdsRewardListener, ChooseBluetoothDialog.BluetoothDeviceListener,
    CoroutineScope, UnlockFunctionalityDialog.UnlockDialogListener {

    companion object {

        private const val TAG = "SetStatusAds"

        private const val CHOOSE_BLUETOOTH_DEVICE_DIALOG_FRAGMENT_TAG =
            "choosebluetoothdevicedialog"
        /**
         * Screen-level run types held in repeatType. They are not the profile's sender type codes:
         * selectRepeatType maps them, so that REPEAT_TYPE_TIME and REPEAT_TYPE_WEEK_DAYS both give
         * sender type 2, DATE gives 1, ANSWER_ONCE 3 and BLUETOOTH 4.
         */
        private const val REPEAT_TYPE_TIME = 1
        private const val REPEAT_TYPE_DATE = 2
        private const val REPEAT_TYPE_WEEK_DAYS = 3
        private const val REPEAT_TYPE_ANSWER_ONCE = 4
        private const val REPEAT_TYPE_BLUETOOTH = 5
    }

    private var billingManager: BillingManager? = null
    private var billingListener: BillingListener? = null
    private var handler: Handler? = null
    private var adsManager: AdsManager? = null
    /**
     * Becomes true when a delayed loadAd call reports success. showAds clears it after showing an
     * ad, and onResume schedules a new check while it is false.
     */
    private var adsReady = false
    /**
     * Set by onBillingSkuDetailsReceived. Until then requestUnlockFeature only records the pending
     * SKU and leaves opening the dialog to onItemStateChanged.
     */
    private var skuDetailsLoaded = false
    private var viewModel: StatusViewModel? = null
    /**
     * Activity-level pending unlock request, separate from BillingListener's own pendingSku.
     * showUnlockDialog and a FAILED item state both clear this pair.
     */
    private var pendingPurchase = false
    private var pendingSku: String? = null
    private var preferences: SharedPreferences? = null
    /**
     * Assigned at the start of onCreate. coroutineContext reads it, so a launch before that would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var job: Job
    private lateinit var binding: ActivityStatusBinding
    /**
     * Both ids come from the launching intent with -1 as the default. A statusId of -1 keeps the
     * status stored in the profile.
     */
    private var profileId = 0
    private var statusId = 0
    /**
     * Read from the system setting in onCreate and passed to every time picker and formatted time
     * label.
     */
    private var is24HourFormat = false
    private var statusesList: ArrayList<Status>? = null
    private var statusesAdapter: ArrayAdapter<Status>? = null
    private var repository: AppContainer? = null
    private var textHelper: TextViewHelper? = null
    private var settingsHandler: SettingsHandler? = null
    /**
     * One layout variant per run type, each cloned from the live layout. baseConstraints skips
     * hideUnavailableOptions and is reapplied before every variant.
     */
    private var baseConstraints: ConstraintSet? = null
    private var manualConstraints: ConstraintSet? = null
    private var timeConstraints: ConstraintSet? = null
    private var dateConstraints: ConstraintSet? = null
    private var weekDaysConstraints: ConstraintSet? = null
    private var bluetoothConstraints: ConstraintSet? = null
    /**
     * Current REPEAT_TYPE_* value. It stays 0 until computeRepeatType runs, and getRadioForType
     * maps 0 to no radio.
     */
    private var repeatType = 0
    /**
     * Only written when a status is picked and only read by a log line.
     */
    private var lastStatusId = 0
    /**
     * Loaded in initCurrentProfile on the IO dispatcher. Most handlers dereference it with !!, so
     * they must not run before the first load completes.
     */
    private var profile: Profile? = null
    /**
     * True from onCreate until the first onPause. onResume reloads data only after a pause,
     * because onCreate already starts the first load.
     */
    private var resumed = false
    /**
     * Working start and end moments. Pickers change these first and then write their string forms
     * into profile, so the date and time parts stay in one value.
     */
    private var startTime = Date(System.currentTimeMillis())
    private var endTime = Date(System.currentTimeMillis())
    /**
     * Prefix for this profile's keys in preferences. It is built from the intent's profile id in
     * onCreate and rebuilt in saveProfile from the id that updateProfile returns.
     */
    private var preferenceKey: String = ""

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * the result API requires. The editor's answer goes to onStatusEditResult.
     */
    private var statusEditLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onStatusEditResult(result)
    }

    /**
     * Launched by checkBluetoothPermissions with only the permissions still missing.
     */
    private val requestMultiplePermissions: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { results ->
        onBluetoothPermissionResult(results)
    }

    /**
     * Every launch in this class runs on Dispatchers.Main as a child of job. IO work switches
     * context explicitly with withContext.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Ads-free users get no manager, so adsManager stays null. scheduleAdsCheck and showAds are
     * reached only after the same isAdsFree check.
     */
    private fun initAdsManager() {
        if (!AppPrefs.isAdsFree(this)) {
            adsManager = AdsManager.getInstance(this)
            adsManager?.setListener(this)
        }
    }

    /**
     * Only RESULT_OK is applied. The editor's status_id extra replaces the profile's status id,
     * defaulting to the current id when the extra is absent, and a null data intent leaves the
     * profile untouched. Returning from the editor passes through onPause, so the next onResume
     * copies this id into statusId and reloads the profile and list.
     */
    private fun onStatusEditResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val statusId = result.data
                ?.getIntExtra("status_id", profile!!.statusId())
            statusId?.let {
                profile!!.setStatusId(it)
            }
        }
    }

    /**
     * Posts a load attempt 200 ms later on the main looper. The boolean returned by loadAd becomes
     * adsReady.
     */
    private fun scheduleAdsCheck() {
        handler?.postDelayed({
            adsReady = adsManager!!.loadAd(this)
        }, 200)
    }

    /**
     * Acts only while a SKU is pending. The Bluetooth and read-out SKUs get a two-offer dialog:
     * the single feature and the all-in-one SKU, each with its price. The alarm SKU gets an
     * unlock-by-ads dialog with no price offers. Any other SKU shows nothing, but the pending pair
     * is still cleared, so every request is used up once.
     */
    private fun showUnlockDialog() {
        Logger.debug(TAG, "showUnlockFunctionalityDialog itemSku=$pendingSku")
        if (pendingSku != null) {
            // getSkuDetails can return null before details arrive. The price then falls back to an
            // empty string, and the dialog still opens.
            val price = viewModel!!.getSkuDetails(pendingSku!!)?.price ?: ""
            val allInOnePrice = viewModel!!.getSkuDetails("smsautoreply.all.inone")?.price ?: ""
            // Hides the progress bar that requestUnlockFeature shows while waiting for Bluetooth
            // SKU details.
            binding.progressBar.visibility = View.GONE
            if ("smsautoreply.add.bluetooth" == pendingSku) {
                UnlockFunctionalityDialog.newInstance(
                    UnlockFunctionalityDialog.UnlockData(
                        price, "smsautoreply.add.bluetooth", "has.bluetooth",
                        StringRes.unlock_run_by_bluetooth_desc, StringRes.btn_unlock
                    ),
                    UnlockFunctionalityDialog.UnlockData(
                        allInOnePrice, "smsautoreply.all.inone", "unlock.all.responder",
                        StringRes.unlock_all_functionality_desc, StringRes.btn_unlock_all
                    )
                ).show(supportFragmentManager, "unlock_bluetooth_dialog")
            } else if ("smsautoreply.add.alarm" == pendingSku) {
                UnlockFunctionalityDialog.newAdsInstance(
                    null, null,
                    UnlockFunctionalityDialog.UnlockByAdsData(
                        pendingSku!!, "alarm", StringRes.unlock_alarm_by_show_ads
                    )
                ).show(supportFragmentManager, "unlock_add_alarm_dialog")
            } else if ("smsautoreply.add.tts" == pendingSku) {
                UnlockFunctionalityDialog.newInstance(
                    UnlockFunctionalityDialog.UnlockData(
                        price, "smsautoreply.add.tts", "tts",
                        StringRes.unlock_tts_by_show_ads, StringRes.btn_unlock
                    ),
                    UnlockFunctionalityDialog.UnlockData(
                        allInOnePrice, "smsautoreply.all.inone", "unlock.all.responder",
                        StringRes.unlock_all_functionality_desc, StringRes.btn_unlock_all
                    )
                ).show(supportFragmentManager, "unlock_add_tts_dialog")
            }
            // Cleared after showing so that a later INITIALIZED state in onItemStateChanged does
            // not reopen the same dialog.
            pendingPurchase = false
            pendingSku = null
        }
    }

    /**
     * A dismissed unlock dialog is reported through the same result dialog as a failed purchase,
     * with isSuccess false.
     */
    override fun onUnlockCanceled(appFeature: String) {
        showBillingResultDialog(appFeature, false)
    }

    /**
     * Alert id 108 has no branch in doPositiveClick, so its button only closes the dialog.
     */
    override fun onRewardAdsFailed() {
        AlertDialogFragment.Builder.create(
            108,
            StringRes.error,
            StringRes.reward_ads_not_available_msg,
            StringRes.btn_close, 0
        ).show(supportFragmentManager, "ads_reward_failed_dialog")
    }

    override fun onDialogNegativeClick() {
        Logger.debug(TAG, "onDialogNegativeClick")
    }

    override fun doNeutralClick(id: Int) {
    }

    /**
     * Records the SKU and feature in the listener before starting the flow. The listener's
     * callbacks read them to decide which result dialog to show and which layout to refresh.
     */
    override fun onUnlockClick(sku: String, appFeature: String) {
        billingListener!!.setPending(sku, appFeature)
        billingManager!!.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP)
    }

    /**
     * Stores the unlock for the feature and SKU, then rebuilds the constraint sets and the
     * overlays so the feature no longer looks locked, and reports success.
     */
    override fun onFeatureUnlocked(sku: String, appFeature: String) {
        repository?.featureUnlockStore()?.unlock(appFeature, sku)
        initConstraintSets()
        runOnUiThread { refreshVisibility() }
        showBillingResultDialog(appFeature, true)
    }

    override fun doNegativeClick(id: Int, isChecked: Boolean) {
    }

    /**
     * The Up arrow enabled here is handled in onOptionsItemSelected, which finishes the activity.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = resources.getString(StringRes.set_profile_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.navigationIcon?.setTint(resources.getColor(ColorRes.white))
    }

    /**
     * Posted through handler, so nothing happens while handler is still null before onCreate. The
     * close button uses a 50 ms delay and billing setup uses a 10 s one.
     */
    private fun hideBannerDelayed(delayTimeMillis: Long) {
        handler?.postDelayed({
            hideOneTouchBanner()
        }, delayTimeMillis)
    }

    /**
     * Deferred to the main looper so the banner appears after the billing callback that requested
     * it has returned.
     */
    private fun postShowBanner() {
        handler?.post {
            showOneTouchBanner()
        }
    }

    /**
     * Opens the picker only if no requested permission was denied; an empty result map counts as
     * all granted. The picker re-runs checkBluetoothPermissions, so a partial grant triggers
     * another request rather than a crash.
     */
    private fun onBluetoothPermissionResult(results: Map<String, Boolean>) {
        Logger.debug(TAG, "Bluetooth permissions result: ${results.values}")
        if (!results.values.contains(false)) {
            launch { openChooseBluetoothDeviceDialog() }
        }
    }

    //billing------------------------------------------
    private fun initBillingManager() {
        // Called from onCreate only while some paid feature is still locked. Otherwise
        // billingManager and billingListener stay null.
        Logger.debug(TAG, "Initialize BillingManager")
        billingListener = BillingListener()
        billingManager = BillingManager(this, billingListener)
    }

    //--------------billing manager-----------------------------------------------------------
    inner class BillingListener : BillingManager.BillingListener {
        private var pendingSku: String? = null
        private var pendingFeature: String? = null

        fun setPending(pendingSku: String?, pendingFeature: String?) {
            this.pendingSku = pendingSku
            this.pendingFeature = pendingFeature
        }

        /**
         * Runs on the UI thread once the purchase service finishes. A Bluetooth purchase switches
         * straight to the Bluetooth run type. Alarm and read-out purchases rebuild the constraint
         * sets before refreshing the overlays, so later variants carry the new alpha values.
         */
        private fun onPurchasesHandled() {
            viewModel!!.refreshPurchases()
            val feature = pendingFeature
            if (feature != null) {
                showBillingResultDialog(feature, true)
            }
            if (pendingSku == "smsautoreply.add.bluetooth") {
                selectRepeatType(REPEAT_TYPE_BLUETOOTH)
            } else if (pendingSku == "smsautoreply.add.alarm" || pendingSku == "smsautoreply.add.tts") {
                initConstraintSets()
                refreshVisibility()
            }
            pendingSku = null
            pendingFeature = null
        }

        /**
         * checkAndShowDefaultBanner decides whether this setup shows the one-touch banner. When it
         * does, the banner hides itself 10 000 ms later.
         */
        override fun onBillingClientSetupFinished() {
            Logger.debug(TAG, "onBillingClientSetupFinished")
            if (checkAndShowDefaultBanner()) {
                postShowBanner()
                hideBannerDelayed(10000)
            }
        }

        /**
         * Pushes all SKU details into the view model. From now on requestUnlockFeature opens
         * dialogs at once instead of waiting.
         */
        override fun onBillingSkuDetailsReceived() {
            Logger.debug(TAG, "onBillingSkuDetailsReceived")
            skuDetailsLoaded = true
            viewModel!!.setSkuDetails(billingManager!!.allSkuDetails)
        }

        /**
         * Error code -1 is shown as a billing service disconnect. Any other code reports the
         * pending feature as failed, or shows nothing when no feature is pending. Either way the
         * pending pair is cleared.
         */
        override fun onPurchaseError(sku: String, errorCode: Int, errorMessage: String) {
            Logger.debug(TAG, "onPurchaseError $sku")
            Logger.info(TAG, "showErrorDialogs errorCode=$errorCode errorMessage=$errorMessage")
            if (errorCode == -1) {
                AlertDialogFragment.Builder.create(
                    100,
                    StringRes.title_error,
                    StringRes.billing_service_disconnected_desc,
                    StringRes.btn_ok
                ).show(supportFragmentManager, "service_disconnected")
            } else {
                val feature = pendingFeature
                if (feature != null) {
                    showBillingResultDialog(feature, false)
                }
            }
            pendingSku = null
            pendingFeature = null
        }

        /**
         * Acts only when a SKU is pending. pendingFeature!! assumes the feature was set together
         * with the SKU, as both setPending calls in this activity pass a non-null feature.
         */
        override fun onPurchaseCanceled(responseCode: Int, errorMessage: String) {
            Logger.debug(TAG, "onPurchaseCanceled")
            if (pendingSku != null) {
                showBillingResultDialog(pendingFeature!!, false)
                pendingSku = null
                pendingFeature = null
            }
        }

        /**
         * Saves the purchases, then hands their tokens to PurchaseHandlerIntentService. Its
         * completion is moved onto the UI thread because onPurchasesHandled touches views.
         */
        override fun onPurchasesUpdated(purchases: List<Purchase>) {
            repository?.purchaseStore()?.savePurchases(purchases)
            val purchaseTokens = BillingUtils.getPurchaseTokens(purchases)
            PurchaseHandlerIntentService.handlePurchases(
                this@SetStatusAds, purchaseTokens
            ) {
                runOnUiThread { onPurchasesHandled() }
            }
        }

        /**
         * Marks the device id as used for this SKU, refreshes the overlays and shows the finish
         * dialog, then clears the pending purchase.
         */
        override fun onConsumeFinished(skuId: String) {
            BillingUtils.markDeviceUuidAsUsed(this@SetStatusAds, skuId)
            refreshVisibility()
            BillingUtils.showInAppBillingFinishDialog(
                supportFragmentManager, this@SetStatusAds
            )
            pendingSku = null
            pendingFeature = null
        }

        /**
         * Only forwarded to the view model, which can report it back through an ItemState such as
         * FAILED.
         */
        override fun onBillingClientSetupFailed(responseCode: Int, debugMessage: String) {
            Logger.debug(TAG, "onBillingClientSetupFailed responseCode=$responseCode debugMessage=$debugMessage")
            viewModel!!.onBillingSetupFailed()
        }

        override fun onBillingClientDisconnected() {
            Logger.debug(TAG, "onBillingClientDisconnected")
        }
    }

    /**
     * Ids match the alert dialogs built in this activity. 63 is the no-status warning and opens
     * the editor to add a new status, while 64 (empty message) and 65 open it on the profile's
     * current status. Other ids are ignored.
     */
    override fun doPositiveClick(id: Int, isChecked: Boolean) {
        Logger.info(
            TAG,
            "doPositiveClick id=$id"
        )
        when (id) {
            63 -> openStatusEditor(-1, false)
            64 -> openStatusEditor(
                profile!!.statusId(),
                false
            )
            65 -> openStatusEditor(
                profile!!.statusId(),
                false
            )
        }
    }

    /**
     * The decision reads the member profile's sender type, but only the copy p is changed. For
     * sender type 1 the fixed dates are kept. Otherwise DateUtils rebuilds start (index 0) and end
     * (index 1) relative to currentTime.
     */
    private fun updateProfileTimes(currentTime: Long, p: Profile) {
        if (profile!!.senderType() != 1) {
            val startEndTimes = DateUtils.getStartEndTimes(p, currentTime)
            DateUtils.updateStartTime(p, startEndTimes[0])
            DateUtils.updateEndTime(p, startEndTimes[1])
        }
    }

    //utils----------------------------------------------------------

    /**
     * Checks the bluetooth permissions and requests the missing ones.
     */
    private fun checkBluetoothPermissions(): Boolean {
        // Below API level S the code asks for fine location. From S on it asks for
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN instead.
        val permissions: List<String> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        } else {
            listOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        }
        val requestPermissions = ArrayList<String>()
        for (permission in permissions) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions.add(permission)
            }
        }
        // Returns true only when nothing is missing. Otherwise the system request is launched, and
        // the caller must wait for onBluetoothPermissionResult to retry.
        if (requestPermissions.isEmpty()) {
            return true
        }
        requestMultiplePermissions.launch(requestPermissions.toTypedArray())
        return false
    }

    //UI elements
    private fun getSelectedRepeatTypeKey(): String {
        return if (binding.chooseRunManually.isChecked) {
            "by_manual"
        } else if (binding.chooseByTime.isChecked) {
            "by_tyme"
        } else if (binding.chooseByDate.isChecked) {
            "by_date"
        } else if (binding.chooseByWeekDays.isChecked) {
            "by_week_days"
        } else if (binding.chooseRunOnBluetooth.isChecked) {
            "by_bluetooth"
        } else {
            ""
        }
    }

    /**
     * Called from spinner selection. It writes the chosen status into the profile and recomputes
     * the start preview, which is skipped while the status id is -1.
     */
    private fun applySelectedStatus(status: Status) {
        profile!!.setStatus(status)
        updateStartDescription()
        lastStatusId = status.id()
    }

    // Set status flow---------------------------------------------------------------------
    private fun saveProfile() {
        val status = profile!!.status()
        if (status != null) {
            Logger.info(
                TAG,
                "saveProfile " + status.name() + " type " + status.type()
            )
            preferenceKey = SharedPreferenceData.keyPrefix(
                this,
                repository!!.profiles()
                    .updateProfile(this, profile)
            )
            val editor = preferences?.edit()
            editor?.putBoolean(
                preferenceKey + "read_out_key",
                binding.readOut.isChecked
            )
            editor?.apply()
            // trackEvent has an empty body, so this call records nothing.
            trackEvent("set_status_time", getSelectedRepeatTypeKey())
        }
    }

    private fun trackEvent(category: String, action: String) {
    }

    // ---DateTime picker DatePickerDialog.OnDateSetListener TimePickerDialog.OnTimeSetListener-----
    private fun setupDateTimePickers() {
        // One GregorianCalendar is shared by all handlers. Each handler resets it from startTime
        // or endTime before reading fields, so no picker sees another's values. There are three
        // pairs of time labels, one per layout (time, date, week days), plus two date labels, and
        // all of them edit the same startTime and endTime.
        val calendar = GregorianCalendar()
        binding.fromTimeByTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onFirstStartTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        binding.toTimeByTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onEndTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        binding.startDate.setOnClickListener {
            calendar.timeInMillis = startTime.time
            // DatePickerDialog uses zero-based months like Calendar.MONTH, so the month
            // round-trips through withDate without adjustment.
            DatePickerDialog(
                this,
                { _: DatePicker?, year: Int, month: Int, day: Int ->
                    onStartDateSet(year, month, day)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE]
            ).show()
        }
        binding.endDate.setOnClickListener {
            calendar.timeInMillis = endTime.time
            DatePickerDialog(
                this,
                { _: DatePicker?, year: Int, month: Int, day: Int ->
                    onEndDateSet(year, month, day)
                },
                calendar[Calendar.YEAR],
                calendar[Calendar.MONTH],
                calendar[Calendar.DATE]
            ).show()
        }
        binding.fromDateTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onStartTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        binding.toDateTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onSecondEndTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        binding.fromWdTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onSecondStartTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        binding.toWdTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _: TimePicker?, hour: Int, minute: Int ->
                    onThirdEndTimeSet(hour, minute)
                },
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                is24HourFormat
            ).show()
        }
        // The device label also opens the Bluetooth flow, which leads to the unlock request while
        // the feature is locked.
        binding.bluetoothDevices.setOnClickListener {
            clickOnBluetooth()
        }
    }

    /**
     * Time callbacks change only hour and minute, keep the day of startTime, store the time string
     * and refresh the label of their own layout. For example, a start at 09:30 set to 14:05 stays
     * on its day and becomes 14:05.
     */
    private fun onFirstStartTimeSet(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        profile!!.setStartTime(DateUtils.timeToString(startTime))
        binding.fromTimeByTime.text = DateUtils.getShowTimeString(startTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * End-time counterpart for the time layout, writing setEndTime and the toTimeByTime label.
     */
    private fun onEndTimeSet(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        profile!!.setEndTime(DateUtils.timeToString(endTime))
        binding.toTimeByTime.text = DateUtils.getShowTimeString(endTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * Start time chosen in the date layout, which updates the fromDateTime label.
     */
    private fun onStartTimeSet(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        profile!!.setStartTime(DateUtils.timeToString(startTime))
        binding.fromDateTime.text = DateUtils.getShowTimeString(startTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * Seconds and milliseconds of the source time carry over unchanged. Only hour of day and
     * minute are replaced.
     */
    private fun withTime(time: Long, hour: Int, minute: Int): Date {
        val cal = GregorianCalendar()
        cal.timeInMillis = time
        cal[Calendar.HOUR_OF_DAY] = hour
        cal[Calendar.MINUTE] = minute
        return cal.time
    }

    /**
     * Replaces year, zero-based month and day while keeping the time of day. All three fields are
     * set before the calendar recomputes.
     */
    private fun withDate(time: Long, year: Int, month: Int, day: Int): Date {
        val cal = GregorianCalendar()
        cal.timeInMillis = time
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DATE] = day
        return cal.time
    }

    //update descriptions ----------------------------------------------------------
    private fun setRepeatType(newRepeatType: Int) {
        Logger.info(
            TAG,
            "setRepeatType type=$newRepeatType"
        )
        when (newRepeatType) {
            1 -> {
                profile!!.setSenderType(1)
                profile!!.setStartDate(DateUtils.dateToString(startTime))
                profile!!.setEndDate(DateUtils.dateToString(endTime))
                profile!!.setNote(null)
                clearRepeatFields()
            }
            2 -> {
                profile!!.setSenderType(2)
                profile!!.setStartDate(null)
                profile!!.setEndDate(null)
                profile!!.setNote(null)
            }
            3 -> {
                profile!!.setNote(null)
                clearRepeatFields()
            }
        }
    }

    /**
     * Clears only the dates. The start and end times in the profile stay set.
     */
    private fun clearProfileTimes(profile: Profile) {
        profile.setStartDate(null)
        profile.setEndDate(null)
    }

    /**
     * job is created before anything can launch, and binding is inflated before any listener
     * touches views. initPersystentData comes last because its coroutine fills views and the
     * constraint layout set up above.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        job = Job()
        viewModel = ViewModelProvider(this)[StatusViewModel::class.java]
        // LiveData delivers values only once the activity is started, so this observer can use
        // binding even though it is registered before inflation.
        viewModel!!.getItemState().observe(this, Observer { itemState: ItemState ->
            onItemStateChanged(
                itemState
            )
        })
        binding = ActivityStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        profileId = intent.getIntExtra("profile_id", -1)
        statusId = intent.getIntExtra("status_id", -1)

        resumed = true
        // In onCreate this is the main looper, so everything posted to handler runs on the UI
        // thread.
        handler = Handler(Looper.myLooper()!!)
        Logger.debug(TAG, "onCreate profileId=$profileId statusId=$statusId is24Format=$is24HourFormat")
        is24HourFormat = DateFormat.is24HourFormat(this)
        repository = AppContainer.getInstance(this)
        textHelper = TextViewHelper(this)
        settingsHandler = SettingsHandler.getInstance(this)
        preferences = CallsAutoresponderApplication.getAppPreferences(this)
        preferenceKey = SharedPreferenceData.keyPrefix(
            this,
            profileId.toLong()
        )
        // Billing is created only while the alarm, Bluetooth or read-out feature is still locked.
        // With all three unlocked, the banner and the one-touch purchase are never started.
        if (!AppPrefs.hasAlarm(this) || !AppPrefs.hasBluetooth(this) || !AppPrefs.getReadSms(
                this
            )
        ) {
            initBillingManager()
        }

        setupToolbar()
        initAdsManager()
        setupDateTimePickers()
        setupRepeatCheckBoxes()
        initConstraintSets()
        setupRepeatRadioClicks()
        setupNavigationClicks()
        refreshVisibility()
        initPersystentData()
    }

    /**
     * INITIALIZED opens a dialog that was requested before SKU details arrived. FAILED drops the
     * request and hides the progress bar. REFRESH_ALL refreshes the overlays and then rebuilds the
     * constraint sets on the UI thread.
     */
    private fun onItemStateChanged(itemState: ItemState) {
        if (itemState == ItemState.INITIALIZED) {
            if (pendingPurchase && !TextUtils.isEmpty(pendingSku)) {
                showUnlockDialog()
            }
        } else if (itemState == ItemState.FAILED) {
            pendingPurchase = false
            pendingSku = null
            binding.progressBar.visibility = View.GONE
        } else if (itemState == ItemState.REFRESH_ALL) {
            runOnUiThread { onRefreshAll() }
        }
    }

    /**
     * Until SKU details load, the request just waits, and only the Bluetooth SKU shows a progress
     * bar meanwhile. Once details are loaded, the dialog opens immediately.
     */
    private fun requestUnlockFeature(sku: String) {
        pendingPurchase = true
        pendingSku = sku
        if (!skuDetailsLoaded) {
            if (sku == "smsautoreply.add.bluetooth") {
                binding.progressBar.visibility = View.VISIBLE
            }
        } else {
            showUnlockDialog()
        }
    }

    /**
     * Wired only when checkAndShowDefaultBanner decides to show the banner.
     */
    private fun setupOneTouchButtons() {
        binding.oneTouchBanner.buyButton.setOnClickListener { onOneTouchClick() }
        binding.oneTouchBanner.closeButton.setOnClickListener { onBannerCloseClick() }
    }

    /**
     * Does nothing unless billing exists and its client is ready. The feature passed to setPending
     * is the one named in the result dialog.
     */
    private fun onOneTouchClick() {
        if (billingManager != null && billingManager!!.isBillingClientReady()) {
            Logger.debug(
                TAG,
                "initiatePurchaseFlow"
            )
            billingListener!!.setPending(
                "smsautoreply.add.one.touch.activated.status",
                "default.status"
            )
            billingManager!!.initiatePurchaseFlow(
                "smsautoreply.add.one.touch.activated.status",
                BillingClient.SkuType.INAPP
            )
        }
    }

    /**
     * Hides the banner after 50 ms through handler rather than at once.
     */
    private fun onBannerCloseClick() {
        hideBannerDelayed(50)
    }

    /**
     * Cancel finishes without saving. Only the set button runs the checks and the save.
     */
    private fun setupNavigationClicks() {
        binding.addStatusButton.setOnClickListener {
            openStatusEditor(-1, true)
        }
        binding.editStatusButton.setOnClickListener { onEditCurrentStatusClick() }
        binding.setStatusButton.setOnClickListener { onSetStatusClick() }
        binding.cancelButton.setOnClickListener { finish() }
    }

    private fun setupRepeatRadioClicks() {
        binding.chooseRunManually.setOnClickListener { onManualClick() }
        binding.chooseByTime.setOnClickListener { onTimeRadioClick() }
        binding.chooseByDate.setOnClickListener { onDateRadioClick() }
        binding.chooseByWeekDays.setOnClickListener { onWeekDaysRadioClick() }
        binding.chooseRunOnBluetooth.setOnClickListener { onBluetoothRadioClick() }
    }

    private fun onTimeRadioClick() {
        selectRepeatType(REPEAT_TYPE_TIME)
    }

    private fun onDateRadioClick() {
        selectRepeatType(REPEAT_TYPE_DATE)
    }

    private fun onWeekDaysRadioClick() {
        selectRepeatType(REPEAT_TYPE_WEEK_DAYS)
    }

    private fun onManualClick() {
        selectRepeatType(REPEAT_TYPE_ANSWER_ONCE)
    }

    /**
     * Selecting the radio also opens the device picker, or the unlock request when Bluetooth is
     * locked. In that case selectRepeatType has already unchecked the radio.
     */
    private fun onBluetoothRadioClick() {
        selectRepeatType(REPEAT_TYPE_BLUETOOTH)
        clickOnBluetooth()
    }

    /**
     * Applies the layout variant for newType and writes its sender type: time and week days use 2,
     * date 1, manual 3, Bluetooth 4. Week days keep the profile's repeat days and every other type
     * clears them. Manual and Bluetooth skip setRepeatType, so the device list in the note
     * survives, while time, date and week days clear it.
     */
    private fun selectRepeatType(newType: Int) {
        val previousType = repeatType
        val success = when (newType) {
            REPEAT_TYPE_TIME -> {
                applyConstraintSets(timeConstraints)
                profile!!.setSenderType(2)
                setRepeatType(2)
                clearRepeatFields()
                true
            }
            REPEAT_TYPE_DATE -> {
                applyConstraintSets(dateConstraints)
                profile!!.setSenderType(1)
                setRepeatType(1)
                clearRepeatFields()
                true
            }
            REPEAT_TYPE_WEEK_DAYS -> {
                applyConstraintSets(weekDaysConstraints)
                profile!!.setSenderType(2)
                setRepeatType(2)
                refreshRepeatTexts()
                true
            }
            REPEAT_TYPE_ANSWER_ONCE -> {
                applyConstraintSets(manualConstraints)
                profile!!.setSenderType(3)
                clearRepeatFields()
                true
            }
            REPEAT_TYPE_BLUETOOTH -> {
                // Refused while locked: the radio is unchecked and showUnlockDialog runs, acting
                // only if a SKU is already pending. repeatType keeps its old value and no texts
                // change.
                if (!AppPrefs.hasBluetooth(this)) {
                    binding.chooseRunOnBluetooth.isChecked = false
                    showUnlockDialog()
                    false
                } else {
                    applyConstraintSets(bluetoothConstraints)
                    profile!!.setSenderType(4)
                    clearRepeatFields()
                    true
                }
            }
            else -> true
        }
        // The new radio is checked and the previous one unchecked explicitly. Type 0 from a
        // profile not yet loaded maps to no radio, so nothing is unchecked then.
        if (success) {
            getRadioForType(newType)?.isChecked = true
            if (previousType != newType) {
                getRadioForType(previousType)?.isChecked = false
            }
            repeatType = newType
            updateTimeTexts()
            updateStartDescription()
        }
    }

    /**
     * Date profiles (sender type 1) need start strictly before end, so equal moments fail.
     * Bluetooth profiles (4) need a non-empty device list in the note. Every other sender type
     * passes, and each failure shows its own alert.
     */
    private fun validateTimeRange(): Boolean {
        if (profile!!.senderType() == 1) {
            if (startTime.time >= endTime.time) {
                AlertDialogFragment.Builder.create(
                    51,
                    StringRes.error, StringRes.dialog_end_time_after_start,
                    StringRes.btn_close, 0
                ).attach(this).show(supportFragmentManager, "alertdialog")
                return false
            }
        } else if (profile!!.senderType() == 4) {
            val devices = profile?.getNote()
            if (devices.isNullOrEmpty()) {
                AlertDialogFragment.Builder.create(
                    104,
                    StringRes.error, StringRes.dialog_empty_bluetooth_devices,
                    StringRes.btn_close, 0
                ).attach(this).show(supportFragmentManager, "alertdialog")
                return false
            }
        }
        return true
    }

    /**
     * Turns off weekly repeat and all seven days, then redraws the day toggles so the view matches
     * the profile.
     */
    private fun clearRepeatFields() {
        profile!!.setRepeatWeekly(false)
        profile!!.setRepeatDays(false, false, false, false, false, false, false)
        refreshRepeatTexts()
    }

    /**
     * Locked Bluetooth becomes an unlock request. Otherwise the picker opens in a coroutine on the
     * main dispatcher.
     */
    private fun clickOnBluetooth() {
        if (!AppPrefs.hasBluetooth(this)) {
            requestUnlockFeature("smsautoreply.add.bluetooth")
        } else {
            launch { openChooseBluetoothDeviceDialog() }
        }
    }

    /**
     * Only the labels of the active layout are written. The manual type matches no branch here, so
     * the Bluetooth label keeps whatever visibility it had.
     */
    private fun updateTimeTexts() {
        val startTimeText = DateUtils.getShowTimeString(startTime, is24HourFormat)
        val endTimeText = DateUtils.getShowTimeString(endTime, is24HourFormat)
        when (repeatType) {
            REPEAT_TYPE_TIME -> {
                binding.fromTimeByTime.text = startTimeText
                binding.toTimeByTime.text = endTimeText
                binding.bluetoothDevices.visibility = View.GONE
            }
            REPEAT_TYPE_DATE -> {
                binding.fromDateTime.text = startTimeText
                binding.toDateTime.text = endTimeText
                binding.startDate.text = DateUtils.getShowDateString(startTime)
                binding.endDate.text = DateUtils.getShowDateString(endTime)
                binding.bluetoothDevices.visibility = View.GONE
            }
            REPEAT_TYPE_WEEK_DAYS -> {
                binding.fromWdTime.text = startTimeText
                binding.toWdTime.text = endTimeText
                binding.bluetoothDevices.visibility = View.GONE
            }
            REPEAT_TYPE_BLUETOOTH -> {
                binding.bluetoothDevices.visibility = View.VISIBLE
                binding.bluetoothDevices.text = profile?.getNote()
            }
        }
    }

    /**
     * Hides the run options that do not apply to this app mode and dims the locked features.
     */
    private fun hideUnavailableOptions(constraintSet: ConstraintSet?) {
        if (AppPrefs.isManualMode(this)) {
            constraintSet?.setVisibility(IdRes.run_on_bluetooth_text, View.GONE)
            constraintSet?.setVisibility(IdRes.choose_run_on_bluetooth, View.GONE)
        } else {
            constraintSet?.setVisibility(IdRes.run_manually_text, View.GONE)
            constraintSet?.setVisibility(IdRes.choose_run_manually, View.GONE)
        }
        constraintSet?.setAlpha(IdRes.bluetooth_overlay, if (AppPrefs.hasBluetooth(this)) 1.0f else 0.4f)
        constraintSet?.setAlpha(IdRes.alarm_overlay, if (AppPrefs.hasAlarm(this)) 1.0f else 0.4f)
        constraintSet?.setAlpha(IdRes.tts_overlay, if (!AppPrefs.getReadSms(this)) 0.4f else 1.0f)
    }

    /**
     * Each set clones the layout as it is at call time, so calling this after a variant has been
     * applied copies that variant's visibilities into every set. onFeatureUnlocked and
     * onRefreshAll call it again to pick up a new unlock state.
     */
    private fun initConstraintSets() {
        manualConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }
        hideUnavailableOptions(manualConstraints)

        baseConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }

        timeConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }
        timeConstraints?.setVisibility(IdRes.from_time_by_time_text, View.VISIBLE)
        timeConstraints?.setVisibility(IdRes.from_time_by_time, View.VISIBLE)
        timeConstraints?.setVisibility(IdRes.to_time_by_time_text, View.VISIBLE)
        timeConstraints?.setVisibility(IdRes.to_time_by_time, View.VISIBLE)
        hideUnavailableOptions(timeConstraints)

        dateConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }
        dateConstraints?.setVisibility(IdRes.from_time_by_date_text, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.start_date, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.to_time_by_date_text, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.from_date_time, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.end_date_text, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.end_date, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.to_date_time_text, View.VISIBLE)
        dateConstraints?.setVisibility(IdRes.to_date_time, View.VISIBLE)
        hideUnavailableOptions(dateConstraints)

        weekDaysConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }
        weekDaysConstraints?.setVisibility(IdRes.from_wd_time_text, View.VISIBLE)
        weekDaysConstraints?.setVisibility(IdRes.from_wd_time, View.VISIBLE)
        weekDaysConstraints?.setVisibility(IdRes.to_wd_time_text, View.VISIBLE)
        weekDaysConstraints?.setVisibility(IdRes.to_wd_time, View.VISIBLE)
        weekDaysConstraints?.setVisibility(IdRes.repeat_by_days, View.VISIBLE)
        hideUnavailableOptions(weekDaysConstraints)

        bluetoothConstraints = ConstraintSet().apply { clone(binding.constraintLayout) }
        bluetoothConstraints?.setVisibility(IdRes.bluetooth_devices, View.VISIBLE)
        hideUnavailableOptions(bluetoothConstraints)
        // Applied after hideUnavailableOptions, so the Bluetooth variant always hides the alarm
        // switch and its label.
        bluetoothConstraints?.setVisibility(IdRes.set_alarm_text, View.GONE)
        bluetoothConstraints?.setVisibility(IdRes.set_alarm, View.GONE)
    }

    private fun resetConstraints() {
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        baseConstraints?.applyTo(binding.constraintLayout)
    }

    /**
     * Applying the base first puts back views that the previous variant made visible, and then the
     * new variant is layered on top. Each applyTo gets its own delayed transition, so both changes
     * animate.
     */
    private fun applyConstraintSets(constraintSet: ConstraintSet?) {
        resetConstraints()
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        constraintSet?.applyTo(binding.constraintLayout)
    }

    /**
     * Day indices 0 to 6 map in order to the first through seventh day views. The weekly checkbox
     * mirrors the profile's flag.
     */
    private fun refreshRepeatTexts() {
        textHelper?.setDaySelected(binding.firstDay, profile!!.isRepeatDay(0))
        textHelper?.setDaySelected(binding.secondDay, profile!!.isRepeatDay(1))
        textHelper?.setDaySelected(binding.thirdDay, profile!!.isRepeatDay(2))
        textHelper?.setDaySelected(binding.fourthDay, profile!!.isRepeatDay(3))
        textHelper?.setDaySelected(binding.fifthDay, profile!!.isRepeatDay(4))
        textHelper?.setDaySelected(binding.sixthDay, profile!!.isRepeatDay(5))
        textHelper?.setDaySelected(binding.seventhDay, profile!!.isRepeatDay(6))
        binding.repeatWeekly.isChecked = profile!!.repeatWeekly()
    }

    /**
     * Each day toggle gets a FeatureClickListener for its index. The weekly checkbox writes
     * straight into the profile, and nothing happens while profile is null.
     */
    private fun setupRepeatCheckBoxes() {
        binding.firstDay.setOnClickListener(FeatureClickListener(0))
        binding.secondDay.setOnClickListener(FeatureClickListener(1))
        binding.thirdDay.setOnClickListener(FeatureClickListener(2))
        binding.fourthDay.setOnClickListener(FeatureClickListener(3))
        binding.fifthDay.setOnClickListener(FeatureClickListener(4))
        binding.sixthDay.setOnClickListener(FeatureClickListener(5))
        binding.seventhDay.setOnClickListener(FeatureClickListener(6))
        binding.repeatWeekly.setOnCheckedChangeListener { _, isChecked ->
            profile?.setRepeatWeekly(isChecked)
        }
    }

    /**
     * End time chosen in the date layout, which updates the toDateTime label.
     */
    private fun onSecondEndTimeSet(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        profile!!.setEndTime(DateUtils.timeToString(endTime))
        binding.toDateTime.text = DateUtils.getShowTimeString(endTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * Start time chosen in the week-days layout, which updates the fromWdTime label.
     */
    private fun onSecondStartTimeSet(hour: Int, minute: Int) {
        startTime = withTime(startTime.time, hour, minute)
        profile!!.setStartTime(DateUtils.timeToString(startTime))
        binding.fromWdTime.text = DateUtils.getShowTimeString(startTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * End time chosen in the week-days layout, which updates the toWdTime label.
     */
    private fun onThirdEndTimeSet(hour: Int, minute: Int) {
        endTime = withTime(endTime.time, hour, minute)
        profile!!.setEndTime(DateUtils.timeToString(endTime))
        binding.toWdTime.text = DateUtils.getShowTimeString(endTime, is24HourFormat)
        updateStartDescription()
    }

    /**
     * Changes only the date of startTime, keeping its hour and minute, and stores the date string
     * in the profile.
     */
    private fun onStartDateSet(year: Int, month: Int, day: Int) {
        startTime = withDate(startTime.time, year, month, day)
        profile!!.setStartDate(DateUtils.dateToString(startTime))
        binding.startDate.text = DateUtils.getShowDateString(startTime)
        updateStartDescription()
    }

    private fun onEndDateSet(year: Int, month: Int, day: Int) {
        endTime = withDate(endTime.time, year, month, day)
        profile!!.setEndDate(DateUtils.dateToString(endTime))
        binding.endDate.text = DateUtils.getShowDateString(endTime)
        updateStartDescription()
    }

    /**
     * Builds a preview of when the status will start. It returns early with no status id (-1) and
     * leaves the previous text. Profiles for which isSenderTypeThree is true and Bluetooth
     * profiles (sender type 4) get an empty text instead. The preview works on tempProfile, so the
     * profile's own fields stay as the user set them.
     */
    private fun updateStartDescription() {
        var description = ""
        val tempProfile = Profile(profile)
        val statusId = profile!!.statusId()
        if (statusId == -1) {
            return
        }
        if (!profile!!.isSenderTypeThree() && profile!!.senderType() != 4) {
            tempProfile.setStartTime(DateUtils.timeToString(startTime))
            tempProfile.setStartDate(DateUtils.dateToString(startTime))
            tempProfile.setEndTime(DateUtils.timeToString(endTime))
            tempProfile.setEndDate(DateUtils.dateToString(endTime))
            // For non-date profiles only the start and end times survive into the copy, and
            // updateProfileTimes then rebuilds the dates relative to now.
            if (profile!!.senderType() != 1) {
                clearProfileTimes(tempProfile)
            }
            Logger.info(
                TAG,
                "initStartStatusDescription for " + tempProfile.describe()
            )
            val currentTime = System.currentTimeMillis()
            updateProfileTimes(currentTime, tempProfile)
            val b = StringBuilder()
            // -1 means the window is already past and 0 means it runs now. 1 means it starts
            // later, and b then holds the delay text that replaces %s. Any other value leaves the
            // description empty but visible.
            when (DateUtils.getStartDuration(
                    this,
                    b,
                    tempProfile,
                    true,
                    currentTime
                )
            ) {
                -1 -> description = getString(StringRes.status_run_in_past)
                0 -> description = getString(StringRes.status_run_now)
                1 -> description = getString(StringRes.status_will_run_in).replace(
                    "%s",
                    b.toString()
                )
            }
            Logger.info(
                TAG,
                "initStartStatusDescription description=$description"
            )
            binding.statusStartDescription.text = description
            binding.statusStartDescription.visibility = View.VISIBLE
        } else {
            binding.statusStartDescription.text = ""
        }
    }

    /**
     * Linear search by status id. An id that is not in the list, including -1, gives position 0.
     * For example, ids [7, 3, 9] give 2 for id 9 and 0 for id 5.
     */
    private fun indexOfStatus(list: ArrayList<Status>, id: Int): Int {
        for (i in 0 until list.size) {
            if (list[i].id() == id) {
                return i
            }
        }
        return 0
    }

    /**
     * Rebuilds the adapter from a copy of statusesList on every load and selects the status
     * matching statusId. That field is the intent's id, or the profile's after a resume, and -1
     * selects the first entry. An empty or missing list shows alert 63, unless the activity is
     * finishing.
     */
    private fun onStatusesChangedUi() {
        Logger.info(TAG, "onStatusesListInitialized statusId $statusId type=${getRunType()}")
        val adapter = ArrayAdapter(
            this, android.R.layout.simple_spinner_item,
            statusesList?.toList() ?: ArrayList<Status>()
        )
        statusesAdapter = adapter
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.statusesSpinner.adapter = statusesAdapter
        binding.statusesSpinner.onItemSelectedListener = this
        binding.statusesSpinner.setOnEmptyClickListener(this)
        statusesList?.let {
            binding.statusesSpinner.setSelection(indexOfStatus(it, statusId))
        }
        statusesAdapter?.notifyDataSetChanged()
        if (statusesList.isNullOrEmpty() && !isFinishing) {
            AlertDialogFragment.Builder.create(
                63,
                StringRes.warning, StringRes.no_status_error_msg,
                StringRes.btn_go_add_status, 0
            ).attach(this).show(supportFragmentManager, "alertdialog")
        }
    }

    private fun onEditCurrentStatusClick() {
        openStatusEditor(profile!!.statusId(), false)
    }

    /**
     * The custom spinner reports a tap with no statuses. The same alert 63 then leads to the
     * editor for a new status.
     */
    override fun onEmptyClick(view: View) {
        AlertDialogFragment.Builder.create(
            63,
            StringRes.warning, StringRes.no_status_error_msg,
            StringRes.btn_go_add_status, 0
        ).attach(this).show(supportFragmentManager, "alertdialog")
    }

    /**
     * Checks the save in order: a spinner selection, then a message with text or at least one
     * attachment, then a valid time range. Each failing step shows its warning (skipped while
     * finishing) and returns false. Only when all pass does it save, show an ad and return true.
     */
    private fun checkStatusSelection(): Boolean {
        val selectedPosition = binding.statusesSpinner.selectedItemPosition
        Logger.info(
            TAG,
            "set selectedPosition $selectedPosition"
        )
        if (selectedPosition < 0) {
            if (!isFinishing) {
                AlertDialogFragment.Builder.create(
                    63,
                    StringRes.warning, StringRes.no_status_error_msg,
                    StringRes.btn_go_add_status, 0
                ).attach(this).show(supportFragmentManager, "alertdialog")
            }
            return false
        }
        val status = profile!!.status()
        Logger.info(
            TAG,
            "set shown_status_id ${status.id()}"
        )
        val message = repository!!.messages().findMessage(status.messageId())
        val attachments = repository!!.attachments().findAttachments(status.messageId())
        // Grouped as message == null || (text empty && no attachments). A message with text passes
        // without attachments, and attachments alone pass with empty text.
        if (message == null || TextUtils.isEmpty(message.text()) && (attachments == null || attachments.isEmpty())) {
            if (!isFinishing) {
                AlertDialogFragment.Builder.create(
                    64,
                    StringRes.warning, StringRes.set_status_empty_message,
                    StringRes.btn_edit, 0
                ).attach(this).show(supportFragmentManager, "alertdialog")
            }
            return false
        }
        if (!validateTimeRange()) {
            return false
        }
        trackEvent("button_press", "set_status")
        saveProfile()
        showAds()
        return true
    }

    /**
     * Returns null for 0 or any unknown value, which callers handle with a safe call.
     */
    private fun getRadioForType(type: Int): RadioButton? {
        return when (type) {
            REPEAT_TYPE_TIME -> binding.chooseByTime
            REPEAT_TYPE_DATE -> binding.chooseByDate
            REPEAT_TYPE_WEEK_DAYS -> binding.chooseByWeekDays
            REPEAT_TYPE_ANSWER_ONCE -> binding.chooseRunManually
            REPEAT_TYPE_BLUETOOTH -> binding.chooseRunOnBluetooth
            else -> null
        }
    }

    /**
     * Sender type 2 splits into time or week days: week days when repeating() is true or any
     * repeat day is set, so a type 2 profile with day 0 set becomes REPEAT_TYPE_WEEK_DAYS. Unknown
     * sender types fall back to time.
     */
    private fun computeRepeatType() {
        val type: Int
        if (profile!!.senderType() == 2) {
            type = if (!profile!!.repeating() && !profile!!.hasRepeatDays()) {
                REPEAT_TYPE_TIME
            } else REPEAT_TYPE_WEEK_DAYS
        } else if (profile!!.senderType() == 1) {
            type = REPEAT_TYPE_DATE
        } else if (profile!!.senderType() == 4) {
            type = REPEAT_TYPE_BLUETOOTH
        } else if (profile!!.senderType() == 3) {
            type = REPEAT_TYPE_ANSWER_ONCE
        } else {
            type = REPEAT_TYPE_TIME
        }
        repeatType = type
    }

    /**
     * Opens the status editor.
     *
     * @param statusId status id to edit
     * @param addNew   open the editor to add a new status
     */
    private fun openStatusEditor(statusId: Int, addNew: Boolean) {
        val intent = Intent(this, CallsAutoresponderApplication.getEditStatusActivityClass(this))
        intent.putExtra("open_add", addNew)
        intent.putExtra("status_id", statusId)
        intent.putExtra("status_type", getRunType())
        Logger.info(TAG, "open edit status for status id $statusId")
        statusEditLauncher.launch(intent)
    }

    /**
     * Also selects which statuses initStatusesList loads, so the list and the editor always use
     * the same type.
     */
    private fun getRunType(): Int {
        return if (AppPrefs.isManualMode(this)) 3 else 1
    }

    private fun getRunTypeCode(): Int {
        return if (AppPrefs.isManualMode(this)) 4 else 1
    }

    /**
     * Finishes on Up but still passes the item to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs only when checkStatusSelection has saved. The main screen then starts in a fresh task
     * with the profile id, the status type and a flag to show the activate dialog, and this
     * activity finishes.
     */
    private fun onSetStatusClick() {
        if (checkStatusSelection()) {
            val intent = Intent(this, CallsAutoresponderApplication.getMainActivityClass(this))
            intent.putExtra("profile_id", profile!!.profileId())
            intent.putExtra("status_type", profile!!.status().type())
            intent.putExtra("show_activate_dialog", true)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
            finish()
        }
    }

    /**
     * Counts calls in settingsHandler while no default status exists and stops counting at 71. The
     * banner shows when the count is a multiple of 5 (0, 5, …, 70), so 15 times in total. The buy
     * and close buttons are wired only when it shows.
     */
    private fun checkAndShowDefaultBanner(): Boolean {
        var res = false
        if (!AppPrefs.hasDefaultStatus(this)) {
            val count = settingsHandler?.getInt(
                "show_default_status_banner_count_count", 0
            ) ?: 0
            if (count < 71) {
                if (count % 5 == 0) {
                    setupOneTouchButtons()
                    res = true
                }
                settingsHandler?.putInt(
                    "show_default_status_banner_count_count",
                    count + 1,
                    true
                )
            }
        }
        return res
    }

    override fun onPause() {
        super.onPause()
        // Marks a real pause so that the next onResume reloads the data.
        resumed = false
    }

    /**
     * After a pause, reloads the profile and status list, keeping the profile's current status id,
     * which onStatusEditResult may just have changed.
     */
    override fun onResume() {
        super.onResume()
        if (!resumed) {
            statusId = profile!!.statusId()
            initPersystentData()
        }
        // Schedules another ad load whenever none is ready, including on the first resume after
        // onCreate.
        if (!AppPrefs.isAdsFree(this) && !adsReady) {
            scheduleAdsCheck()
        }
    }

    /**
     * Reads the flag under the current preferenceKey prefix, unchecked when absent or when
     * preferences is null.
     */
    private fun loadReadOutSetting() {
        val readOut = preferences?.getBoolean(preferenceKey + "read_out_key", false) ?: false
        binding.readOut.isChecked = readOut
    }

    /**
     * Returns early while permissions are missing, and the permission callback calls it again.
     * With no paired devices it shows alert 103. Otherwise the picker gets the names plus the
     * note's current selection.
     */
    private fun openChooseBluetoothDeviceDialog() {
        Logger.debug(TAG, "openChooseBluetoothDeviceDialog")
        if (!checkBluetoothPermissions()) {
            return
        }
        val bluetoothDeviceNames = loadBluetoothDeviceNames()
        if (bluetoothDeviceNames.isEmpty()) {
            AlertDialogFragment.Builder.create(
                103,
                StringRes.error,
                StringRes.no_bluetooth_devices_msg,
                StringRes.btn_close, 0
            ).attach(this).show(supportFragmentManager, "alertdialog")
        } else {
            ChooseBluetoothDialog.newInstance(bluetoothDeviceNames, profile?.getNote())
                .show(
                    supportFragmentManager,
                    CHOOSE_BLUETOOTH_DEVICE_DIALOG_FRAGMENT_TAG
                )
        }
    }

    /**
     * Sized to the bonded set and filled in iteration order, so a missing adapter or no bonded
     * devices gives an empty array. The only caller runs checkBluetoothPermissions first. Entries
     * can be null because the array type allows null names.
     */
    @SuppressLint("MissingPermission")
    private fun loadBluetoothDeviceNames(): Array<CharSequence?> {
        Logger.debug(TAG, "loadBluetoothDeviceList")
        val adapter = bluetoothAdapter
        Logger.debug(TAG, "bluetoothAdapter $adapter")
        val pairedDevices = adapter?.bondedDevices
        Logger.debug(
            TAG,
            "pairedDevices ${pairedDevices?.size}"
        )
        val bluetoothDeviceNames =
            arrayOfNulls<CharSequence>(if (pairedDevices != null) pairedDevices.size else 0)
        var counter = 0
        if (pairedDevices != null) {
            for (bt in pairedDevices) {
                val bluetoothDeviceName = bt.name
                val bluetoothDeviceAddress = bt.address
                Logger.debug(
                    TAG,
                    " -- next device $bluetoothDeviceName $bluetoothDeviceAddress"
                )
                bluetoothDeviceNames[counter] = bluetoothDeviceName
                counter++
            }
        }
        return bluetoothDeviceNames
    }

    /**
     * Any exception from the service lookup or the cast is logged and gives null.
     * loadBluetoothDeviceNames treats that as no devices.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() {
            return try {
                val bluetoothManager = getSystemService(BLUETOOTH_SERVICE) as BluetoothManager
                bluetoothManager.adapter
            } catch (e: Exception) {
                Logger.warning(
                    TAG,
                    "getBluetoothAdapter exception ${e.message}"
                )
                null
            }
        }

    /**
     * Joins the chosen names with commas and drops the trailing one, so indices [0, 2] of [A, B,
     * C] give "A,C". The result becomes the note that validateTimeRange checks. An empty selection
     * leaves the note and the label unchanged.
     */
    override fun onDialogPositiveClick(bluetoothDeviceList: Array<CharSequence?>, selectedItems: ArrayList<Int>) {
        Logger.debug(
            TAG,
            "onDialogPositiveClick"
        )
        if (selectedItems.size > 0) {
            val sb = StringBuilder()
            for (index in selectedItems) {
                sb.append(bluetoothDeviceList[index])
                sb.append(",")
            }
            val bluetoothDevices = sb.substring(0, sb.length - 1)
            profile?.setNote(bluetoothDevices)
            binding.bluetoothDevices.text = bluetoothDevices
            binding.bluetoothDevices.visibility = View.VISIBLE
            Logger.debug(
                TAG,
                "bluetoothDevices $sb"
            )
        }
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Exceptions are logged rather than rethrown. applySelectedStatus dereferences profile,
        // which is loaded before the statuses list is shown.
        try {
            Logger.info(
                TAG,
                "SetStatusAds.onItemSelected position $position id $id was current_status_id ${profile?.statusId()}"
            )
            val item = statusesAdapter?.getItem(position)
            if (item != null) {
                applySelectedStatus(item)
            }
            Logger.info(
                TAG,
                "SetStatusAds.onItemSelected set status_id $lastStatusId"
            )
        } catch (e: java.lang.Exception) {
            Logger.error(
                TAG,
                "SetStatusAds.onItemSelected exception=${e.message}",
                e
            )
        }
    }

    /**
     * Only logged, so the profile keeps the status it already had.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        Logger.info(
            TAG,
            "SetStatusAds.onNothingSelected "
        )
    }

    /**
     * Refreshes the overlays before rebuilding the constraint sets, which are then cloned from the
     * refreshed views.
     */
    private fun onRefreshAll() {
        refreshVisibility()
        initConstraintSets()
    }

    /**
     * Sets alpha, enabled state and click handlers directly on the views to match the current
     * unlock state. Locked overlays route taps into the unlock flow. Unlocked alarm and read-out
     * overlays drop their handler, while the Bluetooth overlay keeps opening the picker outside
     * manual mode.
     */
    private fun refreshVisibility() {
        binding.progressBar.visibility = View.GONE
        if (AppPrefs.isManualMode(this)) {
            binding.runOnBluetoothText.visibility = View.GONE
            binding.chooseRunOnBluetooth.visibility = View.GONE
            binding.bluetoothDevices.visibility = View.GONE
        } else if (!AppPrefs.hasBluetooth(this)) {
            binding.bluetoothOverlay.alpha = 0.4f
            binding.bluetoothOverlay.setOnClickListener {
                clickOnBluetooth()
            }
        } else {
            binding.bluetoothOverlay.alpha = 1.0f
            binding.bluetoothOverlay.setOnClickListener {
                clickOnBluetooth()
            }
        }
        if (!AppPrefs.isManualMode(this)) {
            binding.runManuallyText.visibility = View.GONE
            binding.chooseRunManually.visibility = View.GONE
        }
        // While the alarm is locked the switch is disabled and gets no change listener. The
        // listener is attached only in the unlocked branch.
        if (!AppPrefs.hasAlarm(this)) {
            binding.alarmOverlay.alpha = 0.4f
            binding.setAlarm.isEnabled = false
            binding.alarmOverlay.setOnClickListener {
                onAlarmClick()
            }
        } else {
            binding.alarmOverlay.alpha = 1.0f
            binding.setAlarm.isEnabled = true
            binding.alarmOverlay.setOnClickListener(null)
            binding.setAlarm.setOnCheckedChangeListener { _, isChecked ->
                onAlarmEnabledChanged(isChecked)
            }
        }
        Logger.info(
            TAG,
            "initVisibility getReadSms=" + AppPrefs.getReadSms(this)
        )
        // Read-out follows the same pattern: it is disabled at 0.4 alpha and unlocked through
        // onTtsClick.
        if (!AppPrefs.getReadSms(this)) {
            binding.ttsOverlay.alpha = 0.4f
            binding.readOut.isEnabled = false
            Logger.info(
                TAG,
                "initVisibility setOnClickListener"
            )
            binding.ttsOverlay.setOnClickListener {
                onTtsClick()
            }
        } else {
            binding.ttsOverlay.alpha = 1.0f
            binding.readOut.isEnabled = true
            binding.ttsOverlay.setOnClickListener(null)
        }
    }

    /**
     * Starts the alarm unlock request, whose dialog offers unlock by ads.
     */
    private fun onAlarmClick() {
        requestUnlockFeature("smsautoreply.add.alarm")
    }

    private fun onAlarmEnabledChanged(isChecked: Boolean) {
        profile?.setHasAlarm(isChecked)
    }

    /**
     * Starts the read-out unlock request, whose dialog offers the feature or the all-in-one SKU.
     */
    private fun onTtsClick() {
        Logger.info(TAG, "OnClickListener ONcLICK")
        requestUnlockFeature("smsautoreply.add.tts")
    }

    /**
     * billingManager is null when no feature was locked at start, so nothing is released then.
     */
    override fun onDestroy() {
        billingManager?.destroy()
        super.onDestroy()
    }

    /**
     * Reached only through handler, from postShowBanner.
     */
    private fun showOneTouchBanner() {
        binding.bannerLayout.Z()
    }

    /**
     * Reached only through handler, from hideBannerDelayed.
     */
    private fun hideOneTouchBanner() {
        binding.bannerLayout.b0()
    }

    /* start db ops */
    private fun initPersystentData() {
        // The profile loads first and the statuses after, one after the other in a single
        // coroutine, so the spinner's selection finds the profile loaded.
        launch {
            initCurrentProfile(profileId, statusId)
            initStatusesList(getRunType())
        }
    }

    /**
     * Reads the profile, its start and end moments and repeatType on the IO dispatcher, then
     * applies them to the views on Main. A statusId other than -1 overrides the stored status
     * before anything else reads it.
     */
    private suspend fun initCurrentProfile(profileId: Int, statusId: Int) {
        withContext(Dispatchers.IO) {
            profile = repository!!.profiles().findProfile(profileId)
            if (statusId != -1) {
                profile!!.setStatusId(statusId)
            }
            startTime = buildDate(profile!!.startTimeArray(), profile!!.startDateArray())
            endTime = buildDate(profile!!.endTimeArray(), profile!!.endDateArray())
            computeRepeatType()
        }
        withContext(Dispatchers.Main) {
            loadReadOutSetting()
            // repeatType equals itself here, so selectRepeatType only checks the matching radio
            // and applies its layout and sender type.
            selectRepeatType(repeatType)
            refreshRepeatTexts()
            updateStartDescription()
        }
    }

    /**
     * The type is the run type from getRunType, so only statuses of that type reach the spinner.
     */
    private suspend fun initStatusesList(type: Int) {
        withContext(Dispatchers.IO) {
            statusesList = repository!!.statuses().allStatusList(type)
        }
        withContext(Dispatchers.Main) {
            onStatusesChangedUi()
        }
    }
    /* end db ops */

    private fun buildDate(t: IntArray?, d: IntArray?): Date {
        val startTimeCalendar = Calendar.getInstance()
        t?.let {
            startTimeCalendar[Calendar.HOUR_OF_DAY] = t[0]
            startTimeCalendar[Calendar.MINUTE] = t[1]
        }
        if (d != null) {
            startTimeCalendar[Calendar.DATE] = d[0]
            startTimeCalendar[Calendar.MONTH] = d[1]
            startTimeCalendar[Calendar.YEAR] = d[2]
        }
        return startTimeCalendar.time
    }

    /**
     * An empty feature name shows nothing, so callers may pass a feature that was never set.
     */
    private fun showBillingResultDialog(appFeature: String, isSuccess: Boolean) {
        Logger.info(
            TAG,
            "showFinishInAppBillingDialog appFeature=$appFeature isSuccess=$isSuccess"
        )
        if (TextUtils.isEmpty(appFeature)) {
            return
        }
        BillingUtils.showUnlockResultDialog(
            this,
            supportFragmentManager, appFeature, isSuccess
        )
    }

    /**
     * A shown ad clears adsReady, so the next onResume schedules a fresh load. If none is loaded,
     * a load starts instead. Ads-free users skip all of this.
     */
    private fun showAds() {
        if (!AppPrefs.isAdsFree(this)) {
            if (adsManager!!.showAdIfLoaded(this)) {
                adsReady = false
            } else {
                adsManager!!.loadAd(this)
            }
        }
    }

    //classes-------------------------------------------------------------
    inner class FeatureClickListener(private val repeatDay: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            val isSet = profile?.isRepeatDay(repeatDay) ?: false
            profile?.setRepeatDay(repeatDay, !isSet)
            refreshRepeatTexts()
            if (!profile!!.hasRepeatDays()) {
                setRepeatType(1)
            } else {
                setRepeatType(2)
            }
            updateStartDescription()
        }
    }
}
