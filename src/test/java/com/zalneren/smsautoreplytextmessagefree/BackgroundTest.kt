package com.zalneren.smsautoreplytextmessagefree

import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.JobIntentService
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkQuery
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.core.SettingsHandler
import com.android.billingclient.api.Purchase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.PromoNotificationWorker
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.service.MyFirebaseMessagingService
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import prefs.AppPrefs
import java.util.concurrent.TimeUnit

/** Work the host starts in the background (J19, J22–J26). */
@RunWith(RobolectricTestRunner::class)
class BackgroundTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @After
    fun forgetDatabase() {
        val field = CallsAutoresponderDataBase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as CallsAutoresponderDataBase?)?.close()
        field.set(null, null)
    }

    /**
     * Runs a JobIntentService's work as the job scheduler would (on a worker thread), with the
     * intent its requester builds.
     */
    private fun runJob(service: Class<out JobIntentService>, work: Intent) {
        val instance = Robolectric.buildService(service).create().get()
        val onHandleWork = JobIntentService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java)
        onHandleWork.isAccessible = true
        var failure: Throwable? = null
        val worker = Thread { try { onHandleWork.invoke(instance, work) } catch (e: Throwable) { failure = e } }
        worker.start()
        worker.join()
        failure?.let { throw it }
        instance.onDestroy()
    }

    private fun pendingJobIds() =
        (app.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler).allPendingJobs.map { it.id }

    @Test
    fun pushMessageIsLogged() {
        val message = Intent("com.google.firebase.MESSAGING_EVENT")
            .putExtra("from", "/topics/news").putExtra("offer", "spring")
            .putExtra("title", "New version").putExtra("body", "Replies to Signal")
        Robolectric.buildService(MyFirebaseMessagingService::class.java, message).create().startCommand(0, 1)

        val logged = ShadowLog.getLogsForTag("MyFirebaseMessagingService").map { it.msg }
        assertTrue(logged.toString(), logged.contains("Firebase Message From: /topics/news"))
        assertTrue(logged.toString(), logged.contains("Message data payload: {offer=spring}"))
        assertTrue(logged.toString(), logged.contains("Message Notification title=New version body=Replies to Signal"))
    }

    @Test
    fun providerAnswersWithTheRecordedReports() {
        val reports = app.sendingMessagesRepository
        runBlocking(Dispatchers.IO) {
            reports.insert(1, 4, 1, "Away", "+15550101", "Anna", 1, "Back soon", 2, 1)
            reports.insert(1, 4, 1, "Away", "+15550102", "Ben", 3, "Back soon", 2, 1)
            reports.insert(2, 7, 1, "Driving", "+15550103", "Cleo", 1, "Driving now", 3, 2)
        }
        val base = Uri.parse("content://com.zalneren.smsautoreplytextmessagefree.sentlist")

        app.contentResolver.query(base, null, null, null, null)!!.use { runs ->
            assertEquals(2, runs.count)
            val names = generateSequence { if (runs.moveToNext()) runs.getString(runs.getColumnIndexOrThrow("status_name")) else null }.toList()
            assertEquals(setOf("Away", "Driving"), names.toSet())
        }
        app.contentResolver.query(Uri.withAppendedPath(base, "details"), null, null, arrayOf("1", "4"), null)!!.use { messages ->
            val phones = generateSequence { if (messages.moveToNext()) messages.getString(messages.getColumnIndexOrThrow("phone_number")) else null }.toList()
            assertEquals(listOf("+15550101", "+15550102"), phones.sorted())
        }
    }

    @Test
    fun promoWorkShowsItsNotificationUnlessItsProductIsOwned() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        runBlocking(Dispatchers.IO) { app.purchasesRepository.setOwnedSkus(listOf("smsautoreply.remove.ads")) }

        PromoNotificationWorker.companion.schedulePromoWorks(app)

        val works = WorkManager.getInstance(app).getWorkInfos(WorkQuery.fromStates(WorkInfo.State.ENQUEUED)).get()
        val byDay = works.associateBy { TimeUnit.MILLISECONDS.toDays(it.initialDelayMillis).toInt() }
        assertEquals(setOf(3, 7, 14), byDay.keys)
        val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // the first offers removing the ads, which is owned: nothing shows
        driver.setInitialDelayMet(byDay.getValue(3).id)
        assertEquals(0, notifications.size())
        driver.setInitialDelayMet(byDay.getValue(7).id)
        val shown = notifications.allNotifications.single()
        assertEquals(app.resources.getStringArray(R.array.promo_texts)[1], shown.extras.getString("android.text"))
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, opens.component)
        assertTrue(opens.getBooleanExtra("promoNotification", false))
    }

    @Test
    fun ownedProductsAreStoredAndUnlockTheirFeatures() {
        var completed = 0
        val owned = arrayOf("smsautoreply.remove.ads", "smsautoreply.add.whatsapp.reply")
        PurchaseHandlerIntentService.enqueuePurchaseHandling(app, owned) { completed++ }
        assertTrue(pendingJobIds().contains(10099))
        runJob(PurchaseHandlerIntentService::class.java,
            Intent("handlePurchases").putExtra("purchaseSkuList", owned))

        assertEquals(1, completed)
        val stored = runBlocking { app.purchasesRepository.purchaseStates.first() }
        assertEquals(owned.toSet(), stored.map { it.sku }.toSet())
        assertTrue(stored.all { it.purchaseState == Purchase.PurchaseState.PURCHASED })
        val settings = SettingsHandler.getInstance(app)
        assertTrue(AppPrefs.isAdFree(app))
        assertTrue(settings.getBoolean("has.whatsapp", false))
        assertFalse(settings.getBoolean("has.bluetooth", true))

        // nothing owned any more: rows and flags go
        runJob(PurchaseHandlerIntentService::class.java,
            Intent("handlePurchases").putExtra("purchaseSkuList", arrayOf<String>()))
        assertTrue(runBlocking { app.purchasesRepository.purchaseStates.first() }.isEmpty())
        assertFalse(AppPrefs.isAdFree(app))
        assertFalse(settings.getBoolean("has.whatsapp", true))
    }
}
