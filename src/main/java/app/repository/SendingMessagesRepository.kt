/*
 * Reads, deletes and records reply rows through SendingMmsDao, keyed by profile and run. Several
 * names return the same query: getSendingMessageCounts and getRunStatistics return
 * getSendingMessages, and getMessagesInRange returns the per-run list. insert builds a full row
 * from loose values and blocks the caller.
 */
package app.repository

import app.contacts.model.SendingMessagesCounts
import app.contacts.model.SendingMessagesData
import app.database.dao.SendingMmsDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Date

/**
 * The reports: every reply sent (table sending_mms_v2), grouped by profile and run.
 */
class SendingMessagesRepository(private val sendingMmsDao: SendingMmsDao) {

    /** One summary per run of a profile, newest first. */
    suspend fun getSendingMessages(): List<SendingMessagesCounts> =
        sendingMmsDao.getRunSummaries()

    suspend fun getSendingMessageCounts(): List<SendingMessagesCounts> = getSendingMessages()

    suspend fun getRunStatistics(): List<SendingMessagesCounts> = getSendingMessages()

    /** The replies of one run of a profile. */
    suspend fun getSendingMessages(profileId: Int, runId: Int): List<SendingMessagesData> =
        sendingMmsDao.getByProfileAndRun(profileId, runId)

    suspend fun getMessagesInRange(profileId: Int, runId: Int): List<SendingMessagesData> =
        getSendingMessages(profileId, runId)

    suspend fun deleteMessages(profileId: Int, runId: Int) {
        sendingMmsDao.deleteByProfileAndRun(profileId, runId)
    }

    suspend fun deleteMessage(id: Int) {
        sendingMmsDao.deleteById(id)
    }

    /** Marks the replies of a run as failed (status 3, error 1). */
    suspend fun setNotFinishedToError(profileId: Int, runId: Int) = withContext(Dispatchers.IO) {
        // The current time goes to the DAO together with the profile and the run.
        sendingMmsDao.markRunFailed(profileId, runId, System.currentTimeMillis())
    }

    /**
     * Records one reply; status is the report status code (1 inserted, 2 sent, 3 error...).
     * Returns the new row id.
     */
    fun insert(profileId: Int, runId: Int, statusType: Int, statusName: String?, phoneNumber: String?,
               contactName: String?, messageType: Int, text: String?, status: Int, messageId: Int): Int {
        // One Date serves both time fields of the row, so the two are equal.
        val now = Date()
        // Null texts become empty strings, and the null id lets the database assign one.
        val data = SendingMessagesData(null, profileId, null, phoneNumber ?: "", messageType, messageId, now, 0,
            status, runId, now, statusName ?: "", statusType, contactName ?: "", null)
        // The Long row id is narrowed to Int.
        return sendingMmsDao.insertMessage(data).toInt()
    }

    fun getProfileIdBySendingId(id: Int): Int = sendingMmsDao.getProfileIdById(id)
}
