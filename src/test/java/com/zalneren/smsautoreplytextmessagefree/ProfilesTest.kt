/*
 * Checks saving, listing and switching profiles: from the main screen's profile list, through the
 * job that switching schedules, to StatusHandler's work, and what that work does to notifications,
 * the ringer and alarms. Profiles are saved straight through the repositories with saveProfile.
 * runStatusHandler then calls StatusHandler's onHandleIntent by reflection instead of running the
 * job, so each test can check the result at once. Before each test the setup waits for the new
 * database's default profile, and teardown closes the database singleton.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.MainAdsActivity
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.callsautoresponder.callreceiver.StatusHandler
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.ProfileFragment
import com.zalneren.callsautoresponder.screen.ProfileSettings
import com.zalneren.callsautoresponder.screen.SetProfile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.time.Duration
import java.util.Calendar

/** The profile list and turning profiles on and off through ProfileController (J1). */
@RunWith(RobolectricTestRunner::class)
class ProfilesTest {
    /**
     * The cast throws if the manifest names another Application class; the tests need its
     * repositories and lookups.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * Shadow of the real notification service, read to check what was posted or cancelled.
     */
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    @Before
    fun waitForTheDefaultProfile() {
        // Granted so that posting notifications is allowed where the platform asks for the
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // a new database gets its default replies and profile in the background first
        waitFor("the default profile") { io { app.deviceProfileLookup.getDefaultProfileId() } != 0 }
    }

    @After
    fun forgetDatabase() {
        CallsAutoresponderDataBase.closeDatabase()
    }

    /**
     * Each call inserts a new message and a status named name, then a profile tied to them, and
     * returns the profile id from saveProfile. Times and dates stay null unless calendars are
     * given.
     */
    private fun saveProfile(name: String, senderType: Int, active: Int = 0, start: Calendar? = null, end: Calendar? = null): Int = io {
        val messageId = app.messageRepository.insertMessage(MessageData(null, 1, "Back soon", -1))
        val statusId = app.statusesRepository.insertStatus(name, 1, messageId.toInt())
        // Hour and minute without padding, so 9:05 becomes "9:5".
        fun time(c: Calendar?) = c?.let { "${it[Calendar.HOUR_OF_DAY]}:${it[Calendar.MINUTE]}" }
        // Calendar.MONTH counts from 0, so day 4 of March gives "4:2:" followed by the year.
        fun date(c: Calendar?) = c?.let { "${it[Calendar.DAY_OF_MONTH]}:${it[Calendar.MONTH]}:${it[Calendar.YEAR]}" }
        app.deviceProfileLookup.saveProfile(ProfilesData(null, statusId, 1, active, 0, time(start), time(end), date(start), date(end),
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, senderType, 0, null))
    }

    /** What StatusHandler does with a request (the foreground path of enqueueOrStart). */
    private fun runStatusHandler(action: String, profileId: Int = -1) {
        // profile_id is always put, and is -1 when the caller gives none.
        val intent = Intent(action).putExtra("profile_id", profileId)
        val service = Robolectric.buildService(StatusHandler::class.java, intent).create().get()
        // onHandleIntent cannot be called from here directly, so it is found and opened by
        // reflection.
        val handle = StatusHandler::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        // Invoked inside io, the same wrapper the tests use for their database reads.
        io { handle.invoke(service, intent) }
    }

    @Test
    fun savedProfileIsListedTurnedOnWithRingerMutedAndTurnedOff() {
        val audio = app.getSystemService(AudioManager::class.java)
        // Volume 5 is the level expected back once the profile is turned off.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val profileId = saveProfile("Meeting", 3)
        // The per-profile preference that has turning the profile on mute the ringer; commit
        // writes it before the screen is built.
        CallsAutoresponderApplication.getAppPreferences(app).edit().putBoolean("profile${profileId}_turn_off_ringer_key", true).commit()

        val activity = Robolectric.buildActivity(MainAdsActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_content) as ProfileFragment
        val list = fragment.getBinding().profilesList
        // Lays the list out before each lookup so its children are current; returns null while no
        // row shows the name.
        fun row(name: String = "Meeting"): View? {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 1080, 1920)
            return (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.status_name).text.toString() == name }
        }
        // profile_state is visible only while the profile runs.
        fun running() = row()!!.findViewById<View>(R.id.profile_state).visibility == View.VISIBLE
        waitFor("the saved profile is listed") { row() != null }
        assertFalse(running())
        row()!!.findViewById<View>(R.id.profile_settings).performClick()
        val settings = shadowOf(activity).nextStartedActivity
        assertEquals(ProfileSettings::class.java.name, settings.component!!.className)
        // The settings screen is rooted at this profile's preference prefix, the same prefix as
        // the ringer key above.
        assertEquals("profile${profileId}_", settings.getStringExtra("androidx.preference.PreferenceFragmentCompat.PREFERENCE_ROOT"))

        // the one-touch default profile is a paid feature: its switch offers the unlock
        val defaultId = io { app.deviceProfileLookup.getDefaultProfileId() }
        val defaultName = io { app.deviceProfileLookup.getProfileAndStatus(defaultId)!!.statusData.name }
        // The default profile is found by its status name, and its switch is clicked.
        row(defaultName)!!.findViewById<SwitchCompat>(R.id.profile_switch).performClick()
        waitFor("the unlock offer") { activity.supportFragmentManager.findFragmentByTag("unlock_default_profile_dialog") != null }
        // The switch springs back and the database keeps the default profile inactive.
        assertFalse(row(defaultName)!!.findViewById<SwitchCompat>(R.id.profile_switch).isChecked)
        assertFalse(io { app.deviceProfileLookup.getProfile(defaultId)!!.isActive() })

        val jobs = app.getSystemService(JobScheduler::class.java)
        row()!!.findViewById<SwitchCompat>(R.id.profile_switch).performClick()
        // Turning on marks the profile active and leaves job 1004 pending; the job itself is not
        // run, and runStatusHandler below does its work.
        waitFor("the profile is marked active and handed to StatusHandlerJob") {
            jobs.getPendingJob(1004) != null && io { app.deviceProfileLookup.getProfile(profileId)!!.isActive() }
        }
        runStatusHandler("com.zalneren.callsautoresponder.ACTION_ON", profileId)
        // The running notification names the profile that was turned on.
        assertTrue(notifications.getNotification(1).extras.getString("android.text")!!.contains("Meeting"))
        waitFor("the row shows the profile running") { running() }
        // The ringer is muted because of the preference set above.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_RING))

        // Removes the earlier job, so the next wait sees only the job scheduled by turning the
        // profile off.
        jobs.cancelAll()
        row()!!.findViewById<SwitchCompat>(R.id.profile_switch).performClick()
        waitFor("turning off is handed to StatusHandlerJob") { jobs.getPendingJob(1004) != null }
        runStatusHandler("com.zalneren.callsautoresponder.ACTION_OFF", profileId)
        assertNull(notifications.getNotification(1))
        // Turning off brings the ringer back to 5 and removes the running notification.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING))
        waitFor("the row shows the profile off") { !running() && !row()!!.findViewById<SwitchCompat>(R.id.profile_switch).isChecked }
    }

    @Test
    fun theOpenProfileScreenGetsTheStatusTextOfTheOneTouchProfile() {
        val screen = Robolectric.buildActivity(SetProfile::class.java).setup().get()
        val name = io { app.deviceProfileLookup.getProfileAndStatus(app.deviceProfileLookup.getDefaultProfileId())!!.statusData.name }

        // ACTION_DEFAULT_ON needs no profile id, and the open SetProfile screen reports the change
        // in a snackbar.
        runStatusHandler("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON")

        waitFor("the status text") {
            screen.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == "$name is on"
        }
    }

    @Test
    fun refreshStartsTheActiveProfileOnly() {
        val inactive = saveProfile("Lunch", 3)
        val active = saveProfile("Driving", 3, active = 1)

        runStatusHandler("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL")

        // Refresh makes the active profile the current one and leaves the inactive one not
        // working.
        assertEquals(active, io { ProfileController.getCurrentProfileId() })
        assertTrue(io { app.deviceProfileLookup.getProfile(active)!!.isWorking() })
        assertFalse(io { app.deviceProfileLookup.getProfile(inactive)!!.isWorking() })
        assertTrue(notifications.getNotification(1).extras.getString("android.text")!!.contains("Driving"))
    }

    @Test
    fun aDismissedRunningNotificationComesBackNamingTheProfileThatRuns() {
        // Two profiles are started in turn; the second is the one that runs afterwards.
        runStatusHandler("com.zalneren.callsautoresponder.ACTION_ON", saveProfile("Lunch", 3, active = 1))
        runStatusHandler("com.zalneren.callsautoresponder.ACTION_ON", saveProfile("Driving", 3, active = 1))
        val running = notifications.getNotification(1)

        // Cancelling does not fire the delete intent, so it is sent by hand as a dismissal would;
        // idling runs what it posts.
        app.getSystemService(NotificationManager::class.java).cancel(1)
        running.deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()

        // The notification is posted again and names Driving, not the first profile.
        assertTrue(notifications.getNotification(1).extras.getString("android.text")!!.contains("Driving"))
    }

    @Test
    fun turningOffARunningProfileCancelsItsEndAlarm() {
        // Exact alarms are allowed, so starting the profile can schedule its end.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val start = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }
        val end = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        // Started an hour ago and ending in an hour, so the profile is inside its window when it
        // is turned on.
        val profileId = saveProfile("Class", 1, active = 1, start = start, end = end)

        runStatusHandler("com.zalneren.callsautoresponder.ACTION_ON", profileId)
        assertEquals(profileId, io { ProfileController.getCurrentProfileId() })
        // One alarm is scheduled after turning on: the profile's end.
        assertEquals(1, alarms.scheduledAlarms.size)
        assertNotNull(notifications.getNotification(1))

        runStatusHandler("com.zalneren.callsautoresponder.ACTION_OFF", profileId)
        // Turning off cancels that alarm, and the current profile id drops to -1.
        assertEquals(0, alarms.scheduledAlarms.size)
        assertEquals(-1, io { ProfileController.getCurrentProfileId() })
    }
}
