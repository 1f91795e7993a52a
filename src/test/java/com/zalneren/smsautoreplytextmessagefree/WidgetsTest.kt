/*
 * Robolectric tests of two home-screen widgets, driven through the shadow AppWidgetManager: a
 * widget id is bound to a provider, an update is requested, and the text or image of the rendered
 * view is read. Profiles start and stop through StatusHandler, whose onHandleIntent the tests call
 * directly. Every test waits first for the new database's default profile, and the database is
 * closed after each test.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.callreceiver.ProfileController
import com.zalneren.callsautoresponder.callreceiver.StatusHandler
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.widget.CallsAutoresponderWidget
import com.zalneren.callsautoresponder.widget.OneStatusWidget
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
import java.time.Duration

/** The status widget with the reply counter (J18) and the one-tap default profile widget. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication
    /**
     * The shadow lets the tests bind widget ids without a launcher and read the views the widgets
     * render.
     */
    private val widgets = shadowOf(AppWidgetManager.getInstance(app))

    @Before
    fun waitForTheDefaultProfile() {
        waitFor("the default profile") { io { app.deviceProfileLookup.getDefaultProfileId() } != 0 }
    }

    @After
    fun forgetDatabase() {
        CallsAutoresponderDataBase.closeDatabase()
    }

    private fun runStatusHandler(intent: Intent) {
        // Creates the service but does not start it; its protected onHandleIntent is called by
        // reflection inside io. This runs the intent on an IO thread and blocks until it is done.
        val service = Robolectric.buildService(StatusHandler::class.java, intent).create().get()
        val handle = StatusHandler::class.java.getDeclaredMethod("onHandleIntent", Intent::class.java)
        handle.isAccessible = true
        io { handle.invoke(service, intent) }
    }

    @Test
    fun statusWidgetShowsNoProfileThenTheRunningOneWithItsReplies() {
        widgets.bindAppWidgetId(1, ComponentName(app, CallsAutoresponderWidget::class.java))
        // Null until the widget has rendered a view with that text field.
        fun shown() = widgets.getViewFor(1)?.findViewById<TextView>(R.id.textView)?.text?.toString()
        CallsAutoresponderWidget.requestUpdate(app)
        // "x" is what the widget shows while no profile runs.
        waitFor("no profile running") { shown() == "x" }

        val profileId = io {
            // The message is inserted first, because the status needs its id; the profile is only
            // saved here, not activated.
            val statusId = app.statusesRepository.insertStatus("Gym", 1, app.messageRepository.insertMessage(MessageData(null, 1, "Training", -1)).toInt())
            app.deviceProfileLookup.saveProfile(ProfilesData(null, statusId, 1, 1, 0, null, null, null, null,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, null))
        }
        // ACTION_ON with the profile's id starts it, so the counter appears at 0.
        runStatusHandler(Intent("com.zalneren.callsautoresponder.ACTION_ON").putExtra("profile_id", profileId))
        waitFor("the profile runs with no reply yet") { shown() == "0" }

        io {
            val sendingId = app.sendingMessagesRepository.insert(profileId, 1, 1, "Gym", "+15550001111", "Ann", 3, "Training", 2, 1)
            // Records one reply sent under the profile, then counts it, which moves the widget
            // from "0" to "1".
            ProfileController.incrementAndUpdateWidget(app, sendingId)
        }
        waitFor("one reply counted") { shown() == "1" }
    }

    @Test
    fun oneTapWidgetTurnsTheDefaultProfileOnAndOff() {
        widgets.bindAppWidgetId(2, ComponentName(app, OneStatusWidget::class.java))
        fun button() = widgets.getViewFor(2)?.findViewById<ImageButton>(R.id.imageButton)
        // Compares the resource the shown drawable was created from; false while there is no
        // button or no drawable.
        fun shows(drawable: Int) = button()?.drawable?.let { shadowOf(it).createdFromResId == drawable } == true
        fun tap() {
            button()!!.performClick()
            var intent: Intent? = null
            // The click only records the service start; the intent is taken from the shadow and
            // handled by hand below.
            waitFor("the tap starts StatusHandler") { shadowOf(app).nextStartedService?.also { intent = it } != null }
            runStatusHandler(intent!!)
        }
        // The first tap is expected to make this default profile the current one.
        val defaultId = io { app.deviceProfileLookup.getDefaultProfileId() }
        OneStatusWidget.requestOneStatusUpdate(app)
        waitFor("the button offers to turn on") { shows(R.drawable.app_on) }

        tap()
        assertEquals(defaultId, io { ProfileController.getCurrentProfileId() })
        waitFor("the button offers to turn off") { shows(R.drawable.app_off) }

        tap()
        // -1 means no profile is current after the second tap.
        assertEquals(-1, io { ProfileController.getCurrentProfileId() })
        waitFor("the button offers to turn on again") { shows(R.drawable.app_on) }
    }
}
