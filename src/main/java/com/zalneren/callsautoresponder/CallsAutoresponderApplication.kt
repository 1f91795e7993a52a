package com.zalneren.callsautoresponder

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.telephony.TelephonyManager
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import app.billing.BillingLifecycle
import app.core.SettingsHandler
import app.core.UiConst
import app.db.convert.ContactNames
import app.repository.ActiveProfileHolder
import app.repository.ActiveProfileTimes
import app.repository.BillingRepository
import app.repository.BlockListRepository
import app.repository.ContactListsRepository
import app.repository.DeviceProfileLookup
import app.repository.LogsRepository
import app.repository.MessageRepository
import app.repository.PurchasesRepository
import app.repository.SendingMessagesRepository
import app.repository.StatusesRepository
import app.repository.TimeTable
import com.zalneren.callsautoresponder.callreceiver.DynamicPhoneStateReceiver
import com.zalneren.callsautoresponder.callreceiver.UpdateReceiver
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.SetStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import logging.Logger
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Proxy
import java.util.Locale

/**
 * The application: holds the process-wide objects (database, repositories) and the static
 * helpers that screens, services and receivers reach through it.
 */
open class CallsAutoresponderApplication : Application() {
    @JvmField
    protected var freeVersion = false

    /** Play Billing, connected on first use; PurchaseViewModel reads its productDetailsMap. */
    val billingComponent: BillingLifecycle by lazy {
        BillingLifecycle.getInstance(this, CoroutineScope(SupervisorJob() + Dispatchers.Default))
    }

    private lateinit var database: CallsAutoresponderDataBase
    lateinit var deviceProfileLookup: DeviceProfileLookup
        private set
    lateinit var statusesRepository: StatusesRepository
        private set
    lateinit var messageRepository: MessageRepository
        private set
    lateinit var blockListRepository: BlockListRepository
        private set
    lateinit var contactListsRepository: ContactListsRepository
        private set
    lateinit var purchasesRepository: PurchasesRepository
        private set
    lateinit var sendingMessagesRepository: SendingMessagesRepository
        private set
    lateinit var logsRepository: LogsRepository
        private set
    lateinit var activeProfileHolder: ActiveProfileHolder
        private set
    lateinit var activeProfileTimes: ActiveProfileTimes
        private set
    lateinit var timeTable: TimeTable
        private set

    /** Registered by ProfileController while a profile runs. */
    var phoneStateReceiver: DynamicPhoneStateReceiver? = null

    /** Purchases through billingComponent; what it holds is synced into purchasesRepository. */
    val billingRepository: BillingRepository by lazy {
        BillingRepository(purchasesRepository, billingComponent).also { it.collectPurchases() }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        applyDisplayPreferences(this)
        openDatabase()
        deviceProfileLookup = DeviceProfileLookup(dao { it.getMainDao() })
        statusesRepository = StatusesRepository(dao { it.getStatusDao() })
        messageRepository = MessageRepository(dao { it.getMessageDao() })
        blockListRepository = BlockListRepository(dao { it.getBlockListDao() })
        contactListsRepository = ContactListsRepository(dao { it.getContactListDao() }, ContactNames.getInstance(this))
        purchasesRepository = PurchasesRepository(dao { it.getPurchaseDao() })
        sendingMessagesRepository = SendingMessagesRepository(dao { it.getSendingMmsDao() })
        logsRepository = LogsRepository(this, dao { it.getLogsDao() })
        activeProfileHolder = ActiveProfileHolder(dao { it.getCurrentProfileDao() })
        activeProfileTimes = ActiveProfileTimes(dao { it.getActiveProfileDao() })
        timeTable = TimeTable(dao { it.getSentToNumbersDao() })
        onInit(this)
        val settingsHandler = SettingsHandler.getInstance(this)
        val version = settingsHandler.getInt(VERSION_KEY, 0)
        val currentVersion = getVersionCode(this)
        if (version != currentVersion) {
            onUpgrade(settingsHandler, version, currentVersion)
        }
    }

    /** The profile list of one status type, as this flavour shows it (SetProfile, MainActivity). */
    open fun createFragment(type: Int, resId: Int): Fragment = ProfileAdsFragment.getInstance(type, resId)

    /** Opens the database; again after DbBackupViewModel closed it to back up or replace its file. */
    fun openDatabase() {
        database = CallsAutoresponderDataBase.getDatabase(this, CoroutineScope(SupervisorJob()))
    }

    /**
     * A DAO that hands each call to the one of the database open at the time, so the repositories
     * go on working after the database is opened again.
     */
    private inline fun <reified T : Any> dao(crossinline daoOf: (CallsAutoresponderDataBase) -> T): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            try {
                method.invoke(daoOf(database), *(args ?: emptyArray()))
            } catch (e: InvocationTargetException) {
                throw e.targetException
            }
        } as T

    /** The Room database (DbBackupViewModel closes it and opens it again around a backup or restore). */
    fun getDatabase(): CallsAutoresponderDataBase = database

    protected open fun onInit(context: Context) {
        Logger.debug(TAG, "onInit")
        UiConst.loadProperties(context)
    }

    /** Called once after an install or update; version is the one stored before. */
    protected open fun onUpgrade(settingsHandler: SettingsHandler, version: Int, patchVersionCode: Int) {
        Logger.info(TAG, "onUpgrade from $version to $patchVersionCode")
        settingsHandler.saveInt(VERSION_KEY, patchVersionCode, true)
        // The periodic work is armed here, the menu file now and the version check in 28 days;
        // each run arms the next.
        UpdateReceiver.scheduleUpdate(this, 0, 1)
        UpdateReceiver.scheduleUpdate(this, 2419200000L, 2)
    }

    companion object {
        private const val TAG = "CallsAutoresponderApplication"
        private const val VERSION_KEY = "app_version_code"
        private var instance: CallsAutoresponderApplication? = null

        @JvmStatic
        fun getInstance(): CallsAutoresponderApplication? = instance

        @JvmStatic
        fun getAppContext(context: Context): Context = context.applicationContext ?: context

        @JvmStatic
        fun getAppContext(): Context = instance!!.applicationContext

        /** Upper-case ISO code of the SIM's country, else the network's, else the default locale's. */
        @JvmStatic
        fun getCountryIso(context: Context): String {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
            val iso = telephonyManager?.simCountryIso.takeUnless { it.isNullOrEmpty() } ?: telephonyManager?.networkCountryIso
            return (if (iso.isNullOrEmpty()) Locale.getDefault().country else iso).uppercase(Locale.ROOT)
        }

        /** The screen that adds a profile, opened by SetProfile's add button. */
        @JvmStatic
        fun getAddProfileClass(context: Context): Class<*> = SetStatus::class.java

        @JvmStatic
        fun getAppPreferences(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getAppContext(context))

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences = getAppPreferences(context)

        /** The theme chosen in Settings (dark_mode_key: "1" light, "2" dark, else the system's). */
        @JvmStatic
        fun applyDisplayPreferences(context: Context) {
            val mode = getSharedPreferences(context).getString("dark_mode_key", null)?.toIntOrNull()
            AppCompatDelegate.setDefaultNightMode(mode ?: AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        }

        @JvmStatic
        fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        @JvmStatic
        fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /** The device and app, as the report server gets them with each message. */
        @JvmStatic
        fun getDeviceInfo(context: Context): String =
            "${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT}) " +
                "${context.packageName} ${getVersionName(context)}"

        @JvmStatic
        fun getLogFileName(): String = "autoresponder_log"

        /** The app's own package; NotificationReceiver leaves its notifications out of the log. */
        @JvmStatic
        fun getAppPackageName(context: Context?): String = context?.packageName ?: ""

        /** The screen the app starts with, the launcher's drawer host (the status widget opens it). */
        @JvmStatic
        fun getStartActivityClass(context: Context): Class<*> = MainAdsActivity::class.java

        /** True while the package may read notifications (notification listener access). */
        @JvmStatic
        fun hasNotificationPermission(context: Context, packageName: String): Boolean =
            NotificationManagerCompat.getEnabledListenerPackages(context).contains(packageName)

        /** The language chosen for the app's screens ("app_language" setting), null for the device's. */
        @JvmStatic
        fun getAppLanguage(): String? = SettingsHandler.getInstance(getAppContext()).getString("app_language", null)

        /** This app's package, as sibling apps name it in their broadcasts. */
        @JvmStatic
        fun getCurrentPackage(context: Context): String = context.packageName

        /** The ringer now; its mode is one of AudioManager.RINGER_MODE_*. */
        @JvmStatic
        fun getRingerState(context: Context): RingerState =
            RingerState((context.getSystemService(Context.AUDIO_SERVICE) as AudioManager).ringerMode)
    }

    class RingerState(val mode: Int)
}
