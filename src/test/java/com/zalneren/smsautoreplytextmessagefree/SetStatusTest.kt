/*
 * Walks the profile editor as a user would, then reads the saved profiles back from the database.
 * SetProfile's floating button launches SetStatus. The test picks a status in its spinner, sets a
 * run mode through the screen's own controls and pickers, and taps save. Before each test it waits
 * until the database's default profiles exist and opens SetProfile. After each test it clears test
 * purchases, waits for the purchase table to empty and closes the database. await polls every 20
 * ms while idling the main looper and fails after 10 s.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.bluetooth.BluetoothManager
import android.content.DialogInterface
import android.text.format.DateFormat
import android.view.View
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModelProvider
import app.animation.ScheduleUtils
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import app.viewmodel2.PurchaseViewModel
import com.android.billingclient.api.BillingClient
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.ProfileFragment
import com.zalneren.callsautoresponder.screen.SetProfile
import com.zalneren.callsautoresponder.screen.SetStatus
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar

/** Adding a profile: SetProfile's add button opens SetStatus, which saves it into SetProfile's list. */
@RunWith(RobolectricTestRunner::class)
class SetStatusTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    private lateinit var profileScreen: SetProfile

    @Before
    fun databaseHoldsItsDefaults() {
        // the default statuses and schedule are written after the first open
        await { runBlocking { app.deviceProfileLookup.getProfiles().first() }.isNotEmpty() }
        profileScreen = Robolectric.buildActivity(SetProfile::class.java).setup().get()
    }

    @After
    fun forgetDatabaseAndPurchases() {
        // Called with no SKUs, so billing reports nothing owned; querying syncs that into the
        // database, which keeps a bought Bluetooth feature from reaching the next test.
        BillingClient.setPurchasedForTest()
        app.billingComponent.queryPurchases()
        await { runBlocking { app.purchasesRepository.purchaseStates.first() }.isEmpty() }
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun aProfileIsSavedWithTheChosenStatusAndRunMode() {
        val statusId = addStatus("Away", "Back at noon")
        // Bluetooth runs are bought; one device is paired
        BillingClient.setPurchasedForTest("smsautoreply.add.bluetooth")
        app.billingComponent.queryPurchases()
        // Granted so the app is allowed to read the paired devices set up below.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        val adapter = (app.getSystemService("bluetooth") as BluetoothManager).adapter
        // The named device is the only bonded one, so it is row 0 of the device dialog.
        val carKit = adapter.getRemoteDevice("00:11:22:33:AA:BB")
        shadowOf(carKit).setName("Car kit")
        shadowOf(adapter).setBondedDevices(setOf(carKit))

        val byTime = save(statusId) {
            click(R.id.choose_run_by_time)
            pickTime(R.id.from_time_by_time, 22, 0)
            pickTime(R.id.to_time_by_time, 6, 30)
        }
        // An overnight range, 22:00 to 06:30, is stored as the two times with no start date.
        assertEquals(listOf(2, "22:00", "06:30", null), listOf(byTime.senderType, byTime.startTime, byTime.endTime, byTime.startDate))

        val byDate = save(statusId) {
            click(R.id.choose_run_by_date)
            // The date picker's month is zero-based and is stored unchanged as day:month:year:
            // (2031, 2, 2) becomes "2:2:2031".
            pickDate(R.id.start_date, 2031, 2, 2)
            pickDate(R.id.end_date, 2031, 2, 5)
        }
        assertEquals(listOf(1, "2:2:2031", "5:2:2031"), listOf(byDate.senderType, byDate.startDate, byDate.endDate))
        // a new profile switched to dates shows and keeps today's
        val today = Calendar.getInstance()
        val byDateAsGiven = save(statusId) {
            click(R.id.choose_run_by_date)
            assertEquals(ScheduleUtils.formatDayMonthYear(today.time), findViewById<TextView>(R.id.start_date).text.toString())
        }
        // Today's date is stored in the same form, using Calendar's zero-based month.
        assertEquals("${today[Calendar.DAY_OF_MONTH]}:${today[Calendar.MONTH]}:${today[Calendar.YEAR]}", byDateAsGiven.startDate)

        val byDays = save(statusId) {
            click(R.id.choose_run_by_weekdays)
            click(R.id.w1_monday)
            click(R.id.w3_wednesday)
            click(R.id.repeat_every_week)
        }
        assertEquals(2, byDays.senderType)
        // After the two weekday boxes are ticked, isRepeatDay is true for indices 1 and 3 only,
        // and the weekly repeat box sets getIsRepeat to 1.
        assertEquals(listOf(false, true, false, true), (0..3).map { byDays.isRepeatDay(it) })
        assertEquals(1, byDays.getIsRepeat())

        val byBluetooth = save(statusId) {
            // The Bluetooth option is used only after this screen's PurchaseViewModel reports the
            // Bluetooth purchase.
            await { ViewModelProvider(this)[PurchaseViewModel::class.java].state.value.bluetooth }
            click(R.id.choose_run_on_bluetooth)
            val dialog = awaitDialog { (supportFragmentManager.findFragmentByTag("choosebluetoothdevicedialog") as DialogFragment?)?.dialog as AlertDialog? }
            // Ticks row 0, the "Car kit" device, then confirms, which stores the device's name.
            dialog.listView.performItemClick(null, 0, 0)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        assertEquals(listOf(4, "Car kit"), listOf(byBluetooth.senderType, byBluetooth.bluetoothDevices))

        // the list shows them with their run texts
        val is24 = DateFormat.is24HourFormat(app)
        await { listedRunTexts().containsAll(listOf(ScheduleUtils.formatTimeOfDay(22, 0, is24) + " - " + ScheduleUtils.formatTimeOfDay(6, 30, is24),
            app.getString(R.string.profile_settings_bluetooth) + " Car kit")) }
    }

    @Test
    fun saveIsRefusedForAnEndBeforeTheStartAndForAnEmptyReply() {
        val away = addStatus("Away", "Back at noon")
        refused(away, R.string.dialog_end_time_after_start) {
            click(R.id.choose_run_by_date)
            pickDate(R.id.start_date, 2031, 2, 5)
            pickDate(R.id.end_date, 2031, 2, 2)
        }
        refused(addStatus("Silent", ""), R.string.set_status_empty_message) {}
    }

    /** A status of the responder with this reply, as the status editor adds one. */
    private fun addStatus(name: String, reply: String): Int = runBlocking {
        val messageId = app.messageRepository.insertMessage(MessageData(null, 1, reply, -1))
        // Returns the new status id, which save, refused and profilesOf filter on.
        app.statusesRepository.insertStatus(name, 1, messageId.toInt())
    }

    /** SetStatus as SetProfile's add button opens it, the status chosen in its list, then [choose]. */
    private fun open(statusId: Int, choose: SetStatus.() -> Unit): SetStatus {
        // The add button must launch SetStatus; the intent it started is used to build the screen.
        profileScreen.findViewById<View>(R.id.floatingActionButton).performClick()
        val intent = shadowOf(profileScreen).nextStartedActivity
        assertEquals(SetStatus::class.java.name, intent.component!!.className)
        val activity = Robolectric.buildActivity(SetStatus::class.java, intent).setup().get()
        val name = runBlocking { app.statusesRepository.statusesFlow.first() }.first { it.recordId == statusId }.name
        val spinner = activity.findViewById<Spinner>(R.id.statuses)
        // The screen counts as loaded once the spinner lists the status and the by-time option is
        // checked; selection is by name, so with duplicate names the first row wins.
        await { (0 until spinner.count).any { spinner.getItemAtPosition(it) == name } && activity.findViewById<RadioButton>(R.id.choose_run_by_time).isChecked }
        spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == name })
        ShadowLooper.idleMainLooper()
        activity.choose()
        return activity
    }

    /** The run texts of the profile list's rows. */
    private fun listedRunTexts(): List<String> {
        // A fixed 1080 × 4000 measure and layout makes the list create its rows; only rows laid
        // out within that height are read.
        val list = (profileScreen.supportFragmentManager.findFragmentById(R.id.profiles_container) as ProfileFragment).getBinding().profilesList
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 4000)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.time).text.toString() }
    }

    /** Saves what [choose] set and gives the profile stored for the status. */
    private fun save(statusId: Int, choose: SetStatus.() -> Unit): ProfilesData {
        // Exactly one new profile for the status is expected, counted against the number stored
        // before.
        val before = profilesOf(statusId).size
        val activity = open(statusId, choose)
        activity.click(R.id.btn_save)
        await { activity.isFinishing }
        val profiles = profilesOf(statusId)
        assertEquals(before + 1, profiles.size)
        // The newest profile is taken to be the one with the largest id; a null id throws.
        return profiles.maxBy { it.profileId!! }
    }

    private fun refused(statusId: Int, messageId: Int, choose: SetStatus.() -> Unit) {
        val activity = open(statusId, choose)
        activity.click(R.id.btn_save)
        // The refusal message is read from the dialog of the fragment tagged "alertdialog". The
        // screen must stay open, and the status, new in each case, must still have no profiles.
        val dialog = awaitDialog { (activity.supportFragmentManager.findFragmentByTag("alertdialog") as DialogFragment?)?.dialog }
        assertEquals(app.getString(messageId), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertFalse(activity.isFinishing)
        assertTrue(profilesOf(statusId).isEmpty())
    }

    /**
     * Takes one snapshot of all profiles and keeps those of the given status.
     */
    private fun profilesOf(statusId: Int) = runBlocking { app.deviceProfileLookup.getProfiles().first() }.map { it.profilesData }.filter { it.statusId == statusId }

    private fun SetStatus.click(id: Int) {
        findViewById<View>(id).performClick()
        // Idling lets the work the click posted, such as showing a picker, run before the caller
        // continues.
        ShadowLooper.idleMainLooper()
    }

    private fun SetStatus.pickTime(id: Int, hour: Int, minute: Int) {
        click(id)
        // The field's click is expected to have opened a time picker as the most recent dialog;
        // confirming it writes the chosen time back to the screen.
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun SetStatus.pickDate(id: Int, year: Int, month: Int, day: Int) {
        click(id)
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        picker.updateDate(year, month, day)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    private fun <T : android.app.Dialog> awaitDialog(find: () -> T?): T {
        // Waits until the dialog exists and is showing; find() is then called again to return it.
        await { find()?.isShowing == true }
        return find()!!
    }

    private fun await(condition: () -> Boolean) {
        // Each round checks the condition first, then the deadline, then sleeps 20 ms and idles
        // the main looper; after 10 s the assertion fails with "timed out".
        val end = System.currentTimeMillis() + 10000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }
}
