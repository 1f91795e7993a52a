/*
 * Checks the reports screens against rows written straight into the sending-messages repository.
 * record inserts one sent message per call for a profile, always in run 1, and the tests open
 * ReportsList from the drawer or directly, then ReportsDetailList from a run row. row lays out a
 * RecyclerView so its children exist and finds one by its profile or recipient text. export enters
 * a name, answers the document picker with a temp file through chooseDocument and waits for the
 * done dialog. waitFor and idle mix real sleeps with main-looper time because the lists load off
 * the main thread.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.dialogs.AlertDialogFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.MenuData
import com.google.android.gms.ads.AdView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.MainAdsActivity
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.ReportsDetailList
import com.zalneren.callsautoresponder.screen.ReportsList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/** Reports (J6): the runs the engine recorded, a run's messages, delete, CSV export. */
@RunWith(RobolectricTestRunner::class)
class ReportsTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    private val repository = app.sendingMessagesRepository

    @After
    fun forgetDatabase() {
        // Closing the database after each test makes the next test's application open it afresh.
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun runsShowWithTheirCountsOpenToTheirMessagesDeleteAndExport() {
        // Profile 1 gets an SMS row (type 1) and a WhatsApp row (type 3), profile 2 one SMS row,
        // so the list shows two runs.
        record(1, "Away", "+15550101", "Anna", 1)
        record(1, "Away", "+15550102", "Ben", 3)
        record(2, "Driving", "+15550103", "Cleo", 1)

        // the drawer's "Sent list" item opens the list
        val host = Robolectric.buildActivity(MainAdsActivity::class.java).setup().get()
        val menu = host.findViewById<ExpandableListView>(R.id.menu_list)
        // Finds the drawer group whose openScreen is ReportsList; first throws if no such group
        // exists.
        val item = (0 until menu.expandableListAdapter.groupCount)
            .first { (menu.expandableListAdapter.getGroup(it) as MenuData).openScreen == ReportsList::class.java.name }
        menu.performItemClick(null, item, menu.expandableListAdapter.getGroupId(item))
        // The drawer click only records the intent it started; ReportsList is built from that
        // intent.
        val list = Robolectric.buildActivity(ReportsList::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.list)
        waitFor("two runs") { rows.adapter!!.itemCount == 2 }
        val away = row(rows, "Away")
        // The run has one row of each type, so both counts read 1, and the Facebook block stays
        // hidden because it has none.
        assertEquals("1", away.findViewById<TextView>(R.id.sent_count).text.toString())
        assertEquals("1", away.findViewById<TextView>(R.id.whats_count).text.toString())
        assertEquals(View.GONE, away.findViewById<View>(R.id.facebook_layout).visibility)
        assertEquals("1", row(rows, "Driving").findViewById<TextView>(R.id.sent_count).text.toString())
        // The banner's first child becomes an AdView only once the screen has decided to show ads.
        waitFor("the banner, as no purchase removed the ads") { list.findViewById<ViewGroup>(R.id.showBanner).getChildAt(0) is AdView }

        // the run's messages: contact, type
        away.performClick()
        // The row click records the detail screen's intent in the same way, and that intent builds
        // ReportsDetailList.
        val details = Robolectric.buildActivity(ReportsDetailList::class.java, shadowOf(list).nextStartedActivity).setup().get()
        val messages = details.findViewById<RecyclerView>(R.id.list)
        waitFor("two messages") { messages.adapter!!.itemCount == 2 }
        assertEquals("WhatsApp", row(messages, "Ben").findViewById<TextView>(R.id.send_type).text.toString())
        assertEquals("SMS", row(messages, "Anna").findViewById<TextView>(R.id.send_type).text.toString())
        val detailCsv = export(details, "away")
        // One header line plus one line per message of the run.
        assertEquals(3, detailCsv.size)
        assertTrue(detailCsv[0].startsWith("Date,Contact,Phone,Send type,Status"))
        // The regex lets any date lead the line and fixes the remaining fields.
        assertTrue(detailCsv.any { it.matches(Regex(".*,Ben,\\+15550102,WhatsApp,Sent")) })

        // the export of the runs: a line per run
        val runsCsv = export(list, "runs")
        // One header line plus one line per run.
        assertEquals(3, runsCsv.size)
        assertTrue(runsCsv[0].startsWith("Details log status,Start date,End date,Sms sent,Whatsapp sent,"))
        val awayLine = runsCsv.first { it.startsWith("Away,") }.split(",")
        // Fields 3 and 4 are the SMS and WhatsApp counts by the header's order, and the field
        // after them is 0 for this run.
        assertEquals(listOf("1", "1", "0"), awayLine.subList(3, 6))

        // a marked run goes with its messages
        row(rows, "Driving").performLongClick()
        list.findViewById<View>(R.id.btn_delete).performClick()
        waitFor("one run left") { rows.adapter!!.itemCount == 1 }
        row(rows, "Away")
        assertEquals(0, runBlocking(Dispatchers.IO) { repository.getSendingMessages(2, 1) }.size)
        assertEquals(2, runBlocking(Dispatchers.IO) { repository.getSendingMessages(1, 1) }.size)
        waitFor("delete mode off") { list.findViewById<View>(R.id.btn_delete).visibility == View.GONE }
    }

    @Test
    fun theOpenListShowsARunTheEngineRecordsWhenRefreshed() {
        record(1, "Away", "+15550101", "Anna", 1)
        val list = Robolectric.buildActivity(ReportsList::class.java).setup().get()
        val rows = list.findViewById<RecyclerView>(R.id.list)
        waitFor("one run") { rows.adapter!!.itemCount == 1 }
        record(2, "Driving", "+15550103", "Cleo", 3)
        // refreshList reloads the open list, which must now show the new run.
        ReportsList.refreshList()
        waitFor("both runs, once each") { rows.adapter!!.itemCount == 2 }
        assertEquals("1", row(rows, "Driving").findViewById<TextView>(R.id.whats_count).text.toString())
        // After a further second of looper time the count must still be two, so the refresh added
        // no duplicate rows.
        idle(1000)
        assertEquals(2, rows.adapter!!.itemCount)
    }

    @Test
    fun aDocumentThatCannotBeWrittenShowsTheError() {
        record(1, "Away", "+15550101", "Anna", 1)
        val list = Robolectric.buildActivity(ReportsList::class.java).setup().get()
        // No provider is registered for this authority, so writing the document fails.
        chooseDocument(list, "runs", Uri.parse("content://nowhere/runs.csv"))
        waitFor("error dialog") { alert(list) == 31 }
        // After the failure the progress view must be hidden again.
        assertEquals(View.GONE, list.findViewById<View>(R.id.progress).visibility)
    }

    private fun record(profileId: Int, name: String, phone: String, contact: String, type: Int) {
        // Runs on IO and blocks, so the row exists before any screen reads it.
        runBlocking(Dispatchers.IO) { repository.insert(profileId, 1, 1, name, phone, contact, type, "Back soon", 2, 1) }
    }

    /** Enters a file name in the export dialog and answers the document picker with [uri]. */
    private fun chooseDocument(screen: Activity, name: String, uri: Uri) {
        // The export button opens the name dialog; its positive button starts the picker, and
        // idle(0) runs the posted work so the picker request has been made.
        screen.findViewById<View>(R.id.export_btn).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<EditText>(R.id.enter_file_name_et)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(0)
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.intent.action)
        assertEquals("$name.csv", picker.intent.getStringExtra(Intent.EXTRA_TITLE))
        // Hands the picker result back with the chosen Uri, which starts the export into it.
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    private fun export(screen: Activity, name: String): List<String> {
        // A real temp file behind a file Uri, so the CSV can be read back after the export.
        val file = File.createTempFile(name, ".csv")
        chooseDocument(screen, name, Uri.fromFile(file))
        waitFor("export finished") { alert(screen) == 30 }
        // Blank lines are dropped so the sizes count only header and data lines.
        return file.readLines().filter { it.isNotEmpty() }
    }

    /** The id of the info dialog the screen shows (30 export done, 31 error), else null. */
    private fun alert(screen: Activity) = ((screen as AppCompatActivity).supportFragmentManager
        .findFragmentByTag("alertdialog") as AlertDialogFragment?)?.arguments?.getInt("id")

    private fun row(list: RecyclerView, text: String): View {
        // RecyclerView creates children only after measure and layout; a 20000-pixel height is
        // enough for every row of these short lists to be laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 20000)
        // Run rows are matched by profile_name and message rows by recipient.
        return (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { child ->
            listOf(R.id.profile_name, R.id.recipient).any { child.findViewById<TextView>(it)?.text?.toString() == text }
        } ?: throw AssertionError("no row $text")
    }

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 300 rounds of a 10 ms sleep and 50 ms of looper time, about 3 s of wall time and
        // 15 s of looper time, before failing with the given description.
        repeat(300) {
            if (condition()) return
            Thread.sleep(10)
            idle(50)
        }
        fail("timed out waiting for $what")
    }
}
