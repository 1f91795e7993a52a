/*
 * Clears static singletons and the JobIntentService enqueuer cache, then installs a synchronous
 * test WorkManager, all before the app's own startup runs.
 */
package com.zalneren.smsautoreplytextmessagefree

import androidx.core.app.JobIntentService
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import app.billing.BillingLifecycle
import app.core.SettingsHandler
import app.db.convert.ContactNames
import com.zalneren.callsautoresponder.CallsAutoresponderFreeApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.callreceiver.RingerVolumeControl

/**
 * The app as the tests start it (robolectric.properties), as in a new process. The system creates the
 * manifest's startup provider, which initializes WorkManager, before the Application's onCreate;
 * Robolectric creates no manifest provider, so WorkManager gets its test form (synchronous, with a
 * test driver) here first. The singletons, which would keep an earlier test's context, start empty.
 */
class TestApplication : CallsAutoresponderFreeApplication() {
    /**
     * Kept per instance: another onCreate on the same object skips the reset and a second
     * WorkManager initialization.
     */
    private var workManagerReady = false

    override fun onCreate() {
        if (!workManagerReady) {
            // Each class's private static field named instance is set to null by reflection; a
            // class without that field makes startup throw NoSuchFieldException.
            for (holder in listOf(NotificationHandler::class.java, RingerVolumeControl::class.java, SettingsHandler::class.java, ContactNames::class.java, BillingLifecycle::class.java)) {
                holder.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
            }
            // each keeps the job scheduler of the first application that enqueued work
            (JobIntentService::class.java.getDeclaredField("sClassWorkEnqueuer").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
            // With SynchronousExecutor, enqueued work runs on the calling thread, so it has
            // finished when the enqueue call returns.
            WorkManagerTestInitHelper.initializeTestWorkManager(this, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
            workManagerReady = true
        }
        // Called last, so the app's own startup sees the test WorkManager and empty singletons.
        super.onCreate()
    }
}
