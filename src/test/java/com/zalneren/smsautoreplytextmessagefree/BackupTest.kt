/*
 * Runs the backup and restore screens against a local DriveServer whose URL is written into the
 * Drive server setting before each test, answering their account choosers through chooseAccount.
 * JUnit builds a new instance for every test, so each gets its own temporary folder and server
 * from the field initialisers, and the After step stops it and closes the database. Backups and
 * restores run off the main thread, so each step waits with waitFor, which idles the main looper
 * while polling for up to 20 s. Profiles are saved through deviceProfileLookup beforehand, so what
 * a restore brings back or keeps can be checked against them.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.view.View
import android.widget.TextView
import app.contacts.model.ProfilesData
import app.core.SettingsHandler
import app.viewmodel2.DbBackupViewModel
import com.google.api.client.util.DateTime
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.BackupRestore
import com.zalneren.callsautoresponder.screen.BackupStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import server.DriveServer
import java.io.File
import java.nio.file.Files
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Backup to the Drive stand-in and restore from it, through BackupStore and BackupRestore. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * The folder holds the uploaded files, each named by its id, which the failing-restore test
     * relies on.
     */
    private val driveDir = Files.createTempDirectory("drive").toFile()
    /**
     * Port 0 makes the server take any free port; baseUrl gives the real one.
     */
    private val drive = DriveServer.start(0, driveDir)

    @Before
    fun signIn() {
        SettingsHandler.getInstance(app).saveString(DbBackupViewModel.DRIVE_SERVER_URL_KEY, drive.baseUrl, true)
        // Installs a package of this name so the screens find it on the device.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        // Granted up front so the account steps do not stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS)
    }

    @After
    fun stop() {
        drive.stop()
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun backupGoesToDriveAndRestoreBringsItBackWithAllProfilesOff() {
        val profiles = app.deviceProfileLookup
        // saveProfile returns the id used to read the profile back later.
        val profileId = runBlocking(Dispatchers.IO) {
            profiles.saveProfile(ProfilesData(1, 1, 3, "8:0", "2:3:2031").apply { active = 1 })
        }

        val store = Robolectric.buildActivity(BackupStore::class.java).setup().get()
        store.findViewById<View>(R.id.btn_backup).performClick()
        chooseAccount(store)
        waitFor("stored") { text(store, R.id.backup_description) == store.getString(R.string.backup_done) }
        // single() requires exactly one uploaded file.
        val stored = drive.files().single()
        assertEquals("serialized_autoresponses.db", stored["name"])
        // The reported size must equal the database file's length, compared as a string.
        assertEquals(app.getDatabasePath("autoresponses.db").length().toString(), stored["size"])
        // modifiedTime is an RFC 3339 string, turned into milliseconds and required to lie within
        // the last minute.
        val modified = DateTime.parseRfc3339(stored["modifiedTime"]).value
        assertTrue(System.currentTimeMillis() - modified < 60_000)

        // the backup closed the database and opened it again; the repositories go on
        runBlocking(Dispatchers.IO) {
            // The start time becomes 9:30 after the backup, so reading 8:0 after the restore
            // proves the data came from the backup.
            profiles.saveProfile(ProfilesData(profiles.getProfile(profileId)!!).apply { setStartTime("9:30") })
        }

        store.findViewById<View>(R.id.btn_restore).performClick()
        // BackupRestore is built from the intent BackupStore started.
        val restore = Robolectric.buildActivity(BackupRestore::class.java, shadowOf(store).nextStartedActivity).setup().get()
        // This click searches for a backup; the click further down restores it.
        restore.findViewById<View>(R.id.btn_restore).performClick()
        chooseAccount(restore)
        waitFor("found") { restore.findViewById<View>(R.id.loading_info).visibility == View.VISIBLE }
        // hh is the 12-hour hour, so an afternoon backup shows, e.g., 02 rather than 14.
        assertEquals(SimpleDateFormat("dd/MM/yyyy hh:mm", Locale.US).format(Date(modified)), text(restore, R.id.backup_time))
        // The size string's %s placeholder is filled with the stored size.
        assertEquals(restore.getString(R.string.backup_size).replace("%s", stored["size"]!!), text(restore, R.id.backup_size))

        restore.findViewById<View>(R.id.btn_restore).performClick()
        waitFor("restored") { text(restore, R.id.backup_message) == restore.getString(R.string.backup_done) }
        // Profiles are switched off asynchronously after the restore, so this is polled.
        waitFor("all profiles off") { runBlocking(Dispatchers.IO) { !profiles.getProfile(profileId)!!.isActive } }
        runBlocking(Dispatchers.IO) {
            assertEquals("8:0", profiles.getProfile(profileId)!!.startTime)
            // -1 means no profile is current.
            assertEquals(-1, app.activeProfileHolder.getCurrentProfileId())
        }
    }

    @Test
    fun aRestoreWhoseDownloadFailsKeepsTheLocalData() {
        val profileId = runBlocking(Dispatchers.IO) { app.deviceProfileLookup.saveProfile(ProfilesData(1, 1, 3, "8:0", "2:3:2031")) }
        val store = Robolectric.buildActivity(BackupStore::class.java).setup().get()
        store.findViewById<View>(R.id.btn_backup).performClick()
        chooseAccount(store)
        waitFor("stored") { text(store, R.id.backup_description) == store.getString(R.string.backup_done) }
        val restore = Robolectric.buildActivity(BackupRestore::class.java).setup().get()
        restore.findViewById<View>(R.id.btn_restore).performClick()
        chooseAccount(restore)
        waitFor("found") { restore.findViewById<View>(R.id.loading_info).visibility == View.VISIBLE }
        // the backup's download then breaks off
        File(driveDir, drive.files().single()["id"]!!).delete()
        restore.findViewById<View>(R.id.btn_restore).performClick()
        waitFor("failed") { text(restore, R.id.backup_message) == restore.getString(R.string.backup_general_error) }
        // The failed restore left the local start time unchanged.
        runBlocking(Dispatchers.IO) { assertEquals("8:0", app.deviceProfileLookup.getProfile(profileId)!!.startTime) }
    }

    @Test
    fun searchingAnEmptyDriveSaysNoBackupWasFound() {
        val restore = Robolectric.buildActivity(BackupRestore::class.java).setup().get()
        restore.findViewById<View>(R.id.btn_restore).performClick()
        chooseAccount(restore)
        waitFor("searched") { text(restore, R.id.backup_message) == restore.getString(R.string.backup_not_found) }
        // With nothing found, the restore button is hidden.
        assertEquals(View.GONE, restore.findViewById<View>(R.id.btn_restore).visibility)
    }

    /** Answers the account chooser that the screen opened. */
    private fun chooseAccount(activity: Activity) {
        // The screen must have started the chooser for a result; it is answered with RESULT_OK and
        // an account name.
        val chooser = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "tester@example.com"))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Fails with "waiting for" and the description once 20 s pass; each round sleeps 20 ms and
     * idles the main looper so posted results are delivered.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            assertTrue("waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
