/*
 * Keeps an in-memory block list for one status id in step with the repository and reports each
 * change to the screen as a BlockItemDataEvent on a LiveData stream. The init block loads the
 * stored rows. After that, each public add, import, range or delete method launches a coroutine
 * that writes to the repository first, then updates the entries list and posts events. All these
 * coroutines share the entries list and the update stream, and getItems hands out that same list,
 * so readers see later changes. Instances are built through the companion factory, which reads the
 * status id from the bundle.
 */
package app.viewmodel2

import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.savedstate.SavedStateRegistryOwner
import app.animation.PhoneNumberUtilsKt
import app.contacts.model.BlockListData
import app.db.convert.ContactNames
import app.repository.BlockListRepository
import logging.Logger
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockListViewModel (
    // Because AndroidViewModel is used we need to pass and application context to constructor.
    application: Application,
    private val blockListRepository: BlockListRepository,
    status_id: Int?
) : AndroidViewModel(application) {

    /**
     * postValue keeps only the latest pending value, so loops that post here pause 150 ms between
     * posts to give the main thread time to deliver each event.
     */
    private val updates = MutableLiveData<BlockItemDataEvent>()
    /**
     * Rows known to the screen, in the order they were added; getItems returns this list itself,
     * not a copy.
     */
    private val entries = mutableListOf<BlockListData>()

    /**
     * With a null status id nothing is fetched, no entry is added and no event is posted.
     */
    private fun loadInitial(status_id: Int?) {
        viewModelScope.launch {
            //fetch the block list from the repository
            val logTag = "BlockListViewModel"
            val blockListDataArr: List<BlockListData>? =
                status_id?.let { blockListRepository.getBlockList(it) }
            Logger.log(
                logTag,
                "initialization blockListDataArr size " + blockListDataArr?.size
            )
            blockListDataArr?.forEach { element ->
                if (!element.phone.isNullOrEmpty()) applyContactName(element.phone!!, element)
                entries.add(element)
                val item = element.id
                // Rows without an id are still kept in entries but get no ADD_ITEM event and no
                // pause.
                if (item != null) {
                    updates.postValue(BlockItemDataEvent(element, item, ItemState.ADD_ITEM))
                    delay(150)
                }
            }
        }
    }



    /**
     * Removes every entry with the id, not just the first; the iterator's remove allows deleting
     * while walking the list.
     */
    private fun removeEntriesById(searchId: Int) {
        val iter = entries.iterator()
        while (iter.hasNext()) {
            val blockListData = iter.next()
            if (blockListData.id == searchId) {
                iter.remove()
            }
        }
    }

    /**
     * Rows whose id is null are left out, so ids 4, null and 7 give [4, 7].
     */
    private fun collectIds(itemsData: ArrayList<BlockListData>): ArrayList<Int> {
        val ids = arrayListOf<Int>()
        itemsData.forEach { item ->
            item.id?.let { ids.add(it) }
        }
        return ids
    }

    /**
     * Shared step for single, imported and listed numbers. Nothing happens unless the number
     * normalizes and the raw input is non-empty; the normalized form is stored and checked for
     * duplicates, while the raw input is used for the contact name lookup.
     */
    private suspend fun insertNumber(phoneNumber: String?, status_id: Int) {
        val normNumber =
            PhoneNumberUtilsKt.normalizePhoneNumber(phoneNumber, PhoneNumberFormat.INTERNATIONAL)
        if (normNumber != null && !phoneNumber.isNullOrEmpty()) {
            // When containsPhone reports true (the number is already in the list), no entry or
            // event is added for this number.
            var foundMatch = blockListRepository.containsPhone(status_id, normNumber)
            if (!foundMatch) {
                val blockListData = BlockListData(null, status_id, normNumber, null, null)
                // The value from insertBlock becomes the new entry's id and the event id.
                val id = blockListRepository.insertBlock(blockListData)
                // The id is set before the event is built, so both the observer and entries see
                // the stored row's id.
                blockListData.id = id
                applyContactName(phoneNumber, blockListData)
                entries.add(blockListData)
                updates.postValue(
                    BlockItemDataEvent(
                        blockListData, id,
                        ItemState.ADD_ITEM
                    )
                )
            }
        }
    }

    /**
     * When no name is found, the existing contactName is left untouched.
     */
    private fun applyContactName(phoneNumber: String, blockListData: BlockListData) {
        val contactName = app.db.convert.ContactNames.findName(getApplication(), phoneNumber)
        contactName?.let { blockListData.contactName = it }
    }

    fun addItemAsync(status_id: Int, phoneNumber: String?) {
        viewModelScope.launch {
            insertNumber(phoneNumber, status_id)
        }
    }

    /**
     * Each element is a lookup key turned into a phone number; keys that yield no number add
     * nothing but still cost the 150 ms pause.
     */
    fun importNumbers(status_id: Int, phoneNumberArr: Array<String>?) {
        if (phoneNumberArr.isNullOrEmpty()) return
        viewModelScope.launch {
            val contactNames = app.db.convert.ContactNames.getInstance(getApplication())
            phoneNumberArr.forEach { element ->
                val phoneNumber = contactNames.getPhoneNumberByLookup(element)
                insertNumber(phoneNumber, status_id)
                delay(150)
            }
        }
    }

    /**
     * Each row's field at index 3 is taken as the phone number; rows where it is empty are skipped
     * without a pause.
     */
    fun addEntries(status_id: Int, blockListData: java.util.ArrayList<Array<String>>?) {
        viewModelScope.launch {
            blockListData?.forEach { element ->
                if (!TextUtils.isEmpty(element[3])) {
                    insertNumber(element[3], status_id)
                    delay(150)
                }
            }
        }
    }

    /**
     * Stores a range row with no single phone and no contact name, detecting duplicates through
     * containsRange on the normalized ends.
     */
    fun addRange(status_id: Int, startRange: String, endRange: String) {
        viewModelScope.launch {
            val startRangeNorm = PhoneNumberUtilsKt.normalizePhoneNumber(startRange, PhoneNumberFormat.INTERNATIONAL)
            val endRangeNorm = PhoneNumberUtilsKt.normalizePhoneNumber(endRange, PhoneNumberFormat.INTERNATIONAL)
            val foundMatch: Boolean = blockListRepository.containsRange(status_id, startRangeNorm, endRangeNorm)
            if (!foundMatch) {
                val blockListData = BlockListData(
                    null, status_id, null,
                    startRangeNorm, endRangeNorm
                )
                val id = blockListRepository.insertBlock(blockListData)
                blockListData.id = id
                entries.add(blockListData)
                updates.postValue(
                    BlockItemDataEvent(
                        blockListData, id,
                        ItemState.ADD_ITEM
                    )
                )
            }
        }
    }


    /**
     * One repository delete runs for all ids before any entry is removed or any event is posted.
     * For items with ids 4, null and 7, the stream gets REMOVE_ITEM for 4, then for 7, then
     * FINISH_DELETE carrying id 0.
     */
    fun deleteEntries(markForDeleteData: ArrayList<BlockListData>) {
        viewModelScope.launch {
            val ids: ArrayList<Int> = collectIds(markForDeleteData)
            blockListRepository.deleteBlocks(ids)
            for (removeId: Int in ids) {
                removeEntriesById(removeId)
                updates.postValue(BlockItemDataEvent(null, removeId, ItemState.REMOVE_ITEM))
                delay(150)
            }
            updates.postValue(BlockItemDataEvent(null, 0, ItemState.FINISH_DELETE))
        }
    }

    fun getItemUpdates(): LiveData<BlockItemDataEvent> = updates

    fun getItems(): List<BlockListData> = entries

    companion object Factory {
        @Suppress("UNCHECKED_CAST")
        fun create(
            application: CallsAutoresponderApplication,
            owner: SavedStateRegistryOwner,
            bundle: Bundle?,
        ): AbstractSavedStateViewModelFactory {
            return object : AbstractSavedStateViewModelFactory(owner, bundle) {
                /**
                 * Ignores key, modelClass and handle and always builds a BlockListViewModel; the
                 * unchecked cast holds only when this class is the one requested.
                 */
                override fun <T : ViewModel> create(
                    key: String,
                    modelClass: Class<T>,
                    handle: SavedStateHandle
                ): T {
                    // A null bundle or a missing key both give 0, so the view model always starts
                    // with a non-null id and always queries the repository.
                    val status_id = bundle?.getInt("status_id") ?: 0
                    val repository = application.blockListRepository
                    val viewModel = BlockListViewModel(application, repository, status_id)
                    return viewModel as T
                }
            }
        }
    }

    /**
     * Kept after the field declarations: Kotlin runs initializers in source order, so updates and
     * entries exist before loadInitial uses them.
     */
    init {
        Logger.log("BlockListViewModel", "initialization statusId=$status_id")
        loadInitial(status_id)
    }
}
