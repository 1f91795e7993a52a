/*
 * Stores contacts in per-status lists through the schedule DAO and resolves each contact's id and
 * name from its lookup key through the contacts handler. The id-based and lookup-based entry
 * points all go through insertContacts. It blocks the calling thread while it skips null or
 * already-listed lookups, saves a message first when one is given, and reports percent progress
 * after each element.
 */
package app.repository

import android.content.Context
import app.contacts.model.ContactListsData
import app.contacts.model.MessageData
import app.database.dao.ScheduleDao
import app.db.convert.ContactNames
import com.zalneren.callsautoresponder.CallsAutoresponderApplication
import com.zalneren.callsautoresponder.service.ProgressListener
import kotlinx.coroutines.runBlocking
import logging.Logger

class ContactListsRepository(private val contactListsDao: ScheduleDao, private val contactsHandler : ContactNames) {

    companion object {
        private const val TAG = "ContactListsRepository"
    }

    suspend fun deleteContacts(statusItems: List<Int>) {
        contactListsDao.deleteByIds(statusItems)
    }

    suspend fun getContacts(statusId: Int, type: Int) = contactListsDao.getByStatusAndType(statusId, type)

    suspend fun insertContactToList(item: ContactListsData): Int {
        // The contact id is resolved from the lookup key and written into the item before
        // insertion, replacing whatever it carried.
        val id = contactsHandler.getContactId(item.lookup).toInt()
        item.contactId = id
        Logger.info(TAG, "insertContactToList $item")
        return contactListsDao.insertContact(item).toInt()
    }

    /** AddContactGroupIntentService (on its worker thread): adds the contacts with these ids to the status' list. */
    fun insertContactIds(context: Context, statusId: Int, listType: Int, contactIds: ArrayList<*>, listener: ProgressListener) =
        insertContacts(statusId, listType, contactIds.map { contactsHandler.getLookupById(it as Long) }, null, listener)

    /** As insertContactIds, each contact with this message as its personalized reply. */
    fun assignMessageToContacts(context: Context, statusId: Int, listType: Int, contactIds: ArrayList<*>, message: String?, listener: ProgressListener) =
        insertContacts(statusId, listType, contactIds.map { contactsHandler.getLookupById(it as Long) }, message, listener)

    /** AddContactGroupIntentService (on its worker thread): adds the contacts with these lookup keys to the status' list. */
    fun insertContactLookups(statusId: Int, listType: Int, lookups: Array<String>, listener: ProgressListener) =
        insertContacts(statusId, listType, lookups.toList(), null, listener)

    /** Each contact once per list; the listener gets the progress in percent. */
    private fun insertContacts(statusId: Int, listType: Int, lookups: List<String?>, message: String?, listener: ProgressListener) = runBlocking {
        // Progress is reported for every element, skipped or not, so the last call reports 100;
        // for example, 3 lookups give 33, 66 and 100, and an empty list makes no call.
        lookups.forEachIndexed { index, lookup ->
            if (lookup != null && !isContactExist(lookup, statusId, listType)) {
                // Without a message the entry gets -1 as its message id; otherwise a new message
                // row is inserted for each contact and its id is linked.
                val messageId = if (message == null) -1 else CallsAutoresponderApplication.getInstance()!!
                    .messageRepository.insertMessage(MessageData(null, 1, message, statusId)).toInt()
                // The contact id starts as -1 and is replaced inside insertContactToList, and the
                // display name falls back to the lookup key.
                insertContactToList(ContactListsData(null, statusId, listType, lookup, -1,
                    contactsHandler.getNameByLookup(lookup) ?: lookup, messageId))
            }
            listener.onProgress((index + 1) * 100 / lookups.size)
        }
    }

    suspend fun isContactExist(lookup: String, statusId: Int, type: Int): Boolean {
        val ret = contactListsDao.existsByLookup(lookup, statusId, type)
        Logger.info(TAG, "isContactExist $ret for lookup $lookup statusId $statusId listType $type")
        return ret
    }
}
