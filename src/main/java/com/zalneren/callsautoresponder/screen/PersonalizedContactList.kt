/*
 * Shows and edits the personalized messages kept for one status and list type, in a RecyclerView
 * backed by a SortedList ordered by display name. The view model sends item events through
 * LiveData, and onPersonalizedListItemChanged passes each one to the adapter's add, remove,
 * update, refresh or selection-reset calls. Adding a message runs as a chain of steps through
 * transitionToState. The add button opens a type dialog, which launches either the contacts picker
 * or the group chooser. Their results fill contactIds/contactNames or groupId and slide the
 * MotionLayout to the message input, where savePersonalizedMessage hands the text to the view
 * model. Tapping a row loads it as editItem for the same input step, while a long press starts
 * selection mode for bulk deletion.
 */
package com.zalneren.callsautoresponder.screen

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.os.IBinder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SortedList
import androidx.recyclerview.widget.SortedListAdapterCallback
import app.animation.SelectionAnimator
import com.zalneren.smsautoreplytextmessagefree.R
import app.binding.PersonalizedListBinding
import app.binding.PersonalizedListItemBinding
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import logging.Logger
import app.contacts.model.ContactListsDetails
import app.viewmodel2.ItemState
import app.viewmodel2.PersonalizedItemDataEvent
import app.viewmodel2.PersonalizedListViewModel
import kotlin.coroutines.CoroutineContext

class PersonalizedContactList : AppCompatActivity(), CoroutineScope {
    /**
     * Created as a SupervisorJob in onCreate, so reading coroutineContext before onCreate fails on
     * the uninitialized lateinit.
     */
    private lateinit var job: Job

    private var adapter: ContactAdapter? = null
    /**
     * True while long-press selection is active; the adapter reads it during binding and clicks,
     * and onBackPressed uses it to leave selection before leaving the screen.
     */
    private var selectionMode: Boolean = false
    private lateinit var binding: PersonalizedListBinding
    /**
     * Both come from intent extras with a default of 0, are passed to viewModel.initialize and
     * forwarded to the group chooser.
     */
    private var statusId: Int? = null
    private var listType: Int? = null
    private var inputMethodManager: InputMethodManager? = null
    /**
     * Filled by the contacts picker result and cleared after saving; together with groupId and
     * editItem they decide which branch savePersonalizedMessage takes.
     */
    private var contactIds: Array<String>? = null
    private var contactNames: Array<String>? = null
    private var groupId: Long? = null
    /**
     * Row being edited; when set, the input step prefills its name and message.
     */
    private var editItem: ContactListsDetails? = null
    private val viewModel: PersonalizedListViewModel by viewModels { PersonalizedListViewModel.initializer }
    /**
     * Last step given to transitionToState; starts at STEP_LIST, which matches the MotionLayout
     * start state.
     */
    private var currentStep = STEP_LIST

    override val coroutineContext: CoroutineContext
        get() = job + Dispatchers.Main

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * the Activity Result API requires. A cancelled result changes nothing, so currentStep stays
     * on the picker step.
     */
    private val addContactsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            contactIds = it.data?.getStringArrayExtra("contactsIds")
            contactNames = it.data?.getStringArrayExtra("contactDisplayNames")
            // Both arrays must be present and non-empty, otherwise the screen returns to the list
            // without opening the input.
            if (contactIds != null && contactNames != null && contactIds!!.isNotEmpty() && contactNames!!.isNotEmpty()) {
                // With three chosen ids the title uses the generic all-contacts string; with one
                // id it uses that single display name.
                if (contactIds!!.size > 1) {
                    setTitleText(R.string.assign_message_dialog_title, resources.getString(R.string.all_choosed_contacts))
                } else {
                    setTitleText(R.string.assign_message_dialog_title, contactNames!![0])
                }
                transitionToState(STEP_INPUT_MESSAGE)
            } else {
                transitionToState(STEP_LIST)
            }
        }
    }
    /**
     * Reads GroupId with a default of -1 and GroupName with an empty-string fallback, then stores
     * the id for savePersonalizedMessage.
     */
    private val addGroupOfContactsLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val groupId = it.data?.getLongExtra("GroupId", -1)
            this.groupId = groupId
            if (groupId != null) {
                val groupName = it.data?.getStringExtra("GroupName") ?: ""
                Logger.info("PersonalizedContactList", "addGroupOfContactsLauncher groupName=$groupName")
                setTitleText(R.string.assign_message_dialog_title, groupName)
                transitionToState(STEP_INPUT_MESSAGE)
            } else {
                transitionToState(STEP_LIST)
            }
        }
    }

    /**
     * Opens with position 0 preselected; the per-item listener does nothing, because the OK
     * handler reads the checked position straight from the dialog's list view.
     */
    private fun showTypeDialog() {
        AlertDialog.Builder(this).apply {
            setTitle(R.string.choose_personalized_type)
            setSingleChoiceItems(
                R.array.personalized_types, 0
            ) { _, _ ->
            }
            setPositiveButton(R.string.btn_ok) { dialog, _ ->
                val selectedPosition = (dialog as AlertDialog).listView.checkedItemPosition
                // Position 0 leads to the contacts picker, 1 to the group chooser, and anything
                // else back to the list.
                transitionToState(stepForType(selectedPosition))
            }
            setNegativeButton(R.string.btn_cancel) { _, _ ->
                transitionToState(STEP_LIST)
            }
        }.create().show()
    }

    // Maps the chosen position of the type dialog to the next step
    private fun stepForType(position: Int): Int {
        return when (position) {
            0 -> STEP_SELECT_CONTACTS
            1 -> STEP_SELECT_GROUP
            else -> STEP_LIST
        }
    }

    /**
     * The first back press only leaves selection mode; a second one runs the normal back handling.
     */
    override fun onBackPressed() {
        if (selectionMode) setSelectionMode(false) else super.onBackPressed()
    }

    /**
     * The order matters: the binding must exist before setupToolbar, and stable ids are enabled
     * before the adapter is attached, since RecyclerView rejects that setting once the adapter has
     * observers. The observer is attached before initialize is called.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.job = SupervisorJob()
        Logger.debug("PersonalizedContactList", "onCreate")
        inputMethodManager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        statusId = intent.getIntExtra("status_id", 0)
        listType = intent.getIntExtra("list_type", 0)
        binding = PersonalizedListBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar()
        selectionMode = false
        adapter = ContactAdapter(this).apply { setHasStableIds(true) }
        binding.personalizedList.adapter = adapter
        viewModel.getMessageLiveData().observe(this) {
            onPersonalizedListItemChanged(it)
        }
        viewModel.initialize(this.statusId, this.listType)
        // Clears any leftover contacts, group or edit item and leaves selection mode before
        // offering a new add.
        binding.addBtn.setOnClickListener {
            clearInput()
            if (selectionMode) setSelectionMode(false)
            showTypeDialog()
        }
        binding.addPersonalizedMessage.cancelAddBtn.setOnClickListener {
            clearInput()
            transitionToState(STEP_LIST)
        }
        // Stays on the input step when saving returns false, which happens only for an empty
        // message, so the error view stays visible.
        binding.addPersonalizedMessage.assignMessageNumber.setOnClickListener {
            if (savePersonalizedMessage()) { //должно вернуть true если сообщение записалось
                transitionToState(STEP_LIST)
            }
        }
        binding.addPersonalizedMessage.messageInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Only hides the error view; showing it is left to savePersonalizedMessage.
            override fun afterTextChanged(s: Editable) {
                if (!TextUtils.isEmpty(s.toString())) {
                    binding.addPersonalizedMessage.errorView.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Later LiveData events reach the adapter only through safe calls, so they are skipped once it
     * is null.
     */
    override fun onDestroy() {
        adapter = null
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun launchContactsPicker() {
        val contactsIntent = Intent(this@PersonalizedContactList, ContactsPickerActivity::class.java)
        addContactsLauncher.launch(contactsIntent)
    }

    /**
     * The chooser receives the same status_id and list_type that this screen was opened with.
     */
    private fun launchGroupChooser() {
        val intent = Intent(this@PersonalizedContactList, GroupChooser::class.java).apply {
            putExtra("status_id", statusId)
            putExtra("list_type", listType)
        }
        addGroupOfContactsLauncher.launch(intent)
    }

    /**
     * Resets every save target so that a new add cannot reuse an earlier contact list, group or
     * edit item.
     */
    private fun clearInput() {
        editItem = null
        contactIds = null
        contactNames = null
        groupId = null
        binding.addPersonalizedMessage.errorView.visibility = View.GONE
        binding.addPersonalizedMessage.messageInput.setText("")
    }

    private fun hideKeyboard(windowToken: IBinder?) {
        inputMethodManager?.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }

    /**
     * The delete and mark-all buttons stay hidden until setSelectionMode(true). Delete only asks
     * the view model to remove the selected items, and the selection is reset later, when a
     * FINISH_DELETE event arrives.
     */
    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.setTitle(resources.getString(R.string.personalized_list))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        // Tints the up arrow white to match the toolbar.
        binding.toolbar.toolbar.navigationIcon?.setTint(
            resources.getColor(
                R.color.white
            )
        )
        binding.toolbar.deleteButton.visibility = View.GONE
        binding.toolbar.markAllButton.visibility = View.GONE
        // определяем слушатель нажатия для кнопки "Удалить"
        binding.toolbar.deleteButton.setOnClickListener {
            adapter?.commitSelection()
        }
        binding.toolbar.markAllButton.setOnClickListener {
            adapter?.selectAll()
        }
    }

    /**
     * Each event kind is passed to the matching adapter call; a null event or an unlisted state
     * falls through to the empty branch.
     */
    private fun onPersonalizedListItemChanged(itemData: PersonalizedItemDataEvent?) {
        Logger.debug("PersonalizedContactList", "onPersonalizedListItemChanged ${itemData?.personalizedContactDataItem}")
        when (itemData?.itemState) {
            // The item is inserted at its sorted position by display name.
            ItemState.ADD_ITEM -> {
                itemData?.personalizedContactDataItem?.let {
                    if (adapter != null) adapter!!.addItem(it)
                }
            }

            // A REMOVE_ITEM event takes the item out of the list through removeItem.
            ItemState.REMOVE_ITEM -> {
                adapter?.removeItem(itemData?.personalizedContactDataItem)
            }

            // An UPDATE_ITEM event replaces the stored item through updateItem.
            ItemState.UPDATE_ITEM -> {
                adapter?.updateItem(itemData?.personalizedContactDataItem)
            }

            // Redraws every row without changing the contents of sortedList.
            ItemState.REFRESH_ALL -> {
                adapter?.notifyDataSetChanged()
            }

            // Sent after deletion finishes, so selection mode ends only once the view model has
            // processed the deletion.
            ItemState.FINISH_DELETE -> {
                adapter?.resetSelectionMode()
            }
            else -> {}
        }
    }

    /**
     * Returns false only for an empty message. Otherwise it clears the field and saves to the
     * first target that is set, checking the contact arrays first, then groupId, then editItem.
     * Each used target is cleared, and the screen goes back to the list with the keyboard hidden.
     * If no target is set, nothing is saved but true is still returned.
     */
    private fun savePersonalizedMessage(): Boolean {
        val message = binding.addPersonalizedMessage.messageInput.text.toString()
        Logger.debug("PersonalizedContactList", "savePersonalizedMessage $message")
        if (TextUtils.isEmpty(message)) {
            binding.addPersonalizedMessage.errorView.visibility = View.VISIBLE
            return false
        } else {
            binding.addPersonalizedMessage.messageInput.setText("")
        }
        when {
            contactIds != null && contactNames != null -> {
                // statusId is always set in onCreate, with a default of 0, so the non-null
                // assertion holds.
                viewModel.addPersonalizedMessages(statusId!!, contactIds!!, contactNames!!, message)
                contactIds = null
                contactNames = null
            }

            groupId != null -> {
                viewModel.addGroupPersonalizedMessages(this@PersonalizedContactList, statusId!!, groupId!!, message)
                groupId = null
            }

            editItem != null -> {
                editItem?.let {
                    viewModel.editPersonalizedMessage(it, message)
                }
                editItem = null
            }
        }
        transitionToState(STEP_LIST)
        hideKeyboard(binding.addPersonalizedMessage.messageInput.windowToken)
        return true
    }

    /**
     * Picker steps only launch activities, and their results call back into this method.
     * STEP_INPUT_MESSAGE selects the add-message transition before running it to its end state.
     */
    private fun transitionToState(step: Int) {
        when (step) {
            STEP_LIST -> {
                // transitionToStart runs only when leaving another step, so repeated STEP_LIST calls do nothing.
                if (currentStep != STEP_LIST) {
                    binding.motionLayout.transitionToStart()
                }
            }

            STEP_INPUT_MESSAGE -> {
                // A new message has no editItem, so the title set by the picker result and the
                // cleared input are kept.
                editItem?.let {
                    setTitleText(R.string.edit_message_dialog_title, it.contactListData.displayName)
                    binding.addPersonalizedMessage.messageInput.setText(it.messageData.message)
                }
                binding.motionLayout.setTransition(R.id.addPersonilizedMessageTransition)
                binding.motionLayout.transitionToEnd()
            }

            STEP_SELECT_CONTACTS -> launchContactsPicker()
            STEP_SELECT_GROUP -> launchGroupChooser()
        }
        // Picker steps are recorded too, so returning to the list after a picker still runs transitionToStart.
        currentStep = step
    }

    /**
     * Turning selection off clears the adapter's selected items and redraws every row, which lets
     * onBindViewHolder flip the rows back. Turning it on while the input is open closes the input
     * first.
     */
    private fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        val visibility = if (selectionMode) View.VISIBLE else View.GONE
        binding.toolbar.deleteButton.visibility = visibility
        binding.toolbar.markAllButton.visibility = visibility
        if (!this.selectionMode) {
            adapter?.clearSelection()
            adapter?.notifyDataSetChanged()
        }
        if (this.selectionMode && currentStep == STEP_INPUT_MESSAGE) {
            transitionToState(STEP_LIST)
        }
    }

    /**
     * A null item is ignored, so no input step opens.
     */
    private fun setEditItem(item: ContactListsDetails?) {
        item?.let {
            this.editItem = it
            transitionToState(STEP_INPUT_MESSAGE)
        }
    }

    /**
     * Replaces the literal %s in the resource string instead of formatting it. A title such as
     * "Message for %s" with a name argument becomes "Message for " followed by that name. A null
     * argument leaves the previous title in place.
     */
    private fun setTitleText(titleId: Int, arg: String?) {
        arg?.let {
            val title = resources.getString(titleId)
            binding.addPersonalizedMessage.personalizedMessageTitle.text = title.replace("%s", it)
        }
    }

    /**
     * An inner class, so it can read selectionMode and call setSelectionMode, setEditItem and the
     * view model directly. The selected state is kept in two places: selectedItems lists the
     * chosen rows, and each item's isMarkedAsDeleted records which side of the flip is shown.
     */
    inner class ContactAdapter(private val context: Context) : RecyclerView.Adapter<ContactViewHolder>() {

        private val diffCallback = DiffCallback()

        /**
         * Ordered and matched by DiffCallback, which also sends the adapter its insert, remove and
         * move notifications.
         */
        private val sortedList = SortedList(ContactListsDetails::class.java, diffCallback)

        /**
         * Looked up with indexOf, so membership depends on ContactListsDetails equality.
         */
        private val selectedItems = ArrayList<ContactListsDetails>()

        override fun getItemCount(): Int {
            return sortedList.size()
        }

        /**
         * An item without a contact id maps to id 0.
         */
        override fun getItemId(position: Int): Long {
            return sortedList[position].contactListData.id?.toLong() ?: 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
            val itemBinding = PersonalizedListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return ContactViewHolder(itemBinding)
        }

        /**
         * Both alphas are reset first because holders are recycled. When the item's flag disagrees
         * with its membership in selectedItems, setItemSelected sets the flag to the current
         * selectionMode. For example, after leaving selection mode, a flagged row that is no
         * longer selected is flipped back to unflagged with an animation. After selectAll, an
         * unflagged row that is now selected is flipped to flagged.
         */
        override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
            val contact = sortedList[position]
            holder.nameView.text = contact.contactListData.displayName
            holder.messageView.text = contact.messageData.message

            // задаем цвет фона карточки
            tintCardBackground(holder.avatarView)

            holder.avatarView.alpha = 1f
            holder.markedView.alpha = 0f

            // выбираем для каждой карточки переворачиваем ее в режиме выбора,
            // в зависимости от того, выбрана она или нет
            if (contact.isMarkedAsDeleted != isItemSelected(contact)) setItemSelected(
                contact, holder.avatarView, holder.markedView, selectionMode
            ) else {
                // Flag and selection already agree, so a flagged row shows its marked view without
                // animating.
                if (contact.isMarkedAsDeleted) {
                    holder.avatarView.alpha = 0f
                    holder.markedView.alpha = 1f
                }
            }
            // Enters selection mode first, then toggles this row; returning true consumes the long
            // press so no click follows.
            holder.rootLayout.setOnLongClickListener {
                setSelectionMode(true)
                setItemSelected(
                    contact, holder.avatarView, holder.markedView, !contact.isMarkedAsDeleted
                )
                true
            }
            holder.rootLayout.setOnClickListener {
                if (selectionMode) {
                    // если мы в режиме удаления, то при нажатии на элемент меняем его выбор,
                    // если не выбран то выбираем
                    setItemSelected(contact, holder.avatarView, holder.markedView, !contact.isMarkedAsDeleted)
                } else {
                    // если не в  режиме выбора, то открываем диалог редактирования
                    setEditItem(contact)
                }
            }
        }

        /**
         * Linear search through the selected list.
         */
        private fun isItemSelected(item: ContactListsDetails): Boolean {
            return selectedItems.indexOf(item) >= 0
        }

        /**
         * Keeps selectedItems and the item's flag in step, then animates between the avatar and
         * the marked view. Unselecting the last item while in selection mode ends that mode.
         */
        private fun setItemSelected(item: ContactListsDetails, avatarView: View?, markedView: View?, isMarkedAsDeleted: Boolean) {
            if (isMarkedAsDeleted) {
                // помечаем что выбрана
                if (!isItemSelected(item)) selectedItems.add(item)
            } else {
                // снимаем выбор только если был выбран
                if (isItemSelected(item)) selectedItems.remove(item)
                // выходим из режима выбора если вдруг выбрали 0
                if (selectedItems.size == 0 && selectionMode) {
                    // Activity.runOnUiThread runs the action immediately when it is called on the
                    // main thread, as it is from click and bind callbacks.
                    this@PersonalizedContactList.runOnUiThread {
                        setSelectionMode(false)
                    }
                }
            }
            item.isMarkedAsDeleted = isMarkedAsDeleted
            // Clears any leftover Y rotation and makes the marked view opaque, so
            // SelectionAnimator always starts from the same state.
            resetRotation(markedView)
            markedView?.alpha = 1f

            // анимируем выбор
            val animator = SelectionAnimator()
            animator.animate(
                context, markedView, avatarView, isMarkedAsDeleted
            )
        }

        private fun resetRotation(view: View?) {
            if (view != null && view.rotationY != 0F) view.rotationY = 0F
        }

        /**
         * Only a GradientDrawable background is recolored; any other background is left as it is.
         */
        private fun tintCardBackground(v: ImageView) {
            val background = v.background
            if (background is GradientDrawable) {
                background.setColor(Color.parseColor("#cfe9fc"))
            }
        }

        fun addItem(it: ContactListsDetails) {
            sortedList.add(it)
        }

        /**
         * Returns SortedList.remove's result, or false for a null item.
         */
        fun removeItem(item: ContactListsDetails?): Boolean {
            return if (item != null) sortedList.remove(item)
            else false
        }

        /**
         * Finds the item's current position, then lets SortedList replace it there.
         */
        fun updateItem(item: ContactListsDetails?) {
            val index = sortedList.indexOf(item)
            sortedList.updateItemAt(index, item)
        }

        fun clearSelection() {
            selectedItems.clear()
        }

        /**
         * Passes the selected list as it is; it is emptied later by resetSelectionMode when
         * FINISH_DELETE arrives.
         */
        fun commitSelection() {
            viewModel.deleteItemsById(selectedItems)
        }

        fun resetSelectionMode() {
            setSelectionMode(false)
            clearSelection()
            notifyDataSetChanged()
        }

        /**
         * Adds only the rows that are not yet flagged, then redraws every row so that
         * onBindViewHolder sees each mismatch and flips the row to selected.
         */
        fun selectAll() {
            for (i in 0 until sortedList.size()) {
                val item = sortedList[i]
                if (!item.isMarkedAsDeleted) selectedItems.add(item)
            }
            notifyItemRangeChanged(0, sortedList.size())
        }

        /**
         * Items count as the same when their contact ids match, and both order and content
         * comparisons use the display name.
         */
        internal inner class DiffCallback : SortedListAdapterCallback<ContactListsDetails>(this@ContactAdapter) {

            override fun compare(o1: ContactListsDetails, o2: ContactListsDetails): Int = compareItems(o1, o2)

            override fun areContentsTheSame(o1: ContactListsDetails, o2: ContactListsDetails): Boolean = areContentsSame(o1, o2)

            override fun areItemsTheSame(item1: ContactListsDetails, item2: ContactListsDetails): Boolean = areItemsSame(item1, item2)

            private fun areItemsSame(item1: ContactListsDetails, item2: ContactListsDetails): Boolean {
                return item1.contactListData.id == item2.contactListData.id
            }

            private fun areContentsSame(oldItem: ContactListsDetails, newItem: ContactListsDetails): Boolean {
                return oldItem.contactListData.displayName == newItem.contactListData.displayName
            }

            /**
             * Sorts by plain String.compareTo on display names, so the order is case-sensitive.
             */
            private fun compareItems(data1: ContactListsDetails, data2: ContactListsDetails): Int {
                return data1.contactListData.displayName.compareTo(data2.contactListData.displayName)
            }

            override fun onInserted(position: Int, count: Int) {
                notifyItemRangeInserted(position, count)
            }

            override fun onRemoved(position: Int, count: Int) {
                notifyItemRangeRemoved(position, count)
            }

            override fun onMoved(fromPosition: Int, toPosition: Int) {
                notifyItemMoved(fromPosition, toPosition)
            }
        }

    }

    /**
     * Holds the row's views once so that binding does not look them up again.
     */
    class ContactViewHolder(itemBinding: PersonalizedListItemBinding) : RecyclerView.ViewHolder(itemBinding.root) {
        val rootLayout = itemBinding.personalizedListItem
        val avatarView = itemBinding.userpic
        val markedView = itemBinding.userMarked
        val nameView = itemBinding.userName
        val messageView = itemBinding.personalizedMessage
    }

    companion object {
        // Screen steps: list shown, message input, contacts picker, group chooser
        private const val STEP_LIST = 1
        private const val STEP_INPUT_MESSAGE = 2
        private const val STEP_SELECT_CONTACTS = 3
        private const val STEP_SELECT_GROUP = 4
    }
}
