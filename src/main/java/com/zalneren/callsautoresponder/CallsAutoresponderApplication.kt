package com.zalneren.callsautoresponder

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import androidx.preference.PreferenceManager
import app.core.SettingsHandler
import logging.Logger

/**
 * The application: holds the process-wide objects (database, repositories) and the static
 * helpers that screens, services and receivers reach through it.
 */
open class CallsAutoresponderApplication : Application() {
    @JvmField
    protected var freeVersion = false

    override fun onCreate() {
        super.onCreate()
        instance = this
        onInit(this)
        val settingsHandler = SettingsHandler.getInstance(this)
        val version = settingsHandler.getInt(VERSION_KEY, 0)
        val currentVersion = getVersionCode(this)
        if (version != currentVersion) {
            onUpgrade(settingsHandler, version, currentVersion)
        }
    }

    protected open fun onInit(context: Context) {
        Logger.debug(TAG, "onInit")
    }

    /** Called once after an install or update; version is the one stored before. */
    protected open fun onUpgrade(settingsHandler: SettingsHandler, version: Int, patchVersionCode: Int) {
        Logger.info(TAG, "onUpgrade from $version to $patchVersionCode")
        settingsHandler.saveInt(VERSION_KEY, patchVersionCode, true)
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
        fun getAppPreferences(context: Context): SharedPreferences =
            PreferenceManager.getDefaultSharedPreferences(getAppContext(context))

        @JvmStatic
        fun getSharedPreferences(context: Context): SharedPreferences = getAppPreferences(context)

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
    }
}
