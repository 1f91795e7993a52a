/*
 * Exposes the visible statuses of type 1 as flows and passes single-status reads and writes to
 * ProfileDao.
 */
package app.repository

import app.contacts.model.StatusesBundle
import app.contacts.model.StatusesData
import app.database.dao.ProfileDao
import kotlinx.coroutines.flow.Flow

/**
 * The statuses (replies) of the responder, type 1, with their messages and lists.
 */
class StatusesRepository(private val statusDao: ProfileDao) {

    /**
     * The 1 restricts both flows to responder statuses.
     */
    val statusesFlow: Flow<List<StatusesData>> = statusDao.observeVisibleStatuses(1)

    fun getAllStatuses(): Flow<List<StatusesBundle>> = statusDao.observeVisibleStatusBundles(1)

    /** The first status (lowest id). */
    fun getDefaultStatus(): StatusesData? = statusDao.getFirstStatus()

    fun getStatus(id: Int): StatusesData? = statusDao.getStatus(id)

    fun containsStatus(name: String): Boolean = statusDao.hasStatusNamed(name)

    suspend fun insertStatus(name: String, type: Int, messageId: Int): Int {
        // The constructor takes no message, so messageId is set on the new object before the
        // insert. The null id leaves the key to the database, and the new id comes back narrowed
        // to Int.
        val status = StatusesData(null, type, name)
        status.messageId = messageId
        return statusDao.insertStatus(status).toInt()
    }

    suspend fun updateStatus(status: StatusesData) {
        statusDao.updateStatus(status)
    }

    suspend fun deleteStatus(id: Int) {
        statusDao.deleteStatus(id)
    }
}
