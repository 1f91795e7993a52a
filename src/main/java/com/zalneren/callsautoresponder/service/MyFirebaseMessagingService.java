/*
 * Logs each incoming Firebase Cloud Messaging message: its sender, the data payload when it is not
 * empty, and the notification title and body when present. Nothing else is done with the message.
 */
package com.zalneren.callsautoresponder.service;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import logging.Logger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.info("MyFirebaseMessagingService", "Firebase Message From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Logger.info("MyFirebaseMessagingService", "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Logger.info("MyFirebaseMessagingService", "Message Notification title="+remoteMessage.getNotification().getTitle() + " body="+remoteMessage.getNotification().getBody());
        }
    }
}
