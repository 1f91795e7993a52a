/*
 * Shows the sent-message records of one profile run in a list, lets the user mark records and
 * delete them, and exports the run's log to a CSV file. Records load in onResume and arrive one by
 * one as view model events that the adapter applies. A long press enters delete mode, which the
 * selection set and each record's mark flag keep in step. Export runs from a name dialog, through
 * a storage permission check on older Android, the system create-document picker and a coroutine
 * on the IO dispatcher. Progress comes back as LiveData events that drive the progress bar and the
 * result dialogs.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R

import app.animation.SelectionAnimator
import app.db.convert.ContactNames
import app.binding.ReportListBinding
import app.binding.SentItemBinding
import app.dialogs.AlertDialogFragment
import logging.Logger
import app.contacts.model.SendingMessagesData
import app.core.UiConst
import app.core.UiUtils
import app.viewmodel2.ExportLogDataEvent
import app.viewmodel2.ExportLogState
import app.viewmodel2.ExportLogViewModel
import app.viewmodel2.ItemDetailsDataEvent
import app.viewmodel2.ItemState
import app.viewmodel2.SendingMessagesViewModel
import java.sql.Date
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Acts as its own coroutine scope so export work can run off the main thread under the activity's
 * job.
 */
class ReportsDetailList : AppCompatActivity(), CoroutineScope {
    /**
     * Changed only through setDeleteMode after onCreate. It decides whether the toolbar delete
     * buttons show, whether a short tap toggles a mark, and what onBindViewHolder restores on
     * rebind.
     */
    private var deleteMode: Boolean = false
    private var adapter: ReportsAdapter? = null
    private lateinit var job: Job
    /**
     * Read from the launching intent, with 0 when the extra is absent. It is used for both loading
     * and exporting.
     */
    private var profileId: Int = 0
    private var runId: Int = 0
    private val logsViewModel: SendingMessagesViewModel by viewModels { SendingMessagesViewModel.initializer }
    /**
     * The factory needs the application object, so the cast fails if the app runs under another
     * Application class.
     */
    private val exportViewModel: ExportLogViewModel by viewModels {
        ExportLogViewModel.createFactory(application as CallsAutoresponderApplication)
    }

    // It must be called before onStart
    private val createFileLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A result other than OK, such as the user leaving the picker, shows the invalid-file-name
        // error instead of exporting.
        Logger.log("ReportsDetailList", "createFileResultLauncher resultCode ${it.resultCode}")
        if (it.resultCode == RESULT_OK) {
            // On success the picked document URI, as a string, goes on to the export coroutine.
            exportLogFile((it.data?.data ?: "").toString())
        } else {
            showError(resources.getString(R.string.export_logs_not_valid_file_name))
        }
    }

    private fun createFile(fileName: String) {
        Logger.log("ReportsDetailList", "createFile $fileName")
        val pickerInitialUri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        // Asks the system picker to create an openable CSV document named after the entered name,
        // so "may" becomes "may.csv".
        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, "$fileName.csv")

            // Optionally, specify a URI for the directory that should be opened in
            // the system file picker before your app creates the document.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
            }
        }.let {
            // The chosen file comes back through createFileLauncher's callback above.
            createFileLauncher.launch(it)
        }
    }

    private lateinit var binding: ReportListBinding
    /**
     * Set each time the export dialog is built. It is read later, after the dialog is gone, when a
     * permission grant resumes the export.
     */
    private var fileNameEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before anything can call launch, because coroutineContext reads this job.
        job = SupervisorJob()
        profileId = intent.getIntExtra("profile_id", 0)
        runId = intent.getIntExtra("run_id", 0)
        Logger.log("ReportsDetailList", "onCreate profileId=$profileId runId=$runId")

        binding = ReportListBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        deleteMode = false
        // Stable ids make RecyclerView use getItemId, which is the record id.
        adapter = ReportsAdapter(this).also {
            it.setHasStableIds(true)
            binding.list.adapter = it
        }

        // Both observers follow the activity lifecycle, so events only reach the UI while it is
        // started.
        logsViewModel.getReportDetailsLiveData().observe(this) { event -> onReportDetailsListItemChanged(event) }
        exportViewModel.statusLiveData.observe(this) { event -> updateDownloadProgress(event) }
        // Devices or builds without import/export hide the button, so the export path cannot be
        // reached there.
        if (UiConst.hasImportExport(this)) {
            binding.exportButton.setOnClickListener { onExportClick(it) }
        } else {
            binding.exportButton.visibility = View.GONE
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbarLayout.toolbar)
        supportActionBar?.let {
            it.title = resources.getString(R.string.sent_list_title)
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }
        binding.toolbarLayout.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
        // Delete and mark-all stay hidden until a long press turns delete mode on.
        binding.toolbarLayout.deleteButton.visibility = View.GONE
        binding.toolbarLayout.markAllButton.visibility = View.GONE
        binding.toolbarLayout.deleteButton.setOnClickListener { onDeleteClick(it) }
        binding.toolbarLayout.markAllButton.setOnClickListener { onMarkAllClick(it) }
    }

    private fun onDeleteClick(view: View) {
        Logger.log("ReportsDetailList", "delete marked items")
        deleteMarkedItems()
    }

    private fun onMarkAllClick(view: View) {
        Logger.log("ReportsDetailList", "mark all items for delete")
        adapter?.selectAll()
    }

    private fun onExportClick(view: View) {
        showExportDialog()
    }

    /**
     * ERROR passes the event message along, and a null message later falls back to the generic
     * export error text.
     */
    private fun updateDownloadProgress(event: ExportLogDataEvent) {
        when (event.itemState) {
            ExportLogState.START -> startProgress()
            ExportLogState.PROGRESS -> updateProgress(event.progress)
            ExportLogState.FINISH -> finishProgress()
            ExportLogState.ERROR -> showError(event.message)
            else -> {}
        }
    }

    /**
     * A null event or an unknown state does nothing. REMOVE_ITEM finds the row by record id, not
     * by position.
     */
    private fun onReportDetailsListItemChanged(event: ItemDetailsDataEvent?) {
        Logger.log("ReportsDetailList", "onReportDetailsListItemChanged $event")
        when (event?.itemState) {
            ItemState.ADD_ITEM -> {
                event.sentDataItem?.let {
                    adapter?.addItem(it)
                }
            }

            ItemState.REMOVE_ITEM -> {
                adapter?.removeItem(event.dataId)
            }

            // Redraws every row without changing the list, so each row's mark is reconciled again
            // in onBindViewHolder.
            ItemState.REFRESH_ALL -> {
                adapter?.notifyDataSetChanged()
            }

            ItemState.FINISH_DELETE -> adapter?.finishDeleteMode()

            else -> {}
        }
    }

    /**
     * Dropping the adapter turns any later event, which reaches it through adapter?., into a
     * no-op.
     */
    override fun onDestroy() {
        adapter = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow closes the screen, and the item still goes to the superclass.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.debug("ReportsDetailList", "onRequestPermissionsResult requestCode=$requestCode")
        // 19 is the request code used in checkStoragePermission. Only the first result is checked,
        // and a denial leaves the export where it stopped.
        if (requestCode == 19 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            exportWithEnteredName()
        }
    }

    /**
     * Every coroutine started by launch here runs on the IO dispatcher. Under a SupervisorJob, one
     * failing child does not cancel the others.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.IO

    /**
     * Each resume empties the list and reloads it, so coming back from the file picker also
     * rebuilds the rows.
     */
    override fun onResume() {
        super.onResume()
        adapter?.clearItems()
        logsViewModel.loadRange(profileId, runId)
    }

    /**
     * A null progress resets the bar to 0.
     */
    fun updateProgress(progress: Int?) {
        binding.progress.progress = progress ?: 0
    }

    /**
     * Turning delete mode off empties the selection and redraws every row. A still-marked record
     * then differs from the empty set, and onBindViewHolder unmarks it.
     */
    private fun setDeleteMode(value: Boolean) {
        Logger.log("ReportsDetailList", "turnDeleteMode $value")
        deleteMode = value
        binding.toolbarLayout.deleteButton.visibility = if (deleteMode) View.VISIBLE else View.GONE
        binding.toolbarLayout.markAllButton.visibility = if (deleteMode) View.VISIBLE else View.GONE
        if (!deleteMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * In delete mode, Back only leaves delete mode. A second Back closes the screen.
     */
    override fun onBackPressed() {
        if (deleteMode) {
            setDeleteMode(false)
        } else {
            super.onBackPressed()
        }
    }

    private fun exportWithEnteredName() {
        // Uses the text in the dialog's field at the moment of the call, which may be after a
        // permission prompt.
        createFile(fileNameEdit?.text.toString())
    }

    private fun deleteMarkedItems() {
        adapter?.deleteSelected()
    }

    /**
     * Runs the dialog on the UI thread, so export events from any thread can call it.
     */
    fun showError(message: String?) {
        Logger.log("ReportsDetailList", "errorProgress message=$message")
        runOnUiThread {
            showErrorDialog(message)
        }
    }

    /**
     * Hides the progress bar first, so a failed export does not leave it on screen.
     */
    private fun showErrorDialog(message: String?) {
        binding.progress.visibility = View.GONE
        AlertDialogFragment.factory.createWithMessageText(
            31,
            R.string.info_title,
            message ?: getString(R.string.export_error_msg),
            R.string.btn_close, null
        ).show(supportFragmentManager, "alertdialog")
    }

    /**
     * Runs the export on the activity scope's IO dispatcher. Progress comes back only through
     * exportViewModel.statusLiveData.
     */
    private fun exportLogFile(fileUri: String) {
        Logger.log("ReportsDetailList", "exportLogFile fileUri:$fileUri profileId:$profileId runId:$runId")
        launch() {
            exportViewModel.exportDetailLogs(fileUri, profileId, runId)
        }
    }

    fun finishProgress() {
        Logger.log("ReportsDetailList", "finishProgress")
        // Like showError, this may be called off the UI thread, so the dialog is posted to it.
        runOnUiThread {
            showExportSuccessDialog()
        }
    }

    private fun startProgress() {
        binding.progress.visibility = View.VISIBLE
    }

    private fun showExportSuccessDialog() {
        binding.progress.visibility = View.GONE
        AlertDialogFragment.factory.createWithTitleAndMessageId(
            30,
            R.string.info_title,
            R.string.export_sucess_msg,
            R.string.btn_close
        ).show(supportFragmentManager, "alertdialog")
    }

    /**
     * Builds the file-name dialog. Its message text ends in a tappable link that opens an external
     * page.
     */
    private fun showExportDialog() {
        val alertDialogBuilder = AlertDialog.Builder(this)
        alertDialogBuilder.setTitle(R.string.enter_file_name_title)
        val layout: View = layoutInflater.inflate(R.layout.export_file_dialog, null)
        val titleMessageTv = layout.findViewById<TextView>(R.id.message_with_link)
        val linkText = resources.getString(R.string.enter_file_name_link_text)
        val url = resources.getString(R.string.enter_file_name_href)
        val span = LinkClickSpan(url, this)
        val builder = SpannableStringBuilder().append(resources.getString(R.string.enter_file_name_descr)).append("  ")
            .append(linkText)
        // The span covers only the trailing link text. With a 10-character description, two spaces
        // and a 4-character link, the builder is 16 long and the span runs from 12 to 16.
        builder.setSpan(span, builder.length - linkText.length, builder.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        titleMessageTv.text = builder
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpan.
        titleMessageTv.movementMethod = LinkMovementMethod.getInstance()
        titleMessageTv.linksClickable = true
        fileNameEdit = layout.findViewById<EditText>(R.id.enter_file_name_et)
        alertDialogBuilder.setView(layout)
        alertDialogBuilder.setPositiveButton(R.string.btn_export) { dialog, id -> onExportConfirmed(dialog) }
        alertDialogBuilder.setNegativeButton(R.string.btn_cancel) { dialog, id -> onExportCancelled(dialog) }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    private fun onExportCancelled(dialog: DialogInterface) {
        dialog.dismiss()
    }

    /**
     * If a permission prompt was needed, the export goes on in onRequestPermissionsResult. The
     * dialog is dismissed either way, while fileNameEdit keeps its view.
     */
    private fun onExportConfirmed(dialog: DialogInterface) {
        if (checkStoragePermission()) {
            exportWithEnteredName()
        }
        dialog.dismiss()
    }

    /**
     * Only below Android Q is WRITE_EXTERNAL_STORAGE checked and requested. From Q on this always
     * returns true.
     */
    private fun checkStoragePermission(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                19
            )
            false
        } else {
            true
        }
    }

    /**
     * An inner class, so it can read deleteMode, call setDeleteMode and reach logsViewModel
     * directly.
     */
    inner class ReportsAdapter(private val context: Context) : RecyclerView.Adapter<SentItemViewHolder>() {

        /**
         * Kept in arrival order, because addItem always appends.
         */
        private var items = ArrayList<SendingMessagesData>()
        private val thumbnailRepository: ContactNames = ContactNames.getInstance(context)
        /**
         * Record ids chosen for deletion. Each record's markedAsDeleted flag should match
         * membership here, and onBindViewHolder repairs any mismatch.
         */
        private var selectedIds = HashSet<Int>()
        /**
         * Captured once when the adapter is built and used as the reference day for formatting
         * send times.
         */
        private val today: Date = Date(System.currentTimeMillis())
        private val use24HourFormat: Boolean = DateFormat.is24HourFormat(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SentItemViewHolder {
            val binding = SentItemBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return SentItemViewHolder(binding)
        }

        override fun onBindViewHolder(holder: SentItemViewHolder, position: Int) {
            val item = items[position]
            Logger.debug(
                "ReportsDetailList",
                "onBindViewHolder ${item.displayName} position markedAsDeleted ${item.markedAsDeleted} $position $item"
            )
            // The name falls back from displayName to the contact name found by lookup key, then
            // to the phone number.
            var recipientName: String? = item.displayName
            if (TextUtils.isEmpty(recipientName)) {
                val contact = thumbnailRepository.getNameByLookup(item.lookup)
                recipientName = contact ?: ""
            }
            recipientName = if (TextUtils.isEmpty(recipientName)) item.phoneNumber else recipientName
            holder.recipientView.text = recipientName

            loadThumbnail(holder.userPic, item)
            // A recycled holder may still show a mark. The icon is shown here only for a marked
            // item, and toggleSelection updates it when it runs below.
            holder.markedIcon.alpha = if (item.markedAsDeleted) 1f else 0f
            // Repairs a mismatch on rebind. After selectAll adds an unmarked record's id, the
            // mismatch calls toggleSelection with deleteMode true and marks it. After delete mode
            // ends and the set is emptied, a marked record is unmarked. Records without a recordId
            // are skipped.
            if (item.recordId != null && (item.markedAsDeleted != isSelected(item.recordId!!))) {
                toggleSelection(item, holder.userPic, holder.markedIcon, deleteMode)
            }

            holder.stateView.setText(R.string.sent_general)
            holder.sendTypeView.setText(getTypeLabelRes(item.sendType))
            holder.startTimeView.text = UiUtils.helpers.formatTime(item.sendingTime.time, today, use24HourFormat)

            // A long press enters delete mode and flips this record's mark.
            holder.container.setOnLongClickListener {
                setDeleteMode(true)
                toggleSelection(item, holder.userPic, holder.markedIcon, !item.markedAsDeleted)
                true
            }

            // Outside delete mode a short tap does nothing.
            holder.container.setOnClickListener {
                if (deleteMode) {
                    toggleSelection(item, holder.userPic, holder.markedIcon, !item.markedAsDeleted)
                }
            }
        }

        override fun getItemCount(): Int = items.size

        /**
         * Records without a recordId report id 0.
         */
        override fun getItemId(position: Int): Long = items[position].recordId?.toLong() ?: 0

        @MainThread
        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedIds.clear()
        }

        /**
         * Hands over the live selection set. Removals come back as REMOVE_ITEM events, and the end
         * comes back as FINISH_DELETE.
         */
        fun deleteSelected() {
            logsViewModel.deleteMarkedIds(selectedIds)
        }

        /**
         * Leaves delete mode, then clears the selection and redraws every row once more.
         */
        fun finishDeleteMode() {
            setDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        fun addItem(sentDataItem: SendingMessagesData) {
            items.add(sentDataItem)
            // The new record is the last one, so a list of three after adding is announced at
            // position 2.
            notifyItemInserted(lastPosition())
        }

        fun removeItem(id: Int) {
            Logger.log("ReportsDetailList", "removeItem $id")
            // A linear search. An id not in the list leaves the list unchanged.
            indexById(id)?.let { index ->
                items.removeAt(index)
                notifyItemRemoved(index)
            }
        }

        // Position of the item with the given id, or null if it is not in the list
        private fun indexById(id: Int): Int? {
            for (i in 0 until items.size) {
                if (getItemId(i) == id.toLong()) {
                    return i
                }
            }
            return null
        }

        private fun lastPosition(): Int = items.size - 1

        private fun isSelected(id: Int): Boolean {
            return selectedIds.contains(id)
        }

        /**
         * Adds only records not yet marked and asks for their rows to be rebound. The visible
         * marks change in onBindViewHolder, not here.
         */
        fun selectAll() {
            for (i in 0 until items.size) {
                if (!items[i].markedAsDeleted) {
                    selectedIds.add(getItemId(i).toInt())
                    notifyItemChanged(i)
                }
            }
        }

        /**
         * Adds or removes the record id to match activate, then sets the record's flag and
         * animates the mark icon. Removing the last id while in delete mode posts an exit from
         * delete mode to the UI thread.
         */
        private fun toggleSelection(
            item: SendingMessagesData, userPic: View?, markedIcon: View?, activate: Boolean
        ) {
            if (item.recordId != null) {
                val itemId = item.recordId!!
                if (activate) {
                    selectedIds.add(itemId)
                } else {
                    selectedIds.remove(itemId)
                    if (selectedIds.isEmpty() && deleteMode) {
                        runOnUiThread {
                            setDeleteMode(false)
                        }
                    }
                }
                item.markedAsDeleted = activate

                // The icon's Y rotation is set back to zero and it is made fully visible before
                // the animation starts.
                resetRotation(markedIcon)
                markedIcon?.alpha = 1f
                SelectionAnimator().animate(context, markedIcon, userPic, activate)
            }
        }

        // Helper method to reset rotation from markedIcon
        private fun resetRotation(view: View?) {
            view?.let {
                if (it.rotationY != 0f) {
                    it.rotationY = 0f
                }
            }
        }

        /**
         * A photo already on the record comes first, then a contact photo by lookup key, then one
         * by phone number. If none is found, a null bitmap clears the image left by a recycled
         * row.
         */
        private fun loadThumbnail(userPic: ImageView, item: SendingMessagesData) {
            val bitmap = run {
                var bitmap: Bitmap? = item.bitmap
                if (bitmap == null) {
                    if (!TextUtils.isEmpty(item.lookup)) {
                        bitmap = thumbnailRepository.getPhotoByLookup(item.lookup)
                    }
                    if (bitmap == null && !TextUtils.isEmpty(item.phoneNumber)) {
                        bitmap = thumbnailRepository.getPhotoByPhone(item.phoneNumber)
                    }
                }
                bitmap
            }
            userPic.setImageBitmap(bitmap)
            userPic.invalidate()
        }
    }

    /**
     * Holds a row's views, found once from the binding, so binding does not search the layout
     * again.
     */
    class SentItemViewHolder(binding: SentItemBinding) : RecyclerView.ViewHolder(binding.root) {
        val container: LinearLayout = binding.sentItemId
        val userPic: ImageView = binding.userpic
        val markedIcon: ImageView = binding.userMarked
        val recipientView: TextView = binding.recipient
        var stateView: TextView = binding.state
        val startTimeView: TextView = binding.startSendingTime
        val sendTypeView: TextView = binding.sendType
    }

    /**
     * Opens the given address with ACTION_VIEW when its span is tapped, so a browser or another
     * app handles it.
     */
    class LinkClickSpan(private val href: String, private val activity: AppCompatActivity) : ClickableSpan() {
        override fun onClick(widget: View) {
            Logger.debug("ReportsDetailList", "Click on link=$href")
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
        }
    }

    companion object {
        @StringRes
        fun getTypeLabelRes(type: Int) = when (type) {
            2 -> R.string.type_mms
            3 -> R.string.type_whatsapp

            4 -> R.string.type_whatsapp_business
            5 -> R.string.type_facebook
            6 -> R.string.type_google_voice

            7 -> R.string.type_hangouts
            8 -> R.string.type_instagram
            9 -> R.string.type_telegram

            10 -> R.string.type_linkedin
            11 -> R.string.type_viber
            12 -> R.string.type_skype

            13 -> R.string.type_line
            14 -> R.string.type_kakao_talk
            15 -> R.string.type_signal

            16 -> R.string.type_discord
            17 -> R.string.type_ms_teams

            18 -> R.string.type_calls

            else -> R.string.type_sms
        }
    }
}
