/*
 * Drives profiles through the app's real receivers under Robolectric. Each test saves a profile,
 * sends the system event (boot, a fired alarm, a Bluetooth connection) and runs the request that
 * reached StatusHandler by a direct call. It then checks the current profile id, where -1 means
 * none runs. The database is closed after each test. One test changes the JVM's default zone and
 * restores it.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.AlarmManager
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.os.Looper
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.callsautoresponder.callreceiver.StatusHandler
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.AlarmDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
import org.robolectric.shadows.ShadowBluetoothDevice
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** Profiles started and ended by their alarms, set again after a boot (J15); by Bluetooth (J16); read-aloud (J17). */
@RunWith(RobolectricTestRunner::class)
class AlarmsTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun waitForTheDefaultProfile() {
        // Granted so that posting the alarm notification and reading Bluetooth devices are not
        // refused.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.BLUETOOTH_CONNECT)
        // Tests begin only once the default profile id is no longer 0.
        waitFor("the default profile") { io { app.deviceProfileLookup.getDefaultProfileId() } != 0 }
    }

    @After
    fun forgetDatabase() {
        CallsAutoresponderDataBase.closeDatabase()
    }

    private fun current() = io { ProfileController.getCurrentProfileId() }

    /** A profile by dates, or with [everyDay] 1 by week days (every one, no dates) as SetStatus stores it. */
    private fun saveProfile(id: Int?, senderType: Int, start: Calendar? = null, end: Calendar? = null, alarm: Int = 0, devices: String? = null, everyDay: Int = 0): Int = io {
        val statusId = app.statusesRepository.insertStatus("Class", 1, app.messageRepository.insertMessage(MessageData(null, 1, "Back soon", -1)).toInt())
        fun time(c: Calendar?) = c?.let { "${it[Calendar.HOUR_OF_DAY]}:${it[Calendar.MINUTE]}" }
        fun date(c: Calendar?) = c?.takeIf { everyDay == 0 }?.let { "${it[Calendar.DAY_OF_MONTH]}:${it[Calendar.MONTH]}:${it[Calendar.YEAR]}" }
        app.deviceProfileLookup.saveProfile(ProfilesData(id, statusId, 1, 1, 0, time(start), time(end), date(start), date(end),
            alarm, everyDay, everyDay, everyDay, everyDay, everyDay, everyDay, everyDay, everyDay, 0, 0, 0, 0, senderType, 0, devices))
    }

    /** What StatusHandler does with a request. */
    private fun runStatusHandler(intent: Intent) {
        val service = Robolectric.buildService(StatusHandler::class.java, intent).create().get()
        // onHandleIntent is not public, so reflection opens it to handle the request by a direct
        // call.
        val handle = StatusHandler::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        io { handle.invoke(service, intent) }
    }

    /** The request a receiver handed to StatusHandler, run there. */
    private fun runStartedStatusHandler() {
        var intent: Intent? = null
        // Takes the first service start the app recorded; the next line proves it went to
        // StatusHandler.
        waitFor("a request to StatusHandler") { shadowOf(app).nextStartedService?.also { intent = it } != null }
        assertEquals(StatusHandler::class.java.name, intent!!.component!!.className)
        runStatusHandler(intent!!)
    }

    @Test
    fun bootSetsTheAlarmsWhichTurnTheProfileOnAndOffAndShowTheAlarm() {
        // Lets canScheduleExactAlarms report true so exact on and off alarms can be set.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        val start = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
        val end = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 2) }
        val profileId = saveProfile(null, 1, start, end, alarm = 1)

        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        val jobs = app.getSystemService(JobScheduler::class.java)
        // The boot only queues job 1004; instead of running that job, the test sends StatusHandler
        // the refresh action directly.
        waitFor("the boot hands a refresh to StatusHandlerJob") { jobs.getPendingJob(1004) != null }
        runStatusHandler(Intent("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL"))
        // Picks the single alarm whose "turn_on" extra equals on; the default !on keeps an alarm
        // without the extra from matching.
        fun alarm(on: Boolean) = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getBooleanExtra("turn_on", !on) == on }
        // Compared in whole minutes because the profile keeps only hour and minute: a start at
        // 10:30:45 fires at 10:30.
        assertEquals(start.timeInMillis / 60000, alarm(true).triggerAtTime / 60000)
        assertEquals(end.timeInMillis / 60000, alarm(false).triggerAtTime / 60000)
        assertEquals(-1, current())

        // the start time comes
        saveProfile(profileId, 1, Calendar.getInstance(), end, alarm = 1)
        // The profile was saved again with its start at now; firing the on alarm makes its
        // receiver hand a request to StatusHandler.
        alarms.fireAlarm(alarm(true))
        runStartedStatusHandler()
        assertEquals(profileId, current())

        alarms.fireAlarm(alarm(false))
        runStartedStatusHandler()
        assertEquals(-1, current())
        // With the alarm option the end posts notification 20, whose full-screen intent opens
        // AlarmDialog titled with the status name.
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(20)
        notification.fullScreenIntent.send()
        var dialog: Intent? = null
        waitFor("the alarm screen opens") { shadowOf(app).nextStartedActivity?.also { dialog = it } != null }
        assertEquals(AlarmDialog::class.java.name, dialog!!.component!!.className)
        assertTrue(dialog!!.getStringExtra("alarm_title")!!.contains("Class"))
    }

    @Test
    fun aWeekDayProfileTurnedOnEndsAtItsEndTime() {
        val zone = TimeZone.getDefault()
        // a zone where it is about noon now, so an hour either side stays inside today
        val hoursToNoon = 12 - (System.currentTimeMillis() / 3600000 % 24).toInt()
        // Etc zones invert the sign. At 15:00 UTC hoursToNoon is -3, and Etc/GMT+3 is UTC-3, local
        // 12:00. At 08:00 UTC it is 4, and Etc/GMT-4 gives 12:00.
        TimeZone.setDefault(TimeZone.getTimeZone(if (hoursToNoon >= 0) "Etc/GMT-$hoursToNoon" else "Etc/GMT+${-hoursToNoon}"))
        try {
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
            val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
            val end = Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, 1) }
            val profileId = saveProfile(null, 2, Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }, end, everyDay = 1)

            // Turns the profile on by ID directly; afterwards exactly one alarm must carry turn_on
            // false.
            runStatusHandler(Intent("com.zalneren.callsautoresponder.ACTION_ON").putExtra("profile_id", profileId))
            assertEquals(profileId, current())
            val off = alarms.scheduledAlarms.single { !shadowOf(it.operation).savedIntent.getBooleanExtra("turn_on", true) }
            assertEquals(end.timeInMillis / 60000, off.triggerAtTime / 60000)

            alarms.fireAlarm(off)
            runStartedStatusHandler()
            assertEquals(-1, current())
        } finally {
            // The default zone is global to the JVM, so it is restored even when an assertion
            // fails.
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun bluetoothDeviceOfAProfileTurnsItOnAndOff() {
        val profileId = saveProfile(null, 4, devices = "Car Kit")
        // The profile stores only the name "Car Kit", so the device gets that name and an address
        // the profile does not hold.
        val device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55").also { shadowOf(it).setName("Car Kit") }

        // The connect broadcast makes a receiver hand StatusHandler a request that turns the
        // profile on; the disconnect below turns it off.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        runStartedStatusHandler()
        assertEquals(profileId, current())

        app.sendBroadcast(Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device))
        runStartedStatusHandler()
        assertEquals(-1, current())
    }
}
