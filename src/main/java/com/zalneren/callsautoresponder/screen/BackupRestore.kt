/*
 * Drives a screen that searches the user's Google account for an app backup, shows its date and
 * size, and restores it once runtime permissions are granted. The restore button serves two steps
 * and calls the base activity's getResultsFromApi each time; onCredentialReady then runs a search
 * or a restore, chosen by the restoreBackupFound flag. Results arrive as BackupRestoreDataEvent
 * values from the view model's LiveData, and showBackupDetails maps each state onto one
 * arrangement of the layout's panels. Skip stores a run status and opens the main screen in a
 * fresh task.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.animation.ViewUtilsKt.hideAll
import app.animation.ViewUtilsKt.showAll
import app.binding.BackupRestoreBinding
import app.core.SettingsHandler
import app.viewmodel2.BackupRestoreDataEvent
import app.viewmodel2.BackupRestoreState
import app.viewmodel2.DbBackupViewModel
import com.google.api.client.util.DateTime
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import logging.Logger
import kotlinx.coroutines.Dispatchers
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Acts as a coroutine scope bound to the Job created in onCreate, so coroutineContext must not be
 * read before onCreate has run.
 */
class BackupRestore : BackupBaseActivity(), CoroutineScope {
    private lateinit var binding: BackupRestoreBinding
    private var preferences: SettingsHandler? = null
    private val viewModel by viewModels<DbBackupViewModel> {
        DbBackupViewModel.createFactory(application as CallsAutoresponderApplication)
    }
    companion object {
        private const val TAG = "BackupRestore"
        /**
         * Shared by every instance and fixed to the US locale, so the backup time looks the same
         * on any device language.
         */
        private val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm", Locale.US)
        /**
         * From Android 10 (Q) upward only contacts access is requested; older versions also need
         * external storage write access.
         */
        private val backupRestorePermissions29 = arrayOf(
            Manifest.permission.READ_CONTACTS,
        )
        private val backupRestorePermissions28 = arrayOf(
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
        /**
         * Must match the code checked in onRequestPermissionsResult; results with any other code
         * go to the superclass.
         */
        private const val PERMISSIONS_REQUEST_ALL_PERMISSIONS = 24
    }

    private lateinit var job: Job
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Set only by a BACKUP_FOUND event with a time and a positive size, and never cleared; it
     * switches the next credential callback from searching to restoring.
     */
    private var restoreBackupFound: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger.debug(TAG, "onCreate")
        job = Job()
        preferences = SettingsHandler.getInstance(this)

        // Registering before the layout is inflated works because LiveData delivers only once the
        // activity is started, after onCreate has set binding.
        viewModel.getBackupResults().observe(this) {
            showBackupDetails(it)
        }

        binding = BackupRestoreBinding.inflate(layoutInflater)
        setContentView(binding.rootView)
        setupToolbar()

        // Starts in the search state, so the first tap on the restore button searches rather than
        // restores.
        showSearchButton()

        binding.skipButton.setOnClickListener { onSkipClicked(it) }
        binding.restoreButton.setOnClickListener { onRestoreClicked(it) }
    }

    override fun getRequiredScopes(): Array<String> =
        metadataFirstScopes

    private fun requiredPermissions(): Array<String> {
        // For example, on SDK 28 both entries of backupRestorePermissions28 are checked.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            backupRestorePermissions28
        } else {
            backupRestorePermissions29
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setTitle(resources.getString(R.string.app_name))
    }

    override fun onCredentialReady(credential: GoogleAccountCredential?) {
        Logger.debug(TAG, "onAccountCredentialReady restoreBackupFound=$restoreBackupFound mCredential=$credential")

        viewModel.initGoogleAccount(credential)

        // Before a backup is found, a credential starts a search and shows the waiting panel until
        // the view model posts a result.
        if (!restoreBackupFound) {
            showBackupSearchResults()
            viewModel.searchAppData()
        } else {
            // If anything is missing, a request is sent and this returns false; the restore then
            // resumes in onRequestPermissionsResult instead.
            val hasPermissions = checkAndRequestPermissions(
                requiredPermissions()
            )
            if (hasPermissions) {
                showRestoringProgress()
                viewModel.restoreAppData()
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.info(TAG, "onRequestPermissionsResult requestCode=$requestCode")
        when(requestCode) {
            PERMISSIONS_REQUEST_ALL_PERMISSIONS -> {
                // An empty result array is treated as a denial; nothing changes on screen and the
                // user can tap restore again.
                val allPermissionsGranted = if (grantResults.isEmpty()) {
                    false
                } else {
                    isAllPermissionsGranted(grantResults)
                }
                if (allPermissionsGranted) {
                    showRestoringProgress()
                    viewModel.restoreAppData()
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Checks every entry without stopping early and returns false if any one is denied; an empty
     * array would give true, hence the caller's guard.
     */
    private fun isAllPermissionsGranted(grantResults: IntArray): Boolean {
        var allPermissionsGranted = true
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allPermissionsGranted = false
            }
        }
        Logger.debug(TAG, "isAllPermissionsGranted $allPermissionsGranted")
        return allPermissionsGranted
    }

    private fun checkAndRequestPermissions(permissions: Array<String>): Boolean {
        Logger.info(TAG, "isHasPermissions")
        val permissionsToRequest = ArrayList<String>()
        permissions.forEach {
            addPermissionIfNeeded(permissionsToRequest, it)
        }
        // True means every permission is already held; false means a dialog is pending and the
        // caller must wait for the result callback.
        return if (permissionsToRequest.isNotEmpty()) {
            ActivityCompat.requestPermissions(this, permissionsToRequest.toTypedArray(),
                PERMISSIONS_REQUEST_ALL_PERMISSIONS
            )
            false
        } else {
            true
        }
    }

    private fun addPermissionIfNeeded(pendingRequests: ArrayList<String>, permission: String) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            Logger.info(TAG, "addRequestPermissionIfNeeded for $permission")
            pendingRequests.add(permission)
        }
    }

    private fun onSkipClicked(v: View) {
        skipRestore()
    }

    private fun onRestoreClicked(v: View) {
        onRestoreButtonClick()
    }

    private fun onRestoreButtonClick() {
        Logger.debug(TAG, "onRestoreButtonClick restoreBackupFound=$restoreBackupFound")
        getResultsFromApi()
    }

    private fun showBackupDetails(event: BackupRestoreDataEvent) {
        Logger.debug(TAG, "showBackupDetails for ${event.itemState.name}")
        val time = event.backupDateTime
        val backupSize = event.backupSize

        when(event.itemState) {
            BackupRestoreState.RESTORE_ERROR,
            BackupRestoreState.ERROR -> {
                showErrorState(R.string.backup_general_error,
                    R.string.btn_skip, View.VISIBLE)
            }
            BackupRestoreState.AUTH_IO_ERROR -> {
                // The exception's intent is launched so the user can resolve the account problem;
                // if it has no intent, the screen stays unchanged.
                event.authIOException?.let {
                    it.intent?.let {
                        getPlayServicesLauncher().launch(it)
                    }
                }
            }
            BackupRestoreState.BACKUP_RESTORED -> {
                // After a restore, all profiles are switched off, and the screen hides the restore
                // button and offers only OK, which leads to skipRestore.
                viewModel.turnOffAllProfiles()
                showErrorState(R.string.backup_done,
                    R.string.btn_ok, View.GONE)
            }
            BackupRestoreState.BACKUP_FOUND -> {
                // With time set and size 1024, the backup is shown. A null or negative size, or a
                // positive size with no time, is a general error. Only a size of exactly 0 means
                // no backup was found.
                if (time != null && backupSize != null && backupSize > 0) {
                    this.restoreBackupFound = true
                    showBackupInfo(time, backupSize)
                } else if (backupSize == null || backupSize != 0L) {
                    showErrorState(R.string.backup_general_error,
                        R.string.btn_skip, View.VISIBLE)
                } else {
                    showErrorState(R.string.backup_not_found,
                        R.string.btn_close, View.GONE)
                }
            }
            else -> {}
        }
    }

    /**
     * Serves both error and success messages. The skip button only changes its label and still
     * calls skipRestore. A VISIBLE restore button lets the user try again with its earlier label.
     */
    fun showErrorState(@StringRes messageId: Int, @StringRes skipButtonText: Int, restoreButtonVisibility: Int) {
        showAll(binding.backupInfo, binding.restoreButtons)
        hideAll(binding.searchBackup,  binding.pleaseWaitLayout, binding.loadingLayout, binding.loadingInfo)
        binding.restoreButton.visibility = restoreButtonVisibility
        binding.backupMessage.setText(messageId)
        binding.skipButton.setText(skipButtonText)
    }

    /**
     * The details go into loadingInfo while backupInfo, the message panel, is hidden. The restore
     * button is relabeled because the next tap restores instead of searching.
     */
    private fun showBackupInfo(time: DateTime?, backupSize: Long?) {
        showAll(binding.loadingInfo, binding.restoreButtons)
        hideAll(binding.searchBackup, binding.backupInfo, binding.loadingLayout, binding.pleaseWaitLayout)
        binding.restoreButton.setText(R.string.btn_restore)
        // DateTime.value holds milliseconds since the epoch, which SimpleDateFormat.format accepts
        // as a Number.
        time?.value?.let {
            binding.backupTime.text = dateFormat.format(it)
        }
        backupSize?.let { size ->
            val template = getString(R.string.backup_size)
            // The size is inserted as a raw number, so 1024 replaces %s with "1024" and no unit
            // conversion is done.
            val result = template.replace("%s", size.toString())
            binding.backupSize.text = result
        }
    }

    /**
     * Hides the buttons while searching so a second search cannot start before the result event
     * arrives.
     */
    private fun showBackupSearchResults() {
        showAll(binding.pleaseWaitLayout)
        hideAll(binding.searchBackup, binding.backupInfo, binding.restoreButtons,
            binding.loadingLayout)
    }

    private fun showSearchButton() {
        showAll(binding.searchBackup, binding.restoreButtons)
        hideAll(binding.loadingInfo, binding.backupInfo, binding.loadingLayout,
            binding.pleaseWaitLayout)
        binding.restoreButton.setText(R.string.btn_search)
    }

    /**
     * Both button rows are hidden during a restore; the screen changes only when the view model
     * posts a new event.
     */
    private fun showRestoringProgress() {
        showAll(binding.loadingInfo, binding.loadingLayout)
        hideAll(binding.searchBackup, binding.backupInfo, binding.restoreButtons,
            binding.pleaseWaitLayout, binding.restoreButtons)
    }

    private fun skipRestore() {
        Logger.debug(TAG, "skipRestore")
        // The stored run status is written before leaving, so it is in place before the main
        // activity starts.
        preferences?.saveInt(
            "run_status",
            3,
            true
        )
        // Clearing the task removes this screen from the back stack, so Back from the main screen
        // cannot return here.
        val mainActivity = Intent(this, MainActivity::class.java)
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        mainActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        startActivity(mainActivity)
        finish()
    }
}
