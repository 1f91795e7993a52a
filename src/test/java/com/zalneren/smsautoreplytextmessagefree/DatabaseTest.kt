/*
 * Exercises CallsAutoresponderDataBase through Room on a real SQLite file. One test lets a new
 * file be created and filled with defaults, then writes and reads a status and a profile. The
 * other writes a schema by hand at version 54 and lets getDatabase migrate it. getDatabase hands
 * out a process-wide instance, so teardown closes it, and the migration test closes it first too,
 * so that the file it writes is opened anew. Defaults are written in the background, so the first
 * test polls on Dispatchers.IO until they exist.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.database.sqlite.SQLiteDatabase
import app.contacts.model.ProfilesData
import app.contacts.model.StatusesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Room database on disk: the app's own file, its defaults, and a file from version 54. */
@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    /**
     * The cast throws if the manifest names another Application class; getDatabase and
     * getDatabasePath use this context.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    /** Each test's Application gets a database of its own (the instance is a process singleton). */
    @After
    fun forgetDatabase() = resetDatabase()

    @Test
    fun storesAStatusAndAProfileOfIt() = runBlocking {
        // A new scope is handed to getDatabase for its background work; with a SupervisorJob, a
        // failed child does not cancel the others.
        val db = CallsAutoresponderDataBase.getDatabase(app, CoroutineScope(SupervisorJob()))
        // a new file gets the default replies and the default profile
        withTimeout(10_000) { while (!withContext(Dispatchers.IO) { db.getStatusDao().hasStatusNamed("Busy") }) delay(50) }
        // A default profile id of 0 means no default profile exists yet.
        withTimeout(10_000) { while (withContext(Dispatchers.IO) { db.getMainDao().getDefaultProfileId() } == 0) delay(50) }

        // A null id leaves the key to AUTOINCREMENT; the returned row id becomes the status id.
        val statusId = db.getStatusDao().insertStatus(StatusesData(null, 1, "On holiday")).toInt()
        // Times are hour:minute text and dates are day:month:year text; the reads below check that
        // they come back unchanged.
        val profile = ProfilesData(statusId, 1, 3, "9:30", "1:0:2030")
        // endTime is set after construction, so the read-back shows that a field changed later is
        // written as well.
        profile.endTime = "18:0"
        val profileId = db.getMainDao().insertProfile(profile).toInt()

        // Profile and status come back joined in one read; the !! fails the test if the profile
        // was not found.
        val read = withContext(Dispatchers.IO) { db.getMainDao().getProfileAndStatus(profileId) }!!
        assertEquals("On holiday", read.statusData.name)
        assertEquals("9:30", read.profilesData.startTime)
        assertEquals("18:0", read.profilesData.endTime)
        assertEquals("1:0:2030", read.profilesData.startDate)
    }

    @Test
    fun opensAVersion54FileThroughTheMigrations() = runBlocking {
        // Closes any open instance so that getDatabase below opens the file written here.
        resetDatabase()
        // The same file name getDatabase opens, so the migration runs on it.
        val file = app.getDatabasePath("autoresponses.db")
        file.parentFile!!.mkdirs()
        // Plain SQLite, not Room, writes the old tables and rows; use closes the handle before
        // Room opens the file.
        SQLiteDatabase.openOrCreateDatabase(file, null).use { old ->
            V54_SCHEMA.forEach { old.execSQL(it) }
            // message_id is NULL: the case the migration must fill in.
            old.execSQL("INSERT INTO statuses (id, type, name, message_id, is_default, is_keyword_part_of_sentence, visible, respond_to_sms) VALUES (7, 1, 'Old status', NULL, 0, 0, 1, 1)")
            // Profile 3 belongs to status 7 and is active, default and needs an alarm; these
            // values are checked after the migration.
            old.execSQL("INSERT INTO profilers (_id, status_id, status_type, is_active, working_now, need_alarm, is_repeat, repeat_0, repeat_1, repeat_2, repeat_3, repeat_4, repeat_5, repeat_6, is_default, repeat_monthly, repeat_yearly, last_run_id, sender_type, is_temporary) VALUES (3, 7, 1, 1, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 2, 3, 0)")
            // Sets the file's user_version, which Room reads to pick the migrations to run up to
            // its current version.
            old.version = 54
        }

        val db = CallsAutoresponderDataBase.getDatabase(app, CoroutineScope(SupervisorJob()))
        val status = withContext(Dispatchers.IO) { db.getStatusDao().getStatus(7) }!!
        assertEquals("Old status", status.name)
        // The migrated status keeps its name and reads respondToCalls as 1.
        assertEquals(1, status.respondToCalls)
        // the status had no message: the migration gave it an empty one
        assertNotEquals(0, status.messageId)
        // The new message points back to status 7.
        assertEquals(7, withContext(Dispatchers.IO) { db.getMessageDao().getMessage(status.messageId) }!!.statusId)
        val profile = withContext(Dispatchers.IO) { db.getMainDao().getProfile(3) }!!
        assertEquals(1, profile.active)
        assertEquals(1, profile.hasAlarm)
        // is_default 1 on profile 3 makes it the default profile after the migration.
        assertEquals(3, withContext(Dispatchers.IO) { db.getMainDao().getDefaultProfileId() })
        // Profile 3 is among the active profiles of status type 1.
        assertTrue(withContext(Dispatchers.IO) { db.getMainDao().getActiveByStatusType(1) }.any { it.profileId == 3 })
    }

    /**
     * Shared by teardown and by the migration test's first step.
     */
    private fun resetDatabase() {
        CallsAutoresponderDataBase.closeDatabase()
    }

    /**
     * Only CREATE statements, run in order; every table starts empty except the rows the migration
     * test inserts.
     */
    companion object {
        /** The tables as version 54 had them (the columns the 54 to 55 migration reads). */
        private val V54_SCHEMA = listOf(
            "CREATE TABLE activeProfilesNextTimes (_id INTEGER PRIMARY KEY AUTOINCREMENT, time_on INTEGER, time_off INTEGER, current_profile_id INTEGER, repeated INTEGER)",
            "CREATE TABLE block_lists (id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, phone TEXT, start_range TEXT, end_range TEXT)",
            "CREATE TABLE contact_lists_2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, type INTEGER, lookup TEXT, contact_id INTEGER, display_name TEXT, message_id INTEGER)",
            "CREATE TABLE currentWorkingProfile (_id INTEGER PRIMARY KEY AUTOINCREMENT, current_profile_id INTEGER)",
            "CREATE TABLE iabilling (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, app_consts TEXT)",
            "CREATE TABLE sentToNumbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, key TEXT, time INTEGER)",
            "CREATE TABLE logs (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER, logs TEXT)",
            "CREATE TABLE dynamic_menu (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, show INTEGER)",
            "CREATE TABLE menu (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)",
            "CREATE TABLE messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, _type INTEGER, _message TEXT, _statusId INTEGER)",
            "CREATE TABLE purchases (_id INTEGER PRIMARY KEY AUTOINCREMENT, sku TEXT)",
            "CREATE TABLE profilers (_id INTEGER PRIMARY KEY AUTOINCREMENT, status_id INTEGER, status_type INTEGER, is_active INTEGER, working_now INTEGER, start_time TEXT, end_time TEXT, start_date TEXT, end_date TEXT, need_alarm INTEGER, is_repeat INTEGER, repeat_0 INTEGER, repeat_1 INTEGER, repeat_2 INTEGER, repeat_3 INTEGER, repeat_4 INTEGER, repeat_5 INTEGER, repeat_6 INTEGER, is_default INTEGER, repeat_monthly INTEGER, repeat_yearly INTEGER, last_run_id INTEGER, sender_type INTEGER, is_temporary INTEGER, bluetooth_devices TEXT)",
            "CREATE TABLE sending_mms_v2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, profile_id INTEGER, lookup TEXT, phone_number TEXT, send_type INTEGER, message INTEGER, due_time INTEGER, error_type INTEGER, status INTEGER, run_id INTEGER, sending_time INTEGER, status_name TEXT, status_type INTEGER, keywords TEXT, display_name TEXT, contact_bitmap BLOB)",
            "CREATE TABLE statuses (id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, name TEXT, message_id INTEGER, is_default INTEGER, keywords TEXT, is_keyword_part_of_sentence INTEGER, visible INTEGER, respond_to_sms INTEGER, respond_to_whatsapp INTEGER DEFAULT 0, respond_to_whatsapp_business INTEGER DEFAULT 0, respond_to_facebook INTEGER DEFAULT 0, respond_to_google_voice INTEGER DEFAULT 0, respond_to_hangouts INTEGER DEFAULT 0, respond_to_instagram INTEGER DEFAULT 0, respond_to_telegram INTEGER DEFAULT 0, respond_to_linkedin INTEGER DEFAULT 0, respond_to_viber INTEGER DEFAULT 0, respond_to_skype INTEGER DEFAULT 0, respond_to_line INTEGER DEFAULT 0, respond_to_kakao_talk INTEGER DEFAULT 0, respond_to_signal INTEGER DEFAULT 0, respond_to_discord INTEGER DEFAULT 0, respond_to_ms_teams INTEGER DEFAULT 0)",
            "CREATE TABLE unlocked_by_rewarded_ads (id INTEGER PRIMARY KEY AUTOINCREMENT, app_feature TEXT, sku TEXT)",
        )
    }
}
