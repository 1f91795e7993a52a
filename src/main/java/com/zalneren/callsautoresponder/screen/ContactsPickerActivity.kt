/*
 * Shows a searchable list of contacts and returns either a set of checked contacts or one phone
 * number to the calling activity. Contacts come from the device's aggregated contacts with phone
 * numbers, or, when an "accountName" extra is given, from that account's raw contacts. onCreate
 * reads the extras and wires the search box and adapter, and queryContacts runs on resume, on each
 * search edit and after permission is granted. The query goes through queryHandler, and the new
 * cursor reaches the adapter via onCursorChanged. Checkbox clicks keep selectedIds and
 * selectedNames in step until the Add button returns them.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.Contacts
import android.provider.ContactsContract.RawContacts
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CursorAdapter
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import app.binding.ContactListBinding
import app.core.BaseItem
import core.setupMessage
import app.dialogs.AlertDialogFragment
import logging.Logger
import permissions.PermissionHelper
import com.zalneren.smsautoreplytextmessagefree.R
import java.util.Locale

class ContactsPickerActivity : ListSelectedActivity() {

	/**
	 * Set in onCreate; stays empty (null cursor) until the first query result arrives through
	 * setAdapter.
	 */
	private var contactAdapter: ContactsAdapter? = null
	private var queryHandler: QueryHandler? = null
	/**
	 * A non-empty accountName switches every query, and the meaning of a row's id, from aggregated
	 * contacts to raw contacts.
	 */
	private var accountType: String? = null
	private var accountName: String? = null
	/**
	 * When true, rows hide their checkbox and a tap on the name picks a phone number instead of
	 * toggling a selection.
	 */
	private var pickContactNumber = false
	/**
	 * Parallel to selectedNames: an entry is added to both or removed from both by the checkbox
	 * listener in bindView.
	 */
	private val selectedIds = ArrayList<String?>()
	private val selectedNames = ArrayList<String>()
	/**
	 * Null or empty means no name filter; set by the search box watcher and cleared by
	 * clearSearchClick.
	 */
	private var searchStr: String? = null
	private var hasContactPermission = false
	private lateinit var binding: ContactListBinding

	/**
	 * Permission dialog
	 */
	private val permissionDialog: AlertDialog by lazy {
		// Built lazily, so it is only created the first time the rationale has to be shown.
		AlertDialog.Builder(this).apply {
			setTitle(R.string.permission_required)
			setupMessage(
				layoutInflater, resources,
				R.string.need_read_contacts_permissions_title1,
				R.string.need_read_contacts_permissions_desc1
			)
			// Accepting asks the system again; cancelling leads to the denied dialog, which closes
			// the activity.
			setPositiveButton(R.string.btn_accept) { dialog, _ ->
				dialog.dismiss()
				permissionRequestLauncher.launch(Manifest.permission.READ_CONTACTS)
			}
			setNegativeButton(R.string.btn_cancel) { dialog, _ ->
				showPermissionDeniedDialog(this@ContactsPickerActivity, R.string.missing_read_contacts_permissions_desc)
				dialog.dismiss()
			}

		}.create()
	}

	/**
	 * Permission request launcher
	 */
	private val permissionRequestLauncher: ActivityResultLauncher<String> =
		registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
			Logger.i(TAG, "readRequestPermissionLauncher permission isGranted:$isGranted")
			// Querying here is needed because onResume's query was skipped while
			// hasContactPermission was false.
			if (isGranted) {
				hasContactPermission = true
				queryContacts()
			} else {
				showPermissionDeniedDialog(this, R.string.missing_read_contacts_permissions_desc)
			}
		}

	private fun setupToolbar() {
		setSupportActionBar(binding.toolbar)
		supportActionBar?.setDisplayHomeAsUpEnabled(true)
		supportActionBar?.setDisplayShowHomeEnabled(true)
		binding.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
	}

	/**
	 * Clearing the text also fires the search watcher, which queries again with an empty filter.
	 */
	private fun clearSearchClick(v: View) {
		searchStr = ""
		binding.searchEdit.setText("")
		queryContacts()
	}

	private fun addClick(v: View) {
		Logger.d(TAG, "onClick Add button.")
		// Both lists change together, so they are empty together; with nothing checked a warning
		// is shown and the activity stays open.
		val contactIds = if (selectedIds.isEmpty()) null else selectedIds.toTypedArray()
		val contactNames = if (selectedNames.isEmpty()) null else selectedNames.toTypedArray()

		if (contactIds == null || contactNames == null) {
			val warningDialog = AlertDialogFragment.factory.createWithTitleAndMessageId(
				47, // Warning dialog
				R.string.warning_title,
				R.string.dlg_msg_no_selected_contacts,
				R.string.btn_close
			)

			warningDialog.show(supportFragmentManager, "alertdialog")
		} else {
			finishWithSelection(contactIds, contactNames)
		}
	}

	private fun queryContacts() {
		Logger.i(TAG, "#### query hasContactPermission:$hasContactPermission")
		// Every caller goes through this gate, so no query starts before READ_CONTACTS is held.
		if (!hasContactPermission) return
		Logger.i(TAG, "#### query accountName:$accountName")
		if (TextUtils.isEmpty(accountName)) {
			queryNativeContacts()
		} else {
			queryAccountContacts()
		}
	}

	private fun queryNativeContacts() {
		Logger.d(TAG, "#### query native Contacts _searchStr=$searchStr")
		var uri: Uri? = null
		// The filter URI matches the search text against contact names; with no text the whole
		// table is read.
		uri = if (TextUtils.isEmpty(searchStr)) {
			Contacts.CONTENT_URI
		} else {
			Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, Uri.encode(searchStr))
		}

		Logger.d(TAG, "#### query native uri=$uri")

		val selectionStr = StringBuilder()
		// Gives "has_phone_number=1", which drops contacts that have no number to reply to.
		selectionStr.append(Contacts.HAS_PHONE_NUMBER).append("=1")

		val projection = arrayOf(
			Contacts._ID,
			Contacts.DISPLAY_NAME,
			Contacts.LOOKUP_KEY
		)

		queryHandler?.startQuery(
			1, null, uri, projection, selectionStr.toString(),
			null, "Upper(display_name) COLLATE LOCALIZED ASC"
		)
	}

	private fun queryAccountContacts() {
		Logger.d(TAG, "#### queryRawContactsByAccount accountName=$accountName accountType=$accountType")

		// The account_name and account_type parameters limit the raw contacts to that one account.
		val uri = RawContacts.CONTENT_URI.buildUpon()
			.appendQueryParameter("account_name", accountName)
			.appendQueryParameter("account_type", accountType)
			.build()

		val selection = StringBuilder()
		// Excludes raw contacts flagged as deleted but not yet removed by sync.
		selection.append("deleted").append("<>1")

		// Raw contacts have no filter URI here, so the search is added to the SQL selection
		// instead.
		appendNameFilter(selection)

		val projection = arrayOf(
			"_id",
			"display_name"
		)

		queryHandler!!.startQuery(
			1, null, uri, projection, selection.toString(),
			null, "Upper(display_name) COLLATE LOCALIZED ASC"
		)
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		Logger.d(TAG, "onCreate")
		binding = ContactListBinding.inflate(layoutInflater)
		setContentView(binding.root)

		// The result seeds hasContactPermission; askContactPermissions is handed over as the
		// callback for asking.
		hasContactPermission = PermissionHelper.checkReadContactsPermission(this, ::askContactPermissions)

		setupToolbar()

		accountName = intent.getStringExtra("accountName")
		accountType = intent.getStringExtra("accountType")
		// Both extras are optional; a missing accountName selects native contacts and a missing
		// flag means multi-select.
		pickContactNumber = intent.getBooleanExtra("pickContactNumber", false)

		binding.searchLayout.visibility = View.VISIBLE
		binding.bottomButtons.visibility = View.GONE
		binding.addGroupButton.visibility = View.GONE
		binding.addGroupButton.setText(R.string.btn_add)

		binding.searchEdit.addTextChangedListener(object : TextWatcher {
			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
				// Do nothing
			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
				searchStr = s.toString()
				queryContacts()
			}

			override fun afterTextChanged(s: Editable) {
				// Do nothing
			}
		})

		binding.cancelSearchButton.setOnClickListener { v -> clearSearchClick(v) }
		binding.addsButton.setOnClickListener { v -> addClick(v) }

		queryHandler = QueryHandler(this, this)
		contactAdapter = ContactsAdapter(this)
		binding.contactList.adapter = contactAdapter
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			android.R.id.home -> {
				// Finishing without setResult leaves the caller with RESULT_CANCELED.
				finish()
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	override fun onResume() {
		super.onResume()
		// Re-querying on every resume keeps the list current after the user returns from
		// elsewhere.
		queryContacts()
	}

	override fun onItemSelected(protoItem: BaseItem?) {}

	/**
	 * Callback from ListSelectedActivity when its cursor changes; the adapter swaps to it and
	 * closes the previous one.
	 */
	override fun onCursorChanged() {
		setAdapter()
	}

	private fun setAdapter() {
		Logger.i(TAG, "setAdapter contactAdapter:$contactAdapter mCursor:${getCursor()}")
		contactAdapter?.changeCursor(getCursor())
	}

	private fun askContactPermissions() {
		// Shows the explanatory dialog only when the system says a rationale is due, otherwise
		// requests directly.
		if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
			permissionDialog.show()
		} else {
			permissionRequestLauncher.launch(Manifest.permission.READ_CONTACTS)
		}
	}

	private fun finishWithCancel() {
		val data = Intent()
		setResult(RESULT_CANCELED, data)
		finish()
	}

	private fun finishWithNumber(phoneNumber: String?) {
		val data = Intent()
		data.putExtra("contactPhoneNumber", phoneNumber)
		setResult(RESULT_OK, data)
		finish()
	}

	/**
	 * Both arrays are index-aligned, so ids[i] belongs to names[i].
	 */
	private fun finishWithSelection(ids: Array<String?>, names: Array<String>) {
		val data = Intent()
		data.putExtra("contactsIds", ids)
		data.putExtra("contactDisplayNames", names)
		setResult(RESULT_OK, data)
		finish()
	}

	/**
	 * Columns are read by position: 0 is _id and 1 is display_name in both projections, and 2 is
	 * the lookup key for native contacts only.
	 */
	private inner class ContactsAdapter(context: Context) : CursorAdapter(context, null, false) {

		private val inflater: LayoutInflater = context.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

		override fun bindView(view: View, context: Context, cursor: Cursor) {
			val holder = view.tag as ViewHolder
			var id: String?
			val contactId = cursor.getString(0)

			val displayName = cursor.getString(1)
			var lookupKey: String? = null

			try {
				// Account queries project only two columns, so column 2 is never read for them.
				lookupKey = if (TextUtils.isEmpty(accountName)) {
					cursor.getString(2)
				} else {
					null
				}
			} catch (e: Exception) {
				Logger.e(TAG, "contact lookup extract failed", e)
				// A failed read gives every such row the same "Default" id.
				lookupKey = "Default"
			}

			// Native rows are identified by lookup key, account rows by raw contact _id; this id
			// is what gets returned as "contactsIds".
			if (TextUtils.isEmpty(accountName)) {
				id = lookupKey
			} else {
				id = contactId
			}

			holder.textView!!.text = displayName
			holder.checkBox!!.visibility = if (pickContactNumber) View.GONE else View.VISIBLE
			if (pickContactNumber) {
				// The number lookup uses column 0 (_id), not the lookup key, matching the
				// CONTACT_ID or RAW_CONTACT_ID selection used there.
				holder.textView!!.setOnClickListener { v ->
					showChooseNumberDialog(contactId!!)
				}
			} else {
				val tmpId = id
				val contactName = displayName

				// The listener is replaced before isChecked is set on a recycled row, so restoring
				// the check state updates this row's entry and not the previous row's.
				holder.checkBox!!.setOnCheckedChangeListener { _, isChecked ->
					Logger.d(TAG, "onCheckedChanged for id=$tmpId isChecked=$isChecked")
					if (isChecked) {
						// The contains check keeps re-binding a checked row from adding duplicate
						// entries.
						if (!selectedIds.contains(tmpId)) {
							selectedIds.add(tmpId)
							selectedNames.add(contactName)
						}
					} else {
						selectedIds.remove(tmpId)
						selectedNames.remove(contactName)
					}
				}

				holder.checkBox?.isChecked = containsSelectedId(id)
			}
		}

		override fun newView(context: Context, cursor: Cursor, parent: ViewGroup): View {
			val view = inflater.inflate(R.layout.simple_list_item, parent, false)
			val holder = ViewHolder()
			holder.textView = view.findViewById(R.id.text)
			holder.checkBox = view.findViewById(R.id.check)
			view.tag = holder
			return view!!
		}

	}

	private inner class ViewHolder {
		var textView: TextView? = null
		var checkBox: CheckBox? = null
	}

	private fun showChooseNumberDialog(contactId: String) {
		Logger.d(TAG, "showChooseNumberDialog contactId=$contactId")

		val cr = contentResolver
		val projection = arrayOf(
			Phone.NUMBER,
			Phone.TYPE
		)

		// For contact 42 this gives "contact_id=42" natively, or "raw_contact_id=42" for an
		// account.
		val selection = (if (TextUtils.isEmpty(accountName)) Phone.CONTACT_ID else Phone.RAW_CONTACT_ID) + "=" + contactId

		var cur: Cursor? = null
		try {
			cur = cr.query(
				Phone.CONTENT_URI, projection, selection,
				null, null
			)

			if (cur == null) {
				finishWithCancel()
				return
			}
			val phoneCount = cur.count
			// One number returns immediately; zero or several go to the chooser, which has no
			// items when there are zero.
			if (phoneCount != 1) {
				val phones = arrayOfNulls<String>(phoneCount)
				val phoneNames = arrayOfNulls<String>(phoneCount)

				var i = 0
				while (cur.moveToNext()) {
					val number = cur.getString(0)
					val type = cur.getInt(1)

					Logger.i(TAG, "next phone=$number type=$type")
					phones[i] = number
					// A mobile number shows as e.g. "555 0100 (" plus the mobile label plus ")";
					// the raw number is kept separately in phones.
					phoneNames[i] = number + " (" + getString(getPhoneTypeLabel(type)) + ")"
					i++
				}

				showPhoneListDialog(phoneNames, phones)
			} else {
				cur.moveToFirst()
				val phoneNumber = cur.getString(0)
				finishWithNumber(phoneNumber)
			}
		} catch (e: Exception) {
			Logger.e(TAG, "showChooseNumberDialog exception=" + e.message)
		} finally {
			cur?.close()
		}
	}

	private fun showPermissionDeniedDialog(context: Context, messageResId: Int) {
		val builder = AlertDialog.Builder(context)
		builder.setTitle(R.string.warning_title).setMessage(messageResId)
			.setPositiveButton(R.string.btn_understand) { dialog, _ ->
				dialog.dismiss()
				// Acknowledging always closes the picker, since it cannot work without contact
				// access.
				this@ContactsPickerActivity.finish()
			}
			.create().show()
	}

	private fun showPhoneListDialog(phoneNames: Array<String?>, phones: Array<String?>) {
		Logger.i(TAG, "showPhoneListDialog")
		val builder = AlertDialog.Builder(this)
		builder.setTitle(R.string.choose_number)
		// which indexes both arrays, since they were filled in the same order.
		builder.setItems(phoneNames) { _, which ->
			Logger.d(TAG, "Chosen which=$which phone number=${phones[which]}")
			finishWithNumber(phones[which])
		}

		val dialog = builder.create()
		dialog.show()
	}

	private fun appendNameFilter(selectionStr: StringBuilder) {
		if (!TextUtils.isEmpty(searchStr)) {
			selectionStr.append(" AND ")
			selectionStr.append("display_name")
			// For searchStr "O'Neil" this appends " AND display_name LIKE '%o''neil%'".
			selectionStr.append(" LIKE '%")
			// Quotes are doubled so the search text stays inside the SQL string literal
			selectionStr.append(searchStr!!.lowercase(Locale.getDefault()).replace("'", "''"))
			selectionStr.append("%'")
		}
	}

	/**
	 * Uses equals on the stored ids, so a null id matches a stored null.
	 */
	fun containsSelectedId(id: String?) = selectedIds.isNotEmpty() && selectedIds.contains(id)

	private fun getPhoneTypeLabel(type: Int): Int {
		Logger.i(TAG, "getTypeString type:$type")
		val id = when (type) {
			Phone.TYPE_HOME -> R.string.home_phone_type
			Phone.TYPE_MOBILE -> R.string.mobile_phone_type
			Phone.TYPE_WORK -> R.string.work_phone_type
			else -> R.string.other_phone_type
		}
		return id
	}

	companion object {
		private const val TAG = "ContactsPickerActivity"
	}
}
