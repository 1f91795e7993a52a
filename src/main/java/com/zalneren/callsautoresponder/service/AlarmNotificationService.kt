/*
 * Runs a service that shows or removes an alarm notification as its foreground notification,
 * depending on the intent action it receives. The companion builds both intents.
 * sendShowNotification starts the service with "action_show" and a title. createDismissIntent
 * wraps "action_dismiss" in an immutable PendingIntent that a notification can fire later. Both
 * paths get the notification itself from the NotificationHandler instance.
 */
package com.zalneren.callsautoresponder.service

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import logging.Logger

class AlarmNotificationService : Service() {

    override fun onBind(intent: Intent): IBinder? = null

    /**
     * A null intent falls through with no effect, and so does a show request that has no title
     * extra.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            Logger.d("AlarmNotificationService", "onStartCommand ${it.action}")
            when (it.action) {
                "action_dismiss" -> dismissNotification()

                "action_show" ->
                    it.getStringExtra("notification_title")?.let(::showNotification)
            }
        }
        // START_STICKY lets the system recreate the service after it is killed; such a restart
        // arrives with a null intent, which the let above skips.
        return START_STICKY
    }

    private fun dismissNotification() {
        NotificationHandler.companion.getInstance(baseContext).deleteAlarmNotification()
        // Passing true removes the foreground notification as well as leaving the foreground
        // state.
        stopForeground(true)
    }

    private fun showNotification(title: String) {
        try {
            // Notification id 20 is the foreground id; a failed start is only printed, so the
            // service keeps running.
            startForeground(20, NotificationHandler.companion.getInstance(baseContext).showAlarmNotification(title))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        fun sendShowNotification(context: Context, notificationTitle: String) {
            val intent = Intent(context, AlarmNotificationService::class.java).apply {
                putExtra("notification_title", notificationTitle)
                action = "action_show"
            }
            context.startService(intent)
        }

        fun createDismissIntent(context: Context): PendingIntent {
            val intent = Intent(context, AlarmNotificationService::class.java).apply {
                action = "action_dismiss"
            }
            // With request code 0 and a fixed action, each call matches the same PendingIntent.
            return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
        }
    }
}
