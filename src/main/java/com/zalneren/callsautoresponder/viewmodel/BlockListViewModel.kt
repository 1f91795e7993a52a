/*
 * Keeps an in-memory list of one group's blocked numbers and number ranges, mirrors the block
 * store, and reports each change as a BlockListEvent through LiveData. Init loads the group's rows
 * and fills in contact names. Each add path checks for a duplicate in the store, inserts, appends
 * to the list and emits ADD_ITEM. Delete removes all ids from the store in one call, then emits
 * REMOVE_ITEM per id and a final FINISH_DELETE. Refresh swaps matching entries and emits
 * UPDATE_ITEM. All work runs in viewModelScope coroutines, and batch events are spaced 100 ms
 * apart.
 */
package com.zalneren.callsautoresponder.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import database.AppContainer
import database.ContactNameResolver
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.data.BlockData
import model.BlockListEvent
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BlockListViewModel(application: Application, groupId: Int?) : AndroidViewModel(application) {
    private val repository: AppContainer = AppContainer.getInstance(getApplication<Application>())
    private val updates = MutableLiveData<BlockListEvent>()
    /**
     * Exposed through blockListItems as a read-only view, so callers see later changes; it is
     * mutated only inside viewModelScope coroutines.
     */
    private val blockList = mutableListOf<BlockData>()

    init {
        startInitialization(groupId)
    }

    val updatesLive: LiveData<BlockListEvent> get() = updates
    val blockListItems: List<BlockData> get() = blockList
    val appRepository: AppContainer get() = repository

    private fun removeItemById(id: Long) {
        // Ids are compared as Long, and every entry with that id is removed.
        blockList.removeAll { it.id.toLong() == id }
    }

    private fun collectIds(items: ArrayList<BlockData>): ArrayList<Long> {
        return ArrayList<Long>().apply { items.forEach { add(it.id.toLong()) } }
    }

    private fun addNumberToList(number: String?, groupId: Int) {
        // The duplicate check and the insert use the formatted number, while the list entry keeps
        // the raw number.
        val formattedNumber = CallsAutoresponderApplication.formatNumber(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
        // A number already stored for this group is skipped and emits no event.
        if (!number.isNullOrEmpty() && !repository.blockStore().exists(groupId, formattedNumber)) {
            val id = repository.blockStore().insert(groupId, formattedNumber)
            val blockData = BlockData()
            blockData.setId(id.toInt())
            blockData.setPhone(number)
            fillContactName(number, blockData)
            blockList.add(blockData)
            updates.value = BlockListEvent(blockData, id, ItemState.ADD_ITEM)
        }
    }

    /**
     * Only entries whose id matches are overwritten; a row with no match is not added.
     */
    private fun replaceInList(newBlockData: BlockData) {
        blockList.forEachIndexed { index, blockData ->
            if (blockData.id == newBlockData.id) blockList[index] = newBlockData
        }
    }

    private fun fillContactName(number: String?, blockData: BlockData) {
        // A name is set only when one resolves, so an existing contactName is kept otherwise.
        ContactNameResolver.resolveName(getApplication<Application>(), number)?.let { resolvedName ->
            blockData.contactName = resolvedName
        }
    }

    fun addBlockNumbersByLookup(groupId: Int, numbers: Array<String?>?) {
        // Null or empty input returns before any coroutine is launched.
        if (numbers == null || numbers.isEmpty()) return

        viewModelScope.launch {
            val contactNameResolver = ContactNameResolver.get(getApplication<Application>())
            for (number in numbers) {
                // Each number is normalized by the resolver first, then formatted again in
                // addNumberToList.
                val formattedNumber = contactNameResolver.normalize(number)
                addNumberToList(formattedNumber, groupId)
                delay(100)
            }
        }
    }

    fun addBlockNumber(groupId: Int, number: String?) {
        viewModelScope.launch {
            addNumberToList(number, groupId)
        }
    }

    fun addBlockNumberOfGroup(groupId: Int, selectedNumbers: ArrayList<Array<String?>?>?) {
        viewModelScope.launch {
            if (selectedNumbers == null) return@launch

            for (pair in selectedNumbers) {
                // Only element 3 of each array is used; arrays where it is null or empty are
                // skipped without a delay.
                if (!TextUtils.isEmpty(pair!![3])) {
                    addNumberToList(pair[3], groupId)
                    delay(100)
                }
            }
        }
    }

    fun addRangeOfNumbers(groupId: Int, startRange: String, endRange: String) {
        viewModelScope.launch {
            val formattedStart = CallsAutoresponderApplication.formatNumber(startRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            val formattedEnd = CallsAutoresponderApplication.formatNumber(endRange, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
            // Ranges are deduplicated on their formatted endpoints and get no contact name.
            if (!repository.blockStore().rangeExists(groupId, formattedStart, formattedEnd)) {
                val rangeId = repository.blockStore().insertRange(groupId, formattedStart, formattedEnd)
                val blockData = BlockData()
                blockData.setId(rangeId.toInt())
                blockData.setStartRange(formattedStart)
                blockData.setEndRange(formattedEnd)
                blockList.add(blockData)
                updates.value = BlockListEvent(blockData, rangeId, ItemState.ADD_ITEM)
            }
        }
    }

    fun deleteItemsById(selectedIds: ArrayList<BlockData>) {
        viewModelScope.launch {
            val ids = collectIds(selectedIds)
            // The store deletes every id in one call before any list entry or event changes.
            repository.blockStore().deleteByIds(ids)
            ids.forEach { id ->
                removeItemById(id)
                updates.value = BlockListEvent(null, id, ItemState.REMOVE_ITEM)
                delay(100)
            }
            // Id 0 here only marks the end of the batch, after all REMOVE_ITEM events.
            updates.value = BlockListEvent(null, 0, ItemState.FINISH_DELETE)
        }
    }

    private fun startInitialization(groupId: Int?) {
        viewModelScope.launch {
            // A null groupId leaves the list empty. Loading emits no events, so observers read the
            // initial rows from blockListItems.
            val rows = groupId?.let { repository.loadGroup(it) }
            rows?.forEach { blockData ->
                blockData.phone?.takeIf { it.isNotEmpty() }?.let { phone ->
                    fillContactName(phone, blockData)
                }
                blockList.add(blockData)
            }
        }
    }

    fun refresh(groupId: Int?) {
        viewModelScope.launch {
            // With no groupId, nothing is refreshed or emitted.
            val rows = groupId?.let { repository.loadGroup(it) } ?: return@launch
            rows.forEach { blockData ->
                if (blockData == null) return@forEach
                fillContactName(blockData.phone, blockData)
                replaceInList(blockData)
                updates.value = BlockListEvent(blockData, blockData.id.toLong(), ItemState.UPDATE_ITEM)
                delay(100)
            }
        }
    }
}
