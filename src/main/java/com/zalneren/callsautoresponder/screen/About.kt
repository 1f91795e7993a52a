/*
 * Shows the app's about screen (version, optional website link) and hosts a hidden debug-mode
 * workflow. Tapping the version number seven times opens a dialog that collects a name, email and
 * bug description. Confirming it stores debug flags in SettingsHandler, starts server logging and
 * sends a "bug" message through ServerRequestViewModel. While the db_server_log flag is true, a
 * debug panel offers two ways out: stop and upload logs, or stop and write the log to a document
 * the user picks. Upload progress comes from ServerRequestViewModel.uploadLogData and the
 * file-write outcome from PromoCodeViewModel's status, both observed in onCreate; the tap counter,
 * snackbar and dialog input are fields shared by the click, timer and dialog callbacks.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.callsautoresponder.service.WriteLogService
import com.zalneren.smsautoreplytextmessagefree.R
import app.binding.AboutBinding
import app.core.SettingsHandler
import app.core.UiConst
import app.dialogs.AlertDialogFragment
import ui.ActivityHelper
import app.dialogs.actions.DialogActionListener
import logging.Logger
import app.viewmodel2.FlashLogEvent
import app.viewmodel2.FlashLogState
import app.viewmodel2.PromoCodeViewModel
import app.viewmodel2.ServerRequestViewModel
import app.viewmodel2.UploadLogDataEvent
import app.viewmodel2.UploadLogState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class About : AppCompatActivity(), DialogActionListener, CoroutineScope {

    private lateinit var job: Job
    /**
     * Every launch in this activity runs on the main thread under job, so job must be assigned
     * (done first in onCreate) before any coroutine starts.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main
    /**
     * Both view models are built lazily by their factories on first access, which happens in
     * onCreate when their LiveData is observed.
     */
    private val serverRequestViewModel: ServerRequestViewModel by viewModels { ServerRequestViewModel.createFactory(application as CallsAutoresponderApplication) }

    private val logViewModel: PromoCodeViewModel by viewModels { PromoCodeViewModel.create(application as CallsAutoresponderApplication) }

    private var activityHelper: ActivityHelper? = null
    private var prefs: SettingsHandler? = null

    private lateinit var binding: AboutBinding

    /**
     * Created in onCreate on the main thread and used with !! in onVersionClick, so version taps
     * must not arrive before onCreate.
     */
    private var handler: Handler? = null
    /**
     * Counts down from MAX_TAP; reaching zero opens the debug dialog.
     */
    private var tapCount = 0
    private var snackbar: Snackbar? = null
    /**
     * Time of the latest countdown tap; onDebugCountdownExpired compares against it so that only
     * the newest scheduled check can reset the count.
     */
    private var lastTapTime = 0L
    private var aboutUrl: String? = null
    /**
     * Filled from the dialog in onDebugDialogConfirm, consumed by startDebugMode and then set back
     * to null.
     */
    private var debugUserName: String? = null
    private var debugUserEmail: String? = null
    private var bugDescription: String? = null

    companion object {
        private const val TAG = "About"
        private const val REQUEST_STOP_DEBUG = 81
        private const val REQUEST_DEBUG = 43
        private const val REQUEST_FILE_PERMISSION = 111
        private const val MAX_TAP = 7
        /**
         * Milliseconds a countdown tap stays valid before the sequence is abandoned.
         */
        private const val TAP_TIME = 4000
    }

    /**
     * Both launchers are registered as property initializers, because the Activity Result API
     * requires registration before the activity reaches STARTED.
     */
    private val debugResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onDebugResult(result)
        }
    private val createFileLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onCreateFileResult(result)
        }

    public override fun onCreate(savedInstanceState: Bundle?) {
        job = Job()
        super.onCreate(savedInstanceState)
        prefs = SettingsHandler.getInstance(this)
        activityHelper = ActivityHelper(this)
        handler = Handler()

        binding = AboutBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        // Arms the seven-tap countdown before the version click listener is attached.
        resetTapCount()

        Logger.debug("About", "onCreate")

        binding.aboutVersionNumber.text = CallsAutoresponderApplication.getVersionName(this)

        aboutUrl = resources.getString(R.string.about_url)
        // The website button is hidden when UiConst says links must not be shown; aboutUrl is
        // still loaded.
        if (UiConst.showLinks(this) == false) {
            binding.visitWebButton.visibility = View.GONE
        }
        setupToolbar()
        setupVersionClickListener()
        setupClickListeners()
        // Shows or hides the debug panel from the saved db_server_log flag, so a debug session
        // begun earlier is visible on reopening the screen.
        updateDebugButtons()

        logViewModel.getStatus().observe(this, Observer { item ->
            handleFlashLog(item)
        })

        serverRequestViewModel.uploadLogData.observe(this) { item ->
            applyLogState(item)
        }
    }

    /**
     * Drives the upload progress bar: START shows it, PROGRESS sets the value (null counts as 0),
     * and both FINISH and ERROR hide it again; other states change nothing.
     */
    private fun applyLogState(item: UploadLogDataEvent) {
        when (item.itemState) {
            UploadLogState.START -> {
                binding.determinateBar?.visibility = View.VISIBLE
                binding.progressBarText?.visibility = View.VISIBLE
            }

            UploadLogState.PROGRESS -> {
                binding.determinateBar?.progress = item.progress ?: 0
            }

            UploadLogState.FINISH -> {
                binding.determinateBar?.visibility = View.GONE
                binding.progressBarText?.visibility = View.GONE
            }

            UploadLogState.ERROR -> {
                binding.determinateBar?.visibility = View.GONE
                binding.progressBarText?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Runs only after the dialog input passed validation or from doNegativeClick; it persists the
     * debug session, starts server logging and reports the session with a "bug" message.
     */
    private fun startDebugMode() {
        // add some randomness to username
        val time = System.currentTimeMillis().toString()
        val length = time.length
        // Takes the last five digits of the current millisecond time; for a time ending in 98765
        // and a typed name "a_b", the saved name becomes "a_b98765".
        val suffix = time.substring(length - 5, length)
        debugUserName = debugUserName + suffix

        // The db_server_log flag set here is what updateDebugButtons checks to show the debug
        // panel.
        prefs?.saveBoolean("db_server_log", true, false)
        prefs?.saveString("debug_user_name", debugUserName, false)

        prefs?.saveBoolean("send_log_by_wifi", false, true)

        prefs?.saveLong(
            "debug_mode_start_time",
            System.currentTimeMillis(),
            true
        )

        Logger.startServerLog(this)
        // Builds a space-separated key=value line from the version and the three dialog fields; it
        // is both logged and sent as the body of the "bug" message.
        val msg = ("appVersion=" + CallsAutoresponderApplication.getVersionName(this)) +
                " " +
                "userName=" +
                debugUserName +
                " " +
                "userEmail=" +
                debugUserEmail +
                " " +
                "bugDescription=" +
                bugDescription +
                " "
        Logger.debug("Start Debug Mode", msg)

        serverRequestViewModel.sendMessage("bug", msg)

        // Called after the flag is saved so the panel appears and its turn-off listener captures
        // the new suffixed user name.
        updateDebugButtons()

        snackbar?.dismiss()
        snackbar = Snackbar.make(
            (findViewById(android.R.id.content)),
            R.string.debug_turned_on,
            Snackbar.LENGTH_LONG
        )
        snackbar!!.show()
        // Clearing the fields means each debug session needs fresh dialog input.
        debugUserName = null;
        debugUserEmail = null;
        bugDescription = null;
    }

    /**
     * Clears db_server_log, stops server logging, the log-writing service and the profile's debug
     * state, then hides the panel through updateDebugButtons. It can run more than once per
     * session: the flash path calls it before the picker and again when the write finishes.
     */
    private fun stopDebugMode() {
        prefs?.saveBoolean("db_server_log", false, true)
        Logger.stopServerLog()
        WriteLogService.stop(this)
        ProfileController.turnOffDebug(false, this)

        snackbar = Snackbar.make(
            (findViewById(android.R.id.content)),
            R.string.debug_turned_off,
            Snackbar.LENGTH_LONG
        )
        snackbar!!.show()
        updateDebugButtons()
    }

    /**
     * Opens the system create-document picker with a suggested name of the app's log file name
     * plus ".txt"; the chosen document comes back through createFileLauncher.
     */
    private fun requestCreateFile() {
        Logger.info("About", "createFile ")
        val pickerInitialUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) pickerInitialUri = android.net.Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        else pickerInitialUri = android.net.Uri.parse(Environment.DIRECTORY_DOWNLOADS)

        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "text/txt"
        intent.putExtra(Intent.EXTRA_TITLE, CallsAutoresponderApplication.getLogFileName() + ".txt")
        // The initial-location extra is only added from Android Q upward.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) intent.putExtra("android.provider.extra.INITIAL_URI", pickerInitialUri)

        createFileLauncher.launch(intent)
    }

    /**
     * Only a RESULT_OK result is acted on; the chosen document's URI is turned into a string and
     * handed to flushLogFile. A cancelled picker writes nothing.
     */
    private fun onCreateFileResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val resultData: Intent? = result.data
            flushLogFile(resultData!!.data.toString())
        }
    }

    private fun flushLogFile(fileUri: String) {
        Logger.info("About", "flushLogFileAndStopDebug fileUri:$fileUri")
        // Runs in this activity's coroutine scope; the outcome is reported through logViewModel's
        // status LiveData and handled in handleFlashLog, not returned here.
        launch { logViewModel.flushLogToFile(fileUri) }
    }

    /**
     * Returns true when writing may go ahead. From Q upward the check is skipped; below Q a
     * missing WRITE_EXTERNAL_STORAGE grant triggers a request and returns false, and
     * onRequestPermissionsResult continues the flow.
     */
    private fun checkStoragePermission(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return true

        val permissionMissing = ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED

        if (permissionMissing) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                REQUEST_FILE_PERMISSION
            )
            return false
        } else {
            return true
        }
    }

    private fun setupClickListeners() {
        binding.cancelButton.setOnClickListener { onCloseClick(it) }
        binding.visitWebButton.setOnClickListener { onOpenWebsiteClick(it) }
    }

    private fun onCloseClick(v: View) {
        finish()
    }

    private fun onOpenWebsiteClick(v: View) {
        if (TextUtils.isEmpty(aboutUrl) == false) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(aboutUrl)))
            } catch (aex: ActivityNotFoundException) {
                Logger.error(
                    TAG, "btn_visit_web.onClick ActivityNotFoundException=" + aex.message,
                    aex
                )
            }
        }
    }

    private fun updateDebugButtons() {
        // A missing prefs object or an unset flag counts as debug mode off.
        if (prefs?.getBoolean("db_server_log", false) != true) {
            binding.debugLayout.visibility = View.GONE
            return
        }

        // The saved name is read once here and captured by the turn-off listener, so the listener
        // is rebuilt each time this method runs after a save.
        val debugUserName = prefs?.getString("debug_user_name", "unknown") ?: "unknown"
        binding.debugLayout.visibility = View.VISIBLE
        binding.debugTurnOffButton?.setOnClickListener { onStopDebugClick(debugUserName, it) }
        // This button writes the log to a file, even though its handler is named
        // onStartDebugClick.
        binding.flashLogToFileButton.setOnClickListener { onStartDebugClick(it) }
    }

    /**
     * Ends debug mode and then asks for a destination file. If a permission request is needed
     * instead, neither step runs here, and after a grant only the file picker is opened.
     */
    private fun onStartDebugClick(v: View) {
        if (checkStoragePermission()) {
            stopDebugMode()
            requestCreateFile()
        }
    }

    private fun onStopDebugClick(userName: String, v: View) {
        stopDebugMode()
        // The upload is tagged with the name captured in updateDebugButtons, not read again after
        // stopDebugMode clears the flag.
        launch { serverRequestViewModel.uploadLogs(userName) }
    }

    private fun setupVersionClickListener() {
        binding.aboutVersionNumber.setOnClickListener { onVersionClick(it) }
    }

    /**
     * With MAX_TAP 7, the first two taps (7→6→5) pass silently. Taps that leave 4, 3, 2 or 1 each
     * show a countdown snackbar and schedule an expiry check. The seventh tap reaches 0 and opens
     * the dialog, and a negative count shows the already-on message.
     */
    private fun onVersionClick(v: View) {
        if (tapCount > 0) {
            tapCount--
            if (tapCount == 0) {
                snackbar?.dismiss()
                showDebugDialog();
            } else if ((tapCount > 0) && (tapCount < 5)) {
                lastTapTime = System.currentTimeMillis()
                // Each countdown tap posts its own check TAP_TIME later; earlier checks find a
                // newer lastTapTime and do nothing.
                handler!!.postDelayed({ onDebugCountdownExpired() }, TAP_TIME.toLong())
                snackbar?.dismiss()
                val str: String = resources.getString(R.string.show_debug_countdown)
                // The countdown string uses a literal "%s" placeholder that is replaced directly
                // rather than formatted.
                val message: String = str.replace("%s", tapCount.toString())
                snackbar =
                    Snackbar.make(
                        (findViewById(android.R.id.content)),
                        message,
                        Snackbar.LENGTH_LONG
                    )
                snackbar!!.show()
            }
        } else if (tapCount < 0) {
            showDebugAlreadyOn()
        }
    }

    private fun onDebugCountdownExpired() {
        // Resets only if no tap has come within TAP_TIME of the last one; for example, a tap at
        // 1000 ms posts a check at 5000 ms that fails if another tap happened at 3000 ms.
        if (System.currentTimeMillis() > lastTapTime + TAP_TIME) {
            resetTapCount()
            snackbar?.dismiss()
            Logger.debug("About", "Break turn debug On process.")
        }
    }

    private fun setupToolbar() {
        // add back arrow to toolbar
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(resources.getString(R.string.app_label))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeButtonEnabled(true)

        val upArrow: Drawable? = binding.toolbar?.getNavigationIcon()
        if (upArrow != null) {
            // Tints the toolbar's navigation icon white when the toolbar supplies one.
            upArrow.setTint(resources.getColor(R.color.white))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle back button
        when (item.itemId) {
            // Finishes on the up arrow but still passes the item to super, whose return value is
            // used.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Starts debug mode only on RESULT_OK from debugResultLauncher.
     */
    private fun onDebugResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            startDebugMode()
        }
    }

    protected fun resetTapCount() {
        // Evaluates to MAX_TAP, i.e. 7 taps are needed again.
        tapCount = MAX_TAP + 1 - 1
    }

    private fun showDebugAlreadyOn() {
        snackbar?.dismiss()
        snackbar = Snackbar.make(
            (findViewById(android.R.id.content)),
            R.string.show_debug_already,
            Snackbar.LENGTH_LONG
        )
        snackbar?.show()
    }

    @SuppressLint("InlinedApi")
    private fun openChannelNotificationSettings(channelId: String): Boolean {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // this settings intent is prepared but not the one started below
                val settingsIntent = Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS)
                settingsIntent.putExtra(Settings.EXTRA_APP_PACKAGE, packageName)
                settingsIntent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId)
            }
            val intent: Intent = getIntent()
            startActivityForResult(intent, 0x10)
            return true
        } catch (aex: ActivityNotFoundException) {
            Logger.info("About", "showChannelNotificationSettingsScreen ActivityNotFoundException=" + aex.message)
            return false
        }
    }

    /**
     * Receives the flash-to-file outcome from logViewModel; states other than DONE and ERROR are
     * only logged.
     */
    private fun handleFlashLog(item: FlashLogEvent) {
        when (item.itemState) {
            // Both outcomes end debug mode before the message, so the debug controls are hidden
            // again and the outcome is the message left on screen.
            FlashLogState.DONE -> {
                stopDebugMode()
                this.showFlashMessage(R.string.flash_log_sucess)
            }
            FlashLogState.ERROR -> {
                stopDebugMode()
                this.showFlashMessage(R.string.flash_log_error)
            }
            else -> Logger.info("About", "FlashLog state " + item.itemState.name)
        }
    }

    /**
     * Posts to the UI thread so the snackbar is shown correctly whichever thread delivers the
     * event.
     */
    private fun showFlashMessage(resId: Int) {
        this.runOnUiThread {
            showMessage(resId)
        }
    }

    private fun showMessage(resId: Int) {
        Snackbar.make(
            (findViewById(android.R.id.content)),
            resId,
            Snackbar.LENGTH_LONG
        )
            .show()
    }

    /**
     * Builds a non-cancelable-by-touch dialog from the start_debug_mode layout. OK validates the
     * three fields, Cancel re-arms the tap counter, and back-press cancel only logs, leaving
     * tapCount at 0.
     */
    private fun showDebugDialog() {
        val inflater = layoutInflater
        val dialogView: View = inflater.inflate(R.layout.start_debug_mode, null)
        val userNameEdit = dialogView.findViewById<EditText>(R.id.debug_user_name)
        val userEmailEdit = dialogView.findViewById<EditText>(R.id.debug_user_email)
        val bugDescriptionEdit = dialogView.findViewById<EditText>(R.id.bug_description)

        val builder = AlertDialog.Builder(this)
        builder.setTitle(R.string.debug_on_title)
        builder.setView(dialogView)
        builder.setCancelable(false)
        builder.setPositiveButton(
            R.string.btn_ok,
            DialogInterface.OnClickListener { dialog, which ->
                onDebugDialogConfirm(
                    userNameEdit, userEmailEdit,
                    bugDescriptionEdit
                )
            })
        builder.setNegativeButton(
            R.string.btn_cancel,
            DialogInterface.OnClickListener { dialog, which -> onDebugDialogCancel() })
        // Cancelling with back leaves tapCount at 0, so the next version tap falls into neither
        // branch of onVersionClick until resetTapCount runs again.
        builder.setOnCancelListener { onDebugDialogDismissed() }
        builder.create().show()
    }

    private fun onDebugDialogConfirm(
        editTextName: EditText,
        editTextEmail: EditText,
        editTextDescription: EditText
    ) {
        // Re-arms the countdown first so a later round needs seven taps, whether or not validation
        // passes.
        resetTapCount()
        debugUserName = editTextName.text.toString()
        debugUserEmail = editTextEmail.text.toString()
        bugDescription = editTextDescription.text.toString()

        Logger.debug(
            "About",
            "start Debug Mode userName=" + Regex(" ").replace(debugUserName!!, "_")
                .also { debugUserName = it }
                    + " userEmail="
                    + debugUserEmail
                    + " bugDescription="
                    + bugDescription
        )
        // Any empty field shows an error alert tagged REQUEST_DEBUG instead of starting debug
        // mode; doNegativeClick with that id reopens this dialog.
        if ((TextUtils.isEmpty(debugUserName) == true) || (TextUtils.isEmpty(debugUserEmail) == true) || (TextUtils.isEmpty(
                bugDescription
            ) == true)
        ) {
            AlertDialogFragment.factory.createWithTwoButtonIds(
                REQUEST_DEBUG,
                R.string.error,
                R.string.missing_debug_data,
                null,
                R.string.btn_close
            )
                .setListener(this)
                .show(supportFragmentManager, "alertdialog")

            return
        }
        startDebugMode()
    }

    private fun onDebugDialogCancel() {
        Logger.debug(TAG, "on Button cancel push")
        resetTapCount()
    }

    private fun onDebugDialogDismissed() {
        Logger.debug(TAG, "cancel dialog")
    }

    /**
     * Dispatches alert callbacks by request id: REQUEST_DEBUG reopens the input dialog, and
     * REQUEST_STOP_DEBUG starts debug mode with whatever fields are currently held.
     */
    override fun doNegativeClick(id: Int) {
        when (id) {
            REQUEST_DEBUG -> showDebugDialog()
            REQUEST_STOP_DEBUG -> startDebugMode()
        }
    }

    override fun doNeutralClick(id: Int, additionalData: Boolean) {
    }

    /**
     * For REQUEST_STOP_DEBUG, creates the "debug_channel" notification channel before trying to
     * open notification settings for it.
     */
    override fun doPositiveClick(id: Int, additionalData: Boolean) {
        Logger.debug("About", "doPositiveClick id=" + id)
        if (id == REQUEST_STOP_DEBUG) {
            NotificationHandler.companion.getInstance(this).createDebugNotificationChannel()
            openChannelNotificationSettings("debug_channel")
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.debug("About", "onRequestPermissionsResult requestCode=$requestCode")

        if (requestCode == REQUEST_FILE_PERMISSION) {
            // An empty grantResults array, as with an interrupted request, counts as a denial, so
            // nothing happens.
            if ((grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED))) {
                requestCreateFile()
            }
        } else {
            // Other request codes go to the framework's default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
