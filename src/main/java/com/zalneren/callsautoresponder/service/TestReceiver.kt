/*
 * Forwards the broadcast to AlarmDialog, copying every extra of the incoming intent onto the
 * activity intent. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
 * activity.
 */
package com.zalneren.callsautoresponder.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zalneren.callsautoresponder.screen.AlarmDialog
import logging.Logger

/**
 * Receives the full-screen intent of the end alarm's notification
 * (NotificationHandler.showAlarmNotification) and shows the alarm screen with its title.
 */
class TestReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("TestReceiver", "onReceive " + intent.getStringExtra("alarm_title"))
        context.startActivity(Intent(context, AlarmDialog::class.java).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
