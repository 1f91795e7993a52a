/*
 * Shows a sorted list of blocked numbers, ranges and contacts for one status and lets the user add
 * and delete entries. Additions start from a choice dialog, which either slides open a
 * single-number or range panel in the MotionLayout or launches a contacts or contact-group picker,
 * and each path ends by handing the input to BlockListViewModel. The view model reports changes as
 * BlockItemDataEvent values, which handleEvent applies to the adapter's SortedList. Delete mode is
 * shared state between the activity and the inner adapter: a long press enters it, the adapter
 * keeps the selection, and back, add or deselecting the last row leave it.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import app.animation.SelectionAnimator
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.smsautoreplytextmessagefree.R
import app.binding.BlockListBinding
import app.binding.BlockListItemBinding
import app.db.convert.ContactNames
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import logging.Logger
import app.contacts.model.BlockListData
import app.viewmodel2.BlockItemDataEvent
import app.viewmodel2.BlockListViewModel
import app.viewmodel2.ItemState
import kotlin.coroutines.CoroutineContext

/**
 * Runs on its own coroutine scope bound to the main thread, whose job is created in onCreate.
 */
class BlockList : AppCompatActivity(), CoroutineScope {

    private lateinit var binding: BlockListBinding

    private var adapter: BlockListAdapter? = null
    private var inputMethodManager: InputMethodManager? = null
    private lateinit var job: Job
    private var deleteMode: Boolean = false
    /**
     * Both launchers are registered as field initializers, so they exist before the activity
     * starts. Their lambdas read the result handlers only when a result arrives, by which time the
     * later handler properties are initialized.
     */
    private val contactsPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onLookupResult(it) }
    private val groupPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onContactGroupResult(it) }
    /**
     * Read in onCreate with a default of 0, so it is non-null afterwards, which the later non-null
     * assertions rely on.
     */
    private var statusId: Int? = null
    /**
     * Holds which add panel or picker is active, so that NONE knows whether a panel needs to slide
     * back.
     */
    private var showState: Int = NONE
    /**
     * The factory receives the launching intent's extras.
     */
    private val viewModel: BlockListViewModel by viewModels {
        BlockListViewModel.create(application as CallsAutoresponderApplication, this, intent.extras
        )
    }

    /**
     * job is lateinit, so reading this context before onCreate assigns it throws.
     */
    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        job = SupervisorJob()
        Logger.info(TAG, "onCreate")
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        statusId = intent.getIntExtra("status_id", 0)
        binding = BlockListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        deleteMode = false
        // The observer is attached before the adapter is created. Until then, events that arrive
        // are dropped by the null-safe adapter calls.
        viewModel.getItemUpdates().observe(this) { blockItem: BlockItemDataEvent? -> handleEvent(blockItem) }
        // Stable ids come from getItemId. submitItems loads the view model's current entries in
        // one batch.
        this.adapter = BlockListAdapter(this).apply {
            setHasStableIds(true)
            submitItems(viewModel.getItems())
        }

        binding.blockList.adapter = this.adapter
        binding.addBtn.setOnClickListener { v: View? -> onAddClick(v)  }

        binding.addSingleNumber.addBlockNumber.setOnClickListener { v: View? -> onSaveSingleClick(v) }
        binding.addSingleNumber.cancelAddButton.setOnClickListener { v: View? -> onCancelSingleClick(v) }

        binding.addRangeOfNumbers.addRangeOfNumbers.setOnClickListener { v: View? -> onSaveRangeClick(v) }
        binding.addRangeOfNumbers.cancelRangeOfNumbers.setOnClickListener { v: View? -> onCancelRangeClick(v) }
    }

    override fun onDestroy() {
        adapter = null
        super.onDestroy()
    }

    /**
     * Turning the mode off clears the adapter's selection and rebinds every row so the mark icons
     * reset. Turning it on collapses any open add panel.
     */
    private fun updateDeleteMode(enable: Boolean) {
        Logger.info(TAG, "turnDeleteMode $enable")
        deleteMode = enable
        binding.toolbar.deleteButton.visibility = if (enable) View.VISIBLE else View.GONE
        binding.toolbar.markAllButton.visibility = if (enable) View.VISIBLE else View.GONE
        if (!deleteMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
        if (deleteMode && showState != NONE) {
            setShowState(NONE)
        }
    }

    private fun deleteMarked() {
        adapter?.deleteSelected()
    }

    private fun onDeleteClick(v: View) {
        Logger.info(TAG, "delete marked items")
        deleteMarked()
    }

    private fun onMarkAllClick(v: View) {
        Logger.info(TAG, "mark all items for delete")
        adapter?.selectAllUnmarked()
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.setTitle(resources.getString(R.string.block_list))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        binding.toolbar.toolbar.navigationIcon?.setTint(resources.getColor(R.color.white))
        binding.toolbar.deleteButton.visibility = View.GONE
        binding.toolbar.markAllButton.visibility = View.GONE
        binding.toolbar.deleteButton.setOnClickListener { v: View -> onDeleteClick(v) }
        binding.toolbar.markAllButton.setOnClickListener { v: View -> onMarkAllClick(v) }
    }

    /**
     * Up navigation closes the screen, and the call still falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * While rows are being selected, the first back press only leaves delete mode.
     */
    override fun onBackPressed() {
        if (deleteMode) {
            updateDeleteMode(false)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * A null event or an unlisted state does nothing. An ADD_ITEM event without an entry is
     * ignored, and REMOVE_ITEM locates the row by id, not by position.
     */
    private fun handleEvent(event: BlockItemDataEvent?) {
        when (event?.itemState) {
            ItemState.ADD_ITEM -> {
                event.blockDataItem?.let {
                    adapter?.addItem(it)
                }
            }

            ItemState.REMOVE_ITEM -> {
                adapter?.removeById(event.dataId)
            }

            ItemState.UPDATE_ITEM -> {
                adapter?.updateItem(event.blockDataItem)
            }

            ItemState.REFRESH_ALL -> {
                adapter?.notifyDataSetChanged()
            }

            ItemState.FINISH_DELETE -> {
                adapter?.leaveDeleteMode()
            }

            else -> { }
        }
    }

    /**
     * Delete mode is left before the type dialog opens, so a selection never survives into an add
     * flow.
     */
    private fun onAddClick(v: View?) {
        if (deleteMode) {
            updateDeleteMode(false)
        }
        showRangeDialog()
    }

    private fun onSaveSingleClick(v: View?) {
        saveSingleNumber()
    }

    private fun onCancelSingleClick(v: View?) {
        setShowState(NONE)
    }

    /**
     * saveRange already sets NONE, so this second call finds showState at NONE and starts no
     * transition.
     */
    private fun onSaveRangeClick(v: View?) {
        saveRange()
        setShowState(NONE)
    }

    private fun onCancelRangeClick(v: View?) {
        setShowState(NONE)
    }

    /**
     * The NONE case only animates back when a panel is open. The panel states first pick their
     * MotionLayout transition and then play it to the end. The picker states launch an activity,
     * and showState stays at that value until an OK result resets it.
     */
    private fun setShowState(state: Int) {
        Logger.debug(TAG, "setShowState : $state")
        when (state) {
            NONE -> {
                if (showState != NONE) {
                    binding.motionLayout.transitionToStart()
                }
            }

            SINGLE_NUMBER -> {
                binding.motionLayout.setTransition(R.id.addSingleNumberTransition)
                binding.motionLayout.transitionToEnd()
            }

            RANGE_OF_NUMBERS -> {
                binding.motionLayout.setTransition(R.id.addRangeOfNumbersTransition)
                binding.motionLayout.transitionToEnd()
            }

            FROM_CONTACTS -> pickFromContacts()
            FROM_CONTACT_GROUP -> openGroupChooser()
        }
        showState = state
    }

    /**
     * The text is sent unvalidated. The panel collapses and the keyboard hides, but the field
     * keeps its text.
     */
    private fun saveSingleNumber() {
        val number = binding.addSingleNumber.blockNumber.text.toString()
        viewModel.addItemAsync(statusId!!, number)
        setShowState(NONE)
        hideKeyboard(binding.addSingleNumber.blockNumber.windowToken)
    }

    /**
     * Both fields are read before being cleared, so the view model gets the typed values and the
     * panel reopens empty.
     */
    private fun saveRange() {
        val start = binding.addRangeOfNumbers.startInput.text.toString()
        val end = binding.addRangeOfNumbers.endInput.text.toString()
        binding.addRangeOfNumbers.startInput.setText("")
        binding.addRangeOfNumbers.endInput.setText("")
        viewModel.addRange(statusId!!, start, end)
        setShowState(NONE)
        hideKeyboard(binding.addRangeOfNumbers.endInput.windowToken)
    }

    /**
     * Item clicks need no handler because OK reads the checked position straight from the dialog's
     * list. Position 0 is preselected; choosing the third entry gives 2, which maps to
     * FROM_CONTACTS and launches the contacts picker.
     */
    private fun showRangeDialog() {
        val dialogBuilder = AlertDialog.Builder(this)
        dialogBuilder.setTitle(R.string.choose_range_type)
        dialogBuilder.setSingleChoiceItems(R.array.range_types, 0) { dialog, which -> }
        dialogBuilder.setPositiveButton(R.string.btn_ok) { dialog, which ->
            val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
            setShowState(mapRangeType(selectedPosition))
        }
        dialogBuilder.setNegativeButton(R.string.btn_cancel) { dialog, which ->
            setShowState(NONE)
        }
        dialogBuilder.create().show()
    }

    /**
     * Only an OK result is handled. If the array extra is absent, contactIds is null and is still
     * passed on.
     */
    private val onLookupResult = { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data: Intent? = result.data
            val contactIds = data?.getStringArrayExtra("contactsIds")
            Logger.debug(TAG, "onActivityResult lookupOfContacts=${contactIds.toString()}")
            viewModel.importNumbers(statusId!!, contactIds)
            setShowState(NONE)
        }
    }

    private fun pickFromContacts() {
        Logger.debug(TAG, "pickFromContacts")
        val intent = Intent(this, ContactsPickerActivity::class.java)
        contactsPickerLauncher.launch(intent)
    }

    /**
     * The group id stays -1 when there is no data or no GroupId extra. The group's contacts are
     * read synchronously on the main thread before being added.
     */
    private val onContactGroupResult = { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            var contactGroup: Long = -1
            val data = result.data
            if (data != null) {
                contactGroup = data.getLongExtra("GroupId", -1)
            }
            Logger.debug(TAG, "onActivityResult contactGroup=${contactGroup}")
            val contacts = ContactNames.getInstance(this).getGroupContacts(contactGroup, null)
            viewModel.addEntries(statusId!!, contacts)
            setShowState(NONE)
        }
    }

    /**
     * The current status id travels with the chooser intent.
     */
    private fun openGroupChooser() {
        val intent = Intent(this, GroupChooser::class.java)
        intent.putExtra("status_id", statusId)

        groupPickerLauncher.launch(intent)
    }

    /**
     * HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
     */
    private fun hideKeyboard(windowToken: IBinder?) {
        inputMethodManager?.hideSoftInputFromWindow(
            windowToken, InputMethodManager.HIDE_NOT_ALWAYS
        )
    }

    // Maps the position chosen in the range type dialog to a show state
    private fun mapRangeType(position: Int): Int {
        // Any other position, such as -1 when nothing is checked, closes everything through NONE.
        return when (position) {
            0 -> SINGLE_NUMBER
            1 -> RANGE_OF_NUMBERS
            2 -> FROM_CONTACTS
            3 -> FROM_CONTACT_GROUP
            else -> NONE
        }
    }

    /**
     * Caches the row's views once per inflated row so binding does not search the layout again.
     */
    class ItemViewHolder(itemBinding: BlockListItemBinding) :
        RecyclerView.ViewHolder(itemBinding.root) {
        val root: ConstraintLayout =  itemBinding.root
        val userPic: ImageView =  itemBinding.userpic
        val markIcon: ImageView = itemBinding.userMarked
        val nameView: TextView = itemBinding.userName
        val phoneView: TextView =  itemBinding.phoneNumber
        val rangeView: TextView = itemBinding.rangeOfNumbers
    }

    /**
     * Inner, so it can read deleteMode and call updateDeleteMode and the view model.
     */
    inner class BlockListAdapter(private val context: Context) : RecyclerView.Adapter<ItemViewHolder>() {

        /**
         * Ordering: two named entries compare by name. A named entry sorts after an entry with a
         * range start. Otherwise two range starts compare as text, so "1000" sorts before "200".
         * Anything else ties at 0.
         */
        private val diffCallback =
            object : SortedListAdapterCallback<BlockListData>(this) {
                override fun compare(data1: BlockListData, data2: BlockListData): Int {
                    val firstName = data1.contactName
                    val secondName = data2.contactName
                    if (!firstName.isNullOrEmpty() && !secondName.isNullOrEmpty()) {
                        return firstName.compareTo(secondName)
                    } else if (!firstName.isNullOrEmpty() && !data2.startRange.isNullOrEmpty()) {
                        return 1
                    } else if (!secondName.isNullOrEmpty() && !data1.startRange.isNullOrEmpty()) {
                        return -1
                    }
                    val firstStart = data1.startRange
                    val secondStart = data2.startRange
                    if (!firstStart.isNullOrEmpty() && !secondStart.isNullOrEmpty()) {
                        return firstStart.compareTo(secondStart)
                    }
                    return 0
                }

                // When neither the names nor the range starts are present on both sides, the
                // result is false, so such rows are always treated as changed.
                override fun areContentsTheSame(
                    oldItem: BlockListData,
                    newItem: BlockListData
                ): Boolean {
                    val firstName = oldItem.contactName
                    val secondName = newItem.contactName
                    if (!firstName.isNullOrEmpty() && !secondName.isNullOrEmpty()) {
                        return firstName.equals(secondName, ignoreCase = false)
                    }
                    val firstStart = oldItem.startRange
                    val secondStart = newItem.startRange
                    if (!firstStart.isNullOrEmpty() && !secondStart.isNullOrEmpty()) {
                        return firstStart.equals(secondStart, ignoreCase = false)
                    }
                    return false
                }

                // Identity is the database id, so an update with the same id replaces a row rather
                // than adding one.
                override fun areItemsTheSame(item1: BlockListData, item2: BlockListData): Boolean {
                    return item1.id == item2.id
                }

                // These forward SortedList changes to the RecyclerView; content changes go through
                // the base class's onChanged.
                override fun onMoved(fromPosition: Int, toPosition: Int) {
                    notifyItemMoved(fromPosition, toPosition)
                }

                override fun onInserted(position: Int, count: Int) {
                    notifyItemRangeInserted(position, count)
                }

                override fun onRemoved(position: Int, count: Int) {
                    notifyItemRangeRemoved(position, count)
                }
            }

        /**
         * Keeps entries in the compare order above; positions here are RecyclerView positions.
         */
        private val sortedItems = SortedList(BlockListData::class.java, diffCallback)

        /**
         * Entries picked for deletion, found by equality through indexOf and remove.
         */
        private val selectedItems = ArrayList<BlockListData>()

        /**
         * Recycled holders are first reset to avatar shown and mark hidden. The range line reads
         * "start - end", for example "100 - 199", and empty texts hide their view.
         */
        fun bindItem(holder: ItemViewHolder, position: Int) {
            val item = sortedItems[position]
            holder.nameView.bindText(item.contactName)
            holder.phoneView.bindText(item.phone)
            holder.rangeView.bindText(
                if (item.startRange != null) item.startRange.toString() + " - " +
                        item.endRange else null
            )
            setPicBackground(holder.userPic)
            holder.userPic.alpha = 1f
            holder.markIcon.alpha = 0f
            // If an entry's flag disagrees with the selection, for example right after
            // selectAllUnmarked adds it unflagged, toggleSelection sets the flag to the current
            // deleteMode and animates. Otherwise a flagged entry just shows its mark without
            // animation.
            if (item.isMarkedAsDeleted != isSelected(item)) {
                toggleSelection(
                    item, holder.userPic, holder.markIcon,
                    deleteMode
                )
            } else if (item.isMarkedAsDeleted) {
                holder.userPic.alpha = 0f
                holder.markIcon.alpha = 1f
            }
            // A long press turns delete mode on first and then flips this entry's flag, which
            // selects or deselects it.
            holder.root.setOnLongClickListener {
                updateDeleteMode(true)
                toggleSelection(
                    item, holder.userPic, holder.markIcon, !item
                        .isMarkedAsDeleted
                )
                true
            }
            // Outside delete mode a plain tap does nothing.
            holder.root.setOnClickListener {
                if (deleteMode) toggleSelection(
                    item, holder.userPic, holder.markIcon,
                    !item.isMarkedAsDeleted
                )
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
            val itemBinding = BlockListItemBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ItemViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
            bindItem(holder, position)

        }

        override fun getItemCount(): Int = sortedItems.size()

        /**
         * A null id maps to 0.
         */
        override fun getItemId(position: Int): Long {
            return sortedItems[position].id?.toLong() ?: 0
        }

        /**
         * Batching merges the adds into combined adapter notifications instead of one per entry.
         */
        fun submitItems(items: List<BlockListData>) {
            sortedItems.beginBatchedUpdates()
            for(item in items) {
                sortedItems.add(item)
            }
            sortedItems.endBatchedUpdates()
        }

        /**
         * A null or empty value hides the view instead of showing blank text.
         */
        fun TextView.bindText(text: String?) {
            if (text.isNullOrEmpty()) { visibility = View.GONE } else {
                visibility = View.VISIBLE
                this.text = text
            }
        }

        /**
         * SortedList is indexed by sort order, so removal by id needs the linear search below. An
         * unknown id is ignored.
         */
        fun removeById(dataId: Int?) {
            val index = findPositionById(dataId)
            if (index >= 0) {
                sortedItems.removeItemAt(index)
            }
        }

        fun addItem(dataItem: BlockListData) {
            sortedItems.add(dataItem)
        }

        /**
         * This is a linear scan. It returns -1 for a null id or when no entry matches.
         */
        private fun findPositionById(dataId: Int?): Int {
            if (dataId != null) {
                val count = sortedItems.size()
                for (i in 0 until count) {
                    val listItem = sortedItems[i]
                    if (listItem.id == dataId) return i
                }
            }
            return -1
        }

        /**
         * updateItemAt can also move the row if its new name or range changes the sort position.
         */
        fun updateItem(item: BlockListData?) {
            if (item == null) return
            val index = findPositionById(item.id)
            if (index >= 0) {
                sortedItems.updateItemAt(index, item)
            }
        }

        /**
         * Clears any flip left on the view by an earlier animation so the next one starts flat.
         */
        private fun resetRotation(alphaView: View?) {
            if (alphaView != null && alphaView.rotationY != 0f) alphaView.rotationY = 0f
        }

        fun clearSelection() {
            selectedItems.clear()
        }

        private fun isSelected(item: BlockListData): Boolean {
            return selectedItems.indexOf(item) >= 0
        }

        /**
         * Deselecting the last selected entry while in delete mode leaves the mode. The entry's
         * flag is written to match the selection, and the mark view is reset before
         * SelectionAnimator runs.
         */
        private fun toggleSelection(
            item: BlockListData, alphaView: View?, rotationView: View?,
            select: Boolean
        ) {
            if (select) {
                if (!isSelected(item)) selectedItems.add(item)
            } else {
                if (isSelected(item)) selectedItems.remove(item)
                if (selectedItems.size == 0) {
                    if (deleteMode) {
                        runOnUiThread {
                            updateDeleteMode(
                                false
                            )
                        }
                    }
                }
            }
            item.isMarkedAsDeleted = select
            resetRotation(rotationView)
            rotationView?.alpha = 1f
            SelectionAnimator().animate(
                context, rotationView, alphaView,
                select
            )
        }

        /**
         * Only a GradientDrawable background is recoloured to the fixed shade; any other
         * background is left as is.
         */
        private fun setPicBackground(view: ImageView) {
            val bgrDrawable = view.background
            if (bgrDrawable is GradientDrawable) bgrDrawable.setColor(Color.parseColor("#cfe9fc"))
        }

        /**
         * Rebinds every row so all marks disappear.
         */
        fun leaveDeleteMode() {
            updateDeleteMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        /**
         * Hands the selection to the view model. The sorted list changes only later, when removals
         * arrive through handleEvent.
         */
        fun deleteSelected() {
            viewModel.deleteEntries(selectedItems)
        }

        /**
         * Adds every unflagged entry to the selection without setting its flag. The range rebind
         * then lets bindItem see the mismatch and mark each row.
         */
        fun selectAllUnmarked() {
            val count = sortedItems.size()
            for (i in 0 until count) {
                val item = sortedItems[i]
                if (!item.isMarkedAsDeleted) selectedItems.add(item)
            }
            notifyItemRangeChanged(0, sortedItems.size())
        }
    }

    /**
     * The show-state codes are plain ints compared in setShowState. NONE is also showState's
     * starting value.
     */
    companion object {
        private const val TAG = "BlockList"

        private const val NONE = 1
        private const val SINGLE_NUMBER = 2
        private const val RANGE_OF_NUMBERS = 3
        private const val FROM_CONTACTS = 4
        private const val FROM_CONTACT_GROUP = 5
    }
}
