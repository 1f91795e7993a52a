/*
 * Runs the reply engine under Robolectric against the app's real database. runningProfile stores a
 * message, a status and a profile, then starts that profile through StatusHandler's
 * onHandleIntent. post hands message notifications with a reply action to one NotificationReceiver
 * per test; replySent reads the reply text back from the broadcast that action fired, and reports
 * reads the rows recorded for the profile's latest run. Missed calls are driven by phone-state
 * broadcasts and checked through the shadow SmsManager. Positive checks poll with waitFor, while
 * checks for the absence of a reply or SMS idle for a fixed span and then look once.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.provider.ContactsContract
import android.speech.tts.TextToSpeech
import android.service.notification.StatusBarNotification
import android.telephony.SmsManager
import android.telephony.TelephonyManager
import androidx.core.app.NotificationCompat
import androidx.core.app.RemoteInput
import app.contacts.model.BlockListData
import app.contacts.model.ContactListsData
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import app.contacts.model.SendingMessagesData
import app.core.SettingsHandler
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.StatusHandler
import com.zalneren.callsautoresponder.callreceiver.TextToSpeachService
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.service.NotificationReceiver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import java.time.Duration

/** Replies to messenger and SMS-app notifications (J13) and to missed calls by SMS (J14) while a profile runs. */
@RunWith(RobolectricTestRunner::class)
class RepliesTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    @Before
    fun waitForTheDefaultProfile() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The default SmsManager shadow is shared by the whole process, so its last sent message
        // is cleared here; otherwise smsSent could return an SMS from an earlier test.
        @Suppress("DEPRECATION")
        shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams()
        // The application creates the default profile asynchronously and the id reads 0 until it
        // exists, so tests wait before adding their own profile.
        waitFor("the default profile") { io { app.deviceProfileLookup.getDefaultProfileId() } != 0 }
    }

    @After
    fun forgetDatabase() {
        // Closing the database after each test makes the next test's application open it afresh.
        CallsAutoresponderDataBase.closeDatabase()
    }

    /** A profile running now whose status answers WhatsApp when [whatsApp], SMS always. */
    private fun runningProfile(whatsApp: Boolean): Int {
        // The message is stored first because the status takes its id; the status is then re-read
        // and updated to set respondToWhatsapp to 1 or 0 before the profile that points at it is
        // saved.
        val profileId = io {
            val messageId = app.messageRepository.insertMessage(MessageData(null, 1, "Back soon", -1))
            val statusId = app.statusesRepository.insertStatus("Away", 1, messageId.toInt())
            app.statusesRepository.updateStatus(app.statusesRepository.getStatus(statusId)!!.apply { respondToWhatsapp = if (whatsApp) 1 else 0 })
            app.deviceProfileLookup.saveProfile(ProfilesData(null, statusId, 1, 1, 0, null, null, null, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, null))
        }
        // The ACTION_ON intent carries the new profile id; onHandleIntent is not public, so it is
        // called by reflection with access opened, inside io like the other database work here.
        val intent = Intent("com.zalneren.callsautoresponder.ACTION_ON").putExtra("profile_id", profileId)
        val service = Robolectric.buildService(StatusHandler::class.java, intent).create().get()
        val handle = StatusHandler::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        io { handle.invoke(service, intent) }
        return profileId
    }

    /**
     * Created on first use and reused for every post within a test.
     */
    private val listener by lazy { Robolectric.buildService(NotificationReceiver::class.java).create().get() }
    /**
     * The counter gives each post a distinct notification id, PendingIntent request code and
     * action name; the second post, for example, uses 2 and "reply.2", so replies to different
     * posts never mix.
     */
    private var posted = 0

    /** Posts a message notification of [pkg] with a "Reply" action; gives its reply action name. */
    private fun post(pkg: String, sender: String, text: String): String {
        val action = "reply.${++posted}"
        // FLAG_MUTABLE is required because RemoteInput adds the reply text to the intent when the
        // action is sent.
        val reply = PendingIntent.getBroadcast(app, posted, Intent(action), PendingIntent.FLAG_MUTABLE)
        val notification = NotificationCompat.Builder(app, "messages")
            .setSmallIcon(android.R.drawable.sym_action_chat).setContentTitle(sender).setContentText(text)
            .addAction(NotificationCompat.Action.Builder(0, "Reply", reply).addRemoteInput(RemoteInput.Builder("text").build()).build())
            .build()
        // Delivered by calling onNotificationPosted directly, with the package given both as
        // package and as op package and the counter as the notification id.
        listener.onNotificationPosted(StatusBarNotification(pkg, pkg, posted, null, 10123, 0, 0, notification,
            Process.myUserHandle(), System.currentTimeMillis()))
        return action
    }

    /** The text sent through the reply action [action], or null while none was sent. */
    private fun replySent(action: String): String? = shadowOf(app).broadcastIntents.firstOrNull { it.action == action }
        ?.let { RemoteInput.getResultsFromIntent(it)?.getCharSequence("text")?.toString() }

    /**
     * Only rows of the profile's lastRunId count, so rows of earlier runs never show here.
     */
    private fun reports(profileId: Int): List<SendingMessagesData> =
        io { app.sendingMessagesRepository.getSendingMessages(profileId, app.deviceProfileLookup.getProfile(profileId)!!.lastRunId) }

    /** Waits as long as a reply takes, then tells there was none. */
    private fun assertNoReply(action: String) {
        // 50 rounds of 20 ms looper time and a 10 ms real sleep give one second of main-looper
        // time and half a second of wall time for background work.
        repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
        assertEquals(null, replySent(action))
    }

    @Test
    fun whatsAppMessageIsAnsweredThroughItsReplyActionAndRecorded() {
        val profileId = runningProfile(whatsApp = true)
        // The counter is read before posting, so the check below needs only an increase of exactly
        // one.
        val counter = SettingsHandler.getInstance(app).getInt("respond_counter", 0)

        val action = post("com.whatsapp", "Anna", "Are you there?")
        // Polls on the recorded report; the reply text and report fields are only read once it
        // exists.
        waitFor("the reply is recorded") { reports(profileId).isNotEmpty() }

        assertEquals("Back soon", replySent(action))
        val report = reports(profileId).single()
        assertEquals("Anna", report.displayName)
        // Type 3 is the value the reports list shows as WhatsApp.
        assertEquals(3, report.sendType)
        // The report keeps the message id, so the text is read back through the message
        // repository.
        assertEquals("Back soon", io { app.messageRepository.getMessage(report.message)!!.message })
        assertEquals(counter + 1, SettingsHandler.getInstance(app).getInt("respond_counter", 0))
    }

    @Test
    fun onlyTheMessengersOfTheStatusAreAnswered() {
        // With WhatsApp off in the status, the WhatsApp post must get no reply while the messaging
        // app's post is answered.
        val profileId = runningProfile(whatsApp = false)

        assertNoReply(post("com.whatsapp", "Anna", "Are you there?"))
        val sms = post("com.google.android.apps.messaging", "Bob", "Call me")
        waitFor("the SMS app's message is answered") { replySent(sms) != null }
        assertEquals("Back soon", replySent(sms))
        // Requiring the list to equal one report of type 1 also proves that no WhatsApp reply was
        // recorded.
        waitFor("the reply is recorded") { reports(profileId).map { it.sendType } == listOf(1) }
    }

    @Test
    fun aSecondMessageInsideTheRepeatIntervalIsNotAnswered() {
        val profileId = runningProfile(whatsApp = true)
        // Gives this profile a repeat interval, stored as text under its per-profile key, so a
        // later message from the same sender inside it gets no reply.
        CallsAutoresponderApplication.getAppPreferences(app).edit().putString("profile${profileId}_respond_after_key", "5").commit()

        val first = post("com.whatsapp", "Anna", "Are you there?")
        waitFor("the first message is answered") { replySent(first) != null }
        // past the two seconds in which any message of the sender counts as the same one
        Thread.sleep(2100)
        // The second post comes after the two-second window, so it is refused by the interval
        // rather than merged with the first; the single report confirms that.
        assertNoReply(post("com.whatsapp", "Anna", "Hello?"))
        assertEquals(1, reports(profileId).size)
    }

    @Test
    fun aContactWithAPersonalizedReplyGetsItInsteadOfTheStatusText() {
        // The contacts provider from ContactListsTest is registered under the contacts authority
        // before the profile starts.
        Robolectric.setupContentProvider(ContactListsTest.Contacts::class.java, ContactsContract.AUTHORITY)
        val profileId = runningProfile(whatsApp = true)
        io {
            val statusId = app.deviceProfileLookup.getProfile(profileId)!!.statusId
            // The personalized message is stored for the profile's status, and its id is put on
            // the contact's list row so that contact's messages get it.
            val messageId = app.messageRepository.insertMessage(MessageData(null, 2, "Anna, I call you tonight", statusId)).toInt()
            app.contactListsRepository.insertContactToList(ContactListsData(null, statusId, 2, "anna-key", 11, "Anna", messageId))
        }

        val anna = post("com.whatsapp", "Anna", "Are you there?")
        waitFor("Anna is answered") { replySent(anna) != null }
        assertEquals("Anna, I call you tonight", replySent(anna))
        val bob = post("com.whatsapp", "Bob", "Where are you?")
        // The second sender has no list row, so it gets the status text; waiting for the second
        // report ensures its reply has been handled.
        waitFor("Bob is answered") { reports(profileId).size == 2 }
        assertEquals("Back soon", replySent(bob))
    }

    /** The messages given to TextToSpeachService so far. */
    private fun speeches() = shadowOf(app).allStartedServices.filter { it.component?.className == TextToSpeachService::class.java.name }

    /** Runs TextToSpeachService with [speeches] on a ready engine; gives what the engine spoke. */
    private fun speak(speeches: List<Intent>): List<String> {
        // The service is created with the first intent and then receives every intent through
        // startCommand; the shadow engine's init callback is fired by hand with SUCCESS, and
        // spokenTextList is what the engine spoke.
        val service = Robolectric.buildService(TextToSpeachService::class.java, speeches[0]).create()
        speeches.forEach { service.withIntent(it).startCommand(0, 1) }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        tts.onInitListener.onInit(TextToSpeech.SUCCESS)
        return tts.spokenTextList
    }

    @Test
    fun aProfileThatReadsAloudSpeaksEachMessengersMessageAndStillReplies() {
        val profileId = runningProfile(whatsApp = true)
        // Telegram is switched on for the same status so both messenger posts qualify for a reply.
        io { app.statusesRepository.updateStatus(app.statusesRepository.getStatus(app.deviceProfileLookup.getProfile(profileId)!!.statusId)!!.apply { respondToTelegram = 1 }) }
        CallsAutoresponderApplication.getAppPreferences(app).edit().putBoolean("profile${profileId}_read_out_key", true).commit()

        val whatsApp = post("com.whatsapp", "Nina Park", "Are you there?")
        val telegram = post("org.telegram.messenger", "Tom", "Call me")
        waitFor("both messages are answered") { replySent(whatsApp) != null && replySent(telegram) != null }

        // Compared as sets because the order of the two spoken lines is not fixed.
        assertEquals(setOf("Received a WhatsApp message from Nina Park Is Are you there?", "Received a Telegram message from Tom Is Call me"),
            speak(speeches()).toSet())
    }

    @Test
    fun readAloudWithoutReplyingSpeaksANameOnlySenderOnceAndAnswersNothing() {
        val profileId = runningProfile(whatsApp = true)
        // With this per-profile key set, messages are read aloud but never answered.
        CallsAutoresponderApplication.getAppPreferences(app).edit().putBoolean("profile${profileId}_tts_only_no_reepond_key", true).commit()

        val first = post("com.whatsapp", "Nina Park", "Are you there?")
        waitFor("the message is spoken") { speeches().isNotEmpty() }
        // the same sender again within two seconds is the same message, once its keys were recorded
        val second = post("com.whatsapp", "Nina Park", "Hello?")
        // Neither post may get a reply, and exactly one spoken line proves the second post counted
        // as the same message.
        assertNoReply(first)
        assertNoReply(second)
        assertEquals(listOf("Received a WhatsApp message from Nina Park Is Are you there?"), speak(speeches()))
        // Without a reply nothing is recorded for the run.
        assertEquals(0, reports(profileId).size)
    }

    /**
     * Each state is sent as its own broadcast and the main looper is idled after it, so the
     * receiver sees the states in order; RINGING then IDLE makes a missed call, while OFFHOOK in
     * between makes an answered one.
     */
    private fun call(number: String, vararg states: String) {
        for (state in states) {
            app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number))
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Suppress("DEPRECATION")
    private fun smsSent() = shadowOf(SmsManager.getDefault()).lastSentTextMessageParams

    @Test
    fun aMissedCallIsAnsweredBySmsAndRecorded() {
        val profileId = runningProfile(whatsApp = false)

        call("+16505550123", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE)
        waitFor("the reply is recorded") { reports(profileId).isNotEmpty() }

        // The SMS goes to the caller's number with the status text.
        assertEquals("+16505550123", smsSent().destinationAddress)
        assertEquals("Back soon", smsSent().text)
        assertEquals(listOf(18), reports(profileId).map { it.sendType })
    }

    @Test
    fun noSmsWithoutAProfileForAnAnsweredCallOrForABlockedNumber() {
        // The same fixed wait as assertNoReply, checked against the SMS shadow.
        fun assertNoSms() {
            repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(10) }
            assertEquals(null, smsSent())
        }
        // No profile of the test runs yet, so a missed call sends nothing.
        call("+16505550123", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE)
        assertNoSms()

        val profileId = runningProfile(whatsApp = false)
        // OFFHOOK between ringing and idle marks the call as answered, so no SMS follows.
        call("+16505550123", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE)
        assertNoSms()

        // A block row for the profile's status and a second number; a missed call from that number
        // must send nothing.
        io { app.blockListRepository.insertBlock(BlockListData(null, app.deviceProfileLookup.getProfile(profileId)!!.statusId, "+16505550199", null, null)) }
        call("+16505550199", TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE)
        assertNoSms()
        // None of the three calls records a report for the run.
        assertEquals(0, reports(profileId).size)
    }
}
