package com.zalneren.callsautoresponder.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import logging.Logger

// Pending form [D]: the receiver of the alarm notification's full-screen intent
// (NotificationHandler.showAlarmNotification), which no file of the project holds; the alarm
// part (J15) writes it and deletes this file and its compile-list line.
class TestReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Logger.debug("TestReceiver", "onReceive " + intent.action)
    }
}
