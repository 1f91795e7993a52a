/*
 * Handles alarm broadcasts that switch a profile on or off, and schedules those alarms. onReceive
 * reads the profile id and on/off flag from ACTION_START_SEND_SMS intents and passes them to
 * ProfileController, while schedule looks up the AlarmManager and sets an exact wake-up alarm.
 */
package com.zalneren.callsautoresponder.callreceiver

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import logging.Logger

/**
 * Receive events for alarm service: turn profile on or off
 */
class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        val bundle = intent.extras
        if ("ACTION_START_SEND_SMS" == action) {
            // A missing bundle or key gives -1, which is passed on to ProfileController as is.
            val id = bundle?.getInt("profile_id", -1) ?: -1
            val isOn = bundle?.getBoolean("turn_on", false) ?: false
            Logger.debug(TAG, "receive Alarm : profileId=$id turn on is $isOn")
            if (isOn) {
                ProfileController.activateProfile(true, context, id)
            } else {
                ProfileController.finishWorkingProfile(true, context, id, 1)
            }
        }
    }

    companion object scheduler {
        private const val TAG = "AlarmReceiver"

        private fun scheduleExactAlarm(
            alarmManager: AlarmManager,
            pendingIntent: PendingIntent,
            triggerMillis: Long
        ) {
            // Exact alarms need an explicit permission from Android 12 (API 31) on
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) && !alarmManager.canScheduleExactAlarms() ) {
                // Returns without scheduling, so callers get no signal that the alarm was dropped.
                Logger.debug(TAG, "registerExactAlarmFor23 NOT canScheduleExactAlarms. Return.")
                return
            }

            // RTC_WAKEUP reads triggerMillis as wall-clock time since the epoch, so
            // System.currentTimeMillis() + 60000 fires one minute later, even in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerMillis, pendingIntent)
        }

        fun schedule(context: Context, pendingIntent: PendingIntent, triggerMillis: Long) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            scheduleExactAlarm(alarmManager, pendingIntent, triggerMillis)
        }
    }
}
