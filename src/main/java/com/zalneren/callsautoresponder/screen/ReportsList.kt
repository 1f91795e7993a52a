/*
 * Shows a list of auto-reply runs, one row per run with per-channel sent counts, and lets the user
 * open a run's details, mark rows for deletion and export logs to a CSV file. On every resume the
 * adapter is emptied and ReportListViewModel.loadMessages is called. The view model then pushes
 * ItemDataEvent values through listDataItem, and onReportListItemChanged turns them into adapter
 * inserts, removals, full refreshes or an exit from delete mode. Export goes from a file-name
 * dialog, through a storage-permission request on older Android, to the system create-document
 * picker, whose URI is handed to ExportLogViewModel; its status events drive the progress bar and
 * the closing dialogs. The deleteMode flag and the adapter's selection set are shared between the
 * activity and its inner adapter, and a companion WeakReference lets other code reload the open
 * screen.
 */
package com.zalneren.callsautoresponder.screen

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.text.SpannableStringBuilder
import android.text.Spanned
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
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.RecyclerView
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import binding.SentItemBinding
import app.binding.SentListWithAdBinding
import app.contacts.model.SendingMessagesCounts
import app.core.UiConst
import app.core.UiUtils
import app.dialogs.AlertDialogFragment
import logging.Logger
import app.viewmodel2.AdsViewModel
import app.viewmodel2.ExportLogState
import app.viewmodel2.ExportLogDataEvent
import app.viewmodel2.ExportLogViewModel
import app.viewmodel2.ItemDataEvent
import app.viewmodel2.ItemState
import app.viewmodel2.PurchaseViewModel
import app.viewmodel2.ReportListViewModel
import app.viewmodel2.MarkedMessage
import app.animation.SelectionAnimator
import java.lang.ref.WeakReference
import java.sql.Date
import java.util.ArrayList
import java.util.HashSet
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The activity is its own CoroutineScope, so launch calls here run on the main dispatcher under
 * job. job is only assigned in onCreate, so nothing may launch before that.
 */
class ReportsList : AppCompatActivity(), CoroutineScope {

    private val reportListViewModel: ReportListViewModel by viewModels {
        ReportListViewModel.Factory
    }

    private val exportViewModel: ExportLogViewModel by viewModels {
        // These factories cast application to CallsAutoresponderApplication, so building these
        // view models throws ClassCastException under any other Application class.
        ExportLogViewModel.Factory.createFactory(application as CallsAutoresponderApplication)
    }

    private val purchaseViewModel: PurchaseViewModel by viewModels {
        PurchaseViewModel.newCreator(application as CallsAutoresponderApplication)
    }

    private val adsViewModel: AdsViewModel by viewModels {
        AdsViewModel.FACTORY.createInitializer(application as CallsAutoresponderApplication)
    }

    /**
     * Registered as a field initializer because result launchers must be registered before the
     * activity reaches STARTED. It receives the outcome of the picker opened by createFile.
     */
    private val createFileResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        /***
         * On result for:  intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply
         ***/
        Logger.d(TAG, "createFileResultLauncher resultCode ${result.resultCode}")
        // On RESULT_OK the chosen document URI, or an empty string when the result carries no
        // data, goes to exportLogFile. Cancelling the picker, or any other result code, shows the
        // not-valid-file-name error.
        if (result.resultCode == RESULT_OK) {
            exportLogFile((result.data?.data ?: "").toString())
        } else {
            showError(resources.getString(R.string.export_logs_not_valid_file_name))
        }
    }

    private lateinit var job: Job

    /**
     * Rebuilt on every access from the current job plus Dispatchers.Main, so coroutines started
     * here can touch views without switching threads.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    private lateinit var binding: SentListWithAdBinding

    /**
     * Nullable so onDestroy can drop it. Every use goes through ?., so calls that arrive after
     * destroy are skipped.
     */
    private var adapter: ReportsAdapter? = null
    /**
     * True while the toolbar delete and mark-all buttons are visible. The inner adapter reads it
     * to decide whether a row tap toggles selection or opens details, and onBackPressed reads it
     * too.
     */
    private var deleteMode: Boolean = false
    /**
     * Replaced each time showExportDialog inflates its layout. createFileFromInput reads it later,
     * possibly after a permission round trip, so it refers to the most recent dialog's field.
     */
    private var fileNameEdit: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = Job()
        // Published for the companion's refreshList. The reference is weak so the static field
        // does not keep a destroyed activity alive.
        current = WeakReference(this)
        Logger.d(TAG, "onCreate")
        binding = SentListWithAdBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()

        deleteMode = false
        adapter = ReportsAdapter(this)
        // Stable IDs come from getItemId, which returns each row's item id, so RecyclerView ties
        // holder reuse and change animations to rows rather than to positions.
        adapter?.setHasStableIds(true)
        binding.content.list.adapter = adapter

        // Both observers are bound to this activity's lifecycle, so events reach the adapter and
        // progress views only while the screen is at least started.
        reportListViewModel.listDataItem.observe(this) { onReportListItemChanged(it) }
        exportViewModel.statusLiveData.observe(this) { onExportUiStateChanged(it) }

        // The export button is wired only when hasImportExport is true; otherwise it is hidden.
        if (UiConst.hasImportExport(this)) {
            // The export button is wired only when the import/export feature is available;
            // otherwise it is hidden.
            binding.content.exportButton.setOnClickListener { onExportClick(this, it) }
        } else {
            binding.content.exportButton.visibility = View.GONE
        }

        // repeatOnLifecycle restarts collection each time the activity re-enters STARTED and
        // cancels it on stop. The banner is requested only once purchase state is ready and ads
        // are not removed, and showBanner checks isAdsRemoved again.
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                purchaseViewModel.state.collect {
                    Logger.d(TAG, "Collect purchase state $it")
                    if (it.isReady && !it.adsRemoved) { showBanner() }
                }
            }
        }

    }

    /**
     * Installs the layout toolbar as the action bar with a white up arrow. The two delete-mode
     * buttons stay hidden until turnDeleteMode shows them; they delete the marked rows or mark
     * every row.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.content.toolbarLayout.toolbar)

        supportActionBar?.title = resources.getString(R.string.sent_list_title)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.content.toolbarLayout.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))

        binding.content.toolbarLayout.deleteButton.visibility = View.GONE
        binding.content.toolbarLayout.markAllButton.visibility = View.GONE
        binding.content.toolbarLayout.deleteButton.setOnClickListener { this.onDeleteMarkedClick(this, it) }
        binding.content.toolbarLayout.markAllButton.setOnClickListener { this.onMarkAllClick(this, it) }
    }

    /**
     * Reloads on every resume, not only on creation, so returning from the details screen or the
     * picker shows current data. Clearing first keeps ADD_ITEM events from appending onto the old
     * rows.
     */
    override fun onResume() {
        super.onResume()
        Logger.d(TAG, "onResume: clear -> list initialization")
        adapter?.clearItems()
        reportListViewModel.loadMessages()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Logger.e(TAG, "onRequestPermissionsResult requestCode=$requestCode")
        // Only the request issued by checkStoragePermission is handled. On grant the export
        // resumes with the name still held in fileNameEdit; a denial ends the flow without a
        // message.
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createFileFromInput()
            }
        }
    }

    /**
     * Back first leaves delete mode, which clears the selection, and closes the screen only when
     * delete mode is already off.
     */
    override fun onBackPressed() {
        if (deleteMode) {
            turnDeleteMode(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow finishes this screen instead of navigating to a parent activity.
        if (item.itemId == android.R.id.home)
            finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Dropping the adapter turns later LiveData or refreshList callbacks into no-ops. current
        // is cleared only if it still points at this instance, because a newer screen may already
        // have replaced it in its onCreate.
        adapter = null
        if (current?.get() == this) current = null
        super.onDestroy()
    }

    private fun onDeleteMarkedClick(activity: ReportsList, view: View) {
        Logger.d(TAG, "delete marked items")
        deleteMarkedItems()
    }

    private fun onMarkAllClick(activity: ReportsList, view: View) {
        Logger.d(TAG, "mark all items for delete")
        adapter?.selectAll()
    }

    private fun onExportClick(activity: ReportsList, view: View) {
        showExportDialog()
    }

    /**
     * START shows the progress bar, PROGRESS sets its value, FINISH shows the success dialog and
     * ERROR shows the event's message; any other state is ignored.
     */
    private fun onExportUiStateChanged(state: ExportLogDataEvent) {
        when (state.itemState) {
            ExportLogState.START -> showProgress()
            ExportLogState.PROGRESS -> updateProgress(state.progress)
            ExportLogState.FINISH -> finishProgress()
            ExportLogState.ERROR -> showError(state.message)
            else -> {}
        }
    }

    /**
     * ADD_ITEM appends the carried item only when it is non-null, and REMOVE_ITEM drops the row
     * whose id equals dataId. REFRESH_ALL rebinds every row, and FINISH_DELETE leaves delete mode.
     * A null event falls through to the else branch.
     */
    private fun onReportListItemChanged(itemDataEvent: ItemDataEvent?) {
        Logger.d(TAG, "onReportListItemChanged: ${itemDataEvent?.itemState} ")
        when (itemDataEvent?.itemState) {
            ItemState.ADD_ITEM -> itemDataEvent?.sentCountItem?.let { adapter?.addItem(it) }
            ItemState.REMOVE_ITEM -> adapter?.removeItem(itemDataEvent!!.dataId)
            ItemState.REFRESH_ALL -> adapter?.notifyDataSetChanged()
            ItemState.FINISH_DELETE -> adapter?.exitDeleteMode()
            else -> {}
        }
    }

    /**
     * A null progress value resets the bar to 0.
     */
    private fun updateProgress(progress: Int?) {
        binding.content.progress.progress = progress ?: 0
    }

    /**
     * Both dialog paths post through runOnUiThread, which runs at once when already on the main
     * thread, so they can be called from the result launcher or from export status callbacks.
     */
    private fun showError(message: String?) {
        Logger.d(TAG, "errorProgress message=$message")
        runOnUiThread {
                showErrorDialog(this, message)
        }
    }

    private fun showProgress() {
        binding.content.progress.visibility  = View.VISIBLE
    }

    private fun showBanner() {
        Logger.d(TAG, "showBanner isAdsRemoved=${purchaseViewModel.isAdsRemoved}")
        if (!purchaseViewModel.isAdsRemoved) {
            adsViewModel.showBanner(this, binding.showBanner.linearLayout)
        }
    }

    private fun finishProgress() {
        Logger.d(TAG, "finishProgress")
        runOnUiThread {
            showExportSuccessDialog(this)
        }
    }

    /**
     * The coroutine runs in this activity's own scope on the main dispatcher. Export progress
     * comes back only through statusLiveData, not from this call.
     */
    private fun exportLogFile(fileUri: String) {
        Logger.d(TAG, "exportLogFile fileUri=$fileUri")
        launch {
            exportViewModel.exportGeneralLogs(fileUri)
        }
    }

    /**
     * The name is not checked here. If no dialog field exists, text is null and Kotlin's toString
     * on null gives the string "null", which then becomes the suggested file name.
     */
    private fun createFileFromInput() {
        val fileName = fileNameEdit?.text.toString()
        createFile(fileName)
    }

    /**
     * Opens the create-document picker for a CSV file named after the input with ".csv" appended;
     * for example, "calls" becomes "calls.csv". The initial-location hint is added only on Android
     * Q and later.
     */
    private fun createFile(fileName: String) {
        Logger.d(TAG, "createFile $fileName")
        val pickerInitialUri = Uri.parse(Environment.DIRECTORY_DOWNLOADS)
        // Create a file using the Storage Access Framework
        val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = "text/csv"
            putExtra(Intent.EXTRA_TITLE, "$fileName.csv")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                putExtra(DocumentsContract.EXTRA_INITIAL_URI, pickerInitialUri)
            }
        }
        createFileResultLauncher.launch(intent)
    }

    /**
     * Shows or hides both toolbar buttons to match the flag. Turning the mode off also empties the
     * selection and rebinds every row; in onBindView each row still flagged isCompleted then
     * disagrees with the empty selection and is animated back to unmarked.
     */
    private fun turnDeleteMode(enabled: Boolean) {
        Logger.d(TAG, "turnDeleteMode $enabled")
        deleteMode = enabled
        binding.content.toolbarLayout.deleteButton.visibility = (if (enabled) View.VISIBLE else View.GONE)
        binding.content.toolbarLayout.markAllButton.visibility = (if (enabled) View.VISIBLE else View.GONE)
        if (!deleteMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Checks for storage permission and requests it when it is missing
     * @return true if have permission
     */
    private fun checkStoragePermission(): Boolean {
        // From Android Q on this returns true without checking. When a request is issued it
        // returns false, and if the user grants it the export continues in
        // onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE)
            return false
        }
        // Permission has already been granted
        return true
    }

    /**
     * Only hands the selected keys to the view model. Rows leave the list when REMOVE_ITEM events
     * come back, and FINISH_DELETE then ends delete mode.
     */
    private fun deleteMarkedItems() {
        adapter?.deleteSelectedItems()
    }

    private fun showErrorDialog(activity: ReportsList, message: String?) {
        // Hides the progress bar first so a failed export does not leave it on screen. A null
        // message is shown as empty text.
        binding.content.progress.visibility = View.GONE
        AlertDialogFragment.factory.createWithMessageText(
            INFO_DIALOG_REQUEST_ID,
            R.string.info_title,
            message ?: "",
            R.string.btn_close, null
        ).show(supportFragmentManager, ALERT_DIALOG_FRAGMENT)
    }

    /***
     * \brief showExportSuccessDialog - export finished successfully
     */
    private fun showExportSuccessDialog(activity: ReportsList) {
        binding.content.progress.visibility = View.GONE
        AlertDialogFragment.factory.createWithTitleAndMessageId(
            DIALOG_SEND_SUCCESS_ALERT_ID,
            R.string.info_title,
            R.string.export_sucess_msg,
            R.string.btn_close
        ).show(supportFragmentManager, ALERT_DIALOG_FRAGMENT)
    }

    /**
     * The dialog shows a description with a tappable link after two spaces, a file-name field kept
     * in fileNameEdit, and Export and Cancel buttons.
     */
    private fun showExportDialog() {

        val dlgAlert = AlertDialog.Builder(this).apply {
            setTitle(R.string.enter_file_name_title)
        }

        val layout = layoutInflater.inflate(R.layout.export_file_dialog, null)
        val messageWithLink = layout.findViewById<TextView>(R.id.message_with_link)

        val linkText = resources.getString(R.string.enter_file_name_link_text)
        val href = resources.getString(R.string.enter_file_name_href)

        // Tapping the link opens the href string resource with ACTION_VIEW.
        val linkClickable = object: ClickableSpan() {
            override fun onClick(widget: View) {
                Logger.e(TAG, "Click on link=$href")
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(href)))
            }
        }

        val fullMessage = SpannableStringBuilder()
                .append(resources.getString(R.string.enter_file_name_descr))
                .append("  ")
                .append(linkText)

        // The link is the last part of the text, so its span starts at the total length minus the
        // link length. For example, a 40-character description, two spaces and a 10-character link
        // give a length of 52 and a span from 42 to 52.
        val linkTextStart = fullMessage.length - linkText.length

        fullMessage.setSpan(linkClickable, linkTextStart, fullMessage.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        messageWithLink.text = fullMessage
        messageWithLink.linksClickable = true
        // LinkMovementMethod delivers taps to the ClickableSpan; without it the link text would
        // show but not react.
        messageWithLink.movementMethod = LinkMovementMethod.getInstance()
        fileNameEdit = layout.findViewById<EditText>(R.id.enter_file_name_et)
        dlgAlert.setView(layout)

        // With permission already in place, Export goes straight to the picker. Otherwise the
        // request is shown and the dialog still closes, while the field stays reachable through
        // fileNameEdit.
        dlgAlert.setPositiveButton(R.string.btn_export) { dialog, which ->
                if (checkStoragePermission()) {
                    createFileFromInput()
                }
                dialog.dismiss()
        }

        dlgAlert.setNegativeButton(R.string.btn_cancel) { dialog, which ->
                dialog.dismiss()
        }

        dlgAlert.create().show()

    }

    /**
     * Keeps direct references to the row's views so binding does no repeated lookups: the avatar
     * and mark icons, the start time and profile name, and a count label plus a containing layout
     * for SMS and each messaging app.
     */
    class ItemViewHolder(itemBinding: SentItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        val sentList: LinearLayout = itemBinding.sentList
        val userPic: ImageView = itemBinding.userpic
        val userMarked: ImageView = itemBinding.userMarked
        val startSendingTime: TextView = itemBinding.startSendingTime
        val profileName: TextView = itemBinding.profileName

        val sentCount: TextView = itemBinding.sentCount
        val whatsCount: TextView = itemBinding.whatsCount
        val whatsBusinessCount: TextView = itemBinding.whatsBusinessCount
        val facebookCount: TextView = itemBinding.facebookCount
        val googleVoiceCount: TextView = itemBinding.googleVoiceCount
        val hangoutsCount: TextView = itemBinding.hangoutsCount
        val instagramCount: TextView = itemBinding.instagramCount
        val telegramCount: TextView = itemBinding.telegramCount
        val linkedinCount: TextView = itemBinding.linkedinCount
        val viberCount: TextView = itemBinding.viberCount
        val skypeCount: TextView = itemBinding.skypeCount
        val lineCount: TextView = itemBinding.lineCount
        val kakaoTalkCount: TextView = itemBinding.kakaoTalkCount
        val signalCount: TextView = itemBinding.signalCount
        val discordCount: TextView = itemBinding.discordCount
        val msTeamsCount: TextView = itemBinding.msTeamsCount

        val sentLayout: View = itemBinding.sentLayout
        val whatsLayout: LinearLayout = itemBinding.whatsLayout
        val whatsBusinessLayout: LinearLayout = itemBinding.whatsBusinessLayout
        val facebookLayout: LinearLayout = itemBinding.facebookLayout
        val googleVoiceLayout: LinearLayout = itemBinding.googleVoiceLayout
        val hangoutsLayout: LinearLayout = itemBinding.hangoutsLayout
        val instagramLayout: LinearLayout = itemBinding.instagramLayout
        val telegramLayout: LinearLayout = itemBinding.telegramLayout
        val linkedinLayout: LinearLayout = itemBinding.linkedinLayout
        val viberLayout: LinearLayout = itemBinding.viberLayout
        val skypeLayout: LinearLayout = itemBinding.skypeLayout
        val lineLayout: LinearLayout = itemBinding.lineLayout
        val kakaoTalkLayout: LinearLayout = itemBinding.kakaoTalkLayout
        val signalLayout: LinearLayout = itemBinding.signalLayout
        val discordLayout: LinearLayout = itemBinding.discordLayout
        val msTeamsLayout: LinearLayout = itemBinding.msTeamsLayout
    }

    /**
     * An inner class so it can read deleteMode, call turnDeleteMode and reach reportListViewModel.
     * Rows sit in items in arrival order. selectedKeys holds the marked rows, and each item's
     * isCompleted flag records whether its row is currently drawn as marked.
     */
    inner class ReportsAdapter(private val context: Context) : RecyclerView.Adapter<ItemViewHolder>() {
        private var items = ArrayList<SendingMessagesCounts>()
        /**
         * Lookups and removals build fresh MarkedMessage keys, so they match stored keys only
         * through MarkedMessage's equals and hashCode.
         */
        private var selectedKeys = HashSet<MarkedMessage>()   // id, profileId, runId
        /**
         * Captured once when the adapter is created and passed to formatTime as the reference date
         * for every row.
         */
        private val currentDate = Date(System.currentTimeMillis())
        private val is24Hour: Boolean = DateFormat.is24HourFormat(context)
        /**
         * Palette for avatar backgrounds, picked by row position in getColorFor.
         */
        private val colors: IntArray =     context.resources.getIntArray(R.array.colors_array)

        override fun getItemCount() = items.size

        /**
         * Out-of-range positions return -1 instead of throwing.
         */
        override fun getItemId(position: Int) = if (position in items.indices) items[position].id.toLong() else -1L

        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int) =
            ItemViewHolder(SentItemBinding.inflate(LayoutInflater.from(viewGroup.context), viewGroup, false))

        /**
         * lastPosition is read after the add, so appending to a list of 3 reports an insert at
         * position 3.
         */
        fun addItem(sentDataItem: SendingMessagesCounts) {
            items.add(sentDataItem)
            notifyItemInserted(lastPosition)
        }

        /**
         * Ids not in the list are ignored, because findPositionById returns null for them.
         */
        fun removeItem(id: Int) {
            findPositionById(id)?.let {
                items.removeAt(it)
                notifyItemRemoved(it)
            }
        }

        fun clearItems() {
            items.clear()
            notifyDataSetChanged()
        }

        fun clearSelection() {
            selectedKeys.clear()
        }

        fun deleteSelectedItems() {
            reportListViewModel.markForDelete(selectedKeys)
        }

        /**
         * A linear scan by id. With an empty list lastPosition is -1, IntRange(0, -1) is empty and
         * the result is null.
         */
        private fun findPositionById(id: Int): Int? =
            IntRange(0, lastPosition).firstOrNull {
                getItemId(it) == id.toLong()
            }

        /**
         * Runs on FINISH_DELETE, after the view model has processed the marked rows.
         */
        fun exitDeleteMode() {
            turnDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        private val lastPosition: Int
            get() = items.size - 1

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            onBindView(holder, position)
        }

        private fun onBindView(holder: ItemViewHolder, position: Int) {
            val item = items[position]

            Logger.e(TAG, "onBindViewHolder position $position $item")

            holder.profileName.text = item.profileName
            holder.startSendingTime.text = UiUtils.helpers.formatTime(item.startSendingTime, currentDate, is24Hour)

            // Every count label is filled, even for channels whose block is hidden below.
            holder.sentCount.text = item.smsCount.toString()
            holder.whatsCount.text = item.whatsCount.toString()
            holder.whatsBusinessCount.text = item.whatsBusinessCount.toString()
            holder.facebookCount.text = item.facebookCount.toString()
            holder.googleVoiceCount.text = item.googleVoiceCount.toString()
            holder.hangoutsCount.text = item.hangoutsCount.toString()
            holder.instagramCount.text = item.instagramCount.toString()
            holder.telegramCount.text = item.telegramCount.toString()
            holder.linkedinCount.text = item.linkedInCount.toString()
            holder.viberCount.text = item.viberCount.toString()
            holder.skypeCount.text = item.skypeCount.toString()
            holder.lineCount.text = item.lineCount.toString()
            holder.kakaoTalkCount.text = item.kakaoTalkCount.toString()
            holder.signalCount.text = item.signalCount.toString()
            holder.discordCount.text = item.discordCount.toString()
            holder.msTeamsCount.text = item.msTeamsCount.toString()

            // Each channel's block is visible only for a count above zero; a run with 3 SMS and 0
            // on every app shows only the SMS block.
            holder.sentLayout.visibility = if (item.smsCount > 0) View.VISIBLE else View.GONE
            holder.whatsLayout.visibility = if (item.whatsCount > 0) View.VISIBLE else View.GONE
            holder.whatsBusinessLayout.visibility = if (item.whatsBusinessCount > 0) View.VISIBLE else View.GONE
            holder.facebookLayout.visibility = if (item.facebookCount > 0) View.VISIBLE else View.GONE
            holder.googleVoiceLayout.visibility = if (item.googleVoiceCount > 0) View.VISIBLE else View.GONE
            holder.hangoutsLayout.visibility = if (item.hangoutsCount > 0) View.VISIBLE else View.GONE
            holder.instagramLayout.visibility = if (item.instagramCount > 0) View.VISIBLE else View.GONE
            holder.telegramLayout.visibility = if (item.telegramCount > 0) View.VISIBLE else View.GONE
            holder.linkedinLayout.visibility = if (item.linkedInCount > 0) View.VISIBLE else View.GONE
            holder.viberLayout.visibility = if (item.viberCount > 0) View.VISIBLE else View.GONE
            holder.skypeLayout.visibility = if (item.skypeCount > 0) View.VISIBLE else View.GONE
            holder.lineLayout.visibility = if (item.lineCount > 0) View.VISIBLE else View.GONE
            holder.kakaoTalkLayout.visibility = if (item.kakaoTalkCount > 0) View.VISIBLE else View.GONE
            holder.signalLayout.visibility = if (item.signalCount > 0) View.VISIBLE else View.GONE
            holder.discordLayout.visibility = if (item.discordCount > 0) View.VISIBLE else View.GONE
            holder.msTeamsLayout.visibility = if (item.msTeamsCount > 0) View.VISIBLE else View.GONE

            // Colour depends on position, so a row's avatar colour can change after rows above it
            // are removed.
            applyColorTo(position, holder.userPic)
            // Holders are recycled, so the mark is shown only for rows already marked. Other
            // changes go through animateItemDeleted.
            holder.userMarked.alpha = if (item.isCompleted) 1f else 0f
            // re-sync the item's marked flag with the current selection
            if (item.isCompleted != isSelected(item.id, item.profileId, item.runId))
                // For example, after selectAll adds a key for an unmarked row, the rebind sees
                // isCompleted false but selected true, and with deleteMode on it marks the row.
                // After turnDeleteMode(false) empties the keys, a row still flagged true is
                // unmarked, because deleteMode is false.
                animateItemDeleted(item, holder.userPic, holder.userMarked, deleteMode)

            // A long press enters delete mode and toggles this row. Returning true consumes the
            // event, so no click follows.
            holder.sentList.setOnLongClickListener {
                turnDeleteMode(true)
                animateItemDeleted(item, holder.userPic, holder.userMarked, !item.isCompleted)
                true
            }

            // In delete mode a tap toggles the row's mark; otherwise it opens the run's details.
            holder.sentList.setOnClickListener {
                if (deleteMode) {
                    animateItemDeleted(item, holder.userPic, holder.userMarked, !item.isCompleted)
                } else {
                    openDetailsScreen(item.profileId, item.runId)
                }
            }

        }

        /**
         * Opens ReportsDetailList for one run, identified by the "profile_id" and "run_id" extras.
         */
        private fun openDetailsScreen(profileId: Int, runId: Int) {
            Logger.e(TAG, "openDetailsReportsScreen profileId:$profileId runId:$runId")
            val startIntent = Intent(context, ReportsDetailList::class.java)
            startIntent.putExtra("profile_id", profileId)
            startIntent.putExtra("run_id", runId)
            context.startActivity(startIntent)
        }

        /**
         * This is the central selection toggle. It adds or removes the row's key, sets isCompleted
         * to match, and animates the mark over the avatar. Removing the last key while in delete
         * mode also leaves delete mode.
         */
        private fun animateItemDeleted(item: SendingMessagesCounts, avatarView: View?, markView: View?, isDeleted: Boolean) {
            Logger.e(TAG, "markItemAsDeleted $isDeleted")
            if (isDeleted)
                selectedKeys.add(MarkedMessage(item.id, item.profileId, item.runId))
            else {
                selectedKeys.remove(MarkedMessage(item.id, item.profileId, item.runId))
                if (selectedKeys.isEmpty() && deleteMode)
                    runOnUiThread {
                        onSelectionEmptied(this@ReportsList)
                    }
            }
            item.setCompleted(isDeleted)
            // Rotation is reset and the mark made fully opaque before each animation, so it starts
            // from a known state whatever a previous animation left.
            resetRotation(markView)
            markView?.alpha = 1f
            SelectionAnimator().animate(context, markView, avatarView, isDeleted)
        }

        private fun onSelectionEmptied(activity: ReportsList) {
            turnDeleteMode(false)
        }

        private fun resetRotation(v: View?) {
            if (v != null) {
                if (v.rotationY != 0f) {
                    v.rotationY = 0f
                }
            }
        }

        /**
         * Built from the same three fields as the keys stored by animateItemDeleted and selectAll.
         */
        private fun isSelected(id: Int, profileId: Int, runId: Int) = selectedKeys.contains(MarkedMessage(id, profileId, runId))

        private fun applyColorTo(position: Int, imageView: ImageView) {
            (imageView.background as? GradientDrawable)?.setColor(getColorFor(position))
        }

        /**
         * Wraps by position; for example, position 23 uses colors[3].
         */
        private fun getColorFor(position: Int) = colors[position % 10]

        /**
         * Adds keys only for rows not yet marked and requests a rebind for each. The rebind sees
         * the mismatch in onBindView and runs the marking animation, which also sets isCompleted.
         */
        fun selectAll() {
            for (i in 0 until items.size) {
                val item = items[i]
                if (!item.isCompleted) {
                    selectedKeys.add(MarkedMessage(item.id, item.profileId, item.runId))
                    notifyItemChanged(i)
                }
            }
        }
    }

    companion object {

        private const val TAG = "ReportsList"
        /**
         * Request code sent by checkStoragePermission and matched in onRequestPermissionsResult.
         */
        private const val MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 19
        /**
         * Dialog IDs passed to AlertDialogFragment for the error and the success dialogs.
         */
        private const val INFO_DIALOG_REQUEST_ID = 31
        private const val DIALOG_SEND_SUCCESS_ALERT_ID = 30
        /**
         * One fragment tag is shared by both the error and the success dialog.
         */
        private const val ALERT_DIALOG_FRAGMENT = "alertdialog"

        @JvmStatic
        fun clearState() {

        }

        /** The screen now open, if any; refreshList reloads its rows. */
        private var current: WeakReference<ReportsList>? = null

        /** Reloads the open list (a run ended, or replies were recorded or resent). */
        @JvmStatic
        fun refreshList() {
            // Does nothing when no screen is open or its activity has been collected. Otherwise it
            // clears and reloads on the UI thread, so it may be called from any thread.
            current?.get()?.let { screen ->
                screen.runOnUiThread {
                    screen.adapter?.clearItems()
                    screen.reportListViewModel.loadMessages()
                }
            }
        }

        /**
         * Alias of refreshList for Java callers.
         */
        @JvmStatic
        fun refresh() = refreshList()
    }
}
