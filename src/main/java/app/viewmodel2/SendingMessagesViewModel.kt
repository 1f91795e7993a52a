/*
 * Streams sent-message records and deletions to the UI as single-item events on one LiveData.
 * loadRange fetches records between two bounds and emits an ADD_ITEM event for each record.
 * deleteMarkedIds deletes ids one at a time, emitting REMOVE_ITEM for each and FINISH_DELETE at
 * the end. Both pace events 100 ms apart inside viewModelScope, so a long batch takes
 * proportionally longer and stops if the view model is cleared.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.repository.SendingMessagesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SendingMessagesViewModel(private val sendingMessagesRepository: SendingMessagesRepository) : ViewModel() {

    companion object {
        private val INITIALIZER = viewModelFactory {
            initializer {
                // Takes the repository from the application, so the application must be
                // CallsAutoresponderApplication or the cast throws.
                val repo = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication).sendingMessagesRepository
                SendingMessagesViewModel(repo)
            }
        }

        val initializer: ViewModelProvider.Factory
            get() = INITIALIZER
    }

    private val reportDetails: MutableLiveData<ItemDetailsDataEvent> = MutableLiveData()
    /**
     * Last requested bounds, stored even when null.
     */
    private var rangeStart: Int? = null
    private var rangeEnd: Int? = null

    fun getReportDetailsLiveData(): LiveData<ItemDetailsDataEvent> = reportDetails

    fun deleteMarkedIds(markForDeleteIds: HashSet<Int>) {
        // The Deferred is discarded; ids are processed in HashSet iteration order, which is
        // unspecified. Example: three ids give three REMOVE_ITEM events, each after its deletion,
        // then FINISH_DELETE with id 0 at least 300 ms later.
        viewModelScope.async {
            markForDeleteIds.forEach {
                sendingMessagesRepository.deleteMessage(it)
                reportDetails.value = ItemDetailsDataEvent(null, it, ItemState.REMOVE_ITEM)
                delay(100)
            }
            reportDetails.value = ItemDetailsDataEvent(null, 0, ItemState.FINISH_DELETE)
        }
    }

    fun loadRange(first: Int?, last: Int?) {
        rangeStart = first
        rangeEnd = last
        viewModelScope.launch {
            // A missing bound means nothing is loaded and no event is emitted, though the bounds
            // were already stored above.
            if(first==null || last==null) return@launch
            val dataList = sendingMessagesRepository.getMessagesInRange(first, last)
            Logger.log("ReportDetailListViewModel", "initialization dataList size=" + dataList.size)
            for (item in dataList) {
                val id = item.recordId
                // Records without an id are skipped and cost no delay.
                id?.let {
                    reportDetails.setValue(
                        ItemDetailsDataEvent(
                            item,
                            id,
                            ItemState.ADD_ITEM
                        )
                    )
                    // Pauses between events; LiveData keeps only its latest value, so an observer
                    // that is inactive during the burst sees only the last one.
                    delay(100)
                }
            }

        }
    }

}
