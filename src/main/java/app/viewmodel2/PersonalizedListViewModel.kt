/*
 * Manages a status's list of contacts with personalized messages: it adds, edits, deletes and
 * loads entries, and reports every change as a PersonalizedItemDataEvent on one LiveData. All work
 * runs in viewModelScope coroutines. Loops emit one event per item, 150 ms apart. An insert writes
 * a message row first and then a contact list row that stores the message's id. A delete removes
 * all rows in one repository call, then emits one removal per item and a closing FINISH_DELETE.
 */
package app.viewmodel2

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.initializer
import androidx.lifecycle.viewmodel.viewModelFactory
import app.contacts.model.ContactListsData
import app.contacts.model.ContactListsDetails
import app.contacts.model.MessageData
import app.db.convert.ContactNames
import logging.Logger
import app.repository.ContactListsRepository
import app.repository.MessageRepository
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class PersonalizedListViewModel(
    private val contactListsRepository: ContactListsRepository,
    private val messageRepository: MessageRepository
) : ViewModel() {
    
    /**
     * This single stream carries ADD_ITEM, REMOVE_ITEM, UPDATE_ITEM and FINISH_DELETE events, so
     * observers must switch on the ItemState. Values are set with setValue, so they are set from
     * the coroutine's main-thread context.
     */
    private val messageLiveData = MutableLiveData<PersonalizedItemDataEvent>()
    fun getMessageLiveData(): LiveData<PersonalizedItemDataEvent> = messageLiveData

    fun addPersonalizedMessages(
        statusId: Int, contactLookups: Array<String>,
        contactsDisplNames: Array<String>, personalizedMessage: String
    ) {
        Logger.log(
            "PersonalizedListViewModel",
            "addPersonalizedMessage statusId $statusId personalizedMessage $personalizedMessage contactLookups ${contactsDisplNames.size}"
        )

        viewModelScope.launch {
            // Display names are read by the lookup's index, so contactsDisplNames must be at least
            // as long as contactLookups or indexing throws.
            for ((index, _) in contactLookups.withIndex()) {
                insertContactRecord(
                    contactLookups[index], statusId,
                    contactsDisplNames[index], personalizedMessage
                )
                delay(150)
            }
        }
    }

    fun addGroupPersonalizedMessages(
        context: Context, statusId: Int, groupId: Long,
        personalizedMessage: String
    ) {
        Logger.log(
            "PersonalizedListViewModel",
            "addPersonalizedMessage statusId $statusId groupId $groupId personalizedMessage $personalizedMessage"
        )

        viewModelScope.launch {
            // Each returned entry supplies the lookup key at index 0 and the display name at index
            // 1.
            val list = ContactNames.getInstance(context).getGroupContacts(groupId, null)
            for (item in list) {
                insertContactRecord(
                    item[0], statusId,
                    item[1], personalizedMessage
                )
                delay(150)
            }
        }
    }

    private suspend fun insertContactRecord(
        receiver: String, statusId: Int,
        contactDisplName: String, personalizedMessage: String
    ) {
        Logger.log(
            "PersonalizedListViewModel",
            "insertContactDataToList nextLookup $receiver statusId $statusId displName $contactDisplName personalizedMessage $personalizedMessage"
        )
        // A contact already listed for this status with list type 2 is skipped outright, so
        // duplicates create no message row and emit no event.
        if (contactListsRepository.isContactExist(receiver, statusId, 2)) {
            return
        }

        val messageData = MessageData(
            null, 1,
            personalizedMessage, statusId
        )

        // The message is inserted before the contact row because the contact row stores this
        // returned Long id, narrowed with toInt().
        val messageId = messageRepository.insertMessage(messageData)
        Logger.log("PersonalizedListViewModel", "insertContactDataToList messageId $messageId")
        val contactListData = ContactListsData(
            null, statusId, 2, receiver, -1,
            contactDisplName, messageId.toInt()
        )

        val id = contactListsRepository.insertContactToList(contactListData)
        Logger.log("PersonalizedListViewModel", "insertContactDataToList next_id $id")
        // The generated id is copied back onto the same object that the event carries, so later
        // edits and deletes of this item can use it.
        contactListData.id = id

        // No event is emitted if the insert produced no id.
        contactListData.id?.let { contactId ->
            messageLiveData.value = PersonalizedItemDataEvent(
                ContactListsDetails(contactListData, messageData),
                contactId, ItemState.ADD_ITEM
            )
        }
    }

    // Collects the ids of the contact list entries that have one
    private fun collectContactIds(list: ArrayList<ContactListsDetails>): ArrayList<Int> {
        val ids = ArrayList<Int>()
        // Entries whose contact list id is null are left out, so three items with one missing id
        // yield a list of two ids.
        for (i in 0 until list.size) {
            val item: ContactListsDetails = list[i]
            val id = item.contactListData.id
            if (id != null) {
                ids.add(id)
            }
        }
        return ids
    }

    fun deleteItemsById(markForDeleteData: ArrayList<ContactListsDetails>) {
        Logger.log(
            "PersonalizedListViewModel",
            "deleteItemsById markForDeleteData " + markForDeleteData.size
        )

        viewModelScope.launch {
            val idList = collectContactIds(markForDeleteData)
            // All rows are deleted in one call before any event is sent. For three items where one
            // has no id, two ids are deleted, two REMOVE_ITEM events follow, then FINISH_DELETE.
            contactListsRepository.deleteContacts(idList)

            for (i in 0 until markForDeleteData.size) {
                val item: ContactListsDetails = markForDeleteData[i]
                val id = item.contactListData.id
                if (id != null) {
                    messageLiveData.value = PersonalizedItemDataEvent(
                        item, id, ItemState.REMOVE_ITEM
                    )
                    delay(150)
                }
            }
            // FINISH_DELETE carries null details and id 0, and it is sent even when the input list
            // is empty.
            messageLiveData.value = PersonalizedItemDataEvent(null, 0, ItemState.FINISH_DELETE)
        }
    }

    fun editPersonalizedMessage(data: ContactListsDetails, message: String) {
        Logger.log(
            "PersonalizedListViewModel",
            "editPersonalizedMessage data $data message $message"
        )

        viewModelScope.launch {
            // The existing messageId is reused, so the update targets the message row already
            // linked to this contact.
            val messageData = MessageData(
                data.contactListData.messageId,
                2, message, data.contactListData.statusId
            )

            messageRepository.updateMessage(messageData)
            // The caller's ContactListsDetails is updated in place, so the UPDATE_ITEM event and
            // the caller see the new text.
            data.messageData = messageData
            data.contactListData.id?.let { id ->
                messageLiveData.value = PersonalizedItemDataEvent(
                    data,
                    id, ItemState.UPDATE_ITEM
                )
            }
        }
    }

    fun initialize(statusId: Int?, listType: Int?) {
        Logger.log(
            "PersonalizedListViewModel",
            "initialization statusId $statusId listType $listType"
        )
        viewModelScope.launch {
            // If either argument is null, nothing is queried and no event is emitted.
            if (statusId == null || listType == null) return@launch
            val list = contactListsRepository.getContacts(statusId, listType)
            Logger.log("PersonalizedListViewModel", "personalizedListDataArr $list")

            for (item in list) {
                // A loaded entry without an id is reported with id 0.
                messageLiveData.value = PersonalizedItemDataEvent(
                    item, item.contactListData.id ?: 0, ItemState.ADD_ITEM
                )
                delay(150)
            }
        }
    }

    companion object {
        val initializer: ViewModelProvider.Factory = viewModelFactory {
            initializer {
                // The cast requires the application to be CallsAutoresponderApplication; the view
                // model shares that application's repository instances.
                val application = (this[ViewModelProvider.AndroidViewModelFactory.APPLICATION_KEY] as CallsAutoresponderApplication)
                val contactListsRepository = application.contactListsRepository
                val messageRepository = application.messageRepository
                PersonalizedListViewModel(contactListsRepository, messageRepository)
            }
        }
    }

}
