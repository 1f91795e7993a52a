/*
 * Passes reads and writes of reply texts to MessageDao; the lookup blocks the caller, while
 * inserts and updates are suspend functions.
 */
package app.repository

import app.contacts.model.MessageData
import app.database.dao.MessageDao

/**
 * The reply texts (table messages).
 */
class MessageRepository(private val messageDao: MessageDao) {

    fun getMessage(id: Int): MessageData? = messageDao.getMessage(id)

    suspend fun insertMessage(message: MessageData): Long =
        messageDao.insertMessage(message)

    suspend fun updateMessage(message: MessageData) {
        messageDao.updateMessage(message)
    }
}
