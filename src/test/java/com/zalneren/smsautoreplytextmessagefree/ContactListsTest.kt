/*
 * Drives the block-list and personalized-reply screens under Robolectric against a fake contacts
 * provider, then checks both what the screens show and what the repositories store. Each test adds
 * entries through chooseToAdd, which opens the add dialog and confirms one option. For contacts or
 * a group it goes on with pickContacts or pickGroup, which build the picker from the intent the
 * screen started and hand the picker's result back. waitUntil pumps the main looper until the list
 * reaches an expected count, because rows appear only after background database work. Setup
 * registers the provider and grants READ_CONTACTS before any screen starts, and teardown clears
 * the database singletons so the next test gets new instances.
 */
package com.zalneren.smsautoreplytextmessagefree

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.ContactsContract
import android.telephony.PhoneNumberUtils
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBindings
import app.db.convert.ContactNames
import app.viewmodel2.BlockListViewModel
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase
import com.zalneren.callsautoresponder.screen.BlockList
import com.zalneren.callsautoresponder.screen.ContactsPickerActivity
import com.zalneren.callsautoresponder.screen.GroupChooser
import com.zalneren.callsautoresponder.screen.PersonalizedContactList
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** A status's block list and its personalized replies, with contacts and a group from the phone. */
@RunWith(RobolectricTestRunner::class)
class ContactListsTest {
    /**
     * The cast throws if the manifest names another Application class; the tests need it to reach
     * the app's repositories.
     */
    private val app = RuntimeEnvironment.getApplication() as CallsAutoresponderApplication

    /** Three contacts; Bob and Carl are in the group Friends (id 5). */
    class Contacts : ContentProvider() {
        /**
         * Rows answer any requested column by name; a column a row lacks, such as group_row_id for
         * Anna, comes back null in the cursor.
         */
        private val contacts = listOf(
            mapOf("_id" to "11", "contact_id" to "11", "lookup" to "anna-key", "display_name" to "Anna", "data1" to "+16502530000"),
            mapOf("_id" to "12", "contact_id" to "12", "lookup" to "bob-key", "display_name" to "Bob", "data1" to "+16502530001", "group_row_id" to "5"),
            mapOf("_id" to "13", "contact_id" to "13", "lookup" to "carl-key", "display_name" to "Carl", "data1" to "+16502530002", "group_row_id" to "5"))
        /**
         * The single group row; its _id matches the group_row_id of Bob and Carl.
         */
        private val groups = listOf(mapOf("_id" to "5", "title" to "Friends", "summ_count" to "2"))

        /**
         * Answers every contacts query from the in-memory tables, ignoring the selection text and
         * sort order and filtering only by argument values and the URI path.
         */
        override fun query(uri: Uri, projection: Array<String>, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
            val path = uri.path!!
            // MIME item types among the arguments are dropped because no row holds them, and a
            // query whose only argument is a MIME type would otherwise return nothing. The last
            // segment of a /contacts/lookup/ URI is added as a key. For example, arguments of an
            // item type and "5" leave the key "5", which matches Bob and Carl through
            // group_row_id.
            val keys = args.orEmpty().filterNot { it.startsWith("vnd.android.cursor.item/") } +
                    (if (path.startsWith("/contacts/lookup/")) listOf(uri.lastPathSegment!!) else emptyList())
            // Any /groups path returns the group table whatever the keys. A contact row passes
            // when there are no keys or when some key equals one of its values. A /phone_lookup/
            // path also keeps only rows whose data1 PhoneNumberUtils.compare accepts against the
            // last path segment.
            val rows = if (path.startsWith("/groups")) groups else contacts.filter { row ->
                (keys.isEmpty() || keys.any { it in row.values }) &&
                        (!path.startsWith("/phone_lookup/") || PhoneNumberUtils.compare(uri.lastPathSegment, row["data1"]))
            }
            // Values are laid out in the caller's projection order, so the cursor has exactly the
            // requested columns.
            return MatrixCursor(projection).apply { rows.forEach { row -> addRow(projection.map { row[it] }) } }
        }

        /**
         * onCreate returns true so the provider can be set up. The write methods below change
         * nothing and report no rows, so the tables stay the same for the whole test.
         */
        override fun onCreate() = true
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Before
    fun contactsOfThePhone() {
        // Registered under the contacts authority, so every contacts query the app makes reaches
        // this fake provider.
        Robolectric.setupContentProvider(Contacts::class.java, ContactsContract.AUTHORITY)
        // Granted before any screen is built, so permission checks made while the screens are
        // created already pass.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
    }

    @After
    fun forgetDatabase() {
        // Both singletons are cleared by reflection, by field name. The as? cast closes a value
        // only when it is a database; any other value is just set to null.
        for ((type, name) in listOf(CallsAutoresponderDataBase::class.java to "INSTANCE", ContactNames::class.java to "instance")) {
            val field = type.getDeclaredField(name)
            field.isAccessible = true
            (field.get(null) as? CallsAutoresponderDataBase)?.close()
            // Static fields take null as the receiver; clearing them keeps the next test from
            // getting this test's instances.
            field.set(null, null)
        }
    }

    /** Runs the main looper, giving Room's threads time, until [done] holds. */
    private fun waitUntil(done: () -> Boolean) {
        // At most 500 rounds. Each round gives 200 ms of looper time and then a 20 ms real sleep;
        // the sleep lets Room's executor threads, which the looper does not drive, finish. The
        // condition is checked after each idle, so even a condition that already holds costs one
        // round.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            if (done()) return
            Thread.sleep(20)
        }
        // Reached only when done never held in any round.
        fail("timed out")
    }

    /** The add button, then [position] in the chooser of what to add. */
    private fun chooseToAdd(screen: Activity, position: Int) {
        screen.findViewById<View>(R.id.add_btn).performClick()
        // Taken as the latest dialog shown, so the add button has to show the chooser during the
        // click itself.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Checking the item only records the choice; the positive button acts on it.
        dialog.listView.setItemChecked(position, true)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the confirmation posted, such as starting the picker for a result, before the
        // caller reads the started intent.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Picks the contacts at [rows] in ContactsPickerActivity and hands its result to [screen]. */
    private fun pickContacts(screen: Activity, vararg rows: Int) {
        // The launched intent is used twice: to build the picker and to route the result back to
        // the matching request.
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(ContactsPickerActivity::class.java, started).setup().get()
        val list = picker.findViewById<ListView>(R.id.contact_list)
        // The picker loads its three contacts asynchronously, so rows are checked only once all
        // three are in the adapter.
        waitUntil { list.adapter.count == 3 }
        // Each row view is built fresh from the adapter and its checkbox is clicked. In this
        // test's data, rows 0 and 1 are Anna and Bob, as the stored numbers below show.
        rows.forEach { list.adapter.getView(it, null, list).findViewById<CheckBox>(R.id.check).performClick() }
        picker.findViewById<View>(R.id.adds_btn).performClick()
        // Delivers the picker's result code and data to the screen as if the picker had finished.
        shadowOf(screen).receiveResult(started, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Chooses the group Friends in GroupChooser and hands its result to [screen]. */
    private fun pickGroup(screen: Activity) {
        val started = shadowOf(screen).nextStartedActivityForResult.intent
        val chooser = Robolectric.buildActivity(GroupChooser::class.java, started).setup().get()
        // The list has no id, so it is taken as the first child of the content view.
        val list = chooser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        waitUntil { list.adapter.count == 1 }
        // Position 0 with id 5 matches the Friends row of the fake group table.
        list.performItemClick(list.adapter.getView(0, null, list), 0, 5)
        shadowOf(screen).receiveResult(started, shadowOf(chooser).resultCode, shadowOf(chooser).resultIntent)
    }

    /** The row whose view [viewId] shows [text] (the list laid out first, so it has its rows). */
    private fun rowShowing(list: RecyclerView, viewId: Int, text: String): View {
        // An exact 1080 by 1920 measure and layout makes the RecyclerView bind view holders;
        // without a layout pass, findViewHolderForAdapterPosition finds none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        // Every adapter position must have a laid-out holder, or the !! throws. single fails when
        // no row, or more than one row, shows the text.
        return (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(viewId).text.toString() == text }
    }

    /** Long-presses the row showing the first of [texts], taps the others, then deletes them. */
    private fun deleteRows(screen: Activity, list: RecyclerView, viewId: Int, vararg texts: String) {
        // All rows are looked up before any click. A long click on the first row starts the
        // selection, plain clicks on the rest add to it, and the delete button acts on that
        // selection.
        texts.map { rowShowing(list, viewId, it) }.forEachIndexed { i, row ->
            if (i == 0) row.performLongClick() else row.performClick()
        }
        screen.findViewById<View>(R.id.btn_delete).performClick()
    }

    @Test
    fun blockListTakesANumberARangeContactsAndAGroupAndDeletesSelected() {
        // status_id 1 selects the status whose block list is shown and stored.
        val screen = Robolectric.buildActivity(BlockList::class.java,
            Intent(app, BlockList::class.java).putExtra("status_id", 1)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.block_list)
        // Reads status 1's entries straight from the repository. A single number is kept as it is
        // and a range becomes start-end, for example +16505550200-+16505550299.
        fun stored() = runBlocking { app.blockListRepository.getBlockList(1) }.map { it.phone ?: "${it.startRange}-${it.endRange}" }

        // Option 0 adds a single number. It is typed with punctuation, and the final assertion
        // shows it stored as +16505550100.
        chooseToAdd(screen, 0)
        screen.findViewById<EditText>(R.id.block_number).setText("(650) 555-0100")
        screen.findViewById<View>(R.id.add_block_number).performClick()
        waitUntil { list.adapter!!.itemCount == 1 }

        // Option 1 adds a range; both ends are typed with spaces.
        chooseToAdd(screen, 1)
        screen.findViewById<EditText>(R.id.start_block_range).setText("650 555 0200")
        screen.findViewById<EditText>(R.id.end_block_range).setText("650 555 0299")
        // Finds the view with this id inside the view of the same id, so the click reaches the
        // nested button and not the outer container.
        ViewBindings.findChildViewById<View>(screen.findViewById(R.id.add_range_of_numbers), R.id.add_range_of_numbers)!!.performClick()
        waitUntil { list.adapter!!.itemCount == 2 }

        // Option 2 adds contacts. Anna and Bob are picked, so the count goes from 2 to 4.
        chooseToAdd(screen, 2)
        pickContacts(screen, 0, 1)
        waitUntil { list.adapter!!.itemCount == 4 }

        // Bob, in the group, is listed already
        chooseToAdd(screen, 3)
        // Friends holds Bob and Carl, so only Carl is added: the count goes from 4 to 5.
        pickGroup(screen)
        waitUntil { list.adapter!!.itemCount == 5 }
        // Entries come back in insertion order, with every number in the normalized +1 form.
        assertEquals(listOf("+16505550100", "+16505550200-+16505550299", "+16502530000", "+16502530001", "+16502530002"), stored())
        // Checks that Carl's row shows his name; rowShowing throws otherwise.
        rowShowing(list, R.id.user_name, "Carl")

        // A range row shows its two ends separated by " - ".
        deleteRows(screen, list, R.id.range_of_numbers, "+16505550200 - +16505550299")
        waitUntil { list.adapter!!.itemCount == 4 }
        // Anna and Carl are removed, which leaves the typed number and Bob.
        deleteRows(screen, list, R.id.user_name, "Anna", "Carl")
        waitUntil { list.adapter!!.itemCount == 2 }
        assertEquals(listOf("+16505550100", "+16502530001"), stored())
    }

    @Test
    fun aNumberOrARangeAlreadyListedIsNotAddedAgain() {
        // Uses the view model directly, with no screen, for status 2 so its entries stay apart
        // from status 1's.
        val viewModel = BlockListViewModel(app, app.blockListRepository, 2)
        fun stored() = runBlocking { app.blockListRepository.getBlockList(2) }.map { it.phone ?: "${it.startRange}-${it.endRange}" }
        // Both additions run asynchronously; the wait below holds until both are listed.
        viewModel.addItemAsync(2, "(650) 555-0100")
        viewModel.addRange(2, "650 555 0200", "650 555 0299")
        waitUntil { viewModel.getItems().size == 2 }
        // the same, written otherwise, and then a range that only starts the same
        viewModel.addItemAsync(2, "+1 650-555-0100")
        // The same range, with both ends written in other formats, normalizes to the same ends and
        // is not added.
        viewModel.addRange(2, "(650) 555-0200", "+16505550299")
        // Same start but a different end, so this range is new and brings the count to 3.
        viewModel.addRange(2, "650 555 0200", "650 555 0250")
        waitUntil { viewModel.getItems().size == 3 }
        // After the count reaches 3, this gives one more second of looper time so that a duplicate
        // written late would still be seen by the checks.
        repeat(5) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(50) }
        assertEquals(setOf("+16505550100", "+16505550200-+16505550299", "+16505550200-+16505550250"), stored().toSet())
        // The set check ignores order, and the size check rules out a second copy of an equal
        // entry.
        assertEquals(3, stored().size)
    }

    @Test
    fun personalizedRepliesForContactsAndAGroupAreShownEditedAndDeleted() {
        // Opened with status 1 and list_type 2; stored() reads with the same pair.
        val screen = Robolectric.buildActivity(PersonalizedContactList::class.java,
            Intent(app, PersonalizedContactList::class.java).putExtra("status_id", 1).putExtra("list_type", 2)).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.personalized_list)
        val panel = screen.findViewById<View>(R.id.add_personalized_message)
        // Types the reply into the panel and confirms it for the contacts chosen last.
        fun send(text: String) {
            panel.findViewById<EditText>(R.id.personalized_message).setText(text)
            panel.findViewById<View>(R.id.assign_message_number).performClick()
        }
        // Each stored contact becomes "name: reply", in the repository's order.
        fun stored() = runBlocking { app.contactListsRepository.getContacts(1, 2) }
            .map { it.contactListData.displayName + ": " + it.messageData.message }

        // Option 0 picks contacts; Anna and Bob are chosen.
        chooseToAdd(screen, 0)
        pickContacts(screen, 0, 1)
        // With several contacts picked, the panel's title names one reply for all of them.
        assertEquals("Reply to all chosen contacts", panel.findViewById<TextView>(R.id.personalized_message_title).text.toString())
        send("See you at home")
        waitUntil { list.adapter!!.itemCount == 2 }

        // Bob, in the group, has a reply already
        chooseToAdd(screen, 1)
        pickGroup(screen)
        send("Back tonight")
        waitUntil { list.adapter!!.itemCount == 3 }
        // Carl alone gets the group's reply; Bob keeps the one he was given first.
        assertEquals(listOf("Anna: See you at home", "Bob: See you at home", "Carl: Back tonight"), stored())

        // Clicking a row loads its reply into the panel, and sending then updates that contact
        // instead of adding one.
        rowShowing(list, R.id.user_name, "Bob").performClick()
        assertEquals("See you at home", panel.findViewById<EditText>(R.id.personalized_message).text.toString())
        send("Call me later")
        // Waits on the database first, then on the row, which shows the new text only after the
        // list refreshes; runCatching turns rowShowing's failure into another try.
        waitUntil { stored()[1] == "Bob: Call me later" }
        waitUntil { runCatching { rowShowing(list, R.id.personalized_message, "Call me later") }.isSuccess }

        // Anna and Carl are deleted, leaving only Bob with his edited reply.
        deleteRows(screen, list, R.id.user_name, "Anna", "Carl")
        waitUntil { list.adapter!!.itemCount == 1 }
        assertEquals(listOf("Bob: Call me later"), stored())
    }
}
