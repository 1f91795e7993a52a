/*
 * Holds the autoresponder's Room database, built once per process through getDatabase and reached
 * through the abstract DAO accessors that Room implements. Room first builds the singleton with
 * stepwise migrations from schema 54 to 59, and falls back to a destructive rebuild where no
 * migration path exists. A callback then refills default messages, statuses and a schedule, both
 * when the file is first created and after a destructive rebuild. Those inserts run on the IO
 * dispatcher of the scope passed to getDatabase, and they read INSTANCE, so they happen only if
 * getDatabase has stored the instance before Room invokes the callback.
 */
package com.zalneren.callsautoresponder.db

import android.content.Context
import android.provider.Telephony
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.service.NotificationReceiver
import com.zalneren.smsautoreplytextmessagefree.R
import app.core.UiConst
import app.database.dao.ActiveProfileDao
import app.database.dao.BlockListDao
import app.database.dao.CurrentProfileDao
import app.database.dao.DaoProvider
import app.database.dao.LogsDao
import app.database.dao.MainDao
import app.database.dao.MessageDao
import app.database.dao.ProfileDao
import app.database.dao.PurchaseDao
import app.database.dao.ScheduleDao
import app.database.dao.SendingMmsDao
import app.database.dao.SentToNumbersDao
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.database.migration.Migration54To55
import app.database.migration.Migration55To56
import app.database.migration.Migration56To57
import app.database.migration.Migration57To58
import app.database.migration.Migration58To59
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import app.contacts.model.StatusesData
import app.animation.ScheduleUtils

abstract class CallsAutoresponderDataBase : RoomDatabase() {

    /**
     * populateDatabase uses the message accessor, this status accessor and the main accessor to
     * insert the defaults.
     */
    abstract fun getStatusDao(): ProfileDao
    abstract fun getActiveProfileDao(): ActiveProfileDao
    abstract fun getLogsDao(): LogsDao
    abstract fun getCurrentProfileDao(): CurrentProfileDao
    abstract fun getContactListDao(): ScheduleDao
    abstract fun getBlockListDao(): BlockListDao
    abstract fun getSentToNumbersDao(): SentToNumbersDao
    abstract fun getSendingMmsDao(): SendingMmsDao
    abstract fun getMessageDao(): MessageDao
    abstract fun getUnlockedByRewardedAdsDao(): DaoProvider
    abstract fun getMainDao(): MainDao
    abstract fun getPurchaseDao(): PurchaseDao

    fun onConfigure() {
        // Nothing to configure.
    }

    /**
     * The scope and context come from the first getDatabase call; later calls reuse the existing
     * instance and never build another callback.
     */
    private class Callback(
        private val scope: CoroutineScope,
        private val context: Context
    ) : RoomDatabase.Callback() {

        override fun onCreate(db: SupportSQLiteDatabase) {
            super.onCreate(db)

            // If INSTANCE is still null when Room creates the tables, nothing is inserted and the
            // new database stays empty.
            INSTANCE?.let { database ->
                scope.launch(Dispatchers.IO) {

                    // Any exception from populating is swallowed; inserts that finished before the
                    // failure stay in the database.
                    try {
                        populateDatabase(database, context)
                    } catch (e: Exception) {
                        // Failures while filling the defaults are ignored.
                    }

                }
            }

        }

        // Called after fallbackToDestructiveMigration() has recreated the database; fills it again.
        override fun onDestructiveMigration(db: SupportSQLiteDatabase) {
            super.onDestructiveMigration(db)
            val instance = INSTANCE
            if(instance != null) {
                scope.launch(Dispatchers.IO) {

                    try {
                        populateDatabase(instance, context)
                    } catch (e: Exception) {
                        // Failures while filling the defaults are ignored.
                    }

                }
            }
        }

        /**
         * Adds nothing beyond the base behaviour; no work runs on each open.
         */
        override fun onOpen(db: SupportSQLiteDatabase) {
            super.onOpen(db)
        }
    }

    companion object {
        /**
         * Volatile makes the instance written inside the lock visible to threads that read
         * INSTANCE on the unlocked fast path and to the callback.
         */
        @Volatile
        private var INSTANCE: CallsAutoresponderDataBase? = null

        fun getDatabase(
            context: Context,
            scope: CoroutineScope
        ): CallsAutoresponderDataBase {

            // Reading the field once into a local lets an already built database be returned
            // without taking the lock.
            var instance = INSTANCE
            if (instance == null) {
                synchronized(this) {
                    instance = Room.databaseBuilder(
                        CallsAutoresponderApplication.getAppContext(context),
                        CallsAutoresponderDataBase::class.java, "autoresponses.db"
                    )
                        .addMigrations(Migration54To55.getMigration())
                        .addMigrations(Migration55To56.getMigration())
                        .addMigrations(Migration56To57.getMigration())
                        .addMigrations(Migration57To58.getMigration())
                        .addMigrations(Migration58To59.getMigration())
                        .fallbackToDestructiveMigration()
                        .addCallback(Callback(scope, context))
                        .build()
                    INSTANCE = instance
                }
            }

            return instance!!
        }

        /** Closes the database and forgets it, so that getDatabase opens its file again. */
        fun closeDatabase() {
            // Uses the same lock as getDatabase, so a close cannot interleave with a build.
            synchronized(this) {
                INSTANCE?.close()
                INSTANCE = null
            }
        }

        private fun createStatuses(context: Context): MutableList<StatusesData> {

            val statuses = mutableListOf<StatusesData>()
            val packageNameDefaultSmsApp = Telephony.Sms.getDefaultSmsPackage(context)

            // The visibility array is indexed by the same position as the status names, so it
            // needs at least as many entries as R.array.statuses.
            val items = context.resources.getStringArray(R.array.statuses)
            val visibilityItems = context.resources.getIntArray(R.array.statuses_visibility)

            var id = 0

            val switchItems =
                UiConst.isSmsResponder(context)

            val switchWhatsApp =
                UiConst.isWhatsAppResponder(context)

            // The Facebook and Signal flags are true only when the default SMS package appears in
            // the matching NotificationReceiver package list.
            val switchFacebook =
                NotificationReceiver.facebookPackages.contains(packageNameDefaultSmsApp)

            val switchSignal =
                NotificationReceiver.signalPackages.contains(packageNameDefaultSmsApp)


            var selected: Boolean
            var description = ""
            var switch: Boolean

            items.forEach {
                // Only the first status is selected by default.
                selected = (id == 0)
                // id still holds the zero-based position here; the ++id in the constructor call
                // then gives the stored ids 1 to n.
                switch = (visibilityItems[id] == 1)

                // With three status names the stored ids are 1, 2 and 3, and only the status with
                // id 1 has the selected flag set to 1.
                statuses.add(
                    StatusesData(
                        null, 1, it, ++id, if (selected) 1 else 0, description, 0, if (switch) 1 else 0, 0, if (switchItems) 1 else 0,
                        if (switchWhatsApp) 1 else 0, 0, if (switchFacebook) 1 else 0,
                        0, 0, 0, 0,
                        0, 0, 0, 0, 0, if (switchSignal) 1 else 0, 0, 0
                    )
                )
            }

            return statuses
        }

        private fun createPrepopulatedMessages(context: Context): MutableList<MessageData> {
            var id = 1
            val messages = mutableListOf<MessageData>()
            // Each text becomes a message with an id from 1 upward in array order; two texts give
            // ids 1 and 2.
            val statusesTexts = context.resources.getStringArray(R.array.status_messages)

            statusesTexts.forEach {
                messages.add(MessageData(null, 1, it, id++))
            }

            return messages
        }

        /**
         * The default schedule is stamped with the current time and date, formatted by ScheduleUtils.
         */
        fun createDefaultSchedule(): ProfilesData {
            // Hour, minute, day, month and year all come from a single getCurrentTime reading, so
            // the time and date parts match.
            val calendarTime = ScheduleUtils.getCurrentTime()
            val hour = calendarTime.hour
            val minute = calendarTime.minute
            val day = calendarTime.monthDay
            val month = calendarTime.month
            val year = calendarTime.year

            val profilesData = ProfilesData(
                1,
                1,
                3,
                ScheduleUtils.formatTime(hour, minute),
                ScheduleUtils.formatDate(day, month, year)
            )

            return profilesData
        }

        // Fills a newly created or recreated database with the default messages, statuses and schedule.
        suspend fun populateDatabase(
            db: CallsAutoresponderDataBase,
            context: Context
        ) {
            // Messages are inserted first, then statuses, then the schedule; each is a separate
            // DAO call with no transaction here.
            db.getMessageDao().insertMessages(createPrepopulatedMessages(context))

            var statuses = createStatuses(context)
            db.getStatusDao().insertStatuses(statuses)

            db.getMainDao().insertProfile(createDefaultSchedule())

        }

    }

}
