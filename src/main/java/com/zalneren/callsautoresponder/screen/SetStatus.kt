/*
 * Lets the user pick an autoresponder status for one profile and choose when that profile runs: by
 * time, by date, on week days, manually or when a Bluetooth device connects. onCreate reads the
 * profile and status ids from the intent, wires the pickers and radio buttons, and
 * loadCurrentProfile loads the profile on the IO dispatcher before selecting its run mode on the
 * main thread. The pickers write into startTime, endTime and currentProfile, and selectRunMode
 * swaps ConstraintSets and rewrites the profile's sender type. Save runs applyStatus, which
 * validates and hands the profile to ProfileViewModel; its ITEM_SAVED event stores the read-aloud
 * choice and leaves the screen. Purchase state from the billing view model gates TTS, alarm and
 * Bluetooth, and notification, full-screen-intent and Bluetooth permissions are requested only
 * when an option needs them.
 */
package com.zalneren.callsautoresponder.screen

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.text.format.DateFormat
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioButton
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.billing.PurchaseDialogs
import app.billing.PurchaseEvent
import app.billing.PurchaseResult
import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog
import com.zalneren.callsautoresponder.ui.CustomSpinner
import com.zalneren.smsautoreplytextmessagefree.R
import app.binding.SetStatusBinding as ActivitySetStatusBinding
import app.dialogs.AlertDialogFragment
import app.dialogs.BluetoothDevicesDialogFragment as ChooseBluetoothDeviceDialog
import app.core.UiConst
import helper.DialogUtils
import app.core.SettingsHandler
import app.core.UiUtils as WeekDaysHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.dialogs.actions.DialogActionListener as DialogListener
import logging.Logger
import app.contacts.model.ProfilesData as Profile
import app.contacts.model.StatusesData as Status
import model.StatusUtils
import permissions.PermissionHelper
import app.animation.SharedPreferenceData as PreferenceUtils
import app.animation.ScheduleUtils as TimeUtils
import app.animation.ViewUtilsKt as ViewUtils
import app.viewmodel2.AdsViewModel
import app.viewmodel2.PurchaseViewModel as BillingViewModel
import app.viewmodel2.MessageViewModel
import app.viewmodel2.ItemSavedState as ProfileAction
import app.viewmodel2.ProfileViewItemDataEvent as ProfileUpdate
import app.viewmodel2.ProfileViewModel
import app.viewmodel2.PurchaseState
import app.viewmodel2.StatusViewModel
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar
import kotlin.coroutines.CoroutineContext

/**
 * Activity that acts as its own listener for the status spinner, the spinner's empty-click, alert
 * dialog buttons, the Bluetooth device chooser and the unlock dialog. It is also a CoroutineScope,
 * so each bare launch call in this class runs on Dispatchers.Main under job.
 */
class SetStatus : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    CustomSpinner.OnEmptyClickListener,
    DialogListener,
    ChooseBluetoothDeviceDialog.DeviceSelectionListener,
    CoroutineScope,
    UnlockFunctionalityDialog.PurchaseListener {

    /**
     * Layout states built in initConstraintSets, one per run mode plus a default.
     * applyConstraintSet always applies defaultSet before one of these, so each set only has to
     * make its own mode's views visible.
     */
    private var timeByTimeSet: ConstraintSet? = null
    private var byDateSet: ConstraintSet? = null
    private var weekdaysSet: ConstraintSet? = null
    private var bluetoothSet: ConstraintSet? = null
    private var defaultSet: ConstraintSet? = null
    private var manualSet: ConstraintSet? = null

    // Selected run mode: 1 by time, 2 by date, 3 by week days, 4 manually, 5 on bluetooth
    private var runMode = 0
    /**
     * Record id of the last status chosen in the spinner, set in setCurrentStatus.
     */
    private var selectedStatusId = 0
    /**
     * Null until initCurrentProfile finishes. Many handlers below dereference it with !!, so they
     * rely on the profile being loaded before the user can touch the screen.
     */
    private var currentProfile: Profile? = null
    /**
     * Status currently chosen in the spinner; saveProfile copies its record id into the profile,
     * and applyStatus reads its message.
     */
    private var currentStatus: Status? = null
    /**
     * Set in onCreate; used to check whether notifications are enabled and, on API 34 and up,
     * whether full-screen intents may be used.
     */
    private lateinit var notificationManager: NotificationManagerCompat
    private var settingsHandler: SettingsHandler? = null
    private var preferences: SharedPreferences? = null
    /**
     * Latest value collected from billingViewModel.state. While it is still null, Bluetooth run
     * mode is refused and the unlock dialog is shown instead.
     */
    private var purchaseState: PurchaseState? = null
    /**
     * Created at the start of onCreate. coroutineContext reads it, so no launch may run before
     * that line.
     */
    private lateinit var job: Job
    private lateinit var binding: ActivitySetStatusBinding
    /**
     * True once an interstitial has been preloaded and not yet shown; loadAd sets it and
     * showAdIfLoaded clears it.
     */
    private var isAdLoaded = false
    private var isAdShowing = false
    /**
     * Profile and status ids read from the intent (both default to -1) and replaced by the ids
     * returned from the status editor. statusId also picks the spinner position in
     * updateStatusList.
     */
    private var profileId = 0
    private var statusId = 0
    /**
     * When true, the screen was opened from SetProfile, so openProfilesList only finishes instead
     * of starting SetProfile again.
     */
    private var fromSetProfile = false
    private var is24HourFormat = false
    private var statusAdapter: StatusSpinnerAdapter? = null
    private var analytics: FirebaseAnalytics? = null
    private var weekdayLabelHelper: WeekDaysHelper? = null

    /**
     * Separate IO scope with its own Job, used by hideBanner to wait off the main thread.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO + Job())
    private val statusViewModel: StatusViewModel by viewModels { StatusViewModel.FACTORY }
    private val profileViewModel: ProfileViewModel by viewModels { ProfileViewModel.factory }
    private val messageViewModel: MessageViewModel by viewModels { MessageViewModel.FACTORY }
    private val adsViewModel: AdsViewModel by viewModels {
        AdsViewModel.FACTORY.createInitializer(application as CallsAutoresponderApplication)
    }

    /**
     * Start and end of the run window. Both begin at the current time and are replaced in
     * initCurrentProfile; the pickers then change only the time-of-day or only the date part
     * through buildTime and buildDate.
     */
    private var startTime: Date = Date(System.currentTimeMillis())
    private var endTime: Date = Date(System.currentTimeMillis())
    /**
     * Per-profile prefix for the "read_out_key" preference; set from profileId in onCreate and
     * recomputed in saveReadSettings.
     */
    private var preferenceKeyPrefix: String = ""

    private val billingViewModel: BillingViewModel by viewModels {
        BillingViewModel.newCreator(application as CallsAutoresponderApplication)
    }

    /**
     * Result launchers must be registered while the activity is being constructed, before it
     * reaches STARTED, which is why they are field initializers rather than created on click. This
     * one receives the status editor's result.
     */
    private var statusResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onEditStatusResult(result)
    }
    /**
     * Receives the result of the TTS data check started by launchTtsCheck.
     */
    private var checkTtsLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onCheckTtsResult(result)
    }
    /**
     * Receives control back from the system full-screen-intent settings page opened by
     * openFullScreenIntentSettings.
     */
    private var fullScreenIntentLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onManageFullScreenResult(result)
    }

    /**
     * Built on first use. OK opens the full-screen-intent settings on API 34 and up; "later" falls
     * back to the warning that alarms will not work without the permission.
     */
    private val fullScreenRationaleDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.get_notified_title)
        builder.setIcon(R.drawable.alarm_active)
        builder.setMessage(R.string.get_full_screen_rationale)
        builder.setPositiveButton(R.string.btn_ok) { dialog, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                openFullScreenIntentSettings()
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.btn_later) { dialog, _ ->
            alarmWarningDialog.show()
            dialog.dismiss()
        }
        builder.create()
    }

    /**
     * Final warning shown whenever an alarm-related permission is refused or postponed; it only
     * closes.
     */
    private val alarmWarningDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.warning_title)
        builder.setIcon(R.drawable.alarm_active)
        builder.setMessage(R.string.no_alarm_permissions_description)
        builder.setPositiveButton(R.string.btn_close) { dialog, _ -> dialog.dismiss() }
        builder.create()
    }

    /**
     * Rationale for the notification permission. OK launches the POST_NOTIFICATIONS request on API
     * 33 and up; "later" shows alarmWarningDialog.
     */
    private val notificationRationaleDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.get_notified_title)
        builder.setIcon(R.drawable.alarm_active)
        builder.setMessage(R.string.get_alarm_permissions_rationale)
        builder.setPositiveButton(R.string.btn_ok) { dialog, _ ->
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestAlarmPermission()
            }
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.btn_later) { dialog, _ ->
            alarmWarningDialog.show()
            dialog.dismiss()
        }
        builder.create()
    }

    /**
     * Result of the POST_NOTIFICATIONS request, handled by onNotificationPermissionResult.
     */
    private val notificationPermissionLauncher: ActivityResultLauncher<String> = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        onNotificationPermissionResult(isGranted)
    }

    /**
     * Rationale shown by checkBluetoothPermissions when the system says a rationale is due.
     */
    private val bluetoothPermissionDialog: AlertDialog by lazy {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.permission_required)
        DialogUtils.addDescriptionView(
            builder,
            layoutInflater,
            resources,
            R.string.need_bluetooth_permissions_title1,
            R.string.need_bluetooth_permissions_desc1
        )
        builder.setPositiveButton(R.string.btn_accept) { dialog, _ ->
            val missingPermissions = PermissionHelper.getBluetoothPermissions().filter {
                checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
            }
            bluetoothPermissionLauncher.launch(missingPermissions.toTypedArray())
            dialog.dismiss()
        }
        // Cancel does not request anything; the user is told which permissions are missing.
        builder.setNegativeButton(R.string.btn_cancel) { dialog, _ ->
            PermissionHelper.showMissingPermissionsMessage(
                this,
                R.string.missing_bluetooth_permissions_description
            )
            dialog.dismiss()
        }
        builder.create()
    }

    /**
     * Result of the Bluetooth permission request; a full grant reopens the device chooser.
     */
    private val bluetoothPermissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions: Map<String, Boolean> ->
        onBluetoothPermissionResult(permissions)
    }

    /**
     * Every launch in this class uses job plus the main dispatcher. Reading job before onCreate
     * assigns it throws, because it is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * "bluetooth" is the value of Context.BLUETOOTH_SERVICE. Any exception while getting the
     * service or adapter is logged and turned into null, which loadBluetoothDeviceList treats as
     * no paired devices.
     */
    private fun getBluetoothAdapter(): BluetoothAdapter? {
        return try {
            val bluetoothManager = getSystemService("bluetooth") as BluetoothManager
            bluetoothManager.adapter
        } catch (ex: Exception) {
            Logger.error("SetStatus", "getBluetoothAdapter exception " + ex.message)
            null
        }
    }

    /**
     * Keeps the date, seconds and milliseconds of requestedDate and replaces only hour and minute.
     * Example: a time of 10:15:30 with hours 18 and minutes 0 gives 18:00:30 on the same day.
     */
    private fun buildTime(requestedDate: Long, hours: Int, minutes: Int): Date {
        val cal: Calendar = GregorianCalendar()
        cal.timeInMillis = requestedDate
        cal[Calendar.HOUR_OF_DAY] = hours
        cal[Calendar.MINUTE] = minutes
        return cal.time
    }

    /**
     * Default run mode passed to getProfile: 4 (manual) when UiConst.hasKeywords is true for this
     * context, otherwise 1 (by time).
     */
    private fun getRunMode(): Int {
        return if (UiConst.hasKeywords(this)) 4 else 1
    }

    /**
     * Writes start and end into whichever label pair the current mode shows. Modes 1 to 3 hide the
     * Bluetooth device text and mode 5 shows it. Mode 4 changes nothing here.
     */
    private fun updateTimeViews() {
        val startText = TimeUtils.getShowTimeString(startTime, is24HourFormat)
        val endText = TimeUtils.getShowTimeString(endTime, is24HourFormat)
        when (runMode) {
            1 -> {
                binding.fromTimeByTime.text = startText
                binding.toTimeByTime.text = endText
                binding.bluetoothDevices.visibility = View.GONE
            }

            2 -> {
                binding.fromDateTime.text = startText
                binding.toDateTime.text = endText
                binding.startDate.text = TimeUtils.formatDayMonthYear(startTime)
                binding.endDate.text = TimeUtils.formatDayMonthYear(endTime)
                binding.bluetoothDevices.visibility = View.GONE
            }

            3 -> {
                binding.fromWdTime.text = startText
                binding.toWdTime.text = endText
                binding.bluetoothDevices.visibility = View.GONE
            }

            5 -> {
                binding.bluetoothDevices.visibility = View.VISIBLE
                binding.bluetoothDevices.text = currentProfile?.getBluetoothDevices()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.title = resources.getString(R.string.set_profile_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val upArrow = binding.toolbar.navigationIcon
        // Tints the up arrow white after the action bar has set the navigation icon.
        upArrow?.setTint(resources.getColor(R.color.white))
    }

    // Shows the default status banner on every fifth call, up to a fixed number of calls
    private fun maybeShowDefaultStatusBanner(): Boolean {
        // Owners of the one-touch status purchase never see the banner, and their counter is not
        // advanced.
        val hasOneTouchStatus = billingViewModel.state.value.hasOneTouchStatus()
        var shown = false
        if (!hasOneTouchStatus) {
            val count = settingsHandler?.getInt("show_default_status_banner_count_count", 0) ?: 0
            // The counter runs from 0 to 70 and stops at 71, and the banner shows when it is a
            // multiple of 5: at 0, 5, 10 and so on up to 70, which is 15 times in all. For example
            // a count of 12 shows nothing and stores 13.
            if (count < 71) {
                if (count % 5 == 0) {
                    showDefaultStatusBanner()
                    shown = true
                }
                // Incremented whether or not the banner was shown, so the every-fifth pattern
                // holds across calls.
                settingsHandler?.saveInt("show_default_status_banner_count_count", count + 1, true)
            }
        }
        return shown
    }

    /**
     * The action string is TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA. If no activity handles it,
     * the failure is only logged.
     */
    private fun openTtsInstall() {
        try {
            val installIntent = Intent()
            installIntent.action = "android.speech.tts.engine.INSTALL_TTS_DATA"
            startActivity(installIntent)
        } catch (e: ActivityNotFoundException) {
            Logger.error("SetStatus", "Add TTS exception : " + e.message)
        }
    }

    /**
     * Linear search by record id. Example: records with ids 7, 9 and 12 and statusId 9 give
     * position 1. An id that is not found, such as -1 for a new profile, gives 0, so the spinner
     * falls back to the first status.
     */
    private fun findSpinnerPosition(status: List<Status>, statusId: Int): Int {
        for (i in status.indices) {
            if (status[i].getRecordId() == statusId) {
                return i
            }
        }
        return 0
    }

    /**
     * Returns the names of bonded devices in the order the set iterates them. A null adapter or
     * null bonded set gives an empty array, and a device whose name is null leaves a null entry.
     */
    private fun loadBluetoothDeviceList(): Array<CharSequence?> {
        Logger.debug("SetStatus", "loadBluetoothDeviceList")
        val bluetoothAdapter = getBluetoothAdapter()
        Logger.debug("SetStatus", "bluetoothAdapter $bluetoothAdapter")
        val pairedDevices: Set<BluetoothDevice>? = bluetoothAdapter?.bondedDevices
        Logger.debug("SetStatus", "pairedDevices " + pairedDevices?.size)

        val deviceList: Array<CharSequence?> = arrayOfNulls(pairedDevices?.size ?: 0)
        if (pairedDevices != null) {
            for ((index, device) in pairedDevices.withIndex()) {
                val deviceName: String? = device.name
                Logger.debug("SetStatus", " -- next device $deviceName ${device.address}")
                deviceList[index] = deviceName
            }
        }
        return deviceList
    }

    /**
     * The result code is not used. Whether the user granted full-screen intents is read back from
     * NotificationManagerCompat, and only then does the flow go on to the notification check.
     */
    private fun onManageFullScreenResult(result: ActivityResult) {
        val resultCode = result.resultCode
        Logger.debug(
            "SetStatus",
            "manageAppUseFullResult $resultCode canUseFullScreenIntent " + notificationManager.canUseFullScreenIntent()
        )
        if (notificationManager.canUseFullScreenIntent()) {
            areNotificationsEnabledCheck()
        } else {
            alarmWarningDialog.show()
        }
    }

    /**
     * Each finished purchase result shows its dialog and then clears the billing flow so the same
     * event is not handled twice. ALREADY_OWNED also records the ownership, and all other states
     * are ignored.
     */
    private fun notifyBillingResult(result: PurchaseEvent) {
        Logger.info("SetStatus", "notifyBillingResult $result")
        when (result.state) {
            PurchaseResult.DONE -> {
                PurchaseDialogs.showPurchaseResult(this, supportFragmentManager, result.sku, true)
                billingViewModel.clearBillingFlow()
            }

            PurchaseResult.ALREADY_OWNED -> {
                PurchaseDialogs.showAlreadyOwned(supportFragmentManager, this)
                billingViewModel.setPurchaseOwned(result)
                billingViewModel.clearBillingFlow()
            }

            PurchaseResult.ERROR -> {
                PurchaseDialogs.showPurchaseResult(this, supportFragmentManager, result.sku, false)
                billingViewModel.clearBillingFlow()
            }

            else -> {}
        }
    }

    /**
     * Maps the run modes 1 to 5 to their radio buttons; any other value, including the initial 0,
     * gives null.
     */
    private fun findRunModeButton(mode: Int): RadioButton? {
        return when (mode) {
            1 -> binding.chooseRunByTime
            2 -> binding.chooseRunByDate
            3 -> binding.chooseRunByWeekdays
            4 -> binding.chooseRunManually
            5 -> binding.chooseRunOnBluetooth
            else -> null
        }
    }

    /**
     * Unchecking, or checking below API 33, is written straight into the profile. On API 33
     * checking only runs the notification check, and on 34 and up the full-screen-intent check
     * comes first. On those versions hasAlarm becomes 1 only through areNotificationsEnabledCheck
     * or onNotificationPermissionResult.
     */
    private fun onAlarmCheckedChange(isChecked: Boolean) {
        Logger.debug("SetStatus", "onAlarmCheckedChange checked:$isChecked")
        if (isChecked) {
            val sdk = Build.VERSION.SDK_INT
            if (sdk >= Build.VERSION_CODES.TIRAMISU) {
                if (sdk == Build.VERSION_CODES.TIRAMISU) {
                    areNotificationsEnabledCheck()
                    return
                }
                onAlarmCheckedOnApi34AndUp()
                return
            }
        }
        currentProfile!!.setHasAlarm(if (isChecked) 1 else 0)
    }

    private fun onAlarmCheckedOnApi34AndUp() {
        Logger.debug("SetStatus", "onAlarmCheckedOnAPI34andUp")
        // The switch is turned back off until the permission is granted, so the screen never shows
        // an alarm the system will not allow.
        if (!notificationManager.canUseFullScreenIntent()) {
            Logger.debug("SetStatus", "canUseFullScreenIntent false")
            binding.setAlarm.isChecked = false
            fullScreenRationaleDialog.show()
        } else {
            areNotificationsEnabledCheck()
        }
    }

    /**
     * Analytics label for the chosen run mode. Buttons are tested in the order manual, time, date,
     * week days, Bluetooth, the first checked one wins, and no checked button gives an empty
     * string.
     */
    private fun getSelectedRunModeLabel(): String {
        return if (binding.chooseRunManually.isChecked) {
            "by_manual"
        } else if (binding.chooseRunByTime.isChecked) {
            "by_tyme"
        } else if (binding.chooseRunByDate.isChecked) {
            "by_date"
        } else if (binding.chooseRunByWeekdays.isChecked) {
            "by_week_days"
        } else if (binding.chooseRunOnBluetooth.isChecked) {
            "by_bluetooth"
        } else {
            ""
        }
    }

    /**
     * Only a saved profile is acted on. The TTS checkbox is stored under the id the save reports,
     * and then the screen closes.
     */
    private fun onProfileStatusChanged(update: ProfileUpdate?) {
        when (update?.itemState) {
            ProfileAction.ITEM_SAVED -> {
                saveReadSettings(update!!.getProfileId(), binding.readTtsSettings.isChecked)
                openProfilesList()
            }

            else -> {}
        }
    }

    /**
     * month is 0-based, as both Calendar.MONTH and DatePickerDialog use it; the time of day in
     * requestedDate is kept. Example: picking year 2030, month 0 and day 15 keeps the hour and
     * minute and moves the date to 15 January 2030.
     */
    private fun buildDate(requestedDate: Long, year: Int, month: Int, day: Int): Date {
        val cal: Calendar = GregorianCalendar()
        cal.timeInMillis = requestedDate
        cal[Calendar.YEAR] = year
        cal[Calendar.MONTH] = month
        cal[Calendar.DAY_OF_MONTH] = day
        return cal.time
    }

    /**
     * Runs only once all Bluetooth permissions are granted. Otherwise checkBluetoothPermissions
     * starts a request, and onBluetoothPermissionResult calls this method again after a full
     * grant.
     */
    private fun openChooseBluetoothDeviceDialog() {
        Logger.debug("SetStatus", "openChooseBluetoothDeviceDialog")
        if (!checkBluetoothPermissions()) {
            return
        }

        val deviceList: Array<CharSequence?> = loadBluetoothDeviceList()
        // No paired devices gives an error dialog with id 103 instead of an empty chooser.
        if (deviceList.isEmpty()) {
            AlertDialogFragment.factory.createWithTwoButtonIds(
                103,
                R.string.error,
                R.string.no_bluetooth_devices_msg,
                R.string.btn_close,
                0
            )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
        } else {
            // The chooser is given the current comma-separated device string so it can mark the
            // devices already chosen.
            ChooseBluetoothDeviceDialog.factory.newInstance(deviceList, currentProfile?.getBluetoothDevices())
                .show(supportFragmentManager, "choosebluetoothdevicedialog")
        }
    }

    /**
     * Below API 31 (Build.VERSION_CODES.S) fine location is needed to list devices; from 31 on,
     * BLUETOOTH_CONNECT and BLUETOOTH_SCAN are needed. Returns true only when nothing is missing.
     * Otherwise it shows the rationale dialog, if any missing permission calls for one, or
     * requests the missing ones directly, and returns false either way.
     */
    private fun checkBluetoothPermissions(): Boolean {
        val permissions: Iterable<String> = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            listOf("android.permission.ACCESS_FINE_LOCATION")
        } else {
            listOf("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN")
        }
        val permissionsToRequest = permissions.filter {
            checkSelfPermission(it) != PackageManager.PERMISSION_GRANTED
        }

        if (permissionsToRequest.isEmpty()) {
            return true
        }

        for (permission in permissionsToRequest) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                bluetoothPermissionDialog.show()
                return false
            }
        }

        bluetoothPermissionLauncher.launch(permissionsToRequest.toTypedArray())
        return false
    }

    /**
     * status_type is always 1 and profile_id is -1 when no profile is loaded. Both add (status id
     * -1) and edit return through statusResultLauncher to onEditStatusResult.
     */
    private fun openEditStatus(selectedStatusId: Int, isOpenAdd: Boolean) {
        val intent = Intent(this, EditResponderStatus::class.java)
        intent.putExtra("open_add", isOpenAdd)
        intent.putExtra("profile_id", currentProfile?.getProfileId() ?: -1)
        intent.putExtra("status_id", selectedStatusId)
        intent.putExtra("status_type", 1)
        intent.putExtra("FromSetTimeScreen", true)
        Logger.info("SetStatus", "open edit status for status id $selectedStatusId")
        statusResultLauncher.launch(intent)
    }

    /**
     * The wait happens on the IO scope and the view change is moved to the main thread, because
     * views may only be touched there. onCreate's collector passes 0 and the banner's "later"
     * button passes 50.
     */
    private fun hideBanner(delayMillis: Long) {
        scope.launch {
            delay(delayMillis)
            withContext(Dispatchers.Main) {
                binding.topBanner.constraintLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Called after a successful save, so currentProfile is expected to be set. When the screen was
     * not opened from SetProfile, SetProfile is started with the activate dialog requested; the
     * screen always finishes.
     */
    private fun openProfilesList() {
        Logger.debug("SetStatus", "openProfilesList")
        if (!fromSetProfile) {
            val intent = Intent(this, SetProfile::class.java)
            intent.putExtra("profile_id", currentProfile!!.getProfileId())
            intent.putExtra("status_type", currentProfile!!.getStatusType())
            intent.putExtra("show_activate_dialog", true)
            startActivity(intent)
        }
        finish()
    }

    /**
     * Preloads at most one interstitial. isAdLoaded stays true until showAdIfLoaded uses it, so
     * later purchase-state emissions do not preload again.
     */
    private fun loadAd() {
        if (!billingViewModel.isAdsRemoved && !isAdLoaded && !isAdShowing) {
            adsViewModel.preloadInterstitial(this)
            isAdLoaded = true
            isAdShowing = false
        }
    }

    // Replaces the profile's times by the next period in which it will run
    private fun applyNextRunTimes(now: Long, profile: Profile) {
        // The sender type is read from currentProfile, and initStartStatusDescription passes a
        // copy of it. For sender type 1 the copy keeps the dates it already has. For any other
        // type TimeUtils computes a [start, end] pair from now, and both are written into the
        // given profile.
        if (currentProfile!!.getSenderType() != 1) {
            val times = TimeUtils.getCorrectStartAndEndStatusDay(profile, now)
            TimeUtils.setStartDateToProfile(profile, times[0])
            TimeUtils.setEndDateToProfile(profile, times[1])
        }
    }

    private fun setAlarmChecked(profile: Profile) {
        binding.setAlarm.isChecked = profile.getHasAlarm() == 1
    }

    /**
     * A grant turns the alarm on in both the profile and the switch; a refusal leaves both off and
     * shows the warning.
     */
    private fun onNotificationPermissionResult(isGranted: Boolean) {
        Logger.debug("SetStatus", "Alarm permission result is $isGranted")
        if (isGranted) {
            currentProfile?.setHasAlarm(1)
            binding.setAlarm.isChecked = true
        } else {
            alarmWarningDialog.show()
        }
    }

    private fun setClickListeners() {
        // Turning the checkbox on starts the TTS data check; turning it off does nothing here. The
        // value is persisted only after a successful save, in saveReadSettings.
        binding.readTtsSettings.setOnClickListener {
            Logger.info("SetStatus", "onClick")
            if (binding.readTtsSettings.isChecked) {
                launchTtsCheck(checkTtsLauncher)
            }
        }
        binding.addStatus.setOnClickListener { openEditStatus(-1, true) }
        binding.editStatus.setOnClickListener { openEditStatus(currentStatus?.getRecordId() ?: 0, false) }
        // Save runs applyStatusInBackground in a main-thread coroutine, which moves the work to
        // the IO dispatcher.
        binding.buttons.saveButton.setOnClickListener {
            launch { applyStatusInBackground() }
        }
        binding.buttons.cancelButton.setOnClickListener { finish() }
    }

    private fun openFullScreenIntentSettings() {
        // The action string equals Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT, and the
        // package URI opens the page for this app. Only the API 34 branch of
        // fullScreenRationaleDialog calls it.
        val fullScreenIntentSettings = Intent("android.settings.MANAGE_APP_USE_FULL_SCREEN_INTENT")
            .setData(Uri.parse("package:$packageName"))
        fullScreenIntentLauncher.launch(fullScreenIntentSettings)
    }

    private fun onBluetoothPermissionResult(permissions: Map<String, Boolean>) {
        Logger.debug("SetStatus", "Bluetooth permissions result: " + permissions.values)
        // The chooser opens only when no entry is false; an empty result map also passes this
        // test.
        if (!permissions.values.contains(false)) {
            launch { openChooseBluetoothDeviceDialog() }
        }
    }

    private fun requestNotificationPermission() {
        // If the system says a rationale is due, the explanation dialog comes first and its OK
        // button makes the request; otherwise the request is made at once.
        if (shouldShowRequestPermissionRationale("android.permission.POST_NOTIFICATIONS")) {
            Logger.debug("SetStatus", "shouldShowRequestPermissionRationale")
            showNotificationRationale()
        } else {
            requestAlarmPermission()
        }
    }

    /**
     * Despite the name, this requests POST_NOTIFICATIONS; the answer arrives in
     * onNotificationPermissionResult.
     */
    private fun requestAlarmPermission() {
        Logger.debug("SetStatus", "requestShowAlarmPermission")
        notificationPermissionLauncher.launch("android.permission.POST_NOTIFICATIONS")
    }

    private fun applyDefaultConstraintSet() {
        // Resets every view to its default visibility, animated.
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        defaultSet?.applyTo(binding.constraintLayout)
    }

    /**
     * Each mode's set only turns its own views visible, so the default is applied first; without
     * it, views of the previously chosen mode would stay on screen.
     */
    private fun applyConstraintSet(set: ConstraintSet?) {
        applyDefaultConstraintSet()
        TransitionManager.beginDelayedTransition(binding.constraintLayout)
        set?.applyTo(binding.constraintLayout)
    }

    /**
     * The IO part loads the profile, converts its stored time and date arrays into startTime and
     * endTime, and loads statuses, which arrive through the LiveData observed in onCreate. The
     * main part must compute runMode before selectRunMode(runMode), so the current mode's button
     * is checked and nothing is unchecked. selectRunMode then rewrites the profile's sender type
     * for that mode. initReadTtsSettings uses the prefix computed in onCreate.
     */
    private suspend fun initCurrentProfile(requestedProfileId: Int, requestedStatusId: Int) {
        Logger.debug("SetStatus", "initCurrentProfile profileId:$requestedProfileId statusId:$requestedStatusId")
        withContext(Dispatchers.IO) {
            val profile = profileViewModel.getProfile(requestedProfileId, requestedStatusId, getRunMode())
            currentProfile = profile
            startTime = buildDateFromArrays(profile.getStartTimeValue(), profile.getStartDateValue())
            endTime = buildDateFromArrays(profile.getEndTimeValue(), profile.getEndDateValue())
            statusViewModel.loadStatuses()
        }
        withContext(Dispatchers.Main) {
            initRunMode()
            currentProfile?.let { setAlarmChecked(it) }
            initReadTtsSettings()
            selectRunMode(runMode)
        }
    }

    private fun saveProfile() {
        // With no chosen status the profile's status id becomes -1.
        val status = currentStatus
        currentProfile?.setStatusId(status?.getRecordId() ?: -1)

        val profile = currentProfile
        val statusTitle = status?.getName()
        val statusType = status?.getType()
        Logger.info("SetStatus", "saveProfile currentProfile:$profile $statusTitle type $statusType")
        val profileToSave = currentProfile
        if (profileToSave != null) {
            profileViewModel.saveProfile(profileToSave)
            // The analytics event is logged only when a profile was handed to the view model.
            logSelectContent("set_status_time", getSelectedRunModeLabel())
        }
    }

    /**
     * Reloads from the profileId and statusId fields; called from onCreate and again after the
     * status editor returns.
     */
    private fun loadCurrentProfile() {
        launch {
            initCurrentProfile(profileId, statusId)
        }
    }

    /**
     * The prefix is recomputed from the id reported by the save, which can differ from the id the
     * screen was opened with, such as -1. A null id writes nothing. apply() writes the preference
     * asynchronously.
     */
    private fun saveReadSettings(currentProfileId: Int?, isChecked: Boolean) {
        Logger.debug(
            "SetStatus",
            "saveReadSettings currentProfileId:$currentProfileId isChecked:$isChecked"
        )
        if (currentProfileId != null) {
            preferenceKeyPrefix = PreferenceUtils.getProfilePrefix(applicationContext, currentProfileId)
            val editor = preferences?.edit()
            editor?.putBoolean(preferenceKeyPrefix + "read_out_key", isChecked)
            editor?.apply()
            Logger.debug(
                "SetStatus",
                "saveReadSettings prefKey:$preferenceKeyPrefix isChecked:$isChecked"
            )
        }
    }

    /**
     * Each radio button selects its own mode, because selectRunMode checks and unchecks the
     * buttons itself.
     */
    private fun setRepeatClickListeners() {
        binding.chooseRunManually.setOnClickListener { selectRunMode(4) }
        binding.chooseRunByTime.setOnClickListener { selectRunMode(1) }
        binding.chooseRunByDate.setOnClickListener { selectRunMode(2) }
        binding.chooseRunByWeekdays.setOnClickListener { selectRunMode(3) }
        binding.chooseRunOnBluetooth.setOnClickListener { selectRunMode(5) }
    }

    /**
     * Runs applyStatus on the IO dispatcher; the caller is a main-thread coroutine started from
     * the save button.
     */
    private suspend fun applyStatusInBackground() {
        withContext(Dispatchers.IO) {
            applyStatus()
        }
    }

    private fun logSelectContent(itemId: String, itemName: String) {
        // Nothing is logged when FirebaseAnalytics was not obtained in onCreate.
        if (analytics != null) {
            val params = Bundle()
            params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId)
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemName)
            params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "ui_action")
            analytics?.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params)
        }
    }

    /**
     * Checks run in order: no spinner selection (position -1) gives dialog 63; a status without
     * message text gives dialog 64; failing validateTimes gives that method's dialog. Only when
     * all pass is the profile saved, the interstitial shown and true returned. The isFinishing
     * checks keep dialogs from being shown on a closing activity.
     */
    private fun applyStatus(): Boolean {
        val selectedItemPosition = binding.statuses.selectedItemPosition
        Logger.info("SetStatus", "set selectedPosition $selectedItemPosition")
        if (selectedItemPosition < 0) {
            if (!isFinishing) {
                AlertDialogFragment.factory.createWithTwoButtonIds(
                    63,
                    R.string.warning,
                    R.string.no_status_error_msg,
                    R.string.btn_go_add_status,
                    0
                )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
            }
            return false
        }
        val status = currentStatus
        Logger.info("SetStatus", "set shown_status_id " + status?.getRecordId())
        // The message is looked up by the status's message id; a missing status or message counts
        // the same as empty text.
        val message = if (status != null) messageViewModel.getMessage(status.getMessageId()) else null
        if (message != null && !TextUtils.isEmpty(message.getMessage())) {
            if (!validateTimes()) {
                return false
            }
            logSelectContent("button_press", "set_status")
            saveProfile()
            showAdIfLoaded()
            return true
        }
        if (!isFinishing) {
            AlertDialogFragment.factory.createWithTwoButtonIds(
                64,
                R.string.warning,
                R.string.set_status_empty_message,
                R.string.btn_edit,
                0
            )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
        }
        return false
    }

    /**
     * Type 1 stores dates taken from startTime and endTime and clears devices and repeat days.
     * Type 2 clears dates and devices but keeps the repeat days. Type 3 clears devices and repeat
     * days without touching the sender type. Any other value changes nothing.
     */
    private fun setRepeatType(type: Int) {
        Logger.info("SetStatus", "setRepeatType type=$type")
        when (type) {
            1 -> {
                currentProfile!!.setSenderType(1)
                currentProfile!!.setStartDate(TimeUtils.formatDateParts(startTime))
                currentProfile!!.setEndDate(TimeUtils.formatDateParts(endTime))
                currentProfile!!.setBluetoothDevices(null)
                clearRepeatDates()
            }

            2 -> {
                currentProfile!!.setSenderType(2)
                currentProfile!!.setStartDate(null)
                currentProfile!!.setEndDate(null)
                currentProfile!!.setBluetoothDevices(null)
            }

            3 -> {
                currentProfile!!.setBluetoothDevices(null)
                clearRepeatDates()
            }
        }
    }

    /**
     * Used on the description copy so that only its times reach TimeUtils.
     */
    private fun clearDates(profile: Profile) {
        profile.setStartDate(null)
        profile.setEndDate(null)
    }

    /**
     * Day indices run from 0 for Sunday to 6 for Saturday, matching setWeekdayClickListeners.
     */
    private fun updateWeekdayLabels() {
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w0Sunday, currentProfile!!.isRepeatDay(0))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w1Monday, currentProfile!!.isRepeatDay(1))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w2Tuesday, currentProfile!!.isRepeatDay(2))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w3Wednesday, currentProfile!!.isRepeatDay(3))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w4Thursday, currentProfile!!.isRepeatDay(4))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w5Friday, currentProfile!!.isRepeatDay(5))
        weekdayLabelHelper?.styleWeekDay(binding.repeatByDays.w6Saturday, currentProfile!!.isRepeatDay(6))
        binding.repeatByDays.repeatEveryWeek.isChecked = currentProfile!!.getIsRepeat() == 1
    }

    /**
     * Falls back to false when preferences are missing or the key was never written.
     */
    private fun initReadTtsSettings() {
        val readTts = preferences?.getBoolean(preferenceKeyPrefix + "read_out_key", false) ?: false
        binding.readTtsSettings.isChecked = readTts
        Logger.debug(
            "SetStatus",
            "initReadTtsSettings key=" + preferenceKeyPrefix + "read_out_key readTts=" + readTts + " sharedPreferences=" + preferences
        )
    }

    /**
     * statusId is updated too, so a later reload selects this status again in the spinner. A null
     * record id becomes 0 in the first two writes, but the last line then throws; onItemSelected
     * catches and logs that.
     */
    private fun setCurrentStatus(status: Status) {
        currentProfile?.setStatusId(status.getRecordId() ?: 0)
        currentStatus = status
        statusId = status.getRecordId() ?: 0
        initStartStatusDescription()
        selectedStatusId = status.getRecordId()!!
    }

    /**
     * Each day view toggles its own index through StatusTypeClickListener; the repeat switch
     * writes 1 or 0 into the profile.
     */
    private fun setWeekdayClickListeners() {
        binding.repeatByDays.w0Sunday.setOnClickListener(StatusTypeClickListener(0))
        binding.repeatByDays.w1Monday.setOnClickListener(StatusTypeClickListener(1))
        binding.repeatByDays.w2Tuesday.setOnClickListener(StatusTypeClickListener(2))
        binding.repeatByDays.w3Wednesday.setOnClickListener(StatusTypeClickListener(3))
        binding.repeatByDays.w4Thursday.setOnClickListener(StatusTypeClickListener(4))
        binding.repeatByDays.w5Friday.setOnClickListener(StatusTypeClickListener(5))
        binding.repeatByDays.w6Saturday.setOnClickListener(StatusTypeClickListener(6))
        binding.repeatByDays.repeatEveryWeek.setOnCheckedChangeListener { _, isChecked ->
            currentProfile!!.setIsRepeat(if (isChecked) 1 else 0)
        }
    }

    /**
     * Runs on every purchase-state emission. A locked feature is drawn at 0.4 alpha, its control
     * stops taking clicks, and its overlay opens the unlock dialog for that feature's product id;
     * an owned feature is drawn at full alpha. The manual run option is hidden on every call.
     */
    private fun initVisibility(features: PurchaseState) {
        binding.loadingBluetoothProgressBar.visibility = View.GONE
        if (!features.hasRunByBluetooth()) {
            ViewUtils.setAlphaAll(
                0.4f,
                binding.bluetoothOverlay,
                binding.runOnBluetoothText,
                binding.bluetoothDevices,
                binding.chooseRunOnBluetooth
            )
            binding.bluetoothOverlay.setOnClickListener { onBluetoothClick() }
        } else {
            ViewUtils.setAlphaAll(
                1.0f,
                binding.bluetoothOverlay,
                binding.runOnBluetoothText,
                binding.bluetoothDevices,
                binding.chooseRunOnBluetooth
            )
            binding.bluetoothOverlay.setOnClickListener { onBluetoothClick() }
        }

        binding.runManuallyText.visibility = View.GONE
        binding.chooseRunManually.visibility = View.GONE

        Logger.info("SetStatus", "initVisibility getReadSms=" + features.getReadSms())
        if (!features.getReadSms()) {
            ViewUtils.setAlphaAll(0.4f, binding.ttsOverlay, binding.readTtsSettingsText, binding.readTtsSettings)
            binding.readTtsSettings.isClickable = false
            binding.readTtsSettings.isFocusable = false
            Logger.info("SetStatus", "initVisibility setOnClickListener")
            binding.ttsOverlay.setOnClickListener {
                Logger.info("SetStatus", "ttsOverlay onClick")
                showUnlockDialog("smsautoreply.add.tts")
            }
        } else {
            ViewUtils.setAlphaAll(1.0f, binding.ttsOverlay, binding.readTtsSettingsText, binding.readTtsSettings)
            binding.readTtsSettings.isClickable = true
            binding.readTtsSettings.isFocusable = true
            binding.ttsOverlay.setOnClickListener(null)
        }

        if (!features.hasAlarm()) {
            ViewUtils.setAlphaAll(0.4f, binding.alarmOverlay, binding.setAlarmText, binding.setAlarm)
            binding.setAlarm.isClickable = false
            binding.setAlarm.isFocusable = false
            binding.alarmOverlay.setOnClickListener { showUnlockDialog("smsautoreply.add.alarm") }
        } else {
            ViewUtils.setAlphaAll(1.0f, binding.alarmOverlay, binding.setAlarmText, binding.setAlarm)
            binding.setAlarm.isClickable = true
            binding.setAlarm.isFocusable = true
            binding.alarmOverlay.setOnClickListener(null)
            // The alarm change listener is attached only when the alarm feature is owned, so a
            // locked switch never starts the permission flow.
            binding.setAlarm.setOnCheckedChangeListener { _, isChecked -> onAlarmCheckedChange(isChecked) }
        }
    }

    /**
     * Derives the run mode from the loaded profile with runModeOf.
     */
    private fun initRunMode() {
        runMode = runModeOf(currentProfile)
    }

    /**
     * Works on a copy so the times that applyNextRunTimes computes never reach currentProfile.
     * Nothing changes when no profile is loaded or its status id is -1. Manual runs and sender
     * type 4 clear the text. Otherwise TimeUtils returns -1 for a start in the past, 0 for running
     * now and 1 for a future start, in which case its text replaces "%s" in the message.
     */
    private fun initStartStatusDescription() {
        val profileCopy = currentProfile?.let { Profile(it) }
        if (profileCopy != null) {
            val profile = currentProfile
            if (profile != null && profile.getStatusId() != -1) {
                if (!currentProfile!!.isManualRun() && currentProfile!!.getSenderType() != 4) {
                    profileCopy.setStartTime(TimeUtils.formatTimeOfDate(startTime))
                    profileCopy.setStartDate(TimeUtils.formatDateParts(startTime))
                    profileCopy.setEndTime(TimeUtils.formatTimeOfDate(endTime))
                    profileCopy.setEndDate(TimeUtils.formatDateParts(endTime))
                    // Except for run type 1 (by date), the dates set just above are cleared, so
                    // only the times from startTime and endTime reach the description.
                    if (currentProfile!!.getSenderType() != 1) {
                        clearDates(profileCopy)
                    }
                    Logger.info("SetStatus", "initStartStatusDescription for " + profileCopy.describe())
                    val now = System.currentTimeMillis()
                    applyNextRunTimes(now, profileCopy)
                    val builder = StringBuilder()
                    var description = ""
                    when (TimeUtils.appendStartInString(this, builder, profileCopy, true, now)) {
                        -1 -> description = getString(R.string.status_run_in_past)
                        0 -> description = getString(R.string.status_run_now)
                        1 -> description = getString(R.string.status_will_run_in).replace("%s", builder.toString())
                    }
                    Logger.info("SetStatus", "initStartStatusDescription description=$description")
                    binding.startTimeDescription.text = description
                    binding.startTimeDescription.visibility = View.VISIBLE
                    return
                }
                binding.startTimeDescription.text = ""
            }
        }
    }

    /**
     * One calendar is shared by all pickers and reseeded from startTime or endTime before each
     * dialog, so a picker always opens at the current value. Every callback updates the field, the
     * profile's stored text, the label and the start description, in that order. The three time
     * pairs belong to the by-time, by-date and week-day layouts.
     */
    private fun initTimeAndDatePickers() {
        val calendar = GregorianCalendar()
        binding.fromTimeByTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    startTime = buildTime(startTime.time, hourOfDay, minute)
                    currentProfile!!.setStartTime(TimeUtils.formatTimeOfDate(startTime))
                    binding.fromTimeByTime.text = TimeUtils.getShowTimeString(startTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.toTimeByTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    endTime = buildTime(endTime.time, hourOfDay, minute)
                    currentProfile!!.setEndTime(TimeUtils.formatTimeOfDate(endTime))
                    binding.toTimeByTime.text = TimeUtils.getShowTimeString(endTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.startDate.setOnClickListener {
            calendar.timeInMillis = startTime.time
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    startTime = buildDate(startTime.time, year, month, day)
                    currentProfile!!.setStartDate(TimeUtils.formatDateParts(startTime))
                    binding.startDate.text = TimeUtils.formatDayMonthYear(startTime)
                    initStartStatusDescription()
                },
                calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.endDate.setOnClickListener {
            calendar.timeInMillis = endTime.time
            DatePickerDialog(
                this,
                { _, year, month, day ->
                    endTime = buildDate(endTime.time, year, month, day)
                    currentProfile!!.setEndDate(TimeUtils.formatDateParts(endTime))
                    binding.endDate.text = TimeUtils.formatDayMonthYear(endTime)
                    initStartStatusDescription()
                },
                calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH]
            ).show()
        }
        binding.fromDateTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    startTime = buildTime(startTime.time, hourOfDay, minute)
                    currentProfile!!.setStartTime(TimeUtils.formatTimeOfDate(startTime))
                    binding.fromDateTime.text = TimeUtils.getShowTimeString(startTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.toDateTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    endTime = buildTime(endTime.time, hourOfDay, minute)
                    currentProfile!!.setEndTime(TimeUtils.formatTimeOfDate(endTime))
                    binding.toDateTime.text = TimeUtils.getShowTimeString(endTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.fromWdTime.setOnClickListener {
            calendar.timeInMillis = startTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    startTime = buildTime(startTime.time, hourOfDay, minute)
                    currentProfile!!.setStartTime(TimeUtils.formatTimeOfDate(startTime))
                    binding.fromWdTime.text = TimeUtils.getShowTimeString(startTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.toWdTime.setOnClickListener {
            calendar.timeInMillis = endTime.time
            TimePickerDialog(
                this,
                { _, hourOfDay, minute ->
                    endTime = buildTime(endTime.time, hourOfDay, minute)
                    currentProfile!!.setEndTime(TimeUtils.formatTimeOfDate(endTime))
                    binding.toWdTime.text = TimeUtils.getShowTimeString(endTime, is24HourFormat)
                    initStartStatusDescription()
                },
                calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], is24HourFormat
            ).show()
        }
        binding.bluetoothDevices.setOnClickListener {
            launch { openChooseBluetoothDeviceDialog() }
        }
    }

    private fun showNotificationRationale() {
        notificationRationaleDialog.show()
    }

    // Hides the run options that the current app flavor does not offer
    private fun hideUnavailableOptions(set: ConstraintSet?) {
        // With keywords the Bluetooth option is hidden, otherwise the manual option is. It is
        // applied to every cloned set except the default one.
        if (UiConst.hasKeywords(this)) {
            set?.setVisibility(R.id.run_on_bluetooth_text, View.GONE)
            set?.setVisibility(R.id.choose_run_on_bluetooth, View.GONE)
        } else {
            set?.setVisibility(R.id.run_manually_text, View.GONE)
            set?.setVisibility(R.id.choose_run_manually, View.GONE)
        }
    }

    private fun showAdIfLoaded() {
        // The switch to Main is explicit because applyStatus, which calls this, runs on the IO
        // dispatcher.
        if (!billingViewModel.isAdsRemoved && isAdLoaded) {
            launch(Dispatchers.Main) {
                adsViewModel.showInterstitial(this@SetStatus)
                isAdLoaded = false
            }
        }
    }

    /**
     * The new button is checked and the previous mode's button is unchecked by hand. Modes map to
     * sender types 1→2, 2→1, 3→2, 4→3 and 5→4, which runModeOf reverses. Only mode 3 keeps the
     * repeat days; the others clear them. Example: choosing week days sets sender type 2, and
     * runModeOf later returns 3 because repeat days are set.
     */
    private fun selectRunMode(mode: Int) {
        findRunModeButton(mode)?.isChecked = true
        val previousMode = runMode
        if (previousMode != mode) {
            findRunModeButton(previousMode)?.isChecked = false
        }
        when (mode) {
            1 -> {
                applyConstraintSet(timeByTimeSet)
                currentProfile!!.setSenderType(2)
                setRepeatType(2)
                clearRepeatDates()
            }

            2 -> {
                applyConstraintSet(byDateSet)
                currentProfile!!.setSenderType(1)
                setRepeatType(1)
                clearRepeatDates()
            }

            3 -> {
                applyConstraintSet(weekdaysSet)
                currentProfile!!.setSenderType(2)
                setRepeatType(2)
                updateWeekdayLabels()
            }

            4 -> {
                applyConstraintSet(manualSet)
                currentProfile!!.setSenderType(3)
                clearRepeatDates()
            }

            5 -> {
                val features = purchaseState
                // Bluetooth mode needs both a known purchase state and ownership of the feature;
                // otherwise its button is unchecked and the unlock offer is shown.
                if (features != null && features.hasRunByBluetooth()) {
                    applyConstraintSet(bluetoothSet)
                    currentProfile!!.setSenderType(4)
                    clearRepeatDates()
                    launch { openChooseBluetoothDeviceDialog() }
                } else {
                    binding.chooseRunOnBluetooth.isChecked = false
                    showUnlockDialog("smsautoreply.add.bluetooth")
                }
            }
        }
        runMode = mode
        updateTimeViews()
        initStartStatusDescription()
    }

    private fun runLayoutAnimation() {
        launch {
            binding.motionLayout.transitionToEnd()
        }
    }

    /**
     * Sender type 1 needs the start strictly before the end, so equal times fail: 10:00 to 10:00
     * on the same day shows dialog 51. Sender type 4 needs at least one chosen device, otherwise
     * dialog 104. All other types pass.
     */
    private fun validateTimes(): Boolean {
        val repeatType = currentProfile!!.getSenderType()
        if (repeatType == 1) {
            if (startTime.time >= endTime.time) {
                AlertDialogFragment.factory.createWithTwoButtonIds(
                    51,
                    R.string.error,
                    R.string.dialog_end_time_after_start,
                    R.string.btn_close,
                    0
                )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
                return false
            }
        } else if (currentProfile!!.getSenderType() == 4) {
            val devices: CharSequence? = currentProfile?.getBluetoothDevices()
            if (devices.isNullOrEmpty()) {
                AlertDialogFragment.factory.createWithTwoButtonIds(
                    104,
                    R.string.error,
                    R.string.dialog_empty_bluetooth_devices,
                    R.string.btn_close,
                    0
                )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
                return false
            }
        }
        return true
    }

    /**
     * A price is an empty string when the product details are not loaded. The first offer is the
     * requested feature with its own description, falling back to the generic unlock text; the
     * second offer is always the all-in-one product.
     */
    private fun showUnlockDialog(sku: String) {
        val statusUnlock: ProductDetails? = billingViewModel.getProductDetails(sku)
        val allUnlock: ProductDetails? = billingViewModel.getProductDetails("smsautoreply.all.inone")
        val statusPrice = statusUnlock?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        val allPrice = allUnlock?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        val description: Int =
            when (sku) {
                "smsautoreply.add.tts" -> R.string.unlock_tts_desc
                "smsautoreply.add.alarm" -> R.string.unlock_add_alarm_desc
                "smsautoreply.add.bluetooth" -> R.string.unlock_run_by_bluetooth_desc
                else -> R.string.unlock
            }
        UnlockFunctionalityDialog.newInstance(
            UnlockFunctionalityDialog.UnlockData(
                statusPrice,
                sku,
                description,
                R.string.btn_unlock
            ),
            UnlockFunctionalityDialog.UnlockData(
                allPrice,
                "smsautoreply.all.inone",
                R.string.unlock_all_functionality_desc,
                R.string.btn_unlock_all
            )
        )
            .show(supportFragmentManager, "unlock_default_profile_dialog")
    }

    /**
     * Disabled notifications turn the switch off and start the permission request; enabled ones
     * turn the alarm on in the profile.
     */
    private fun areNotificationsEnabledCheck() {
        if (!notificationManager.areNotificationsEnabled()) {
            Logger.debug("SetStatus", "areNotificationsEnabled false")
            binding.setAlarm.isChecked = false
            requestNotificationPermission()
        } else {
            currentProfile?.setHasAlarm(1)
        }
    }

    /**
     * The action string is TextToSpeech.Engine.ACTION_CHECK_TTS_DATA. With no activity to handle
     * it, dialog 58 offers to add TTS and false is returned.
     */
    private fun launchTtsCheck(launcher: ActivityResultLauncher<Intent>): Boolean {
        val intent = Intent()
        intent.action = "android.speech.tts.engine.CHECK_TTS_DATA"
        return try {
            launcher.launch(intent)
            true
        } catch (e: ActivityNotFoundException) {
            AlertDialogFragment.factory.createWithTitleAndMessageId(58, 0, R.string.missing_tts_text_dlg, R.string.btn_add)
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
            false
        }
    }

    /**
     * CHECK_VOICE_DATA_PASS (1) means TTS data passed the check. Anything else offers to install
     * it. On a pass, a missing-language warning follows unless the user asked not to see it again.
     */
    private fun checkTtsResult(resultCode: Int) {
        Logger.debug("SetStatus", "checkTTSResult $resultCode")
        if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            AlertDialogFragment.factory.createWithTitleAndMessageId(58, 0, R.string.missing_tts_text_dlg, R.string.btn_add)
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
        } else {
            val handler = settingsHandler
            if (handler != null && !handler.getBoolean("show_tts_lang_missing", false)) {
                AlertDialogFragment.factory.createFromResourceIds(
                    59,
                    R.string.warning,
                    R.string.missing_tts_lang_text_dlg,
                    R.string.btn_add,
                    R.string.btn_cancel,
                    R.string.btn_dont_show_again, null, null, false, false
                )
                    .setListener(this)
                    .show(supportFragmentManager, "alertdialog")
            }
        }
    }

    /**
     * Fills the banner's text and buttons. Unlock starts the purchase flow for the one-touch
     * status product, and "later" hides the banner after 50 ms.
     */
    private fun showDefaultStatusBanner() {
        binding.topBanner.bannerText.text = resources.getString(R.string.default_status_banner_text)
        binding.topBanner.positiveButton.text = resources.getString(R.string.unlock)
        binding.topBanner.negativeButton.text = resources.getString(R.string.btn_later)
        binding.topBanner.positiveButton.setOnClickListener {
            Logger.debug("SetStatus", "initiatePurchaseFlow")
            billingViewModel.launchBillingFlow(this, "smsautoreply.add.one.touch.activated.status")
        }
        binding.topBanner.negativeButton.setOnClickListener { hideBanner(50L) }
    }

    /**
     * A failed check unchecks the box before checkTtsResult decides which dialog to show.
     */
    private fun onCheckTtsResult(result: ActivityResult) {
        Logger.debug("SetStatus", "checkTtsOnlyActivityResultLauncher resultCode=${result.resultCode}")
        if (result.resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            binding.readTtsSettings.isChecked = false
        }
        checkTtsResult(result.resultCode)
    }

    /**
     * Also refreshes the day labels so the screen matches the cleared profile.
     */
    private fun clearRepeatDates() {
        currentProfile?.setIsRepeat(0)
        currentProfile?.setRepeatDays(false, false, false, false, false, false, false)
        updateWeekdayLabels()
    }

    /**
     * Owners open the device chooser; everyone else, including while the purchase state is still
     * null, gets the unlock offer.
     */
    private fun onBluetoothClick() {
        val features = purchaseState
        Logger.debug("SetStatus", "clickOnBluetooth hasBluetooth:" + features?.hasRunByBluetooth())
        if (purchaseState?.hasRunByBluetooth() == true) {
            launch { openChooseBluetoothDeviceDialog() }
        } else {
            showUnlockDialog("smsautoreply.add.bluetooth")
        }
    }

    /**
     * The adapter is cleared first because setItems appends titles, so each new list would
     * otherwise be added after the old one. The selection follows statusId. A null or empty list
     * shows dialog 63, which leads to adding a status.
     */
    private fun updateStatusList(status: List<Status>?) {
        statusAdapter?.clear()
        if (status != null) {
            statusAdapter?.setItems(status)
            val selectedStatusIndex = findSpinnerPosition(status, statusId)
            binding.statuses.setSelection(selectedStatusIndex)
        }
        if (status.isNullOrEmpty()) {
            AlertDialogFragment.factory.createWithTwoButtonIds(
                63,
                R.string.warning,
                R.string.no_status_error_msg,
                R.string.btn_go_add_status,
                0
            )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
        }
    }

    /**
     * Every set is cloned from the layout as inflated, before any set is applied, so all share one
     * base. This must run after setContentView. The Bluetooth set also hides the alarm row.
     */
    private fun initConstraintSets() {
        val manual = ConstraintSet()
        manualSet = manual
        manual.clone(binding.constraintLayout)
        hideUnavailableOptions(manualSet)

        val default = ConstraintSet()
        defaultSet = default
        default.clone(binding.constraintLayout)

        val byTime = ConstraintSet()
        timeByTimeSet = byTime
        byTime.clone(binding.constraintLayout)
        timeByTimeSet?.setVisibility(R.id.from_time_by_time_text, View.VISIBLE)
        timeByTimeSet?.setVisibility(R.id.from_time_by_time, View.VISIBLE)
        timeByTimeSet?.setVisibility(R.id.to_time_by_time_text, View.VISIBLE)
        timeByTimeSet?.setVisibility(R.id.to_time_by_time, View.VISIBLE)
        hideUnavailableOptions(timeByTimeSet)

        val byDate = ConstraintSet()
        byDateSet = byDate
        byDate.clone(binding.constraintLayout)
        byDateSet?.setVisibility(R.id.from_time_by_date_text, View.VISIBLE)
        byDateSet?.setVisibility(R.id.start_date, View.VISIBLE)
        byDateSet?.setVisibility(R.id.to_time_by_date_text, View.VISIBLE)
        byDateSet?.setVisibility(R.id.from_date_time, View.VISIBLE)
        byDateSet?.setVisibility(R.id.end_date_text, View.VISIBLE)
        byDateSet?.setVisibility(R.id.end_date, View.VISIBLE)
        byDateSet?.setVisibility(R.id.to_date_time_text, View.VISIBLE)
        byDateSet?.setVisibility(R.id.to_date_time, View.VISIBLE)
        hideUnavailableOptions(byDateSet)

        val weekdays = ConstraintSet()
        weekdaysSet = weekdays
        weekdays.clone(binding.constraintLayout)
        weekdaysSet?.setVisibility(R.id.from_wd_time_text, View.VISIBLE)
        weekdaysSet?.setVisibility(R.id.from_wd_time, View.VISIBLE)
        weekdaysSet?.setVisibility(R.id.to_wd_time_text, View.VISIBLE)
        weekdaysSet?.setVisibility(R.id.to_wd_time, View.VISIBLE)
        weekdaysSet?.setVisibility(R.id.repeat_by_days, View.VISIBLE)
        hideUnavailableOptions(weekdaysSet)

        val bluetooth = ConstraintSet()
        bluetoothSet = bluetooth
        bluetooth.clone(binding.constraintLayout)
        bluetoothSet?.setVisibility(R.id.bluetooth_devices, View.VISIBLE)
        hideUnavailableOptions(bluetoothSet)
        bluetoothSet?.setVisibility(R.id.set_alarm_text, View.GONE)
        bluetoothSet?.setVisibility(R.id.set_alarm, View.GONE)
    }

    // Builds a date from [hour, minute] and [day, month, year]; missing parts keep the current values
    private fun buildDateFromArrays(time: IntArray?, date: IntArray?): Date {
        val instance = Calendar.getInstance()
        if (time != null) {
            instance[Calendar.HOUR_OF_DAY] = time[0]
            instance[Calendar.MINUTE] = time[1]
        }
        // A year of 0 is treated as no date, so only the time is applied. Example: time [18, 30]
        // with date null gives today at 18:30 with the current seconds. date[1] goes straight into
        // Calendar.MONTH, so it is 0-based there.
        if (date != null && date[2] != 0) {
            instance[Calendar.DAY_OF_MONTH] = date[0]
            instance[Calendar.MONTH] = date[1]
            instance[Calendar.YEAR] = date[2]
        }
        return instance.time
    }

    /**
     * Only RESULT_OK reloads. Missing extras fall back to the current profile's ids, or 0 when no
     * profile is loaded, and the reload reselects the returned status in the spinner.
     */
    private fun onEditStatusResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val resultData: Intent? = result.data
            val selectedProfileId: Int? =
                resultData?.getIntExtra("profile_id", currentProfile?.getProfileId() ?: 0)
            val selectedStatus: Int? =
                resultData?.getIntExtra("status_id", currentProfile?.getStatusId() ?: 0)
            if (selectedProfileId != null) {
                profileId = selectedProfileId
            }
            if (selectedStatus != null) {
                statusId = selectedStatus
            }
            loadCurrentProfile()
        }
    }

    /**
     * Joins the chosen names with commas and drops the trailing comma. Example: positions [0, 2]
     * of ["A", "B", "C"] give "A,C". An empty selection leaves the profile and label unchanged.
     */
    override fun onDevicesSelected(
        bluetoothDeviceList: Array<CharSequence>,
        selectedItems: ArrayList<Int>
    ) {
        Logger.debug("SetStatus", "onDialogPositiveClick")
        if (selectedItems.size > 0) {
            val bluetoothDevices = StringBuilder()
            for (position in selectedItems) {
                bluetoothDevices.append(bluetoothDeviceList[position])
                bluetoothDevices.append(",")
            }
            val selectedDevices = bluetoothDevices.substring(0, bluetoothDevices.length - 1)
            currentProfile?.setBluetoothDevices(selectedDevices)
            binding.bluetoothDevices.text = selectedDevices
            binding.bluetoothDevices.visibility = View.VISIBLE
            Logger.debug("SetStatus", "bluetoothDevices $bluetoothDevices")
        }
    }

    override fun doNeutralClick(id: Int, isChecked: Boolean) {
        // Dialog 59's "don't show again" sets the flag that checkTtsResult reads.
        if (id == 59) {
            settingsHandler?.saveBoolean("show_tts_lang_missing", true, true)
        }
    }

    /**
     * 58 and 59 both lead to installing TTS data. 63 opens the status editor with id -1 in add
     * mode, while 64 and 65 edit the profile's current status.
     */
    override fun doPositiveClick(id: Int, isChecked: Boolean) {
        Logger.info("SetStatus", "doPositiveClick id=$id")
        if (id != 58 && id != 59) {
            when (id) {
                63 -> openEditStatus(-1, true)
                64 -> openEditStatus(currentProfile!!.getStatusId(), false)
                65 -> openEditStatus(currentProfile!!.getStatusId(), false)
            }
        } else {
            openTtsInstall()
        }
    }

    override fun onSelectionCancelled() {
        Logger.debug("SetStatus", "onDialogNegativeClick")
    }

    override fun onUnlockRequested(sku: String) {
        // Either offer in the unlock dialog starts the purchase flow for its product id.
        billingViewModel.launchBillingFlow(this, sku)
    }

    /**
     * job is created before anything can launch. The observers and the state collector are
     * registered before the binding is inflated; LiveData and repeatOnLifecycle(STARTED) deliver
     * only once the activity is started, by which time onCreate has finished and binding is set.
     * loadCurrentProfile comes last so the listeners and ConstraintSets exist before selectRunMode
     * runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        Logger.info("SetStatus", "onCreate")
        notificationManager = NotificationManagerCompat.from(baseContext)
        statusViewModel.getStatuses().observe(this) { status -> updateStatusList(status) }
        profileViewModel.getActionResult().observe(this) { update -> onProfileStatusChanged(update) }
        // Assumes the purchase events LiveData never delivers null.
        billingViewModel.getPurchaseEvents().observe(this) { result -> notifyBillingResult(result!!) }

        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                billingViewModel.state.collect { features ->
                    purchaseState = features
                    initVisibility(features)
                    if (!maybeShowDefaultStatusBanner()) {
                        hideBanner(0L)
                    }
                    loadAd()
                }
            }
        }

        binding = ActivitySetStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        is24HourFormat = DateFormat.is24HourFormat(this)
        settingsHandler = SettingsHandler.getInstance(this)
        analytics = FirebaseAnalytics.getInstance(this)
        weekdayLabelHelper = WeekDaysHelper(this)

        profileId = intent.getIntExtra("profile_id", -1)
        statusId = intent.getIntExtra("status_id", -1)
        fromSetProfile = intent.getBooleanExtra("FromSetProfile", false)
        Logger.debug(
            "SetStatus",
            "onCreate profileId=$profileId statusId=$statusId is24Format=$is24HourFormat"
        )

        preferences = CallsAutoresponderApplication.getAppPreferences(this)
        // Computed from the id the screen was opened with; initReadTtsSettings reads this key.
        preferenceKeyPrefix = PreferenceUtils.getProfilePrefix(this, profileId)

        statusAdapter = StatusSpinnerAdapter(this, android.R.layout.simple_spinner_item)
        statusAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)

        binding.statuses.adapter = statusAdapter
        binding.statuses.onItemSelectedListener = this
        binding.statuses.setOnEmptyClickListener(this)

        initToolbar()
        initTimeAndDatePickers()
        setWeekdayClickListeners()
        initConstraintSets()
        setRepeatClickListeners()
        setClickListeners()
        loadCurrentProfile()
    }

    /**
     * Tapping the spinner when it has no statuses offers to add one, the same dialog 63 used
     * elsewhere.
     */
    override fun onEmptyClick(view: View?) {
        AlertDialogFragment.factory.createWithTwoButtonIds(
            63,
            R.string.warning,
            R.string.no_status_error_msg,
            R.string.btn_go_add_status,
            0
        )
            .setListener(this)
            .show(supportFragmentManager, "alertdialog")
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Exceptions are logged rather than rethrown, so a bad position or a status without a
        // record id does not crash the screen.
        try {
            val profile = currentProfile
            Logger.info(
                "SetStatus",
                "onItemSelected position " + position + " id " + id + " was current_status_id " + profile?.getStatusId()
            )
            val status = statusAdapter?.getStatus(position)
            if (status != null) {
                setCurrentStatus(status)
            }
            Logger.info("SetStatus", "SetStatus.onItemSelected set status_id $selectedStatusId")
        } catch (e: Exception) {
            Logger.exception("SetStatus", "SetStatus.onItemSelected exception=" + e.message, e)
        }
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {
        Logger.info("SetStatus", "onNothingSelected ")
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up closes the screen without saving.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        super.onPause()
        adsViewModel.pauseBanner()
    }

    override fun onResume() {
        super.onResume()
        adsViewModel.resumeBanner()
    }

    override fun doNegativeClick(id: Int) {}

    /**
     * Toggles one week day. Once no day is left, setRepeatType(1) moves the profile to sender type
     * 1 and stores dates from startTime and endTime; otherwise setRepeatType(2) clears the dates.
     * The start description is rebuilt after either change.
     */
    inner class StatusTypeClickListener(private val weekday: Int) : View.OnClickListener {
        override fun onClick(v: View) {
            val wasSelected = currentProfile?.isRepeatDay(weekday) ?: false
            currentProfile?.setRepeatDay(weekday, !wasSelected)
            updateWeekdayLabels()
            if (!currentProfile!!.hasRepeatDay()) {
                setRepeatType(1)
            } else {
                setRepeatType(2)
            }
            initStartStatusDescription()
        }
    }

    /**
     * Holds the titles in the ArrayAdapter and the Status objects in list; positions line up
     * because setItems replaces list and appends the titles of the same items to an adapter that
     * updateStatusList has just cleared.
     */
    class StatusSpinnerAdapter(context: Context, resource: Int) : ArrayAdapter<String>(
        context, resource, ArrayList()
    ) {
        private var list: List<Status> = ArrayList()

        fun setItems(items: List<Status>) {
            list = items
            addAll(StatusUtils.getTitles(items))
        }

        /**
         * Returns null for an empty list or for a position outside it.
         */
        fun getStatus(position: Int): Status? {
            try {
                if (list.isNotEmpty()) {
                    return list[position]
                }
            } catch (e: IndexOutOfBoundsException) {
                Logger.error("SetStatus", "IndexOutOfBoundsException " + e.message)
            }
            return null
        }
    }

    companion object {
        // Maps the profile's settings to the run mode whose option is selected on screen
        fun runModeOf(profile: Profile?): Int {
            // A manual run wins over the sender type. Examples: sender type 2 with no repeat gives
            // 1 and with repeat days gives 3; 1 gives 2, 4 gives 5, 3 gives 4, and any other value
            // gives 1.
            if (profile == null) {
                return 1
            }
            if (profile.isManualRun()) {
                return 4
            }
            return when (profile.getSenderType()) {
                2 -> if (profile.isRepeating() || profile.hasRepeatDay()) 3 else 1
                1 -> 2
                4 -> 5
                3 -> 4
                else -> 1
            }
        }
    }
}
