/*
 * Publishes report list changes as a stream of item events on one LiveData. Loading emits an
 * ADD_ITEM for each stored message. Deleting removes each marked message from the repository and
 * emits REMOVE_ITEM, then a single FINISH_DELETE. Both run in viewModelScope coroutines, spaced by
 * 150 ms delays.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.model.SendingMessagesCounts
import logging.Logger
import app.repository.SendingMessagesRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ReportListViewModel(
    private val sendingMessagesRepository: SendingMessagesRepository
) : ViewModel() {
    /**
     * Only this class writes events; observers read them through listDataItem.
     */
    private val listLiveData = MutableLiveData<ItemDataEvent>()
    val listDataItem: LiveData<ItemDataEvent> get() = listLiveData
    /**
     * Deletes one message at a time, in set iteration order; an empty set emits only
     * FINISH_DELETE.
     */
    fun markForDelete(markForDeleteIds: HashSet<MarkedMessage>) {
        viewModelScope.launch {
            markForDeleteIds.forEach { markedMessage ->
                sendingMessagesRepository.deleteMessages(markedMessage.profileId, markedMessage.runId)// update db
                //remove element from UI
                listLiveData.value = ItemDataEvent(
                    null,
                    markedMessage.dataId,
                    ItemState.REMOVE_ITEM
                )
                // Spaces consecutive removal events 150 ms apart.
                delay(150)
            }
            // Sent once, after every deletion, with no message and id 0.
            listLiveData.value = ItemDataEvent(
                null,
                0,
                ItemState.FINISH_DELETE
            )
        }
    }
    fun loadMessages() {
        viewModelScope.launch {
            // Suspends until the repository returns the full list, then emits one event per
            // message.
            val sendingMessagesArr = sendingMessagesRepository.getSendingMessages()
            Logger.log("ReportListViewModel", "initialization sendingMessagesArr ${sendingMessagesArr.size}")
            sendingMessagesArr.forEach { messageItem ->
                listLiveData.value = ItemDataEvent(
                    messageItem,
                    messageItem.id,
                    ItemState.ADD_ITEM
                )
                delay(150)
            }
        }

    }
    companion object {
        val Factory: ViewModelProvider.Factory = viewModelFactory {
            initializer {

                // The application must be CallsAutoresponderApplication, or this cast throws
                // ClassCastException.
                ReportListViewModel(
                    (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication).sendingMessagesRepository
                )
            }
        }
    }
}
