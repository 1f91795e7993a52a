/*
 * Robolectric tests of the status editing screen: adding, renaming and switching a status,
 * refusing a duplicate name, and refusing to delete a status while a running profile uses it. Most
 * tests reach the screen the way a user does, through openFromDrawer, then check the outcome in
 * the database with status(). Saves and loads run off the main thread, so await alternates
 * main-looper idling with short sleeps until a condition holds. Before each test the shared
 * billing state is reset, and after it the database is closed.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.app.AlertDialog
import app.billing.PurchaseResult
import app.contacts.model.MessageData
import app.contacts.model.ProfilesData
import app.contacts.model.StatusesBundle
import app.contacts.model.StatusesData
import app.core.ContactTags
import app.core.MenuData
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.MainAdsActivity
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.EditResponderStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Statuses (replies) through their screen, opened from the drawer of the start. */
@RunWith(RobolectricTestRunner::class)
class StatusesTest {
    /**
     * Gives the tests the repositories, profile lookup and billing component that they read and
     * drive directly, besides the screens.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    /** No purchase result of an earlier test is pending in the billing singleton. */
    @Before
    fun noPendingPurchase() {
        // Resetting alone is not enough; first suspends until the state flow actually emits NONE,
        // so no earlier purchase reaches this test.
        app.billingComponent.resetPurchaseState()
        runBlocking { app.billingComponent.purchaseState.first { it.state == PurchaseResult.NONE } }
    }

    @After
    fun forgetDatabase() {
        // Closes the shared database after every test, whatever the result.
        CallsAutoresponderDataBase.closeDatabase()
    }

    @Test
    fun aStatusIsAddedEditedSwitchedAndKept() {
        // Declared var because the screen is opened a second time below, to read back what was
        // saved.
        var screen = openFromDrawer()
        screen.findViewById<View>(R.id.add_status).performClick()
        val add = latestDialog()
        // The dialog's findViewById is nullable, so the double-bang fails at once if the field is
        // missing.
        add.findViewById<EditText>(R.id.new_status_name)!!.setText("Holiday")
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The name field showing the new name means the insert finished and the screen switched to
        // the new status.
        await { screen.findViewById<EditText>(R.id.set_name).text.toString() == "Holiday" }
        // The row id stays fixed through the rename, so it finds the same status later.
        val id = status("Holiday")!!.statusesData.recordId!!
        // its empty reply knows its status
        assertEquals(id, status("Holiday")!!.messageData.statusId)

        // WhatsApp is not bought: its switch offers the unlock
        screen.findViewById<View>(R.id.whatsapp_resp).performClick()
        // Lets the fragment transaction commit; until then the unlock dialog cannot be found by
        // its tag.
        ShadowLooper.idleMainLooper()
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("unlock_default_profile_dialog"))
        // SMS answers once the app may read notifications: off, then on again
        Settings.Secure.putString(app.contentResolver, "enabled_notification_listeners",
            ComponentName(app, "NotificationReceiver").flattenToString())
        // The status starts with SMS on, so the first click stores 0 and the second stores 1
        // again.
        screen.findViewById<View>(R.id.sms_resp).performClick()
        await { status("Holiday")!!.statusesData.respondToSms == 0 }
        screen.findViewById<View>(R.id.sms_resp).performClick()
        await { status("Holiday")!!.statusesData.respondToSms == 1 }
        // Advances the main clock 300 ms so that delayed tasks left by the toggles run before the
        // fields are edited.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)

        screen.findViewById<EditText>(R.id.set_name).setText("Vacation")
        val reply = screen.findViewById<EditText>(R.id.assign_msg)
        reply.setText("Away, ")
        // With the cursor at the end, the tag chosen below is appended after "Away, ".
        reply.setSelection(reply.length())
        // Granted before the tag button is pressed, because the test needs that button to open its
        // list of tags.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        screen.findViewById<View>(R.id.add_tag).performClick()
        // Position 0 is the first tag, so the text becomes "Away, " plus ContactTags.getTag(0).
        latestDialog().listView.performItemClick(null, 0, 0)
        assertEquals("Away, " + ContactTags.getTag(0), reply.text.toString())
        screen.findViewById<View>(R.id.btn_done).performClick()
        // Done saves and closes the screen; isFinishing turning true shows the close was reached.
        await { screen.isFinishing }

        // A fresh screen holds none of the edited views, so what follows is read back from
        // storage.
        screen = openFromDrawer()
        val spinner = screen.findViewById<Spinner>(R.id.statuses)
        // Chosen by record id, because the name has changed; first throws if no spinner item has
        // that id.
        spinner.setSelection((0 until spinner.count).first { (spinner.getItemAtPosition(it) as StatusesBundle).statusesData.recordId == id })
        await { screen.findViewById<EditText>(R.id.set_name).text.toString() == "Vacation" }
        assertEquals("Away, " + ContactTags.getTag(0), screen.findViewById<EditText>(R.id.assign_msg).text.toString())
        // The toggle still being on shows that respondToSms = 1 was saved with the rename.
        assertTrue(screen.findViewById<ToggleButton>(R.id.sms_resp).isChecked)
    }

    @Test
    fun aNameThatExistsIsRefused() {
        val screen = openFromDrawer()
        // The first emission of all statuses; existing[0] needs at least one, the defaults of a
        // new database.
        val existing = runBlocking { app.statusesRepository.getAllStatuses().first() }
        screen.findViewById<View>(R.id.add_status).performClick()
        val add = latestDialog()
        add.findViewById<EditText>(R.id.new_status_name)!!.setText(existing[0].statusesData.name)
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A dialog that differs from the add dialog is the refusal shown in its place.
        await { latestDialog() !== add }
        assertEquals(app.getString(R.string.add_status_duplicate_name),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Gives any late insert 300 ms of main-looper time, so the unchanged count below proves
        // none happened.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertEquals(existing.size, runBlocking { app.statusesRepository.getAllStatuses().first() }.size)
    }

    @Test
    fun aStatusIsDeletedOnlyWhenNoRunningProfileUsesIt() {
        // the new database's default replies and default profile come first
        await { runBlocking(Dispatchers.IO) { app.deviceProfileLookup.getDefaultProfileId() } > 0 }
        val id = runBlocking {
            // A null id lets the database assign one; insertMessage returns a Long, which is
            // narrowed to the Int that insertStatus takes.
            val messageId = app.messageRepository.insertMessage(MessageData(null, 1, "In a meeting", -1))
            app.statusesRepository.insertStatus("Meeting", 1, messageId.toInt())
        }
        val profile = ProfilesData()
        profile.statusId = id
        profile.statusType = 1
        // Saved and activated, the profile makes "Meeting" a status in use by a running profile.
        val profileId = runBlocking { app.deviceProfileLookup.saveAndActivateProfile(profile) }
        // Built with a status_id extra instead of from the drawer, so the screen opens on the new
        // status directly.
        val screen = Robolectric.buildActivity(EditResponderStatus::class.java,
            Intent(app, EditResponderStatus::class.java).putExtra("status_id", id)).setup().get()
        await { screen.findViewById<EditText>(R.id.set_name).text.toString() == "Meeting" }

        screen.findViewById<View>(R.id.delete_status).performClick()
        await { ShadowDialog.getLatestDialog() != null }
        assertEquals(app.getString(R.string.delete_active_status),
            latestDialog().findViewById<TextView>(android.R.id.message)!!.text.toString())
        // The refusal left the row in place.
        assertNotNull(status("Meeting"))

        // Once its profile is inactive, the status no longer blocks deletion.
        runBlocking { withContext(Dispatchers.IO) { app.deviceProfileLookup.setActive(profileId, false) } }
        // This reference lets the wait below notice the next dialog, the delete confirmation.
        val refused = latestDialog()
        screen.findViewById<View>(R.id.delete_status).performClick()
        await { latestDialog() !== refused }
        // The positive button confirms, and the row then disappears.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        await { status("Meeting") == null }

        // a status without an id (not stored yet) asks nothing and throws nothing
        val field = EditResponderStatus::class.java.getDeclaredField("currentStatus")
        // currentStatus is private, so it is reached by reflection.
        field.isAccessible = true
        // Lets the delete's own delayed work end first, so a late dialog cannot be mistaken for
        // one caused by the next click.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        // StatusesData with a null id stands for a status that has not been stored yet.
        field.set(screen, StatusesBundle(StatusesData(null, 1, "New"), MessageData(null, 1, "", -1), emptyList(), emptyList()))
        // Nullable, because no dialog may have been recorded; the identity check below holds only
        // if the click showed none.
        val last: Dialog? = ShadowDialog.getLatestDialog()
        screen.findViewById<View>(R.id.delete_status).performClick()
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS)
        assertTrue(ShadowDialog.getLatestDialog() === last)
    }

    /** The screen as the drawer item "Edit responder status" of MainAdsActivity starts it. */
    private fun openFromDrawer(): EditResponderStatus {
        // A full main activity is needed, because the screen is reached through the click on its
        // menu list.
        val main = Robolectric.buildActivity(MainAdsActivity::class.java).setup().get()
        // Lets the menu list receive its items before its adapter is read.
        ShadowLooper.idleMainLooper()
        val menu = main.findViewById<ExpandableListView>(R.id.menu_list)
        val adapter = menu.expandableListAdapter
        // Finds the group whose openScreen is the status screen's class name; first throws if the
        // menu has no such entry.
        val item = (0 until adapter.groupCount).first { (adapter.getGroup(it) as MenuData).openScreen == EditResponderStatus::class.java.name }
        // Clicks the group itself, at its position and with its id, as a tap on it would.
        menu.performItemClick(null, item, adapter.getGroupId(item))
        // The click only records the intent; building the screen from it keeps all of its extras.
        val started = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(EditResponderStatus::class.java, started).setup().get()
        // A filled spinner and a non-empty name mean the statuses are loaded and one is shown.
        await { screen.findViewById<Spinner>(R.id.statuses).count > 0 && screen.findViewById<EditText>(R.id.set_name).text.isNotEmpty() }
        return screen
    }

    /**
     * Reads one emission of all statuses; gives null when none has the name, and the first match
     * if several do.
     */
    private fun status(name: String): StatusesBundle? =
        runBlocking { app.statusesRepository.getAllStatuses().first() }.firstOrNull { it.statusesData.name == name }

    /**
     * The cast throws when no dialog has been shown or when the latest is not an AppCompat
     * AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Checks first, then advances the main looper 20 ms and sleeps 10 ms so background threads can
     * progress; after 5000 ms of wall time it fails with "timed out".
     */
    private fun await(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}
