/*
 * Listens to posted notifications from a fixed set of messaging apps, pulls a contact name and
 * message text out of each, and auto-replies through the notification's own reply action.
 * onNotificationPosted picks a receive* method by package name. Each receive* method parses the
 * extras into NotificationData and launches a coroutine that asks ProfileController for a response
 * while holding replyMutex. replyMessage then tries compat actions, then framework actions, then a
 * car-extender reply action; it fills the remote inputs and fires the PendingIntent. On success
 * the response is recorded, a summary notification is shown and the original is cancelled;
 * replyStrings and meContactNames are language-dependent state reloaded whenever the system
 * language changes.
 */
package com.zalneren.callsautoresponder.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.text.SpannableString
import android.text.TextUtils

import androidx.annotation.RequiresApi
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler
import com.zalneren.callsautoresponder.callreceiver.ProfileController

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import app.animation.LocalizedReplyStrings

import logging.Logger

import common.ResponseMessage

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
class NotificationReceiver : NotificationListenerService() {

    /**
     * Substrings that mark an action title as a reply action, matched after trim and lowercase;
     * updateLanguageState rebuilds it from the localized prompt plus "reply".
     */
    private var replyStrings: Array<String> = arrayOf("reply")
    /**
     * Names that mark a notification as written by the device owner; isOutgoingSms compares the
     * sender against each one, ignoring case. updateLanguageState replaces it.
     */
    private var meContactNames: Array<String> = arrayOf("me", "you")
    /**
     * Language code last applied to replyStrings and meContactNames; onNotificationPosted compares
     * it with the current system language to decide whether to reload them.
     */
    private var deviceLanguage: String = ""
    /**
     * Set in onCreate and used only to suppress the arrival log line in onNotificationPosted; the
     * dispatch chain does not check it.
     */
    private var ownPackageName: String = ""

    /**
     * Held for the whole of replyAndShowNotificationCoroutine, so response lookups and replies for
     * different notifications never overlap even though each runs in its own coroutine on the
     * Default pool.
     */
    private val replyMutex = Mutex()

    /**
     * Application context captured in onCreate; while it is null, the let in
     * replyAndShowNotification skips the summary notification.
     */
    private var appContext: Context? = null
    /**
     * SupervisorJob keeps one failing reply coroutine from cancelling the others launched by the
     * receive* methods.
     */
    private val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    /**
     * Scans every key rather than reading one directly and returns the value only if it is a
     * Boolean; a missing key or another type gives false.
     */
    @Synchronized
    private fun isGroupConversation(bundle: Bundle): Boolean {
        for (key in bundle.keySet()) {
            if ("android.isGroupConversation" == key) {
                val value = bundle[key]
                if (value is Boolean) {
                    return value
                }
            }
        }
        return false
    }

    /**
     * A true result means the notification is treated as sent by the user and gets no reply. For
     * the one package named below, any FLAG_ONLY_ALERT_ONCE bit is enough; otherwise the sender
     * must equal a meContactNames entry or "me", ignoring case. Example: "ME" matches "me"; null
     * never matches.
     */
    @Synchronized
    private fun isOutgoingSms(packageName: String?, flags: Int, phoneNumber: String?): Boolean {
        if ("com.samsung.android.messaging" == packageName) {
            if (flags and Notification.FLAG_ONLY_ALERT_ONCE != 0) {
                return true
            }
        }
        for (meName in meContactNames) {
            if (meName.lowercase(Locale.getDefault()) == phoneNumber?.lowercase(Locale.getDefault())) {
                return true
            }
        }
        return "me".equals(phoneNumber, ignoreCase = true)
    }

    /**
     * Lowercases the title and defers to isReplyString; a null action or null title is not a
     * reply.
     */
    @Synchronized
    private fun isReplyAction(action: Notification.Action?): Boolean {
        action?.title?.let {
            val actionTitle = it.toString().lowercase(Locale.getDefault())
            return isReplyString(actionTitle)
        }
        return false
    }

    /**
     * Same check as isReplyAction, for the androidx action type used by getCompatReplyAction.
     */
    @Synchronized
    private fun isReplyCompatAction(action: NotificationCompat.Action?): Boolean {
        action?.title?.let {
            val actionTitle = it.toString().lowercase(Locale.getDefault())
            return isReplyString(actionTitle)
        }
        return false
    }

    /**
     * Substring match: the title counts as a reply if it contains any non-blank entry of
     * replyStrings after trim and lowercase. Example: "quick reply" contains "reply" and matches.
     * Blank entries, which a trailing comma in the prompt can produce, are skipped so they cannot
     * match every title.
     */
    @Synchronized
    private fun isReplyString(actionTitle: String?): Boolean {
        var isReply = false
        if (!actionTitle.isNullOrEmpty()) {
            for (replyStr in replyStrings) {
                replyStr.trim().lowercase(Locale.getDefault()).let {
                    if (it.isNotEmpty()) {
                        if (actionTitle.contains(it)) {
                            isReply = true
                        }
                    }
                }
            }
        }
        // Logged on every call, including for null or empty titles.
        Logger.info(TAG, "isReplyString for actionTitle=$actionTitle is reply $isReply")
        return isReply
    }

    /**
     * requestRebind exists only from API 24 (N), and without listener access there is nothing to
     * rebind to, so both conditions are required.
     */
    private fun requestRebindIfNeeded(hasPermission: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && hasPermission) {
            NotificationListenerService.requestRebind(ComponentName(applicationContext, NotificationReceiver::class.java))
        }
    }

    /**
     * Parses through extractFacebookData and replies with source type 5. A missing notification,
     * missing extras or missing parsed data ends the method silently; this path runs no expiry or
     * outgoing check.
     */
    private fun receiveFacebookMessage(statusBarNotification: StatusBarNotification, time: Long) {
        Logger.debug(TAG, "receiveFacebookMessage")
        val notification = statusBarNotification.notification ?: return
        val bundle = notification.extras ?: return
        // The notification tag drives the group and type decisions inside extractFacebookData.
        val data = extractFacebookData(bundle, statusBarNotification.tag) ?: return
        val intent = notification.contentIntent
        val picture = notification.largeIcon
        // The groupName parsed from the text is forwarded separately so ProfileController receives
        // it along with the data.
        scope.launch {
            replyAndShowNotificationCoroutine(
                notification,
                5,
                NotificationCompat.PRIORITY_HIGH,
                data,
                time,
                intent,
                statusBarNotification,
                data.groupName,
                picture
            )
        }
    }

    /**
     * Splits the text at its first colon into sender and body; without a colon, the title is the
     * sender and the whole text is the body.
     */
    private fun receiveInstagramMessage(statusBarNotification: StatusBarNotification, time: Long) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification
        Logger.debug(
            TAG,
            "receiveInstagramMassage notificationPostTime=$notificationPostTime Notification=$notification"
        )

        val bundle = notification?.extras ?: return
        Logger.debug(TAG, "receiveMassageByType bundle=$bundle")
        // Example: text "anna: see you" gives contactName "anna" and text "see you". A text
        // starting with ":" has delim 0, so the sender becomes empty.
        var text = getBundleString(bundle, Notification.EXTRA_TEXT)
        val delim = text.indexOf(":")
        val contactName = if (delim >= 0) {
            val str = text.substring(0, delim).trim()
            text = text.substring(delim + 1).trim()
            str
        } else {
            getBundleString(bundle, Notification.EXTRA_TITLE)
        }
        val picture = notification.largeIcon

        Logger.debug(TAG, "receiveMassageByType contactNameOrPhoneNumber=$contactName text=$text")
        // The arguments are positional: contactName, text, group, groupName, subText. Here text is
        // null and the parsed body is stored in subText.
        val data = NotificationData(contactName, null, false, null, text)
        scope.launch {
            replyAndShowNotificationCoroutine(
                notification,
                8,
                NotificationCompat.PRIORITY_HIGH,
                data,
                time,
                notification.contentIntent,
                statusBarNotification,
                null,
                picture
            )
        }
    }

    /**
     * Takes the sender from the title after its first colon, then cuts the text after the first
     * "contactName:" occurrence. Example: title "Chat: Ana" and text "Ana: hi" give contactName
     * "Ana" and text "hi".
     */
    private fun receiveLinkedInMessage(statusBarNotification: StatusBarNotification, time: Long) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification
        Logger.debug(
            TAG,
            "receiveMassageByType notificationPostTime=$notificationPostTime Notification=$notification"
        )

        val notificationExtras = notification?.extras ?: return
        Logger.debug(TAG, "receiveMassageByType bundle=$notificationExtras")
        var contactName = getBundleString(notificationExtras, Notification.EXTRA_TITLE)
        var delim = contactName.indexOf(":")
        if (delim > -1) {
            contactName = contactName.substring(delim + 1).trim()
        }
        var text = getBundleString(notificationExtras, Notification.EXTRA_TEXT)
        // The search uses the already-shortened name, so the prefix is removed only if the text
        // contains that exact name followed by a colon.
        delim = text.indexOf("$contactName:")
        if (delim >= 0) {
            text = text.substring(delim + "$contactName:".length).trim()
        }
        val picture = notification.largeIcon

        Logger.debug(TAG, "receiveMassageByType contactNameOrPhoneNumber=$contactName text=$text")
        val data = NotificationData(contactName, null, false, null, text)
        scope.launch {
            replyAndShowNotificationCoroutine(
                notification,
                10,
                NotificationCompat.PRIORITY_HIGH,
                data,
                time,
                notification.contentIntent,
                statusBarNotification,
                null,
                picture
            )
        }
    }

    /**
     * Shared path for apps without a parser of their own: sourceType passes through unchanged and
     * the title is the contact. buildSimpleData is used only to feed the outgoing check.
     */
    private fun receiveGenericMessage(
        statusBarNotification: StatusBarNotification,
        time: Long,
        sourceType: Int
    ) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification
        Logger.debug(
            TAG,
            "receiveMassageByType notificationPostTime=$notificationPostTime Notification=$notification"
        )
        val notificationExtras = notification?.extras ?: return
        Logger.debug(TAG, "receiveMassageByType bundle=$notificationExtras")
        val title = getBundleString(notificationExtras, Notification.EXTRA_TITLE)
        val text = getBundleString(notificationExtras, Notification.EXTRA_TEXT)
        val picture = notification.largeIcon

        // For a title "Team: Ana", the outgoing check sees "Ana"; without a colon it sees the
        // whole title. When the bundle flags a group but the title has no colon, it sees null,
        // which never matches.
        val sd = buildSimpleData(notificationExtras, title)
        if (isOutgoingSms(null, notification.flags, sd.contactName)) {
            Logger.info(
                TAG,
                "isOutgoingSmsNotification contactName=${sd.contactName} don't respond."
            )
            return
        }

        Logger.debug(TAG, "receiveMassageByType $sd text=$text")
        // As in the other parsers, the text argument is null and the notification text goes into
        // subText. The contact is the full title, not sd.contactName.
        val data = NotificationData(title, null, false, null, text)
        scope.launch {
            replyAndShowNotificationCoroutine(
                notification,
                sourceType,
                NotificationCompat.PRIORITY_HIGH,
                data,
                time,
                notification.contentIntent,
                statusBarNotification,
                null,
                picture
            )
        }
    }

    /**
     * Parses a chat notification, trying the sort-key parser first and the text parser second. It
     * then replies with source type 4 when business is true and 3 otherwise.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun receiveWhatsAppMessage(
        statusBarNotification: StatusBarNotification,
        business: Boolean,
        time: Long
    ) {
        Logger.debug(TAG, "receiveWhatsApp isBusiness=$business")
        var data: NotificationData?
        val notification = statusBarNotification.notification
        // Checks post time only: a notification posted more than 10000 ms before now is dropped,
        // so only recent notifications are answered.
        if (isNotificationExpired(statusBarNotification, notification, true, false)) {
            Logger.debug(TAG, "Notification Expired. Return.")
            return
        }
        if (notification != null) {
            val bundle = notification.extras ?: return
            // extractDataFromSortKey returns null when the sort key is null or parsing throws.
            // extractDataFromText then builds the data from the text fields and text lines.
            data = extractDataFromSortKey(notification, bundle, statusBarNotification.tag)
            if (data == null) {
                data = extractDataFromText(notification, bundle)
            }

            // extractDataFromText returns null only when it throws inside its try block; in that
            // case this non-null assertion throws.
            data!!.let { notData ->
                if (!notData.group) {
                    // A group flag already set by the tag, channel or name checks is kept;
                    // otherwise the bundle's isGroupConversation extra decides.
                    notData.group = isGroupConversation(bundle)
                }
                if (isOutgoingSms(null, notification.flags, notData.contactName)) {
                    Logger.info(
                        TAG,
                        "isOutgoingSmsNotification contactName=${notData.contactName} don't respond."
                    )
                    return
                }
                val intent = notification.contentIntent
                val picture = notification.largeIcon
                val type = if (business) 4 else 3
                // Parsing and the outgoing check run synchronously on the callback thread; only
                // the ProfileController lookup and the reply run in the coroutine.
                scope.launch {
                    replyAndShowNotificationCoroutine(
                        notification,
                        type,
                        NotificationCompat.PRIORITY_HIGH,
                        notData,
                        time,
                        intent,
                        statusBarNotification,
                        null,
                        picture
                    )
                }
            }
        }
    }

    /**
     * Handles the SMS package list. The title is cleaned by normalize and stripOnePlusPrefix. The
     * expiry check passes false for both flags, so it never drops a notification here. The
     * outgoing check receives the package name so the flag rule can apply.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun receiveSmsMessage(
        statusBarNotification: StatusBarNotification,
        time: Long,
        packageName: String?
    ) {
        val notificationPostTime = statusBarNotification.postTime
        val notification = statusBarNotification.notification
        Logger.debug(
            TAG,
            "SMS_PACKEGES notificationPostTime=$notificationPostTime Notification=$notification"
        )
        if (isNotificationExpired(statusBarNotification, notification, false, false)) {
            Logger.debug(TAG, "Notification Expired. Return.")
            return
        }
        val notificationExtras = notification?.extras ?: return
        Logger.debug(TAG, "SMS_PACKEGES bundle=$notificationExtras")
        // getBundleString never returns null, so normalize returns a non-null string here and
        // stripOnePlusPrefix always receives a value.
        val nameOrNumber =
            stripOnePlusPrefix(packageName, normalize(getBundleString(notificationExtras, Notification.EXTRA_TITLE)))
        val text = getBundleString(notificationExtras, Notification.EXTRA_TEXT)
        val picture = notification.largeIcon

        Logger.debug(
            TAG,
            "Incoming Sms : contactNameOrPhoneNumber=$nameOrNumber text=$text"
        )

        if (isOutgoingSms(packageName, notification.flags, nameOrNumber)) {
            Logger.debug(
                TAG,
                "isOutgoingSmsNotification packageName=$packageName flags=${notification.flags} contactNameOrPhoneNumber=$nameOrNumber don't respond."
            )
            return
        }

        // The body goes into the subText slot and text is null, so NotificationData.text is empty.
        val data = NotificationData(nameOrNumber, null, false, null, text)
        scope.launch {
            replyAndShowNotificationCoroutine(
                notification,
                1,
                NotificationCompat.PRIORITY_HIGH,
                data,
                time,
                notification.contentIntent,
                statusBarNotification,
                null,
                picture
            )
        }
    }

    /**
     * Runs after ProfileController has chosen a response; a null or empty message does nothing.
     * When the reply is sent, NotificationHandler posts a summary notification and
     * cancelNotification removes the source notification.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun replyAndShowNotification(
        replyMessage: ResponseMessage?,
        notification: Notification,
        sourceType: Int,
        data: NotificationData,
        time: Long,
        contentIntent: PendingIntent?,
        statusBarNotification: StatusBarNotification?
    ) {
        Logger.info(TAG, "replyAndShowNotification start")
        replyMessage?.message?.let {
            if (it.isNotEmpty()) {
                if (replyMessage(
                        notification,
                        replyMessage,
                        sourceType,
                        data.text.ifEmpty { replyMessage.phoneNumber },
                        data.contactName.ifEmpty { replyMessage.contactName },
                        data.subText,
                        data.group,
                        data.groupName,
                        time
                    )
                ) {
                    appContext?.let {
                        NotificationHandler.companion.getInstance(it)
                            .showAllRespondersNotification(
                                data.contactName,
                                replyMessage.message,
                                data.subText,
                                contentIntent,
                                sourceType
                            )
                    }
                    // Requires a non-null statusBarNotification once a reply has been sent; every
                    // caller in this class passes one.
                    cancelNotification(statusBarNotification!!.key)
                }
            }
        }
        Logger.info(TAG, "replyAndShowNotification end")
    }

    /**
     * Serializes the whole decide-and-reply step under replyMutex. The unlock in finally keeps the
     * mutex usable if ProfileController or a reply step throws.
     */
    private suspend fun replyAndShowNotificationCoroutine(
        notification: Notification,
        sourceType: Int,
        priority: Int,
        data: NotificationData,
        time: Long,
        contentIntent: PendingIntent?,
        statusBarNotification: StatusBarNotification?,
        groupName: String?,
        picture: Bitmap?
    ) {
        Logger.info(TAG, "replyAndShowNotificationTest thread " + Thread.currentThread())

        // Mutex.lock suspends the coroutine instead of blocking a Default pool thread while
        // another reply is in progress.
        replyMutex.lock() //REPLY LOCK
        try {
            // Whatever ProfileController returns, including null, is handed on;
            // replyAndShowNotification ignores a null or empty message.
            replyAndShowNotification(
                ProfileController.getMessageStringRespond(
                    appContext,
                    sourceType,
                    priority,
                    data.text,
                    data.contactName,
                    null,
                    data.subText,
                    data.group,
                    groupName,
                    picture,
                    time
                ),
                notification,
                sourceType,
                data,
                time,
                contentIntent,
                statusBarNotification
            )
        } finally {
            replyMutex.unlock()
        }
    }

    /**
     * Framework-API reply path, which replyMessage tries only after replyWithCompatAction fails.
     * The action is looked up first in the wearable extension, then among the notification's own
     * actions. An action that is missing or has no remote inputs is replaced by one built from the
     * car extender.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun replyWithRemoteInput(notification: Notification, replyMessage: String): Boolean {
        val bundle = notification.extras
        var replyAction = getActionFromWearableExtension(bundle)
        if (replyAction == null) {
            replyAction = getActionFromNotification(notification)
        }
        // FLAG_ACTIVITY_NEW_TASK is set on the fill-in intent, which is merged into the action's
        // PendingIntent when it is sent.
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val extras = Bundle()
        Logger.info(TAG, "replyAction=$replyAction")
        if (replyAction == null || replyAction.remoteInputs == null) {
            replyAction = createReplyAction(notification)
        }
        if (replyAction != null) {
            Logger.info(TAG, "replyAction process")
            // Every remote input gets the same reply text under its own result key, and
            // addResultsToIntent attaches that bundle to the fill-in intent.
            replyAction.remoteInputs?.let {
                for (remoteInput in it) {
                    extras.putCharSequence(remoteInput.resultKey, replyMessage)
                }
                RemoteInput.addResultsToIntent(it, intent, extras)
            }

            try {
                // An empty message returns false without sending. A cancelled PendingIntent is
                // logged and also gives false.
                if (replyMessage.isNotEmpty()) {
                    replyAction.actionIntent.send(this, 0, intent)
                    Logger.info(TAG, "replyMessage sent")
                    return true
                }
            } catch (c: PendingIntent.CanceledException) {
                Logger.error(TAG, "replyMessage CanceledException " + c.message, c)
            }
        }
        Logger.info(TAG, "replyMessage NOT sent")
        return false
    }

    /**
     * androidx variant: looks up a reply action through NotificationCompat.getAction and falls
     * back to the unread conversation of NotificationCompat.CarExtender. It then fills the remote
     * inputs and sends, as replyWithRemoteInput does.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun replyWithCompatAction(notification: Notification, replyMessage: String): Boolean {
        var replyAction: NotificationCompat.Action? = getCompatReplyAction(notification)
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val extras = Bundle()
        // The fallback action is built only when the extender has an unread conversation; after
        // this point only its intent and remote input are used.
        if (replyAction == null || replyAction.remoteInputs == null) {
            val unreadConversation = NotificationCompat.CarExtender(notification).unreadConversation
            if (unreadConversation != null) {
                Logger.info(TAG, "Create send reply action")
                replyAction =
                    NotificationCompat.Action.Builder(
                        0, "send_reply",
                        unreadConversation.replyPendingIntent
                    ).addRemoteInput(unreadConversation.remoteInput).build()
            }
        }

        if (replyAction != null) {
            Logger.info(TAG, "reply compat Action process")
            replyAction.remoteInputs?.let {
                for (remoteInput in it) {
                    extras.putCharSequence(remoteInput.resultKey, replyMessage)
                }
                androidx.core.app.RemoteInput.addResultsToIntent(replyAction.remoteInputs!!, intent, extras)
            }
            try {
                if (replyMessage.isNotEmpty()) {
                    replyAction.actionIntent?.send(this, 0, intent)
                    Logger.info(TAG, "reply compat action send")
                    return true
                }
            } catch (c: PendingIntent.CanceledException) {
                Logger.error(TAG, "reply compat Message CanceledException " + c.message, c)
            }
        }
        Logger.info(TAG, "reply compat Message NOT sent")
        return false
    }

    /**
     * Tries the compat path first and the framework path only if that fails, because ||
     * short-circuits. On the first success the response is recorded and true is returned; a null
     * notification gives false.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun replyMessage(
        notification: Notification?,
        response: ResponseMessage,
        sourceType: Int,
        text: String,
        contactName: String,
        subText: String?,
        group: Boolean,
        groupName: String?,
        time: Long
    ): Boolean {
        val actions = if (notification != null) notification.actions else "null"
        val replyText = response.message
        Logger.info(
            TAG,
            "replyMessage paramNotification=$notification actions=$actions phoneNumber=$text replayMessage=$replyText"
        )

        if (notification != null) {
            if (replyWithCompatAction(notification, response.message) || replyWithRemoteInput(
                    notification, response.message)
            ) {
                // Recording happens only after a send, never on failure, and passes
                // response.messageId along.
                recordResponse(
                    appContext, sourceType,
                    text, contactName, subText, response, group, groupName, time, response.messageId
                )
                return true
            }
        }

        Logger.info(TAG, "replyMessage NOT sent")
        return false
    }

    /**
     * Splits a "group: contact" title at its first colon past index 0. Example: "Team: Ana" gives
     * contactName "Ana", groupName "Team" and group true; "Ana" gives contactName "Ana" and group
     * false. A true isGroupConversation extra makes it a group even without a colon.
     */
    private fun buildSimpleData(bundle: Bundle?, title: String): NotificationSimpleData {
        var contactName: String? = null
        var groupName: String? = null
        val delim = title.indexOf(":")
        if (delim > 0) {
            contactName = title.substring(delim + 1).trim()
            groupName = title.substring(0, delim).trim()
        }
        var isGroupFromBundle: Any? = null
        var conversationTitle: Any? = null
        if (bundle != null) {
            isGroupFromBundle = bundle.get("android.isGroupConversation")
            conversationTitle = bundle.get("android.conversationTitle")
            Logger.info(
                TAG,
                "Group info from bundle : isGroup=$isGroupFromBundle name=$conversationTitle"
            )
        }
        // Comparing Any? with true matches only a Boolean true; a missing key or any other value
        // falls through to the colon rule.
        if (isGroupFromBundle == true) {
            Logger.info(TAG, "isGroupFromBundle == true")
            return NotificationSimpleData(contactName, true, groupName)
        }

        return if (delim > 0) {
            NotificationSimpleData(contactName, true, groupName)
        } else {
            NotificationSimpleData(title, false, "")
        }
    }

    /**
     * Only fallback source for a framework reply action; returns null when the car extender has no
     * unread conversation.
     */
    private fun createReplyAction(notification: Notification) : Notification.Action? {
        return createReplyActionFromCarExtender(notification)
    }

    @SuppressLint("MissingPermission")
    private fun createReplyActionFromCarExtender(notification: Notification): Notification.Action? {
        Logger.info(TAG, "createReplyActionFromUnreadConversationM")
        val carExtender = Notification.CarExtender(notification)
        val unreadConv = carExtender.unreadConversation
        var replyAction: Notification.Action? = null
        if (unreadConv != null) {
            replyAction = Notification.Action.Builder(
                0, "send_reply",
                unreadConv.replyPendingIntent
            ).addRemoteInput(unreadConv.remoteInput).build()
        }
        return replyAction
    }

    /**
     * Takes the last text line and returns the part before its first colon. If that part has "@"
     * after its first character, only what follows the "@" is kept. Example: "Bob@Club: hi" gives
     * "Club"; "hi" gives null. An empty array throws, and extractDataFromText catches it.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun extractSenderFromTextLines(textLines: Array<CharSequence>?): String? {
        if (textLines != null) {
            val lastLine = textLines[textLines.size - 1]
            val delim = lastLine.toString().indexOf(":")
            Logger.info(TAG, "extract delim=$delim")
            if (delim > 0) {
                var sender  = lastLine.toString().substring(0, delim)
                val groupDelim = sender.indexOf("@")
                Logger.info(TAG, "extract groupDelim=$groupDelim")
                if (groupDelim > 0) {
                    sender = sender.substring(groupDelim + 1)
                }
                return sender
            }
        }
        return null
    }

    /**
     * Does its work only when the sort key is non-null. The title up to its first colon is the
     * contact, and the tag supplies the phone number and part of the group test. Exceptions are
     * logged and turned into a null result.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun extractDataFromSortKey(
        notification: Notification?,
        bundle: Bundle,
        notificationTag: String?
    ): NotificationData? {
        var data: NotificationData? = null
        try {
            // For a null notification the !! throws, the catch below handles it, and null is
            // returned.
            val sortKey = notification!!.sortKey
            Logger.debug(
                TAG,
                "extractDataFromNotificationSoftKey softKey=$sortKey notificationTag=$notificationTag"
            )
            if (sortKey != null) {
                var contactName = getBundleString(bundle, Notification.EXTRA_TITLE)
                val delim = contactName.indexOf(":")
                // Example: title "Ana: x" gives contactName "Ana"; a title starting with a colon
                // is kept whole.
                if (delim > 0) {
                    contactName = contactName.substring(0, delim)
                }

                val text = getBundleString(bundle, Notification.EXTRA_TEXT)
                val isGroup = isGroupNotification(notification, notificationTag, contactName)
                val phoneNumber = extractPhoneNumber(notificationTag)
                Logger.debug(
                    TAG,
                    "Incoming NotificationData : phoneNumber=$phoneNumber contactName=$contactName text=$text"
                )

                data =
                    NotificationData(contactName, phoneNumber, isGroup, null, text)
            }
        } catch (e: Exception) {
            Logger.error(
                TAG,
                "extractDataFromNotificationSoftKey exception " + e.message, e
            )
        }
        return data
    }

    /**
     * Fallback when the sort key gives nothing. The sender comes from the last text line when one
     * is usable, otherwise from the title. The body is the last line after its colon, otherwise
     * the text after its first colon. The group flag comes from "@" in the ticker text.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun extractDataFromText(
        notification: Notification?,
        bundle: Bundle
    ): NotificationData? {
        var data: NotificationData? = null
        try {
            Logger.debug(TAG, "extractDataFromText bundle=$bundle")
            var title = getBundleString(bundle, Notification.EXTRA_TITLE)
            val text = getBundleString(bundle, Notification.EXTRA_TEXT)
            val subtext = getBundleString(bundle, Notification.EXTRA_SUB_TEXT)
            // subtext, infoText, summaryText, conversationTitle and bigText are read only for the
            // debug log; title, text, textLines and tickerText decide the result.
            val textLines : Array<CharSequence>? = bundle.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)
            val infoText = getBundleString(bundle, Notification.EXTRA_INFO_TEXT)
            val summaryText = getBundleString(bundle, Notification.EXTRA_SUMMARY_TEXT)
            val conversationTitle = getBundleString(bundle, Notification.EXTRA_CONVERSATION_TITLE)
            val bigText = bundle.getCharSequence(Notification.EXTRA_BIG_TEXT)
            val tickerText = notification?.tickerText?.toString()

            Logger.debug(
                TAG,
                "title=$title text=$text subtext=$subtext textLines=$textLines infoText=$infoText summaryText=$summaryText conversationTitle=$conversationTitle bigText=$bigText tickerText=$tickerText"
            )
            if (textLines != null) {
                for (i in textLines.indices) {
                    Logger.debug(TAG, "textLines[=$i] =${textLines[i]}")
                }
            }

            val sender = extractSenderFromTextLines(textLines)
            if (!sender.isNullOrEmpty()) {
                title = sender
            }
            val isGroup = isGroupText(tickerText)
            val lastLineText = extractTextFromLines(textLines)
            // Example: lines ending in "Ana: see you" give " see you". With no lines, text "Ana:
            // hi" gives " hi". The NotificationData constructor trims both.
            val msgText = lastLineText ?: dropBeforeColon(text)
            Logger.debug(
                TAG,
                "Incoming NotificationData : phoneNumber=NULL isGroup=$isGroup contactName=$title text=" + dropSenderPrefix(text)
            )
            data = NotificationData(title, null, isGroup, null, msgText)
        } catch (e: Exception) {
            Logger.error(TAG, "extractDataFromText exception " + e.message, e)
        }
        return data
    }

    /**
     * Splits the title at the middle dot and the text at its first colon. The group flag and type
     * come from the tag prefixes "GROUP:" and "SMS:". Example: title "Ana·Chat" gives "Ana" and
     * "Chat".
     */
    private fun extractFacebookData(bundle: Bundle?, notificationTag: String?): NotificationData? {
        if (bundle == null) return null
        Logger.info(TAG, "extractFacebookData tag:$notificationTag")
        var titleText = getBundleString(bundle, Notification.EXTRA_TITLE)
        var text: String? = getBundleString(bundle, Notification.EXTRA_TEXT)
        val subText : String?
        if (titleText.isNotEmpty()) {
            val delim = titleText.indexOf("·")
            if (delim > 0) {
                val tempTitle = titleText.substring(0, delim)
                subText = titleText.substring(delim + 1, titleText.length)
                titleText = tempTitle
            } else {
                subText = null
            }
        } else {
            subText = null
        }
        Logger.debug(TAG, "extractFacebookData contactNameOrPhoneNumber=$titleText title=$subText text=$text tag=$notificationTag")
        val group = notificationTag != null && notificationTag.startsWith("GROUP:")
        // A colon at index 0 is ignored. From index 1 on, the part before the colon becomes
        // groupName and the rest replaces text.
        val delim = text?.indexOf(":") ?: -1

        val groupName: String?
        if (delim >= 1) {
            groupName = text?.substring(0, delim)
            text = text?.substring(delim + 1) ?: ""
        } else {
            groupName = null
        }
        val type = if (notificationTag != null && notificationTag.startsWith("SMS:")) {
            1
        } else {
            5
        }
        // Second constructor, positional: titleText goes to contactName, null to text, subText to
        // phoneNumber, type to sourceType, then group and groupName, and the message text to
        // subText.
        return NotificationData(
            titleText, null, subText, type, group, groupName, text)
    }

    /**
     * True only when "@" appears after the first character; null or a leading "@" gives false.
     */
    @Synchronized
    private fun isGroupText(text: String?): Boolean {
        return text != null && text.indexOf("@") > 0
    }

    /**
     * Returns the part after the first colon unless that colon is at index 0, else the input
     * unchanged; the result is not trimmed.
     */
    @Synchronized
    private fun dropBeforeColon(text: String): String {
        val dropPos = text.indexOf(":")
        return if (dropPos > 0) {
            text.substring(dropPos + 1)
        }
        else text
    }

    /**
     * Reads only String and SpannableString values. Any other CharSequence class, any other type
     * or a missing key gives an empty string, so callers never see null.
     */
    @Synchronized
    private fun getBundleString(bundle: Bundle, key: String): String {
        var value = ""
        if (bundle[key] is String) value = bundle.getString(key) ?: ""
        else if (bundle[key] is SpannableString) {
            value = bundle[key].toString()
        }
        return value
    }

    /**
     * Takes the tag up to its first "@" and keeps only digits and plus signs. Example: "+1
     * 555-0100@abc" gives "+15550100". A tag with no "@" past index 0, or a null or empty tag,
     * gives an empty string.
     */
    @Synchronized
    private fun extractPhoneNumber(notificationTag: String?): String {
        if (notificationTag != null && notificationTag.isNotEmpty()) {
            var phoneNumber = ""
            val delim = notificationTag.indexOf("@")
            if (delim > 0) {
                val phoneNumberTag = notificationTag.substring(0, delim)
                phoneNumber = phoneNumberTag.replace(Regex("[^0-9+]*"), "")
            }
            return phoneNumber
        }

        return ""
    }

    /**
     * Returns the last text line after its first colon, or the whole line when no colon sits past
     * index 0. A null array gives null; an empty array throws.
     */
    @Synchronized
    private fun extractTextFromLines(textLines: Array<CharSequence>?): String? {

        if (textLines != null) {
            val lastLine = textLines[textLines.size - 1]

            val pos = lastLine.toString().indexOf(":")

            return if (pos > 0) {
                lastLine.toString().substring(
                    pos + 1
                )
            } else lastLine.toString()

        }
        return null
    }

    /**
     * Same rule as dropBeforeColon; its result here feeds only the debug log in
     * extractDataFromText.
     */
    @Synchronized
    private fun dropSenderPrefix(text: String): String {
        val dropPos = text.indexOf(":")
        return if (dropPos > 0) {
            text.substring(dropPos + 1)
        }
        else text
    }

    /**
     * Returns the first entry of notification.actions whose title passes isReplyAction; no
     * actions, or no match, gives null.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Synchronized
    private fun getActionFromNotification(notification: Notification): Notification.Action? {
        Logger.info(TAG, "getActionFromNotification")
        var action: Notification.Action? = null
        val actions = notification.actions
        if (actions != null) {
            for (item in actions) {
                Logger.info(TAG, "next notification action=" + item.title)
                if (isReplyAction(item)) {
                    action = item
                    break
                }
            }
        }
        return action
    }

    /**
     * Looks in the wearable extensions bundle for its "actions" list and returns the first action
     * whose title passes isReplyAction. The casts expect a Bundle and framework actions; anything
     * else throws ClassCastException to the caller.
     */
    @SuppressLint("NewApi")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Synchronized
    private fun getActionFromWearableExtension(bundle: Bundle): Notification.Action? {
        Logger.info(TAG, "getActionFromWearableExtention bundle=$bundle")
        for (key in bundle.keySet()) {
            val obj = bundle[key]
            if ("android.wearable.EXTENSIONS" == key) {
                val extensionsBundle = obj as Bundle
                for (key2 in extensionsBundle.keySet()) {
                    val obj2 = extensionsBundle[key2]
                    if (key2 != null && obj2 != null && "actions" == key2 && obj2 is ArrayList<*>) {
                        for (element in obj2) {
                            val item = element as Notification.Action
                            Logger.info(TAG, "next action=" + item.title)
                            item.remoteInputs
                            if (isReplyAction(item)) {
                                return item
                            }
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * Reads the system configuration rather than the app's, so a locale set only for the app is
     * not seen.
     */
    private fun getDeviceLanguage(): String {
        return Resources.getSystem().configuration.locale.language
    }

    /**
     * Walks actions by index through NotificationCompat and returns the first whose title passes
     * isReplyCompatAction; null means none matched.
     */
    @Synchronized
    private fun getCompatReplyAction(notification: Notification): NotificationCompat.Action? {
        val actionCount: Int = NotificationCompat.getActionCount(notification)
        var result: NotificationCompat.Action? = null
        Logger.info(TAG, "Compat getReplyActionByName count=$actionCount")
        for (i in 0 until actionCount) {
            val action: NotificationCompat.Action? = NotificationCompat.getAction(notification, i)
            if (isReplyCompatAction(action)) {
                result = action
                break
            }
        }
        return result
    }

    /**
     * True when this app's package is among the enabled notification listener packages.
     */
    private fun hasNotificationPermissions(): Boolean {
        val sets = NotificationManagerCompat.getEnabledListenerPackages(this)
        val ret = sets.contains(packageName)
        Logger.info(TAG, "hasNotificationPermissions $ret")
        return ret
    }

    /**
     * The localized prompt may hold several comma-separated entries, and "reply" is always
     * appended. Example: prompt "answer,respond" gives ["answer", "respond", "reply"]. An empty
     * prompt leaves replyStrings unchanged, while meContactNames is always replaced.
     */
    private fun updateLanguageState(language: String) {
        deviceLanguage = language

        LocalizedReplyStrings.getNotificationReplyPrompt(appContext, language).let {
            if (!TextUtils.isEmpty(it)) {
                replyStrings = "$it,reply".split(",").toTypedArray()
            }
        }

        meContactNames = LocalizedReplyStrings.getSelfParticipantNames(appContext, language)
    }

    /**
     * The time record and the sent report (status 2, sent) are written in that order, only after a
     * reply was actually sent.
     */
    @Synchronized
    private fun recordResponse(
        context: Context?, sourceType: Int,
        text: String, contactName: String, subText: String?, response: ResponseMessage,
        group: Boolean, groupName: String?, time: Long, messageId: Int
    ) {
        // Stores the response with the profile data from response.profileDetails, plus the text
        // and contact that replyMessage received after its fallbacks.
        ProfileController.insertResponseDataToTimeTbl(context, sourceType, text, contactName, subText,
            response.profileDetails.profilesData, group, groupName, time, response.message)
        ProfileController.insertResponseDataToSentReport(context, response, 2)

        Logger.info(TAG, "ResponseData inserted to TimeTbl and SentReport")
    }

    /**
     * Measures ages in milliseconds against now. A zero postTime or when value is replaced by now,
     * so that side counts as fresh. A post time older than 10000 ms, or a when value older than
     * 3000 ms, counts as expired. Example: posted 12000 ms ago with postTimeRequired true returns
     * true.
     */
    @SuppressLint("NewApi")
    @Synchronized
    private fun isNotificationExpired(
        statusBarNotification: StatusBarNotification,
        notification: Notification?,
        postTimeRequired: Boolean,
        whenTimeRequired: Boolean
    ): Boolean {
        val now = System.currentTimeMillis()
        var postTime = statusBarNotification.postTime
        if (postTime == 0L) {
            postTime = now
        }
        val isPostTimeExpired = now - postTime > 10000
        var whenTime = notification!!.`when`
        if (whenTime == 0L) {
            Logger.debug(TAG, "SET NOW to whenTime")
            whenTime = now
        }
        val whenDiff = now - whenTime
        val isWhenTimeExpired = whenDiff > 3000
        Logger.debug(TAG, "postTime=" + Date(postTime) + " isPostTimeExpired=" + isPostTimeExpired)
        Logger.debug(TAG, "whenTime=" + Date(whenTime) + " whenDiff=" + whenDiff + " isWhenTimeExpired=" + isWhenTimeExpired)

        // With both flags, either age expires the notification. With one flag, only that age
        // counts. With neither flag, the result is always false.
        if (postTimeRequired && whenTimeRequired) {
            if (isPostTimeExpired || isWhenTimeExpired) return true
        } else if (postTimeRequired) {
            return isPostTimeExpired
        } else if (whenTimeRequired) {
            return isWhenTimeExpired
        }

        return false
    }

    @SuppressLint("NewApi")
    @Synchronized
    private fun isGroupNotification(
        notification: Notification?,
        notificationTag: String?,
        contactName: String
    ): Boolean {
        val hasGroupChannelId = hasGroupChannel(notification!!)
        var hasGroupTag = false
        if (notificationTag != null) {
            if (!notificationTag.isEmpty() && notificationTag.endsWith("@g.us")) {
                hasGroupTag = true
            }
        }
        val hasGroupDelimiter = isGroupText(contactName)
        Logger.info(
            TAG,
            "hasGroupChannel=$hasGroupChannelId hasGroupTag=$hasGroupTag hasGroupDelimiter=$hasGroupDelimiter"
        )
        return hasGroupChannelId || hasGroupTag || hasGroupDelimiter
    }

    @SuppressLint("NewApi")
    @Synchronized
    private fun hasGroupChannel(notification: Notification): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) hasGroupChannelId(
            notification
        ) else false
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private fun hasGroupChannelId(notification: Notification): Boolean {
        val notificationChanelId = notification.channelId
        return notificationChanelId != null && notificationChanelId.startsWith("group_chat_")
    }

    /**
     * Parsed message fields passed from the receive* methods to ProfileController and
     * replyMessage. Outside the constructors, only group is reassigned, by receiveWhatsAppMessage.
     * phoneNumber and sourceType stay null and -1 unless the second constructor is used.
     */
    private class NotificationData {
        val contactName: String
        val text: String
        var phoneNumber: String? = null
        var sourceType = -1
        var group: Boolean
        val groupName: String?
        val subText: String

        /**
         * Positional order is contactName, text, group, groupName, subText. Strings are trimmed
         * and null becomes empty, except groupName, which is stored as given.
         */
        constructor(
            contactName: String?,
            text: String?,
            group: Boolean,
            groupName: String?,
            subText: String?
        ) {
            this.contactName = if (contactName != null) contactName.trim() else ""
            this.text = text?.trim() ?: ""
            this.group = group
            this.groupName = groupName
            this.subText = subText?.trim() ?: ""
        }

        /**
         * Same trimming rules, plus phoneNumber and sourceType; a null phoneNumber becomes empty
         * rather than staying null.
         */
        constructor(
            contactName:String?,
            text: String?,
            phoneNumber: String?,
            sourceType: Int,
            group: Boolean,
            groupName: String?,
            subText: String?
        ) {
            this.contactName = contactName?.trim() ?: ""
            this.text = text?.trim() ?: ""
            this.phoneNumber = phoneNumber?.trim() ?: ""
            this.sourceType = sourceType
            this.group = group
            this.groupName = groupName
            this.subText = subText?.trim() ?: ""
        }
    }

    /**
     * Result of buildSimpleData. Only contactName is readable; the other two fields appear only in
     * toString, for logging.
     */
    private class NotificationSimpleData(
        val contactName: String?,
        private val isGroup: Boolean,
        private val groupName: String?
    ) {
        override fun toString(): String {
            return "NotificationSimpleData { contactNameOrPhoneNumber=$contactName, isGroup=$isGroup, groupName=$groupName }"
        }
    }

    /**
     * appContext is set before updateLanguageState because LocalizedReplyStrings receives it. The
     * language loaded here is the baseline that each posted notification is compared against.
     */
    override fun onCreate() {
        super.onCreate()

        appContext = applicationContext
        deviceLanguage = getDeviceLanguage()
        updateLanguageState(deviceLanguage)
        ownPackageName = CallsAutoresponderApplication.getAppPackageName(appContext)

        Logger.debug(
            TAG, "onCreate NotificationReceiver replyStrArr=${replyStrings[0]}"
            + " meContactNames=$meContactNames deviceLanguage=$deviceLanguage"
        )
    }

    override fun onListenerConnected() {
        super.onListenerConnected()

        Logger.info(TAG, "onListenerConnected")
    }

    /**
     * Asks the system to rebind only while listener access is still granted.
     */
    override fun onListenerDisconnected() {
        super.onListenerDisconnected()

        Logger.info(TAG, "onListenerDisconnected")
        requestRebindIfNeeded(hasNotificationPermissions())
    }

    /**
     * Ongoing notifications are ignored. now, not the post time, is the time passed to the parsers
     * and on to the recorded response.
     */
    override fun onNotificationPosted(statusBarNotification: StatusBarNotification) {
        super.onNotificationPosted(statusBarNotification)

        if (statusBarNotification.isOngoing) return

        val lang = getDeviceLanguage()
        // deviceLanguage changes only here and in onCreate, so a language switch takes effect at
        // the next posted notification, before it is parsed.
        if (deviceLanguage != lang) updateLanguageState(lang)

        val  packageName = statusBarNotification.packageName
        val now = System.currentTimeMillis()

        // Only the log line is conditional; dispatch below runs for every package, including a
        // null one.
        if (packageName != null && packageName != ownPackageName) {
            Logger.debug(
                TAG,
                "onNotificationPosted packageName=$packageName now=$now(" + timeFormat.format(now) + ")"
            )
        }

        // The first list containing the package wins, and an unlisted package is ignored.
        if (smsPackages.indexOf(packageName) > -1) {
            receiveSmsMessage(statusBarNotification, now, packageName)
        } else if (whatsAppPackages.indexOf(packageName) > -1) {
            receiveWhatsAppMessage(statusBarNotification, false, now)
        } else if (whatsAppBusinessPackages.indexOf(packageName) > -1) {
            receiveWhatsAppMessage(statusBarNotification, true, now)
        } else if (facebookPackages.indexOf(packageName) > -1) {
            receiveFacebookMessage(statusBarNotification, now)
        } else if (googleVoicePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveGoogleVoiceMessage")
            receiveGenericMessage(statusBarNotification, now, 6)
        } else if (hangoutsPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveHangoutsMessage")
            receiveGenericMessage(statusBarNotification, now, 7)
        } else if (instagramPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveInstagramMessage")
            receiveInstagramMessage(statusBarNotification, now)
        } else if (telegramPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveTelegramMessage")
            receiveGenericMessage(statusBarNotification, now, 9)
        } else if (linkedInPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveLinkedInMessage")
            receiveLinkedInMessage(statusBarNotification, now)
        } else if (viberPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveViberMessage")
            receiveGenericMessage(statusBarNotification, now, 11)
        } else if (skypePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receiveSkypeMessage")
            receiveGenericMessage(statusBarNotification, now, 12)
        } else if (linePackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Line Message")
            receiveGenericMessage(statusBarNotification, now, 13)
        } else if (kakaoPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive KakaoTalk Message")
            receiveGenericMessage(statusBarNotification, now, 14)
        } else if (signalPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Signal Message")
            receiveGenericMessage(statusBarNotification, now, 15)
        } else if (discordPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Discord Message")
            receiveGenericMessage(statusBarNotification, now, 16)
        } else if (teamsPackages.indexOf(packageName) > -1) {
            Logger.debug(TAG, "receive Ms Teams Message")
            receiveGenericMessage(statusBarNotification, now, 17)
        }
    }

    /**
     * Does nothing beyond the base call.
     */
    override fun onNotificationRemoved(sbn: StatusBarNotification) {
        super.onNotificationRemoved(sbn)
    }

    /**
     * Package lists that onNotificationPosted uses to choose a parser. smsPackages,
     * facebookPackages, signalPackages and messengerPackages are visible outside this class; the
     * others are private.
     */
    companion object {
        val smsPackages = listOf(
            "com.google.android.apps.messaging",
            "com.samsung.android.messaging",
            "com.calea.echo",
            "com.handcent.app.nextsms",
            "xyz.klinker.messenger",
            "com.verizon.messaging.vzmsgs",
            "com.textra",
            "com.p1.chompsms",
            "com.link.messages.sms",
            "com.samsung.android.communicationservice",
            "com.android.mms",
            "com.mysms.android.sms",
            "com.oneplus.mms",
            "com.microsoft.android.smsorganizer",
            "com.truecaller",
            "free.text.sms",
            "com.banana.studio.sms",
            "org.whiteglow.antinuisance",
            "sms.mms.messages.text.free",
            "com.moez.QKSMS",
            "com.messaging.textrasms.manager",
            "com.messages.chat",
            "rpkandrodev.yaata"
        )
        private val googleVoicePackages = listOf("com.google.android.apps.googlevoice", "")
        private val whatsAppPackages = listOf("com.whatsapp")
        private val whatsAppBusinessPackages = listOf("com.whatsapp.w4b")
        @JvmField
        val facebookPackages = listOf(
            "com.facebook.orca",
            "com.facebook.mlite",
            "com.facebook.katana"
        )
        private val hangoutsPackages = listOf("com.google.android.apps.dynamite")
        private val instagramPackages = listOf("com.instagram.android")
        private val telegramPackages = listOf("org.telegram.messenger")
        private val linkedInPackages = listOf("com.linkedin.android")
        private val viberPackages = listOf("com.viber.voip")
        private val skypePackages = listOf("com.skype.raider")
        private val linePackages = listOf("jp.naver.line.android")
        private val kakaoPackages = listOf("com.kakao.talk")
        @JvmField
        val signalPackages = listOf("org.thoughtcrime.securesms")
        private val discordPackages = listOf("com.discord")
        private val teamsPackages = listOf("com.microsoft.teams")

        /**
         * The concatenation keeps list order: facebookPackages first, then signalPackages, then
         * discordPackages.
         */
        val messengerPackages = facebookPackages + signalPackages + discordPackages

        /**
         * After the isolate characters are replaced and the string is trimmed, one leading and one
         * trailing "^" are removed. Example: "^Ana^" gives "Ana"; null stays null.
         */
        private fun normalize(input: String?): String? {
            var result = input
            if (result != null) {
                // Replace Unicode directional isolate characters with spaces
                result = result.replace('\u2068', ' ').replace('\u2069', ' ').trim()
                if (result.startsWith("^")) result = result.substring(1)
                if (result.endsWith("^")) result = result.substring(0, result.length - 1)
            }

            return result
        }

        /**
         * Used only for the arrival log line in onNotificationPosted.
         */
        private val timeFormat = SimpleDateFormat("HH:mm:ss.SSS")
        private const val TAG = "NotificationReceiver"

        /**
         * For the one package named below, drops everything up to the first colon past index 0 and
         * trims what remains. Example: "A: B" gives "B". Other packages get the value unchanged.
         * The !! throws on null, which receiveSmsMessage never passes.
         */
        private fun stripOnePlusPrefix(
            packageName: String?,
            nameOrNumber: String?
        ): String? {
            return if ("com.oneplus.mms" == packageName) {
                val pos = nameOrNumber!!.indexOf(":")
                if (pos > 0) {
                    nameOrNumber.substring(pos + 1).trim { it <= ' ' }
                } else {
                    nameOrNumber
                }
            } else {
                nameOrNumber
            }
        }
    }
}
