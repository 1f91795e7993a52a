/*
 * An abstract activity that walks a fixed series of checks before handing a Google Drive OAuth2
 * credential to its subclass. onCreate builds the credential from the subclass's scopes.
 * getResultsFromApi then checks Play Services, a selected account and the network, in that order,
 * and calls onCredentialReady only when all three pass. A missing account leads to chooseAccount,
 * which reuses a saved name, opens the account chooser, or first asks for GET_ACCOUNTS through
 * EasyPermissions. The chooser, the Play Services dialog and a granted permission each lead back
 * into getResultsFromApi, so the chain runs again until it reaches the subclass or stops.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.util.ExponentialBackOff
import java.util.Arrays
import logging.Logger
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

abstract class BackupBaseActivity : AppCompatActivity(), EasyPermissions.PermissionCallbacks {

    companion object {
        /**
         * Both arrays hold the same three Drive scopes and differ only in order; subclasses reach
         * them through the protected getters below.
         */
        private val driveScopesMetadataFirst = arrayOf(
            "https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.file"
        )

        private val driveScopesAppDataFirst = arrayOf(
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.metadata.readonly",
            "https://www.googleapis.com/auth/drive.file"
        )

        @JvmStatic
        protected val metadataFirstScopes: Array<String>
            get() = driveScopesMetadataFirst

        @JvmStatic
        protected val appDataFirstScopes: Array<String>
            get() = driveScopesAppDataFirst

        /**
         * Acts only on RESULT_OK with extras and a non-null account name. It saves the name under
         * PREF_ACCOUNT_NAME so later chooseAccount calls skip the chooser, sets it on the
         * credential, and runs the check chain again. If the user cancels or no name comes back,
         * the credential stays without an account and the flow stops.
         */
        @JvmStatic
        private fun onAccountChosen(activity: BackupBaseActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                if (result.data?.extras != null) {
                    val accountName = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
                    Logger.log(TAG, "accountName=$accountName")
                    if (accountName != null) {
                        val settings = activity.getPreferences(Context.MODE_PRIVATE)
                        val editor = settings.edit()
                        editor.putString(PREF_ACCOUNT_NAME, accountName)
                        editor.apply()
                        activity.credential!!.setSelectedAccountName(accountName)
                        activity.getResultsFromApi()
                    }
                }
            }
        }

        /**
         * Runs the chain again only on RESULT_OK; any other result ends it.
         */
        @JvmStatic
        private fun onPlayServicesResolved(activity: BackupBaseActivity, result: ActivityResult) {
            if (result.resultCode == Activity.RESULT_OK) {
                activity.getResultsFromApi()
            }
        }

        private const val TAG = "BackupBaseActivity"

        private const val REQUEST_AUTHORIZATION = 23

        private const val REQUEST_GOOGLE_PLAY_SERVICES = 1001

        private const val REQUEST_GMS_ERROR_DIALOG = 1002

        private const val PREF_ACCOUNT_NAME = "accountName"

        private const val REQUEST_PERMISSION_GET_ACCOUNTS = 1003
    }

    /**
     * Stays null until onCreate runs, and every credential!! below depends on that order.
     */
    private var credential: GoogleAccountCredential? = null

    /**
     * These are registered as field initializers, so registration happens before the activity
     * starts, as the Activity Result API requires.
     */
    private val playServicesLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPlayServicesResolved(this, result)
        }

    private val accountChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onAccountChosen(this, result)
        }

    /**
     * Gives false when there is no active network, as well as when the active network is not
     * connected.
     */
    private val isNetworkConnected: Boolean
        private get() {
            val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            return activeNetwork != null && activeNetwork.isConnected
        }

    /**
     * The dialog uses REQUEST_GOOGLE_PLAY_SERVICES, so its outcome comes back through
     * onActivityResult and not through playServicesLauncher. getErrorDialog may return null, hence
     * the safe call.
     */
    private fun showPlayServicesErrorDialog(resultCode: Int) {
        Logger.log(TAG, "showGooglePlayServicesAvailabilityErrorDialog")
        val apiAvailability = GoogleApiAvailability.getInstance()
        val dialog = apiAvailability.getErrorDialog(
            this, resultCode, REQUEST_GOOGLE_PLAY_SERVICES
        )
        dialog?.show()
    }

    /**
     * EasyPermissions calls this method again once GET_ACCOUNTS is granted for
     * REQUEST_PERMISSION_GET_ACCOUNTS, which resumes the flow.
     */
    @AfterPermissionGranted(REQUEST_PERMISSION_GET_ACCOUNTS)
    private fun chooseAccount() {
        Logger.log(TAG, "chooseAccount")
        if (EasyPermissions.hasPermissions(this, Manifest.permission.GET_ACCOUNTS)) {
            val settings = getPreferences(Context.MODE_PRIVATE)
            val accountName = settings.getString(PREF_ACCOUNT_NAME, null)
            Logger.log(TAG, "hasPermissions for accountName=$accountName")
            // A name saved by an earlier onAccountChosen is reused, so the chooser appears only
            // when no name has been stored.
            if (accountName != null) {
                credential!!.setSelectedAccountName(accountName)
                getResultsFromApi()
            } else {
                Logger.log(TAG, "Start a dialog from which the user can choose an account")
                accountChooserLauncher.launch(credential!!.newChooseAccountIntent())
            }
        } else {
            Logger.log(TAG, "no GET_ACCOUNTS permission")
            EasyPermissions.requestPermissions(
                this,
                "This app needs to access your Google account (via Contacts).",
                REQUEST_PERMISSION_GET_ACCOUNTS,
                Manifest.permission.GET_ACCOUNTS
            )
        }
    }

    /**
     * Only user-resolvable errors show a dialog. Any other failure ends the flow here, because
     * getResultsFromApi will not get past its first check.
     */
    protected open fun ensureGooglePlayServices() {
        Logger.log(TAG, "acquireGooglePlayServices")
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(this)
        if (googleAPI.isUserResolvableError(result)) {
            showPlayServicesErrorDialog(result)
        }
    }

    protected abstract fun onCredentialReady(credential: GoogleAccountCredential?)

    protected fun getCredential(): GoogleAccountCredential? {
        return credential
    }

    fun getPlayServicesLauncher(): ActivityResultLauncher<Intent> {
        return playServicesLauncher
    }

    protected abstract fun getRequiredScopes(): Array<String>

    /**
     * For example, with Play Services present but no account selected, this calls chooseAccount.
     * With an account selected but no network, it only logs and returns, and nothing retries it.
     */
    fun getResultsFromApi() {
        Logger.log(TAG, "getResultsFromApi v2")
        if (!isPlayServicesAvailable) {
            ensureGooglePlayServices()
        } else if (credential!!.selectedAccountName == null) {
            chooseAccount()
        } else if (!isNetworkConnected) {
            Logger.log(TAG, "No network connection available.")
        } else {
            onCredentialReady(credential)
        }
    }

    /**
     * Only ConnectionResult.SUCCESS counts as available, so any other result code is treated as
     * unavailable and sent to ensureGooglePlayServices.
     */
    protected open val isPlayServicesAvailable: Boolean
        get() {
            val googleAPI = GoogleApiAvailability.getInstance()
            val result = googleAPI.isGooglePlayServicesAvailable(this)
            val isAvailable = (result == ConnectionResult.SUCCESS)
            Logger.log(TAG, "isGooglePlayServicesAvailable isAvailable=$isAvailable")
            return isAvailable
        }

    /**
     * A denial is only logged, so the flow stays stopped until something calls getResultsFromApi
     * again.
     */
    override fun onPermissionsDenied(requestCode: Int, list: List<String>) {
        Logger.log(TAG, "onPermissionsDenied requestCode=$requestCode")
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        Logger.log(TAG, "onPermissionsGranted requestCode=$requestCode")
    }

    /**
     * Only REQUEST_GOOGLE_PLAY_SERVICES is handled here; every other code goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.log(TAG, "onActivityResult requestCode=$requestCode resultCode=$resultCode")
        // The Play Services error dialog is shown with REQUEST_GOOGLE_PLAY_SERVICES.
        if (requestCode == REQUEST_GOOGLE_PLAY_SERVICES) {
            if (resultCode == Activity.RESULT_OK) {
                getResultsFromApi()
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * getRequiredScopes is called during onCreate, so a subclass's version must not depend on
     * state it sets after super.onCreate. ExponentialBackOff adds backoff between retries of the
     * credential's requests.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val scopes = getRequiredScopes()

        // Initialize credentials.
        var google = GoogleAccountCredential.usingOAuth2(applicationContext, Arrays.asList(*scopes))
            .setBackOff(ExponentialBackOff())
        this.credential = google
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Logger.log(TAG, "onRequestPermissionsResult requestCode=$requestCode")

        // REQUEST_AUTHORIZATION calls onCredentialReady without looking at grantResults.
        // GET_ACCOUNTS results go to EasyPermissions, which then calls the callbacks and the
        // @AfterPermissionGranted method.
        when (requestCode) {
            REQUEST_AUTHORIZATION -> {
                onCredentialReady(credential)
            }
            REQUEST_PERMISSION_GET_ACCOUNTS -> {
                EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
            }
            else -> {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }
}
