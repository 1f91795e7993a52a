/*
 * Manages statuses and the messages linked to them, writing through the profile, status and
 * message repositories from viewModelScope coroutines. Mutations that the UI must react to report
 * back through one shared statusData stream, as StatusDetailsItemDataEvent values tagged with an
 * ItemActionState and the record id. The list of statuses is read separately as LiveData built
 * from the repository's stream.
 */
package app.viewmodel2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.model.MessageData
import app.contacts.model.StatusesBundle
import app.contacts.model.StatusesData
import app.repository.DeviceProfileLookup
import app.repository.MessageRepository
import app.repository.StatusesRepository
import logging.Logger
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class StatusDetailsViewModel(private val profilesRepository: DeviceProfileLookup,
                             private val statusesRepository: StatusesRepository,
                             private val messageRepository: MessageRepository) :
    ViewModel() {
    companion object {
        val viewModelFactory: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The factory only works when the application object is a
                // CallsAutoresponderApplication, since it pulls all three repositories from it.
                val application = this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as
                        CallsAutoresponderApplication
                StatusDetailsViewModel(
                    application.deviceProfileLookup,
                    application.statusesRepository,
                    application.messageRepository,
                )
            }
        }
    }

    /**
     * Has no initial value, so observers receive nothing until one of the actions below posts an
     * event.
     */
    private val statusData = MutableLiveData<StatusDetailsItemDataEvent>()
    fun getStatusData(): LiveData<StatusDetailsItemDataEvent> {
        return statusData
    }
    /**
     * A getter, so each access builds a new LiveData from the repository stream, and callers
     * should observe a single instance.
     */
    val statuses get() = statusesRepository.getAllStatuses().asLiveData()

    fun createStatus(statusName: String, rowType: Int): Job = viewModelScope.launch {
        Logger.debug("StatusDetailsViewModel", "createNewStatus $statusName")
        // create empty message
        var message = MessageData(null, 1, "", -1)
        // insert message and get id
        val insertedMessageId = messageRepository.insertMessage(message)
        Logger.debug("StatusDetailsViewModel", "insertedMessageId $insertedMessageId")
        // The message's id is only known after insertion, so the local copy is rebuilt with that
        // id before it is linked.
        message = MessageData(insertedMessageId.toInt(), 1, "", -1)
        // insert status with messageId
        val insertedId = statusesRepository.insertStatus(statusName, rowType, insertedMessageId.toInt())
        Logger.debug("StatusDetailsViewModel", "insertedId $insertedId")
        // update message with insertedId
        message.statusId = insertedId
        messageRepository.updateMessage(message)
        Logger.debug("StatusDetailsViewModel", "updateMessage $message")
        delay(100)
        // ADD_ITEM is posted only after the message update, so observers get the new status id
        // once both records point to each other.
        statusData.postValue(StatusDetailsItemDataEvent(ItemActionState.ADD_ITEM, insertedId))
        Logger.debug("StatusDetailsViewModel", "createNewStatus $statusName id $insertedId")
    }

    /**
     * Method to delete all profiles under given status. After profiles are deleted, will delete status itself
     */
    fun deleteStatus(statusId: Int): Job = viewModelScope.launch {
        // first delete profiles by status id
        profilesRepository.deleteProfilesByStatusId(statusId)
        // delete status
        statusesRepository.deleteStatus(statusId)
    }

    /**
     * Answers directly rather than through statusData, so the caller gets the result at once.
     */
    fun hasStatus(statusName: String): Boolean = statusesRepository.containsStatus(statusName)

    /**
     * Method to check profiles in database
     * 1. if has active profile
     * 2. if has default profile
     */
    fun checkActiveProfiles(id: Int): Job = viewModelScope.launch {
        val hasActiveProfile = profilesRepository.hasActiveProfileByStatusId(id)
        val hasDefaultProfile = profilesRepository.hasDefaultProfileByStatusId(id)
        Logger.debug("StatusDetailsViewModel", "hasActiveOrDefaultProfilersByStatusId statusId:$id hasActiveProfile:$hasActiveProfile hasDefaultProfile:$hasDefaultProfile")
        // Active takes precedence over default, so exactly one event is posted per call. A status
        // with both kinds of profile reports HAS_ACTIVE.
        when {
            hasActiveProfile -> {
                statusData.postValue(StatusDetailsItemDataEvent(ItemActionState.HAS_ACTIVE,
                    id))
            }
            hasDefaultProfile -> {
                statusData.postValue(StatusDetailsItemDataEvent(ItemActionState.HAS_DEFAULT,
                    id))
            }
            else -> {
                statusData.postValue(StatusDetailsItemDataEvent(ItemActionState.NOT_HAS_ACTIVE,
                    id))
            }
        }
    }

    fun saveMessage(messageData: MessageData): Job = viewModelScope.launch {
        messageRepository.updateMessage(messageData)
    }

    fun saveStatusItem(status: StatusesBundle, extra: Any?): Job = viewModelScope.launch {
        statusesRepository.updateStatus(status.statusesData)
        messageRepository.updateMessage(status.messageData)
        // The caller's extra value is passed back unchanged in the event, so the observer can tell
        // which action asked for the save.
        statusData.postValue(StatusDetailsItemDataEvent(ItemActionState.ITEM_SAVED,
            status.statusesData.recordId, extra))
    }

    fun updateStatus(statusesData: StatusesData): Job = viewModelScope.launch {
        Logger.debug("StatusDetailsViewModel", "updateStatusData statusesData:${statusesData.describe()}")
        // Unlike saveStatusItem, this leaves the linked message alone and posts no event.
        statusesRepository.updateStatus(statusesData)
    }
}
