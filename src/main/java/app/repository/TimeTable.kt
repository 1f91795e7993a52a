/*
 * Every read goes through getSavedTime. A saved time above zero counts as present, and the
 * difference to now decides whether the last reply is recent. For example, now 10000, saved 4000
 * and minDiff 5000 give 6000, which is not recent.
 */
package app.repository

import app.contacts.model.KeyToTimeData
import app.database.dao.SentToNumbersDao

/**
 * When a reply last went to a key (a number, a name, a group or a text), so the same sender is
 * not answered again too soon.
 */
class TimeTable(private val sentToNumbersDao: SentToNumbersDao) {

    fun insert(profileId: Int, key: String, time: Long) {
        sentToNumbersDao.insertSentToNumber(KeyToTimeData(null, profileId, key, time))
    }

    /** True when the key was answered less than minDiff ms before now. */
    fun wasRespondedWithin(key: String?, now: Long, minDiff: Long): Boolean =
        now - sentToNumbersDao.getSavedTime(key) < minDiff

    fun contains(key: String): Boolean = sentToNumbersDao.getSavedTime(key) > 0

    fun clear() = sentToNumbersDao.deleteAll()
}
