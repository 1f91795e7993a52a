/*
 * Checks, under Robolectric, the work the application does away from its screens: push messages,
 * the sent-reports provider, promo work, purchase handling driven by billing, update and menu
 * alarms, contact insertion and the sibling-app broadcast. Intents that requesters hand to job
 * services are captured by ServerReportsTest.WorkRecorder, installed as a shadow, and replayed by
 * runJobs on a worker thread, so a test first triggers the enqueue and then calls runJobs. The
 * recorder is cleared before each test and the database closed after it, so no test sees another's
 * work or rows. Tests that reach a server start a ReportServer on a free port and point the app's
 * server setting at it before firing an alarm. Results often arrive on the main looper, so polling
 * loops idle it between checks.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.MatrixCursor
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.GroupMembership
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.MenuData
import app.core.SettingsHandler
import app.db.convert.MenuItemFactory
import app.viewmodel2.PurchaseViewModel
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.BillingClient
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.MainAdsActivity
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver
import com.zalneren.callsautoresponder.screen.AddContactActivity
import com.zalneren.callsautoresponder.screen.SetProfile
import com.zalneren.callsautoresponder.screen.ReportsList
import com.zalneren.callsautoresponder.service.DynamicMenuService
import com.zalneren.callsautoresponder.service.UpdateService
import com.zalneren.callsautoresponder.callreceiver.ConcarrentWorkingReceiver
import com.zalneren.callsautoresponder.callreceiver.PromoNotificationWorker
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.service.MyFirebaseMessagingService
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowBroadcastPendingResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import network.RemoteLoader
import server.ReportServer
import java.io.File
import prefs.AppPrefs
import java.util.concurrent.TimeUnit

/** Work the host starts in the background (J19, J22–J26). */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ServerReportsTest.WorkRecorder::class])
class BackgroundTest {
    /**
     * The cast fails unless Robolectric's application is CallsAutoresponderApplication; the tests
     * reach every repository and setting through it.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    /**
     * Closing the shared database after each test makes the next test open it afresh instead of
     * reusing a handle from this one.
     */
    @After
    fun forgetDatabase() {
        CallsAutoresponderDataBase.closeDatabase()
    }

    /**
     * Cleared before each test so runJobs and the waitFor checks see only intents this test
     * caused.
     */
    @Before
    fun forgetWork() = ServerReportsTest.WorkRecorder.work.clear()

    /**
     * Runs the work its requesters enqueued (the intents they built) as the job scheduler would:
     * in the service, on a worker thread.
     */
    private fun runJobs(service: Class<out JobIntentService>) {
        // Built through Robolectric so the service's onCreate has run before any work is handed to
        // it.
        val instance = Robolectric.buildService(service).create().get()
        // onHandleWork is protected, so it is reached by reflection on JobIntentService; invoking
        // the Method still dispatches to the subclass override.
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        // The copy is taken before clearing, so work enqueued while these intents are handled
        // lands in the emptied list and waits for a later waitFor or runJobs.
        val work = ArrayList(ServerReportsTest.WorkRecorder.work)
        ServerReportsTest.WorkRecorder.work.clear()
        var failure: Throwable? = null
        // Intents are handled in enqueue order, and the first throw stops the rest; an exception
        // raised inside the service arrives wrapped in InvocationTargetException.
        val worker = Thread { try { work.forEach { onHandleWork.invoke(instance, it) } } catch (e: Throwable) { failure = e } }
        worker.start()
        worker.join()
        // Rethrown on the test thread after join so a failure fails the test; onDestroy is then
        // skipped.
        failure?.let { throw it }
        instance.onDestroy()
    }

    /**
     * Ids of jobs pending in the shadow JobScheduler; the menu alarm is expected to leave 1001
     * here.
     */
    private fun pendingJobIds() =
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.map { it.id }

    @Test
    fun pushMessageIsLogged() {
        // The checks below show only "offer" reported as data, while title and body are reported
        // as the notification.
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "/topics/news").putExtra("offer", "spring")
            .putExtra("title", "New version").putExtra("body", "Replies to Signal")
        // startCommand(0, 1) delivers the intent to onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)

        // The whole log list is passed as the assertion message, so a failure prints every line
        // the service logged.
        val logged = ShadowLog.getLogsForTag("MyFirebaseMessagingService").map { it.msg }
        assertTrue(logged.toString(), logged.contains("Firebase Message From: /topics/news"))
        assertTrue(logged.toString(), logged.contains("Message data payload: {offer=spring}"))
        assertTrue(logged.toString(), logged.contains("Message Notification title=New version body=Replies to Signal"))
    }

    @Test
    fun providerAnswersWithTheRecordedReports() {
        // The first two rows share their first two arguments (1, 4) and the third has (2, 7); the
        // queries below rely on that grouping.
        val reports = app.sendingMessagesRepository
        runBlocking(Dispatchers.IO) {
            reports.insert(1, 4, 1, "Away", "+15550101", "Anna", 1, "Back soon", 2, 1)
            reports.insert(1, 4, 1, "Away", "+15550102", "Ben", 3, "Back soon", 2, 1)
            reports.insert(2, 7, 1, "Driving", "+15550103", "Cleo", 1, "Driving now", 3, 2)
        }
        val base = Uri.parse("content://com.zalneren.smsautoreplytextmessagefree.sentlist")

        // The base URI yields one row per group: the three inserted rows give 2 rows, named Away
        // and Driving.
        app.contentResolver.query(base, null, null, null, null)!!.use { runs ->
            assertEquals(2, runs.count)
            // generateSequence ends at the first null, which is returned once moveToNext reports
            // no further row.
            val names = generateSequence { if (runs.moveToNext()) runs.getString(runs.getColumnIndexOrThrow("status_name")) else null }.toList()
            assertEquals(setOf("Away", "Driving"), names.toSet())
        }
        // The details path with arguments "1" and "4" selects the first group's two messages;
        // phones are sorted because row order is not asserted.
        app.contentResolver.query(Uri.withAppendedPath(base, "details"), null, null, arrayOf("1", "4"), null)!!.use { messages ->
            val phones = generateSequence { if (messages.moveToNext()) messages.getString(messages.getColumnIndexOrThrow("phone_number")) else null }.toList()
            assertEquals(listOf("+15550101", "+15550102"), phones.sorted())
        }
    }

    @Test
    fun theFirstStartSchedulesThePromoWorkThatShowsItsNotificationUnlessItsProductIsOwned() {
        // Only ENQUEUED work counts, so work already run or cancelled does not affect the sizes
        // below.
        fun enqueued() = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        // the test's start was the first one after install; a later start, then an upgrade, add none
        app.onCreate()
        // The second onCreate must see version code 7 as already saved.
        SettingsHandler.getInstance(app).saveInt("app_version_code", 7, true)
        app.onCreate()
        // Marked owned before any promo work runs, so the first promo finds the product owned.
        runBlocking(Dispatchers.IO) { app.purchasesRepository.setOwnedSkus(listOf("smsautoreply.remove.ads")) }

        val works = enqueued()
        // One work item per promo_time entry and no more, which shows the upgrade start added
        // none.
        assertEquals(app.resources.getIntArray(R.array.promo_time).size, works.size)
        // Keyed by whole days of initial delay, e.g. a delay of 604 800 000 ms becomes 7; two
        // items with the same day count would leave only the last one.
        val byDay = works.associateBy { TimeUnit.MILLISECONDS.toDays(it.initialDelayMillis).toInt() }
        assertEquals(setOf(3, 7, 14), byDay.keys)
        // The test driver exists only when WorkManager was initialised for tests; the !! fails
        // otherwise.
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // the first offers removing the ads, which is owned: nothing shows
        driver.setInitialDelayMet(byDay.getValue(3).id)
        assertEquals(0, notifications.size())
        // The day-7 work shows promo_texts[1], so the text index follows the work's position.
        driver.setInitialDelayMet(byDay.getValue(7).id)
        val shown = notifications.allNotifications.single()
        assertEquals(app.resources.getStringArray(R.array.promo_texts)[1], shown.extras.getString("android.text"))
        // The notification's PendingIntent saved a launch intent for this package that carries the
        // promoNotification flag.
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opens.component)
        assertTrue(opens.getBooleanExtra("promoNotification", false))
    }

    @Test
    fun productsOwnedWhenTheAppOpensUnlockTheirFeaturesAndRemoveTheAds() {
        val owned = arrayOf("smsautoreply.remove.ads", "smsautoreply.add.whatsapp.reply")
        // The finally block resets this to no owned products so later tests start without
        // purchases.
        BillingClient.setPurchasedForTest(*owned)
        try {
            // setup runs create, start and resume, during which the activity receives the owned
            // products from billing.
            Robolectric.buildActivity(MainAdsActivity::class.java).setup()
            waitFor("billing's owned products go to PurchaseHandlerIntentService") {
                // contentEquals is order-sensitive, so the recorded array must list the two SKUs
                // in this order.
                ServerReportsTest.WorkRecorder.work.any { it.getStringArrayExtra("purchaseSkuList").contentEquals(owned) }
            }
            runJobs(PurchaseHandlerIntentService::class.java)

            // first() takes the flow's current value, i.e. the rows as stored when runJobs
            // returned.
            val stored = runBlocking { app.purchasesRepository.purchaseStates.first() }
            assertEquals(owned.toSet(), stored.map { it.sku }.toSet())
            assertTrue(stored.all { it.purchaseState == Purchase.PurchaseState.PURCHASED })
            val settings = SettingsHandler.getInstance(app)
            assertTrue(AppPrefs.isAdFree(app))
            assertTrue(settings.getBoolean("has.whatsapp", false))
            // The default is true, so this passes only if the flag is stored as false: an unowned
            // feature stays off.
            assertFalse(settings.getBoolean("has.bluetooth", true))
            assertAdsShown(false)
        } finally {
            // queryPurchases makes billing report the now-empty list, which the block below waits
            // for.
            BillingClient.setPurchasedForTest()
            app.billingComponent.queryPurchases()
        }
        // nothing owned any more: rows and flags go
        waitFor("billing's empty list goes to PurchaseHandlerIntentService") {
            // The !! throws if a recorded intent has no SKU list.
            ServerReportsTest.WorkRecorder.work.any { it.getStringArrayExtra("purchaseSkuList")!!.isEmpty() }
        }
        runJobs(PurchaseHandlerIntentService::class.java)
        assertTrue(runBlocking { app.purchasesRepository.purchaseStates.first() }.isEmpty())
        assertFalse(AppPrefs.isAdFree(app))
        // The default true again means the flag must be stored false, not merely missing.
        assertFalse(SettingsHandler.getInstance(app).getBoolean("has.whatsapp", true))
        assertAdsShown(true)
    }

    /** Whether the main screen loads its ads and the Sent list and SetProfile show their banners. */
    private fun assertAdsShown(shown: Boolean) {
        // A non-null adsManager on a freshly built main screen means it loaded ads.
        assertEquals(shown, MainAdsActivity::class.java.getDeclaredField("adsManager").apply { isAccessible = true }
            .get(Robolectric.buildActivity(MainAdsActivity::class.java).setup().get()) != null)
        // Each screen is paired with the container its banner is added to.
        for (screen in listOf(ReportsList::class.java to R.id.showBanner, SetProfile::class.java to R.id.banner)) {
            val activity = Robolectric.buildActivity(screen.first).setup().get()
            // Waits until the screen's PurchaseViewModel has read the purchases, since whether a
            // banner appears depends on them.
            waitFor("${screen.first.simpleName} has read the purchases") { ViewModelProvider(activity)[PurchaseViewModel::class.java].state.value.isReady }
            shadowOf(Looper.getMainLooper()).idle()
            // Any child in the container means a banner was added.
            assertEquals(shown, activity.findViewById<ViewGroup>(screen.second).childCount > 0)
        }
    }

    /**
     * Folders from this rule are deleted after each test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /** The report server stand-in on a free port, serving [content]; the app's server setting points at it. */
    private fun startServer(content: File): ReportServer {
        // Port 0 makes the server take any free port; baseUrl then holds the real one.
        val server = ReportServer.start(0, content, folder.newFolder())
        // Written so that the app's requests for server files go to this server.
        SettingsHandler.getInstance(app).saveString(RemoteLoader.SERVER_URL_KEY, server.baseUrl, true)
        return server
    }

    /**
     * Tests use type 2 for the version check and type 1 for the menu load.
     */
    private fun updateAlarm(type: Int) {
        app.sendBroadcast(Intent(app, UpdateReceiver::class.java).putExtra("update_type", type))
        // Idling the main looper delivers the broadcast to UpdateReceiver.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun updateAlarmFindsANewerVersionAndSetProfileOffersIt() {
        val content = folder.newFolder()
        val server = startServer(content)
        val settings = SettingsHandler.getInstance(app)
        try {
            // the installed version is 1.0: an older published one is no update
            File(content, "version.txt").writeText("0.9")
            // The installed version is compared with version.txt, and 0.9 is lower, so need_update
            // stays false.
            updateAlarm(2)
            runJobs(UpdateService::class.java)
            assertFalse(settings.getBoolean("need_update", false))

            File(content, "version.txt").writeText("1.1")
            // Allows exact alarms, so the check below finds the next check scheduled.
            ShadowAlarmManager.setCanScheduleExactAlarms(true)
            updateAlarm(2)
            runJobs(UpdateService::class.java)
            assertTrue(settings.getBoolean("need_update", false))
            // the next check is armed 28 days on
            val next = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .single { shadowOf(it.operation).savedIntent.getIntExtra("update_type", 0) == 2 }
            // Adding 60 000 ms absorbs time elapsed since scheduling before toDays truncates: 28
            // days less 2 s plus 60 s is still 28 days, while 28 days less 2 s alone would give
            // 27.
            assertEquals(28L, TimeUnit.MILLISECONDS.toDays(next.triggerAtMs - System.currentTimeMillis() + 60_000))
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop()
        }

        // SetProfile reads need_update when created and shows the update dialog.
        Robolectric.buildActivity(SetProfile::class.java).setup()
        // The cast fails unless the latest dialog is an AppCompat AlertDialog.
        val offer = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(offer.isShowing)
        assertEquals(app.getString(R.string.update_dialog_main_message),
            offer.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // offered once
        assertFalse(settings.getBoolean("need_update", true))
    }

    @Test
    fun menuAlarmLoadsTheServersMenuFileIntoTheDrawer() {
        // Serves the files under stubs/server/data, resolved against the working directory.
        val server = startServer(File("stubs/server/data"))
        try {
            updateAlarm(1)
            // The alarm schedules job 1001 rather than running the load itself.
            assertTrue(pendingJobIds().contains(1001))
            runJobs(DynamicMenuService::class.java)
            // The menu file served above must contain an entry with this link.
            val link = "https://play.google.com/store/apps/details?id=com.zalneren.hands.free.auto.reply"
            // the answer arrives on the main thread, the entries are saved on a thread of their own
            for (i in 0 until 200) {
                // Up to 200 rounds of 20 ms, about 4 s; if the entry never appears the loop just
                // ends and the single() below fails.
                if (MenuItemFactory(app).items.any { (it as MenuData).link == link }) break
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
            }
            // Built after the entries are saved, so the drawer is filled from them.
            val host = Robolectric.buildActivity(MainAdsActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            val menu = host.findViewById<ExpandableListView>(R.id.menu_list).expandableListAdapter
            // single() fails if the link is missing from the drawer or listed twice.
            val entry = (0 until menu.groupCount).map { menu.getGroup(it) as MenuData }.single { it.link == link }
            assertEquals("Hands-free auto reply", entry.name)
        } finally {
            server.stop()
        }
    }

    /** The contacts provider, keeping what is inserted into it (row ids from 1). */
    class RecordingContacts : ContentProvider() {
        /**
         * The nth insert returns id n (1, 2, 3...), matching its position in inserted; the values
         * are copied so the caller's later changes do not alter the record.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserted.add(uri to ContentValues(values))
            return ContentUris.withAppendedId(uri, inserted.size.toLong())
        }

        /**
         * Always an empty cursor with the requested columns, so every lookup finds nothing.
         */
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?) =
            MatrixCursor(projection ?: arrayOf())

        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

        companion object {
            /**
             * Kept in the companion because Robolectric creates the provider instance; the list
             * outlives tests, so each test clears it first.
             */
            val inserted = ArrayList<Pair<Uri, ContentValues>>()
        }
    }

    @Test
    fun contactAddedThroughTheScreenGoesIntoTheGroup() {
        RecordingContacts.inserted.clear()
        // Registered under the contacts authority so the screen's content resolver calls reach
        // this provider.
        Robolectric.setupContentProvider(RecordingContacts::class.java, ContactsContract.AUTHORITY)
        // groupId 12 must reappear as the group row id of the membership row.
        val opened = Intent(app, AddContactActivity::class.java).putExtra("groupId", 12L)
            .putExtra("accountName", "anna@example.com").putExtra("accountType", "com.google")
        val screen = Robolectric.buildActivity(AddContactActivity::class.java, opened).setup().get()
        screen.findViewById<EditText>(R.id.first_name).setText("Ben")
        screen.findViewById<EditText>(R.id.last_name).setText("Stone")
        screen.findViewById<EditText>(R.id.mobile_phone).setText("+15550107")
        // Saving does not finish synchronously; the loop below polls up to 200 rounds of 10 ms for
        // the screen to finish.
        screen.findViewById<View>(R.id.btn_save).performClick()
        for (i in 0 until 200) {
            if (screen.isFinishing) break
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }

        assertTrue(screen.isFinishing)
        // The raw contact's id is its position plus one, matching the id insert returned; with no
        // such insert indexOfFirst gives -1, so the next line throws.
        val rawContact = RecordingContacts.inserted.indexOfFirst { it.first == ContactsContract.RawContacts.CONTENT_URI } + 1L
        assertEquals("anna@example.com", RecordingContacts.inserted[rawContact.toInt() - 1].second.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME))
        val data = RecordingContacts.inserted.filter { it.first == ContactsContract.Data.CONTENT_URI }.map { it.second }
        // Every data row must point at that raw contact id.
        assertTrue(data.all { it.getAsLong(ContactsContract.Data.RAW_CONTACT_ID) == rawContact })
        // single() requires exactly one group-membership row.
        val membership = data.single { it.getAsString(ContactsContract.Data.MIMETYPE) == GroupMembership.CONTENT_ITEM_TYPE }
        assertEquals(12L, membership.getAsLong(GroupMembership.GROUP_ROW_ID))
        assertTrue(data.any { it.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) == "+15550107" })
    }

    /**
     * A sibling responder's ordered broadcast of this type; the result extras it gets back (read
     * from the receiver: Robolectric skips the final receiver of an aborted broadcast).
     */
    private fun fromSibling(type: Int): Bundle? {
        // concurrent_package names the asking app; concurrent_type selects the request.
        val ask = Intent(app, ConcarrentWorkingReceiver::class.java)
            .putExtra("concurrent_package", "com.zalneren.keywordmarketingautoresponder").putExtra("concurrent_type", type)
        // Creates an ordered pending result with code 0, no data and no extras, as a sibling's
        // ordered broadcast would bring.
        val pendingResult = ShadowBroadcastPendingResult::class.java.getDeclaredMethod("create",
            Int::class.java, String::class.java, Bundle::class.java, Boolean::class.java)
            .apply { isAccessible = true }.invoke(null, 0, null, null, true) as BroadcastReceiver.PendingResult
        val receiver = ConcarrentWorkingReceiver()
        // setPendingResult is not public, so it is invoked by reflection to give the receiver's
        // result calls somewhere to go.
        BroadcastReceiver::class.java.getMethod("setPendingResult", BroadcastReceiver.PendingResult::class.java)
            .invoke(receiver, pendingResult)
        receiver.onReceive(app, ask)
        // With false no bundle is created, so null means the receiver set no result extras.
        return receiver.getResultExtras(false)
    }

    @Test
    fun siblingAppLearnsTheRingerWhileAProfileWorksAndStopsOurs() {
        // With no current profile the answer has no ringer mode.
        assertEquals(null, fromSibling(30)?.get("ringer_mode"))
        // Making profile 3 current makes the receiver report the ringer.
        runBlocking(Dispatchers.IO) { app.activeProfileHolder.setCurrentProfileId(3) }
        val audio = app.getSystemService(AudioManager::class.java)
        // Ring volume 5 with flags 0, read back as ring_volume below.
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0)
        val ringer = fromSibling(30)!!
        assertEquals(5, ringer.getInt("ring_volume"))
        assertEquals(audio.ringerMode, ringer.getInt("ringer_mode"))

        // Type 20 makes the receiver start our service with the stop-working action.
        fromSibling(20)
        // nextStartedService removes and returns the oldest service start recorded.
        assertEquals("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT", shadowOf(app).nextStartedService.action)
    }
}
