/*
 * Lets the user edit one reply status, made of a name, a reply message and a set of per-channel
 * reply flags, and move between statuses with a spinner. StatusDetailsViewModel feeds the spinner
 * through its statuses LiveData; updateStatusList picks a position, and initSelectedData copies
 * the chosen StatusesBundle into the form and into currentStatus. Toggle clicks write straight
 * into currentStatus and persist through updateStatus, while saveData validates the whole form and
 * hands a ScreenAction to the view model, which sends it back in an ITEM_SAVED event that closes
 * the screen or opens the set-time screen. Paid channels are gated by purchaseState, which is
 * re-read on every start, and enabling a channel may go through a round trip to the notification
 * listener settings that carries the channel's type code.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.provider.Telephony
import android.text.Selection
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.window.OnBackInvokedDispatcher
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.screen.dialog.UnlockFunctionalityDialog
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.smsautoreplytextmessagefree.R
import app.billing.PurchaseDialogs
import app.billing.PurchaseEvent
import app.billing.PurchaseResult
import app.binding.EditResponderStatusBinding
import app.dialogs.AlertDialogFragment
import app.dialogs.actions.DialogActionListener
import logging.Logger
import app.contacts.model.StatusesBundle
import app.contacts.model.StatusesData
import permissions.NotificationPermissionsHelper
import app.core.ContactTags
import app.core.SettingsHandler
import ui.TooltipHelper
import app.viewmodel2.ItemActionState
import app.viewmodel2.PurchaseViewModel
import app.viewmodel2.StatusDetailsItemDataEvent
import app.viewmodel2.StatusDetailsViewModel
import app.viewmodel2.PurchaseState
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the spinner's selection listener, the listener for AlertDialogFragment buttons, the
 * unlock dialog's purchase listener and a coroutine scope whose coroutines run on the main thread.
 */
class EditResponderStatus : AppCompatActivity(), AdapterView.OnItemSelectedListener,
    DialogActionListener, CoroutineScope, UnlockFunctionalityDialog.PurchaseListener {
    /**
     * Created in onCreate and read by coroutineContext, so launch must not be called before
     * onCreate or the lateinit read throws.
     */
    private lateinit var job: Job
    private lateinit var binding: EditResponderStatusBinding
    /**
     * Both view models are created lazily by the viewModels delegate on first access and survive
     * configuration changes; the billing factory needs the Application to be a
     * CallsAutoresponderApplication.
     */
    private val statusViewModel: StatusDetailsViewModel by viewModels { StatusDetailsViewModel.viewModelFactory }
    private val billingViewModel: PurchaseViewModel by viewModels {
        PurchaseViewModel.newCreator(application as CallsAutoresponderApplication)
    }
    private lateinit var settingsHandler: SettingsHandler
    /**
     * Stays null until refreshPurchaseState first completes; a null value makes every gated toggle
     * click revert and show the unlock dialog.
     */
    private var purchaseState: PurchaseState? = null
    /**
     * Read once in onCreate; the two flags below are derived from it and only decide which toggles
     * applyUnlockedState leaves alone.
     */
    private var defaultSmsPackage: String? = null
    private val notificationType: Int = 1
    private var isFacebookDefaultSmsApp: Boolean = false
    private var isSignalDefaultSmsApp: Boolean = false
    private lateinit var handler: Handler
    private var statusAdapter: ArrayAdapter<StatusesBundle>? = null
    /**
     * Spinner index of the shown status, set by onItemSelected and by updateStatusList, where it
     * is clamped to 0 when out of range.
     */
    private var selectedPosition: Int = 0
    /**
     * Comes from the open_add extra and is cleared once a new status is created; while it is true,
     * cancelling the add dialog finishes the whole screen.
     */
    private var openAddDialog: Boolean = false
    private var fromSetTimeScreen: Boolean = false
    /**
     * -1 means no profile was passed; it is only forwarded to the set-time screen or returned as a
     * result.
     */
    private var profileId: Int = -1
    /**
     * -1 means no status is selected. It is rewritten by onItemSelected, getSelectedStatus,
     * initSelectedData and resetForm, and passed to the block list, personalized contacts and
     * set-time screens.
     */
    private var statusId: Int = -1
    /**
     * The bundle the form edits. Toggle clicks mutate its statusesData in place, and saveData
     * copies the name and message into it before validating; null means nothing is selected or the
     * form was reset.
     */
    private var currentStatus: StatusesBundle? = null

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    companion object {
        /**
         * Request code for READ_CONTACTS; onRequestPermissionsResult compares against it to show
         * the tag chooser.
         */
        private const val PERMISSION_REQUEST_CONTACTS = 8
        private const val LOG_TAG = "EditResponderStatus"
    }

    /**
     * The follow-up saveData asks for. It is carried back in the ITEM_SAVED event and acted on in
     * onStatusDetailsEvent.
     */
    enum class ScreenAction {
        CLOSE_SCREEN, OPEN_SET_TIME
    }

    /**
     * Registered as a field initializer, so registration happens before the activity is STARTED,
     * as the Activity Result API requires. The contract keeps the type code of the request so the
     * callback knows which channel the settings trip was for.
     */
    private val resultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StatusResultContract()
    ) { result: ActivityResult -> onNotificationSettingsResult(result) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must come before anything launches in this activity's scope, since coroutineContext
        // reads it.
        job = Job()

        handler = Handler()
        settingsHandler = SettingsHandler.getInstance(this)
        binding = EditResponderStatusBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initToolbar()
        // Missing extras fall back to false, -1, -1 and false, meaning no auto-open of the add
        // dialog, no profile, no preselected status and a normal, non-result launch.
        intent.also {
            openAddDialog = it.getBooleanExtra("open_add", false)
            profileId = it.getIntExtra("profile_id", -1)
            statusId = it.getIntExtra("status_id", -1)
            fromSetTimeScreen = it.getBooleanExtra("FromSetTimeScreen", false)
        }
        Logger.log(LOG_TAG, "onCreate openAddDialog:$openAddDialog profileId:$profileId statusId:$statusId fromSetTimeScreen:$fromSetTimeScreen")

        // Read once per activity instance; a change of default SMS app made elsewhere is only seen
        // after the activity is created again.
        defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(this)
        isFacebookDefaultSmsApp = NotificationReceiver.facebookPackages.contains(defaultSmsPackage)
        isSignalDefaultSmsApp = NotificationReceiver.signalPackages.contains(defaultSmsPackage)

        // Billing outcomes started by onUnlockRequested arrive here and are shown by
        // handleBillingResult.
        billingViewModel.getPurchaseEvents().observe(this@EditResponderStatus) { purchaseEvent: PurchaseEvent? ->
            handleBillingResult(purchaseEvent!!)
        }

        // Re-reads the unlock state every time the activity returns to STARTED, for example after
        // a purchase or after coming back from settings. Until the first read, purchaseState is
        // null, so every gated toggle shows the unlock dialog.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // lifecycleScope runs on the main thread, so applyUnlockedState can touch views
                // directly after the suspend read.
                refreshPurchaseState()
            }
        }

        // The adapter must exist before the statuses observer below fires, because
        // updateStatusList works through statusAdapter and findPositionById dereferences it with
        // !!.
        initStatusSpinner()
        initTooltips()
        initClickListeners()
        initButtonListeners()
        // Lets a caller open this screen straight into adding a new status; the dialog is shown
        // before the status list arrives.
        if (openAddDialog) {
            // show the add dialog
            showAddStatusDialog()
        }

        // Item events carry the outcome of creating, saving and delete checks;
        // onStatusDetailsEvent turns each into a dialog, a spinner move or closing the screen.
        statusViewModel.getStatusData().observe(this@EditResponderStatus) { m: StatusDetailsItemDataEvent? ->
            onStatusDetailsEvent(m!!)
        }

        // Every emission rebuilds the spinner and reselects statusId when it is still present.
        statusViewModel.statuses.observe(this@EditResponderStatus) { list: List<StatusesBundle?>? ->
            updateStatusList(list)
        }

        // Must run after the binding exists, because both back paths call saveData, which reads
        // the form fields.
        initBackPressedCallback()
    }

    override fun onDestroy() {
        Logger.debug(LOG_TAG, "onDestroy")
        // Dropping the adapter makes later updateStatusList calls do nothing, since that method
        // works only through statusAdapter?.also.
        statusAdapter = null
        super.onDestroy()
    }

    /**
     * saveData() runs before statusId changes, so the status being left is validated and saved
     * with no follow-up action. Its result is not checked, so the switch goes ahead even when
     * validation fails and shows a dialog.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        Logger.debug(LOG_TAG, "onItemSelected $position $id")
        selectedPosition = position
        statusAdapter?.getItem(position)?.also { status ->
            saveData()
            // A status with no recordId is looked up as id 0, which findPositionById only matches
            // if some status really has id 0; otherwise it falls back to position 0.
            statusId = status.statusesData.recordId ?: 0
            initSelectedData()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow saves with CLOSE_SCREEN; the activity only finishes once ITEM_SAVED
            // comes back, or at once when there is no current status.
            android.R.id.home -> {
                saveData(ScreenAction.CLOSE_SCREEN)
                false
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.debug(LOG_TAG, "onRequestPermissionsResult requestCode=$requestCode")
        // Only the contacts request is handled here; a denial does nothing, and the user has to
        // tap the tag button again.
        if (requestCode == PERMISSION_REQUEST_CONTACTS) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showChooseTagsDialog()
            }
        } else
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Dialogs built by validateInput and showAlertDialog use this activity as their listener;
     * these callbacks only log, so closing those dialogs changes no state.
     */
    override fun doNegativeClick(dialogId: Int) {
        Logger.debug(LOG_TAG, "doNegativeClick $dialogId")
    }

    override fun doNeutralClick(dialogId: Int, checked: Boolean) {
        Logger.debug(LOG_TAG, "doNeutraleClick $dialogId")
    }

    override fun doPositiveClick(dialogId: Int, checked: Boolean) {
        Logger.debug(LOG_TAG, "doPositiveClick $dialogId")
    }

    /**
     * The billing outcome arrives later through getPurchaseEvents() and is handled in
     * handleBillingResult.
     */
    override fun onUnlockRequested(sku: String) {
        billingViewModel.launchBillingFlow(this, sku)
    }

    /** Switch On/Off responder */
    private fun activateByTypeData(value: Boolean, notificationType: Int) {
        // Each branch sets one respondTo flag to 1 or 0 on currentStatus and picks a snackbar
        // text; an unknown code such as 0 or 2 returns before anything changes. For example,
        // (true, 9) sets respondToTelegram to 1, shows activate_telegram_desc, calls updateStatus
        // and then saveMessageText. With no current status nothing is written, yet the snackbar
        // still shows when value is true.
        Logger.log(LOG_TAG, "activateByTypeData $notificationType")

        val statusData: StatusesData?

        val descResId = when (notificationType) {
            1 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToSms = if (value) 1 else 0
                R.string.activate_sms_desc
            }
            3 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToWhatsapp = if (value) 1 else 0
                R.string.activate_whatsapp_desc
            }
            4 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToWhatsappBusiness = if (value) 1 else 0
                R.string.activate_whatsapp_business_desc
            }
            5 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToFacebook = if (value) 1 else 0
                R.string.activate_facebook_desc
            }
            6 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToGoogleVoice = if (value) 1 else 0
                R.string.activate_google_voice_desc
            }
            7 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToHangouts = if (value) 1 else 0
                R.string.activate_hangouts_desc
            }
            8 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToInstagram = if (value) 1 else 0
                R.string.activate_instagram_desc
            }
            9 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToTelegram = if (value) 1 else 0
                R.string.activate_telegram_desc
            }
            10 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToLinkedin = if (value) 1 else 0
                R.string.activate_linkedin_desc
            }
            11 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToViber = if (value) 1 else 0
                R.string.activate_viber_desc
            }
            12 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToSkype = if (value) 1 else 0
                R.string.activate_skype_desc
            }
            13 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToLine = if (value) 1 else 0
                R.string.activate_line_desc
            }
            14 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToKakaoTalk = if (value) 1 else 0
                R.string.activate_kakao_talk_desc
            }
            15 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToSignal = if (value) 1 else 0
                R.string.activate_signal_desc
            }
            16 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToDiscord = if (value) 1 else 0
                R.string.activate_discord_desc
            }
            17 -> {
                statusData = currentStatus?.statusesData
                statusData?.respondToMsTeams = if (value) 1 else 0
                R.string.activate_ms_teams_desc
            }
            else -> return
        }

        // Only enabling shows a snackbar; switching a channel off is silent.
        if (value) {
            Snackbar.make( findViewById(android.R.id.content), descResId, Snackbar.LENGTH_LONG).show()
        }
        // Persists the flags at once through updateStatus, independent of saveData and its
        // validation, so a toggle sticks even if the user later leaves with invalid input.
        currentStatus?.statusesData?.also {
            statusViewModel.updateStatus(it)
        }

        // Also stores the message field as it is now, while the name is written only by saveData.
        saveMessageText()
    }

    /**
     * Click listeners run after the switch has already flipped, so each handler reads isChecked as
     * the state the user asked for.
     */
    private fun initButtonListeners() {
        binding.smsResp.setOnClickListener { onSmsToggleClick(it) }
        binding.whatsappResp.setOnClickListener { onWhatsAppToggleClick(it) }
        binding.whatsappBusinessResp.setOnClickListener { onWhatsAppBusinessToggleClick(it) }
        binding.facebookResp.setOnClickListener { onFacebookToggleClick(it) }
        binding.googleVoiceResp.setOnClickListener { onGoogleVoiceToggleClick(it) }
        binding.hangoutsResp.setOnClickListener { onHangoutsToggleClick(it) }
        binding.instagramResp.setOnClickListener { onInstagramToggleClick(it) }
        binding.telegramResp.setOnClickListener { onTelegramToggleClick(it) }
        binding.linkedinResp.setOnClickListener { onLinkedInToggleClick(it) }
        binding.viberResp.setOnClickListener { onViberToggleClick(it) }
        binding.skypeResp.setOnClickListener { onSkypeToggleClick(it) }
        binding.lineResp.setOnClickListener { onLineToggleClick(it) }
        binding.kakaoTalkResp.setOnClickListener { onKakaoTalkToggleClick(it) }
        binding.signalResp.setOnClickListener { onSignalToggleClick(it) }
        binding.discordResp.setOnClickListener { onDiscordToggleClick(it) }
        binding.msTeamsResp.setOnClickListener { onMsTeamsToggleClick(it) }
    }

    /**
     * The sms switch is never gated by a purchase. When permissionsAreSet returns false the
     * handler returns with the switch still checked and the flag unchanged; the permission dialog
     * then either opens settings or unchecks the switch. Switching off skips the permission check.
     */
    private fun onSmsToggleClick(view: View) {
        var value = binding.smsResp.isChecked
        if (value) {
            permissionsAreSet(1, R.string.need_sms_notification_settings_desc, R.string.missing_sms_permission_description) || return
        }
        activateByTypeData(value, 1)
    }

    /**
     * Shared pattern for every paid channel: when unlocked, it works like the sms handler with its
     * own type code, here 5. When locked or unknown, it forces the switch back off and offers the
     * channel's product id, along with the all-channels product, in the unlock dialog.
     */
    private fun onFacebookToggleClick(view: View) {
        if (purchaseState?.isFacebookUnlocked() == true) {
            val value = binding.facebookResp.isChecked
            if (value) {
                permissionsAreSet(5, R.string.need_facebook_notification_settings_desc, R.string.missing_facebook_permission_description) || return
            }
            activateByTypeData(value, 5)
        } else {
            binding.facebookResp.isChecked = false
            showUnlockDialog("smsautoreply.add.facebook.reply", R.string.unlock_facebook_desc)
        }
    }

    private fun onHangoutsToggleClick(view: View) {
        if (purchaseState?.isHangoutsUnlocked() == true) {
            var value = binding.hangoutsResp.isChecked
            if (value) {
                permissionsAreSet(7, R.string.need_hangouts_notification_settings_desc, R.string.missing_hangouts_permission_description) || return
            }
            activateByTypeData(value, 7)
        } else {
            binding.hangoutsResp.isChecked = false
            showUnlockDialog("smsautoreply.add.hangouts.reply", R.string.unlock_hangouts_desc)
        }
    }

    private fun onTelegramToggleClick(view: View) {
        if (purchaseState?.isTelegramUnlocked() == true) {
            var value = binding.telegramResp.isChecked
            if (value) {
                permissionsAreSet(9, R.string.need_telegram_notification_settings_desc, R.string.missing_telegram_permission_description) || return
            }
            activateByTypeData(value, 9)
        } else {
            binding.telegramResp.isChecked = false
            showUnlockDialog("smsautoreply.add.telegram.reply", R.string.unlock_telegram_desc)
        }
    }

    private fun onInstagramToggleClick(view: View) {
        if (purchaseState?.isInstagramUnlocked() == true) {
            var value = binding.instagramResp.isChecked
            if (value) {
                permissionsAreSet(8, R.string.need_instagram_notification_settings_desc, R.string.missing_instagram_permission_description) || return
            }
            activateByTypeData(value, 8)
        } else {
            binding.instagramResp.isChecked = false
            showUnlockDialog("smsautoreply.add.instagram.reply", R.string.unlock_instagram_desc)
        }
    }

    private fun onWhatsAppToggleClick(view: View) {
        if (purchaseState?.isWhatsappUnlocked() == true) {
            val value = binding.whatsappResp.isChecked
            if (value) {
                permissionsAreSet(3, R.string.need_whatsapp_notification_settings_desc, R.string.missing_whatsapp_permission_description) || return
            }
            activateByTypeData(value, 3)
        } else {
            binding.whatsappResp.isChecked = false
            showUnlockDialog("smsautoreply.add.whatsapp.reply", R.string.unlock_whatsapp_desc)
        }
    }

    private fun onWhatsAppBusinessToggleClick(view: View) {
        if (purchaseState?.isWhatsappBusinessUnlocked() == true) {
            var value = binding.whatsappBusinessResp.isChecked
            if (value) {
                permissionsAreSet(4, R.string.need_whatsapp_business_notification_settings_desc, R.string.missing_whatsapp_business_permission_description) || return
            }
            activateByTypeData(value, 4)
        } else {
            binding.whatsappBusinessResp.isChecked = false
            showUnlockDialog("smsautoreply.add.whatsapp.business.reply", R.string.unlock_whatsapp_business_desc)
        }
    }

    private fun onViberToggleClick(view: View) {
        if (purchaseState?.isViberUnlocked() == true) {
            var value = binding.viberResp.isChecked
            if (value) {
                permissionsAreSet(11, R.string.need_viber_notification_settings_desc, R.string.missing_viber_permission_description) || return
            }
            activateByTypeData(value, 11)
        } else {
            binding.viberResp.isChecked = false
            showUnlockDialog("smsautoreply.add.viber.reply", R.string.unlock_viber_desc)
        }
    }

    private fun onLinkedInToggleClick(view: View) {
        if (purchaseState?.isLinkedinUnlocked() == true) {
            var value = binding.linkedinResp.isChecked
            if (value) {
                permissionsAreSet(10, R.string.need_linkedin_notification_settings_desc, R.string.missing_linkedin_permission_description) || return
            }
            activateByTypeData(value, 10)
        } else {
            binding.linkedinResp.isChecked = false
            showUnlockDialog("smsautoreply.add.linkedin.reply", R.string.unlock_linkedin_desc)
        }
    }

    private fun onSkypeToggleClick(view: View) {
        if (purchaseState?.isSkypeUnlocked() == true) {
            var value = binding.skypeResp.isChecked
            if (value) {
                permissionsAreSet(12, R.string.need_skype_notification_settings_desc, R.string.missing_skype_permission_description) || return
            }
            activateByTypeData(value, 12)
        } else {
            binding.skypeResp.isChecked = false
            showUnlockDialog("smsautoreply.add.skype.reply", R.string.unlock_skype_desc)
        }
    }

    private fun onGoogleVoiceToggleClick(view: View) {
        if (purchaseState?.isGoogleVoiceUnlocked() == true) {
            var value = binding.googleVoiceResp.isChecked
            if (value) {
                permissionsAreSet(6, R.string.need_google_voice_notification_settings_desc, R.string.missing_google_voice_permission_description) || return
            }
            activateByTypeData(value, 6)
        } else {
            binding.googleVoiceResp.isChecked = false
            showUnlockDialog("smsautoreply.add.googlevoice.reply", R.string.unlock_google_voice_desc)
        }
    }

    private fun onLineToggleClick(view: View) {
        if (purchaseState?.isLineUnlocked() == true) {
            var value = binding.lineResp.isChecked
            if (value) {
                permissionsAreSet(13, R.string.need_line_notification_settings_desc, R.string.missing_line_permission_description) || return
            }
            activateByTypeData(value, 13)
        } else {
            binding.lineResp.isChecked = false
            showUnlockDialog("smsautoreply.add.line.reply", R.string.unlock_line_desc)
        }
    }

    private fun onKakaoTalkToggleClick(view: View) {
        if (purchaseState?.isKakaoTalkUnlocked() == true) {
            var value = binding.kakaoTalkResp.isChecked
            if (value) {
                permissionsAreSet(14, R.string.need_kakao_talk_notification_settings_desc, R.string.missing_kakao_talk_permission_description) || return
            }
            activateByTypeData(value, 14)
        } else {
            binding.kakaoTalkResp.isChecked = false
            showUnlockDialog("smsautoreply.add.kakaotalk.reply", R.string.unlock_kakao_talk_desc)
        }
    }

    /**
     * The click gate uses isSignalUnlocked even when applyUnlockedState skipped this switch's
     * selected state because the default SMS app is in signalPackages.
     */
    private fun onSignalToggleClick(view: View) {
        if (purchaseState?.isSignalUnlocked() == true) {
            var value = binding.signalResp.isChecked
            if (value) {
                permissionsAreSet(15, R.string.need_signal_notification_settings_desc, R.string.missing_signal_permission_description) || return
            }
            activateByTypeData(value, 15)
        } else {
            binding.signalResp.isChecked = false
            showUnlockDialog("smsautoreply.add.signal.reply", R.string.unlock_signal_desc)
        }
    }

    private fun onDiscordToggleClick(view: View) {
        if (purchaseState?.isDiscordUnlocked() == true) {
            var value = binding.discordResp.isChecked
            if (value) {
                permissionsAreSet(16, R.string.need_discord_notification_settings_desc, R.string.missing_discord_permission_description) || return
            }
            activateByTypeData(value, 16)
        } else {
            binding.discordResp.isChecked = false
            showUnlockDialog("smsautoreply.add.discord.reply", R.string.unlock_discord_desc)
        }
    }

    private fun onMsTeamsToggleClick(view: View) {
        if (purchaseState?.isMsTeamsUnlocked() == true) {
            var value = binding.msTeamsResp.isChecked
            if (value) {
                permissionsAreSet(17, R.string.need_ms_teams_notification_settings_desc, R.string.missing_ms_teams_permission_description) || return
            }
            activateByTypeData(value, 17)
        } else {
            binding.msTeamsResp.isChecked = false
            showUnlockDialog("smsautoreply.add.microsoft_teams", R.string.unlock_ms_teams_desc)
        }
    }

    private fun initToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(R.string.edit_status)

        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            // Tints the navigation icon, which exists only after setDisplayHomeAsUpEnabled above,
            // so this must follow it.
            binding.toolbar.navigationIcon?.setTint(
                resources.getColor(
                    R.color.white
                )
            )
        }

        // Done takes the same path as back and up: save with CLOSE_SCREEN, then finish when
        // ITEM_SAVED returns.
        binding.btnDone.setOnClickListener { onDoneClick(it) }
    }

    /**
     * Prices come from the billing view model's loaded product details; when details are not
     * loaded yet the price shown is an empty string. The dialog offers the single product and the
     * "smsautoreply.all.social" product side by side, and this activity, as its PurchaseListener,
     * starts billing in onUnlockRequested with the chosen product id.
     */
    private fun showUnlockDialog(unlockKey: String, messageResId: Int) {
        val productDetails = billingViewModel.getProductDetails(unlockKey)
        val allSocialDetails = billingViewModel.getProductDetails("smsautoreply.all.social")
        val price = productDetails?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        val allSocialPrice = allSocialDetails?.oneTimePurchaseOfferDetails?.formattedPrice ?: ""
        UnlockFunctionalityDialog.newInstance(
            UnlockFunctionalityDialog.UnlockData(price,
                    unlockKey, messageResId, R.string.btn_unlock),
            UnlockFunctionalityDialog.UnlockData(allSocialPrice,
                    "smsautoreply.all.social", R.string.unlock_all_social_desc, R.string.btn_unlock_all)
        ).show(supportFragmentManager, "unlock_default_profile_dialog")
    }

    /**
     * The adapter starts with an empty ArrayList because updateStatusList later calls clear and
     * addAll on it; the activity itself is the selection listener.
     */
    private fun initStatusSpinner() {
        Logger.debug(LOG_TAG, "initStatuses statusId $statusId type=$notificationType")

        statusAdapter = ArrayAdapter<StatusesBundle>(
            this, android.R.layout.simple_spinner_item, ArrayList()
        )
        statusAdapter?.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.statuses.adapter = statusAdapter
        binding.statuses.onItemSelectedListener = this
    }

    /** Adds the status unless one with this name already exists */
    private suspend fun checkStatusAndReset(statusName: String) {
        // A duplicate name shows a warning inside isStatusNameTaken and creates nothing; the add
        // dialog is not reopened.
        val isDuplicated = isStatusNameTaken(statusName)
        if (!isDuplicated) {
            // If the view model answers with an ADD_ITEM event, onStatusDetailsEvent moves the
            // spinner to the id it carries.
            statusViewModel.createStatus(statusName, 1)
            // Once a status exists, cancelling a later add dialog no longer finishes the screen
            // through this flag.
            openAddDialog = false
        }
    }

    private suspend fun isStatusNameTaken(statusName: String): Boolean {
        // The lookup runs on the IO dispatcher and the warning dialog is built back on Main, since
        // dialogs must be shown from the main thread.
        val hasStatus = withContext(Dispatchers.IO) {
            statusViewModel.hasStatus(statusName)
        }
        if (hasStatus) {
            withContext(Dispatchers.Main) {
                AlertDialog.Builder(this@EditResponderStatus).also { builder ->
                    builder.setTitle(R.string.warning)
                    builder.setMessage(R.string.add_status_duplicate_name)
                    builder.setPositiveButton(R.string.btn_ok)
                    { dialogInterface: DialogInterface, i1: Int ->
                        dialogInterface.dismiss() }
                    builder.create().show()
                }
            }
        }
        return hasStatus
    }

    /**
     * Example: statuses with ids 4, 7 and 9 while statusId is 7 select position 1; if statusId is
     * 12, findPositionById returns 0 and the first status is shown. A null or empty list resets
     * the form and sets statusId to -1 instead.
     */
    private fun updateStatusList(list: List<StatusesBundle?>?) {
        Logger.log(LOG_TAG, "updateStatusList selectedPosition:$selectedPosition in $list")
        statusAdapter?.also {
            it.clear()
            if (!list.isNullOrEmpty()) {
                it.addAll(list.filterNotNull())
                // findPositionById never returns a negative value, so the check on the next line
                // only guards against indexes at or beyond list.size.
                selectedPosition = findPositionById(statusId)
                if (selectedPosition >= list.size || selectedPosition < 0) selectedPosition = 0
                initSelectedData()
            } else {
                resetForm()
            }
            it.notifyDataSetChanged()
        }

    }

    /**
     * Linear scan of the adapter; bundles without a recordId are skipped. A missing id gives 0
     * rather than -1, so callers always land on the first status; it also returns 0 for an empty
     * adapter.
     */
    private fun findPositionById(statusId: Int): Int {
        val count = statusAdapter!!.count
        for (i in 0 until count) {
            val status: StatusesBundle = statusAdapter!!.getItem(i) ?: continue
            val id: Int = status.statusesData.recordId ?: continue
            if (id == statusId) {
                return i
            }
        }
        return 0
    }

    /**
     * statusId is reset from the chosen bundle so it always matches currentStatus, or becomes -1.
     * When no status is chosen the form is left as it was and is not cleared. Only a flag equal to
     * 1 shows as checked.
     */
    private fun initSelectedData() {
        Logger.debug(LOG_TAG, "initSelectedData")
        currentStatus = getSelectedStatus()
        statusId = currentStatus?.statusesData?.recordId ?: -1
        currentStatus?.also { status ->
            binding.setName.setText(status.statusesData.name)
            binding.smsResp.isChecked = status.statusesData.respondToSms == 1
            binding.whatsappResp.isChecked = status.statusesData.respondToWhatsapp == 1
            binding.whatsappBusinessResp.isChecked = status.statusesData.respondToWhatsappBusiness == 1
            binding.facebookResp.isChecked = status.statusesData.respondToFacebook == 1
            binding.googleVoiceResp.isChecked = status.statusesData.respondToGoogleVoice == 1
            binding.hangoutsResp.isChecked = status.statusesData.respondToHangouts == 1
            binding.instagramResp.isChecked = status.statusesData.respondToInstagram == 1
            binding.telegramResp.isChecked = status.statusesData.respondToTelegram == 1
            binding.linkedinResp.isChecked = status.statusesData.respondToLinkedin == 1
            binding.viberResp.isChecked = status.statusesData.respondToViber == 1
            binding.skypeResp.isChecked = status.statusesData.respondToSkype == 1
            binding.lineResp.isChecked = status.statusesData.respondToLine == 1
            binding.kakaoTalkResp.isChecked = status.statusesData.respondToKakaoTalk == 1
            binding.signalResp.isChecked = status.statusesData.respondToSignal == 1
            binding.discordResp.isChecked = status.statusesData.respondToDiscord == 1
            binding.msTeamsResp.isChecked = status.statusesData.respondToMsTeams == 1
            binding.assignMsg.setText(status.messageData.message)
            // The counts show the sizes of the bundle's contactLists and blockList as loaded; they
            // change only when a new list arrives.
            binding.personilizedCount.setText(status.contactLists.size.toString())
            binding.blockCount.setText(status.blockList.size.toString())
        }
    }

    /**
     * Example: with statusId -1 and a single status with id 5, statusId becomes 5 and position 0
     * is selected. With two or more statuses and statusId -1, it returns null. setSelection keeps
     * the spinner in line with the id; a changed position reaches onItemSelected.
     */
    private fun getSelectedStatus(): StatusesBundle? {
        val position: Int
        if (statusId < 0 && statusAdapter!!.count == 1) {
            // select the first status if it is the only one
            statusId = statusAdapter?.getItem(0)?.statusesData?.recordId ?: -1
        }
        if (statusId >= 0) {
            position = findPositionById(statusId)
            if (position >= 0) {
                binding.statuses.setSelection(position)
                return statusAdapter!!.getItem(position)
            }
        }
        return null
    }

    /**
     * Opens without saving first; status_id may be -1 when nothing is selected.
     */
    private fun openBlockList() {
        Intent(this, BlockList::class.java).also {
            it.putExtra("status_id", statusId)
            startActivity(it)
        }
    }

    /**
     * Passes the current status id and a list_type extra; nothing is saved before leaving.
     */
    private fun openPersonalizedContacts() {
        Intent(this, PersonalizedContactList::class.java).also {
            it.putExtra("status_id", statusId)
            it.putExtra("list_type", 2)
            startActivity(it)
        }
    }

    /**
     * When this screen was opened from the set-time screen, it hands the ids back as RESULT_OK.
     * Otherwise it starts SetStatus by class name. If that activity cannot be found, the exception
     * is only logged and finish is skipped, so the user stays here.
     */
    private fun openSetTimeScreen() {
        Logger.debug(LOG_TAG, "openSetTimeScreen status_id:$statusId")
        try {
            if (fromSetTimeScreen) {
                val resultIntent = Intent()
                resultIntent.putExtra("profile_id", profileId)
                resultIntent.putExtra("status_id", statusId)
                setResult(Activity.RESULT_OK, resultIntent)
            } else {
                Intent().setClassName(this, "com.zalneren.callsautoresponder.screen.SetStatus").also {
                    it.putExtra("profile_id", profileId)
                    it.putExtra("status_id", statusId)
                    startActivity(it)
                }
            }
            finish()
        } catch (ex: ActivityNotFoundException) {
            Logger.debug(LOG_TAG, "openSetTimeScreen ActivityNotFoundException ${ex.message}")
        }
    }

    /**
     * The form's name and message are copied into the current status before validation, so the
     * in-memory status holds the edited text even when validation fails. Closing or opening the
     * set-time screen happens only when the view model reports ITEM_SAVED with the action passed
     * here (see onStatusDetailsEvent). With no current status it returns true without saving, so no
     * ITEM_SAVED event follows; for CLOSE_SCREEN it then finishes the activity directly.
     */
    private fun saveData(action: Any? = null): Boolean {
        Logger.debug(LOG_TAG, "saveData")
        // Only CLOSE_SCREEN exits early; an OPEN_SET_TIME save with no current status returns true
        // and nothing follows.
        if (currentStatus == null && action == ScreenAction.CLOSE_SCREEN) {
            finish()
            return true
        }
        currentStatus?.also { status ->
            status.statusesData.name = binding.setName.text.toString()
            status.messageData.message = binding.assignMsg.text.toString()
            // Validation is checked in a fixed order: at least one channel, then a non-empty name,
            // then a non-empty message. Only the first failure shows a dialog.
            val isStatusValid = validateInput(status.statusesData.name,
                status.messageData.message, isStatusValid(status))
            if (!isStatusValid)
                return false
            // The action travels as Any? and comes back in event.data, where onStatusDetailsEvent
            // compares it by equality with the ScreenAction values; null, as sent from
            // onItemSelected, leads to no follow-up.
            statusViewModel.saveStatusItem(status, action)
        }
        return true
    }

    /**
     * Show Add status dialog
     */
    private fun showAddStatusDialog() {
        // Inflated with a null root because AlertDialog supplies the parent. Save goes to
        // onAddStatusConfirm, while Cancel, back or a touch outside all go through
        // closeEmptyEditStatusScreen.
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.add_status, null)
        val statusNameText = dialogLayout.findViewById<EditText>(R.id.new_status_name)
        statusNameText.setHint(R.string.status_name)
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.add_status_title)
        alertDialogBuilder.setView(dialogLayout)
        alertDialogBuilder.setPositiveButton(R.string.btn_save)
        { dialog: DialogInterface, which: Int -> onAddStatusConfirm(statusNameText, dialog, which) }
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel)
        { dialog: DialogInterface, which: Int -> onAddStatusCancelClick(dialog, which) }
        alertDialogBuilder.setOnCancelListener {
            Logger.debug(LOG_TAG, "onCancel dialog")
            closeEmptyEditStatusScreen()
        }
        alertDialogBuilder.create().show()
    }

    /**
     * Example: opened with open_add=true and the dialog cancelled, the screen finishes. It also
     * finishes when no status is selected and the spinner is empty, since there is nothing to
     * edit.
     */
    private fun closeEmptyEditStatusScreen() {
        Logger.debug(LOG_TAG, "closeEmptyEditStatusScreen openAddDialog=$openAddDialog statusId=$statusId")
        if (openAddDialog || (statusId < 0 && statusAdapter!!.isEmpty)) {
            finish()
        }
    }

    /** At least one of the channels this screen switches answers. */
    private fun isStatusValid(status: StatusesBundle): Boolean = with(status.statusesData) {
        // Any flag equal to 1 passes; when all sixteen are 0, validateInput shows the
        // no-response-type alert.
        listOf(respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice,
            respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype,
            respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams).contains(1)
    }

    /**
     * TextUtils.isEmpty treats null and "" as empty, so a name or message of only spaces passes.
     * The numbers given to the dialogs are their ids, which come back in the DialogActionListener
     * callbacks.
     */
    private fun validateInput(statusName: String?, statusMessage: String?, statusValid: Boolean): Boolean {
        if (!statusValid) {
            showAlertDialog(
                92, R.string.edit_status_no_response_type, R.string.btn_ok
            )
            return false
        }
        if (TextUtils.isEmpty(statusName)) {
            // name is empty
            showAlertDialog(
                4, R.string.edit_status_no_empty_name, R.string.btn_ok
            )
            return false
        }

        if (TextUtils.isEmpty(statusMessage)) {
            // status is empty
            AlertDialogFragment.factory.createWithTitleAndMessageId(
                64,
                R.string.warning,
                R.string.set_status_empty_message,
                R.string.btn_close
            )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")
            return false
        }
        return true
    }

    /**
     * All alerts share the fragment tag "alertdialog" and this activity as listener; the title id
     * passed here is 0.
     */
    private fun showAlertDialog(dialogId: Int, messageResId: Int, buttonResId: Int?) {
        AlertDialogFragment.factory.createWithTitleAndMessageId(dialogId, 0, messageResId, buttonResId)
            .setListener(this)
            .show(supportFragmentManager, "alertdialog")
    }

    /**
     * Copies only the message field; the name is stored only through saveData.
     */
    private fun saveMessageText() {
        currentStatus?.also { status ->
            status.messageData.message = binding.assignMsg.text.toString()
            statusViewModel.saveMessage(status.messageData)
        }
    }

    /**
     * Clears only state and fields; the spinner's items and selection are left as they are.
     */
    private fun resetForm() {
        currentStatus = null
        statusId = -1
        binding.setName.setText("")
        binding.smsResp.isChecked = false
        binding.whatsappResp.isChecked = false
        binding.whatsappBusinessResp.isChecked = false
        binding.facebookResp.isChecked = false
        binding.googleVoiceResp.isChecked = false
        binding.hangoutsResp.isChecked = false
        binding.instagramResp.isChecked = false
        binding.telegramResp.isChecked = false
        binding.linkedinResp.isChecked = false
        binding.viberResp.isChecked = false
        binding.skypeResp.isChecked = false
        binding.lineResp.isChecked = false
        binding.kakaoTalkResp.isChecked = false
        binding.signalResp.isChecked = false
        binding.discordResp.isChecked = false
        binding.msTeamsResp.isChecked = false
        binding.assignMsg.setText("")
        binding.personilizedCount.setText("0")
        binding.blockCount.setText("0")
    }

    /**
     * Sets the selected state of each toggle from the unlock state; visibility is not changed. The
     * facebook and signal toggles are skipped while isFacebookDefaultSmsApp or
     * isSignalDefaultSmsApp is true. The sms toggle is never gated.
     */
    private fun applyUnlockedState(purchaseState: PurchaseState) {
        Logger.debug(LOG_TAG, "setVisibility")
        // When the default SMS app is in the matching package list, the switch keeps the selected
        // state it already had instead of reflecting the purchase.
        if (!isFacebookDefaultSmsApp) {
            binding.facebookResp.isSelected= purchaseState.isFacebookUnlocked()
        }
        if (!isSignalDefaultSmsApp) {
            binding.signalResp.isSelected = purchaseState.isSignalUnlocked()
        }
        binding.whatsappResp.isSelected = purchaseState.isWhatsappUnlocked()
        binding.whatsappBusinessResp.isSelected = purchaseState.isWhatsappBusinessUnlocked()
        binding.googleVoiceResp.isSelected = purchaseState.isGoogleVoiceUnlocked()
        binding.hangoutsResp.isSelected = purchaseState.isHangoutsUnlocked()
        binding.instagramResp.isSelected = purchaseState.isInstagramUnlocked()
        binding.telegramResp.isSelected = purchaseState.isTelegramUnlocked()
        binding.linkedinResp.isSelected = purchaseState.isLinkedinUnlocked()
        binding.viberResp.isSelected = purchaseState.isViberUnlocked()
        binding.skypeResp.isSelected = purchaseState.isSkypeUnlocked()
        binding.lineResp.isSelected = purchaseState.isLineUnlocked()
        binding.kakaoTalkResp.isSelected = purchaseState.isKakaoTalkUnlocked()
        binding.discordResp.isSelected = purchaseState.isDiscordUnlocked()
        binding.msTeamsResp.isSelected = purchaseState.isMsTeamsUnlocked()
        Logger.debug(LOG_TAG, "setVisibility done")
    }

    /**
     * Reached from a HAS_ACTIVE answer to checkActiveProfiles; the dialog has only an OK button.
     */
    private fun showDeleteActiveDialog() {
        AlertDialog.Builder(this).also { builder ->
            builder.setMessage(R.string.delete_active_status)
            builder.setPositiveButton(R.string.btn_ok)
            { dialog: DialogInterface, which: Int -> onDeleteActiveConfirm(dialog, which) }
            builder.create().show()
        }
    }

    /**
     * Reached from a HAS_DEFAULT answer to checkActiveProfiles; like the active case it offers
     * only OK.
     */
    private fun showDeleteDefaultDialog() {
        AlertDialog.Builder(this).also { builder ->
            builder.setMessage(R.string.delete_default_status)
            builder.setPositiveButton(R.string.btn_ok)
            { dialog: DialogInterface, which: Int -> onDeleteDefaultConfirm(dialog, which) }
            builder.create().show()
        }
    }

    /**
     * Every "%s" in the message is replaced with the status name, or with "" when there is no
     * current status. OK deletes, and Cancel only closes the dialog.
     */
    private fun showDeleteStatusDialog() {
        AlertDialog.Builder(this).also { builder ->
            builder.setTitle(R.string.delete_title)
            builder.setMessage(getString(R.string.delete_status_message).replace("%s", currentStatus?.statusesData?.name ?: ""))
            builder.setPositiveButton(R.string.btn_ok)
            { dialog: DialogInterface, which: Int -> onDeleteStatusConfirm(dialog, which) }
            builder.setNegativeButton(R.string.btn_cancel)
            { dialog: DialogInterface, which: Int -> onDeleteStatusCancel(dialog, which) }
            builder.create().show()
        }
    }

    private fun onDeleteActiveConfirm(dialog: DialogInterface, which: Int) {

    }

    private fun onDeleteDefaultConfirm(dialog: DialogInterface, which: Int) {

    }

    /**
     * Deleting starts with a check, not a delete: checkActiveProfiles answers with HAS_ACTIVE,
     * HAS_DEFAULT or NOT_HAS_ACTIVE, and only the last leads to the confirm dialog. A missing or
     * -1 recordId does nothing.
     */
    private fun onDeleteButtonClick(v: View) {
        val statusData = currentStatus?.statusesData
        Logger.debug(LOG_TAG, "_delete_button.onClick currentStatus:$statusData")
        if (statusData != null) {
            val id = statusData.recordId
            if (id != null && id != -1) {
                statusViewModel.checkActiveProfiles(id)
            }
        }
    }

    private fun onDeleteStatusCancel(dialog: DialogInterface, which: Int) {

    }

    /**
     * Deletes by statusId, which initSelectedData keeps equal to currentStatus's id. Clearing
     * currentStatus makes a later saveData skip the deleted bundle; statusId is left as is, and
     * when the statuses list changes, updateStatusList picks a new selection.
     */
    private fun onDeleteStatusConfirm(dialog: DialogInterface, whichButton: Int) {
        Logger.log(LOG_TAG, "deleteProfilesAndStatusByStatusId $statusId")
        statusViewModel.deleteStatus(statusId)
        currentStatus = null
        dialog.dismiss()
    }

    /**
     * When validation fails, a dialog shows and the screen stays open.
     */
    private fun onDoneClick(view: View) {
        Logger.log(LOG_TAG, "Click on done.")
        saveData(ScreenAction.CLOSE_SCREEN)
    }

    private fun onPersonalizedButtonClick(v: View) {
        openPersonalizedContacts()
    }

    private fun onBlockListButtonClick(v: View) {
        openBlockList()
    }

    private fun onAddStatusButtonClick(view: View) {
        showAddStatusDialog()
    }

    /**
     * The set-time screen opens only after ITEM_SAVED returns with OPEN_SET_TIME, so a status that
     * fails validation never reaches it.
     */
    private fun onSetTimeButtonClick(v: View) {
        saveData(ScreenAction.OPEN_SET_TIME)
    }

    /**
     * ADD_ITEM selects the carried id, or position 0 when there is none, and the resulting
     * selection change saves the old status and loads the new one through onItemSelected. The
     * three delete answers open their dialogs. ITEM_SAVED acts only on the two ScreenAction
     * values, and other states are ignored.
     */
    private fun onStatusDetailsEvent(event: StatusDetailsItemDataEvent) {
        Logger.log(LOG_TAG, "selectStatusById $event")
        when (event.itemState) {
            ItemActionState.ADD_ITEM -> {
                binding.statuses.setSelection(event.statusId?.let { id -> findPositionById(id) }?:0)
            }
            ItemActionState.HAS_ACTIVE -> {
                showDeleteActiveDialog()
            }
            ItemActionState.HAS_DEFAULT -> {
                showDeleteDefaultDialog()
            }
            ItemActionState.NOT_HAS_ACTIVE -> {
                showDeleteStatusDialog()
            }
            ItemActionState.ITEM_SAVED -> {
                if (event.data == ScreenAction.OPEN_SET_TIME) {
                    openSetTimeScreen()
                    finish()
                }
                else if (event.data == ScreenAction.CLOSE_SCREEN) {
                    finish()
                }
            }
            else -> {}
        }
    }

    /**
     * Binds the non-channel buttons; the channel switches are bound in initButtonListeners and the
     * done button in initToolbar.
     */
    private fun initClickListeners() {
        binding.addTag.setOnClickListener { v: View -> onContactsButtonClick(v) }
        binding.addStatus.setOnClickListener { v: View -> onAddStatusButtonClick(v) }
        binding.deleteStatus.setOnClickListener { v: View -> onDeleteButtonClick(v) }
        binding.personalized.setOnClickListener { v: View -> onPersonalizedButtonClick(v) }
        binding.block.setOnClickListener { v: View -> onBlockListButtonClick(v) }
        binding.btnSetTime.setOnClickListener { v: View -> onSetTimeButtonClick(v) }
    }

    /**
     * Back never finishes directly: it saves with CLOSE_SCREEN, so the screen closes only after a
     * successful save, or at once when there is no current status.
     */
    private fun onBackInvoked() {
        Logger.log(LOG_TAG, "onBackInvokedDispatcher OnBackInvokedCallback")
        saveData(ScreenAction.CLOSE_SCREEN)
    }

    /**
     * Every handled result clears the billing flow; ALREADY_OWNED also records ownership through
     * setPurchaseOwned. purchaseState is not changed here and is only re-read by
     * refreshPurchaseState on the next start. Other results are ignored.
     */
    private fun handleBillingResult(e: PurchaseEvent) {
        Logger.debug(LOG_TAG, "notifyBillingResult $e")
        when (e.state) {
            PurchaseResult.DONE -> {
                PurchaseDialogs.showPurchaseResult(this, supportFragmentManager, e.message, true)
                billingViewModel.clearBillingFlow()
            }

            PurchaseResult.ALREADY_OWNED -> {
                PurchaseDialogs.showAlreadyOwned(supportFragmentManager, this)
                billingViewModel.setPurchaseOwned(e)
                billingViewModel.clearBillingFlow()
            }

            PurchaseResult.ERROR -> {
                PurchaseDialogs.showPurchaseResult(this, supportFragmentManager, e.message, false)
                billingViewModel.clearBillingFlow()
            }

            else -> {}
        }
    }

    private fun initBackPressedCallback() {
        Logger.log(LOG_TAG, "initBackPressedCallback")
        // TIRAMISU is API 33. From there on the platform back dispatcher is used; below it, an
        // always-enabled androidx callback tied to this activity's lifecycle is used. Both replace
        // the default back behaviour, which would finish without saving.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Logger.log(
                LOG_TAG,"registerOnBackInvokedCallback"
            )
            onBackInvokedDispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT) {
                onBackInvoked()
            }
        } else {
            Logger.log(
                LOG_TAG, "addCallback")
            onBackPressedDispatcher.addCallback(
                this,
                object : OnBackPressedCallback(true) {
                    override fun handleOnBackPressed() {
                        Logger.log(LOG_TAG, "onBackInvokedDispatcher handleOnBackPressed")
                        saveData(ScreenAction.CLOSE_SCREEN)
                    }
                },
            )
        }
    }

    /**
     * getState suspends, and the result is stored before applyUnlockedState so click handlers and
     * the switches agree.
     */
    private suspend fun refreshPurchaseState() {
        val state = billingViewModel.getState()
        purchaseState = state
        applyUnlockedState(state)
    }

    /**
     * Returns exactly what NotificationPermissionsHelper.check returns; the dialog is built on
     * every call, whether or not the helper shows it.
     */
    private fun permissionsAreSet(notificationType: Int, needDescResId: Int, missingDescResId: Int): Boolean {
        if (!NotificationPermissionsHelper.check(this, packageName, createPermissionDialog(notificationType, needDescResId, missingDescResId))) {
            return false
        }
        return true
    }

    /**
     * Accept goes to the listener settings with the type code. Cancel explains what is missing and
     * unchecks only the switch; the status flag was never set, because activateByTypeData runs
     * only after the check passes.
     */
    private fun createPermissionDialog(notificationType: Int, needDescResId: Int, missingDescResId: Int): AlertDialog {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.permission_required)
        builder.setMessage(needDescResId)
        // notificationType is the type code (1, 3..17), not a permission request code. It travels
        // to the settings intent as ACTIVITY_DATA.
        builder.setPositiveButton(R.string.btn_accept) { dialog: DialogInterface, which: Int ->
            startNotificationSettings(notificationType)
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.btn_cancel) { dialog: DialogInterface, which: Int ->
            NotificationPermissionsHelper.show(this, missingDescResId)
            unsetToggleByType(notificationType)
            dialog.dismiss()
        }
        return builder.create()
    }

    /** Process the result from My notification settings page  */
    private fun onNotificationSettingsResult(result: ActivityResult) {
        val data = result.data
        // data is never null here because StatusResultContract always supplies an intent; a
        // missing type reads as 0, which activateByTypeData ignores.
        val notificationType = data?.getIntExtra("ACTIVITY_DATA", 0)
        // Success is judged by whether this package is an enabled notification listener, not by
        // the result code, which the settings screen does not set in a way this code relies on.
        if (NotificationManagerCompat.getEnabledListenerPackages(this)
                .contains(applicationContext.packageName)) {
            if (notificationType != null) {
                // Example: type 9 returns and the listener is enabled, so respondToTelegram is set
                // to 1 and saved, just as a direct toggle would do.
                activateByTypeData(true, notificationType)
            }
        } else {
            Logger.log(LOG_TAG, "NotificationPermissions not granted. Don't run profile")
            if (notificationType != null) {
                NotificationPermissionsHelper.show(this, getMissingDescResId(notificationType))
            }
        }
    }

    /** Get corresponding string resource id according to switch type  */
    private fun getMissingDescResId(switchType: Int): Int {
        Logger.log(LOG_TAG, "getMissingDescResIdByType $switchType")
        // Uses the same type codes as activateByTypeData; any other code, including 2, gives -1.
        return when (switchType) {
            1 -> R.string.missing_sms_permission_description
            3 -> R.string.missing_whatsapp_permission_description
            4 -> R.string.missing_whatsapp_business_permission_description
            5 -> R.string.missing_facebook_permission_description
            6 -> R.string.missing_google_voice_permission_description
            7 -> R.string.missing_hangouts_permission_description
            8 -> R.string.missing_instagram_permission_description
            9 -> R.string.missing_telegram_permission_description
            10 -> R.string.missing_linkedin_permission_description
            11 -> R.string.missing_viber_permission_description
            12 -> R.string.missing_skype_permission_description
            13 -> R.string.missing_line_permission_description
            14 -> R.string.missing_kakao_talk_permission_description
            15 -> R.string.missing_signal_permission_description
            16 -> R.string.missing_discord_permission_description
            17 -> R.string.missing_ms_teams_permission_description
            else -> -1
        }
    }

    /** Uncheck according switch type  */
    private fun unsetToggleByType(switchType: Int) {
        // Changes only the switch, not the status flags; unknown codes do nothing.
        when (switchType) {
            1 -> binding.smsResp.isChecked= false
            3 -> binding.whatsappResp.isChecked= false
            4 -> binding.whatsappBusinessResp.isChecked= false
            5 -> binding.facebookResp.isChecked= false
            6 -> binding.googleVoiceResp.isChecked= false
            7 -> binding.hangoutsResp.isChecked= false
            8 -> binding.instagramResp.isChecked= false
            9 -> binding.telegramResp.isChecked= false
            10 -> binding.linkedinResp.isChecked= false
            11 -> binding.viberResp.isChecked= false
            12 -> binding.skypeResp.isChecked= false
            13 -> binding.lineResp.isChecked= false
            14 -> binding.kakaoTalkResp.isChecked= false
            15 -> binding.signalResp.isChecked= false
            16 -> binding.discordResp.isChecked= false
            17 -> binding.msTeamsResp.isChecked= false
        }
    }

    /** Open the notification listener settings screen  */
    protected fun startNotificationSettings(type: Int) {
        // The ACTIVITY_DATA extra is read back by StatusResultContract.createIntent before launch,
        // so the type survives even if the settings screen returns no data.
        val intent = Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
        intent.putExtra("ACTIVITY_DATA", type)
        resultLauncher.launch(intent)
    }

    private fun onAddStatusConfirm(statusNameText: EditText, dialog: DialogInterface, which: Int) {
        // Whitespace-only names count as non-empty and go on to the duplicate check.
        val name: String = statusNameText.text.toString()
        Logger.debug(LOG_TAG, "Enter new status: $name")
        if (TextUtils.isEmpty(name)) {
            // The add dialog has already closed on the button press, so the retry button opens a
            // fresh one through onEmptyNameRetryClick.
            AlertDialog.Builder(this).also { builder ->
                builder.setTitle(R.string.warning)
                builder.setMessage(R.string.edit_status_no_empty_name)
                builder.setPositiveButton(R.string.btn_ok)
                { dialog: DialogInterface, which: Int -> onEmptyNameRetryClick(dialog, which) }
                builder.create().show()
            }
        } else {
            // Runs in this activity's scope on Main; the duplicate check hops to IO and back
            // inside isStatusNameTaken.
            launch {
                checkStatusAndReset(name)
            }
        }
    }

    private fun onEmptyNameRetryClick(dialog: DialogInterface, which: Int) {
        showAddStatusDialog()
    }

    private fun onAddStatusCancelClick(dialog: DialogInterface, which: Int) {
        closeEmptyEditStatusScreen()
    }

    private fun onContactsButtonClick(view: View) {
        // When READ_CONTACTS is not granted, the request's answer arrives in
        // onRequestPermissionsResult, which opens the tag chooser only if it was granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            showChooseTagsDialog()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.READ_CONTACTS),
                PERMISSION_REQUEST_CONTACTS
            )
        }
    }

    private fun showChooseTagsDialog() {
        Logger.debug(LOG_TAG, "showChooseTagsDialog")
        AlertDialog.Builder(this).also { builder ->
            builder.setTitle(R.string.choose_tag_title)
            // The item index goes straight to ContactTags.getTag, so getTagNames and getTag must
            // list tags in the same order.
            builder.setItems(ContactTags.getTagNames(this)) { dialog, which ->
                insertTagAtCursor(which)
            }
            builder.setNegativeButton(R.string.btn_close) { dialog, which -> dialog.dismiss() }
            builder.create().show()
        }
    }

    /**
     * Inserts at the selection end, or appends when there is no selection, then puts the caret
     * after the tag. Example: "Hi " with the caret at 3 and a six-character tag gives the tag at 3
     * and the caret at 9. Working on a SpannableStringBuilder copy keeps any spans in the text.
     */
    private fun insertTagAtCursor(which: Int) {
        val editable = binding.assignMsg.text
        val spannable: SpannableStringBuilder = SpannableStringBuilder(editable)
        var index = Selection.getSelectionEnd(editable)
        if (index < 0) index = editable!!.length
        val tag = ContactTags.getTag(which)
        spannable.insert(index, tag)
        binding.assignMsg.setText(spannable)
        binding.assignMsg.invalidate()
        // Uses editableText because setText replaced the text object, so the old editable no
        // longer belongs to the field.
        Selection.setSelection(binding.assignMsg.editableText, index + tag.length)
    }

    /**
     * Both tooltips are anchored to their own icon and placed inside the layout with id rlc.
     */
    private fun initTooltips() {
        binding.personalizedTooltip.setOnClickListener { view ->
            showPersonalizedTooltip(view)
        }
        binding.blockTooltip.setOnClickListener { view ->
            showBlockTooltip(view)
        }
    }

    private fun showBlockTooltip(view: View) {
        TooltipHelper.showTooltip(layoutInflater, binding.blockTooltip, R.string.blocklist_desc, findViewById(R.id.rlc))
    }

    private fun showPersonalizedTooltip(view: View) {
        TooltipHelper.showTooltip(layoutInflater, binding.personalizedTooltip, R.string.personalized_desc, findViewById(R.id.rlc))
    }

    /** Keeps the notification type of the request so it comes back with the result */
    class StatusResultContract : ActivityResultContract<Intent, ActivityResult>() {
        /**
         * Holds the type of the last launched request in this contract instance, so one request at
         * a time is assumed; a second launch before the result arrives overwrites it.
         */
        private var type: Int? = null

        override fun createIntent(context: Context, input: Intent): Intent {
            // A missing extra is stored as 0, which activateByTypeData later ignores.
            type = input.getIntExtra("ACTIVITY_DATA", 0)
            return input
        }

        override fun parseResult(resultCode: Int, intent: Intent?): ActivityResult {
            // Builds an intent when the settings screen returns none, so the caller always finds
            // ACTIVITY_DATA in the result.
            return if (intent == null) {
                val intentLocal = Intent()
                intentLocal.putExtra("ACTIVITY_DATA", type)
                ActivityResult(resultCode, intentLocal)
            } else {
                intent.putExtra("ACTIVITY_DATA", type)
                ActivityResult(resultCode, intent)
            }
        }
    }
}
