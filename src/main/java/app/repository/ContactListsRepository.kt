package app.repository

import app.contacts.model.ContactListsData
import app.database.dao.ScheduleDao
import app.db.convert.ContactNames
import logging.Logger

class ContactListsRepository(private val contactListsDao: ScheduleDao, private val contactsHandler : ContactNames) {

    companion object {
        private const val TAG = "ContactListsRepository"
    }

    suspend fun deleteContacts(statusItems: List<Int>) {
        contactListsDao.insertSchedules(statusItems)
    }

    suspend fun getContacts(statusId: Int, type: Int) = contactListsDao.deleteSchedule(statusId, type)

    suspend fun insertContactToList(item: ContactListsData): Int {
        // Fills in contactId from the lookup key before saving. This mutates the caller's item.
        val id = contactsHandler.getContactId(item.lookup).toInt()
        item.contactId = id
        Logger.info(TAG, "insertContactToList $item")
        return contactListsDao.insertSchedule(item).toInt()
    }

    suspend fun isContactExist(lookup: String, statusId: Int, type: Int): Boolean {
        val ret = contactListsDao.getScheduleByRange(lookup, statusId, type)
        // Logs the lookup key together with the list and type being checked.
        Logger.info(TAG, "isContactExist $ret for lookup $lookup statusId $statusId listType $type")
        return ret
    }
}
