/*
 * Stores each log line with the current time and reads the table back through a Cursor.
 * flushLogToFile opens the user's file through the ContentResolver and writes one line per row. It
 * reports success as a boolean, and every exception is logged and turned into false.
 */
package app.repository

import android.content.Context
import android.database.Cursor
import android.net.Uri
import app.contacts.model.LogsData
import app.database.dao.LogsDao
import logging.Logger
import java.util.Date

/**
 * The debug log kept in the database (table logs): written line by line, read back to upload it
 * or to save it into a file the user picked.
 */
class LogsRepository(private val context: Context, private val logsDao: LogsDao) {

    companion object {
        private const val TAG = "LogsRepository"
    }

    fun addLog(log: String) {
        // The null id leaves the key to the database; the timestamp is taken when the line is
        // added.
        logsDao.insertLog(LogsData(null, Date(), log))
    }

    /** Columns date and logs; the caller closes it. */
    fun getLogsCursor(): Cursor? = logsDao.getLogsCursor()

    fun clearLogs() {
        logsDao.deleteAll()
    }

    /** Writes every log line, oldest first, into the file at fileUri; false when that fails. */
    fun flushLogToFile(fileUri: String): Boolean {
        try {
            // A null stream from the resolver fails the !! and lands in the catch. The inner use
            // closes the cursor first, then the outer one closes the writer.
            context.contentResolver.openOutputStream(Uri.parse(fileUri))!!.bufferedWriter().use { writer ->
                logsDao.getLogsCursor().use { cursor ->
                    while (cursor.moveToNext()) {
                        // Column 0 is read as epoch milliseconds and column 1 as the text, giving
                        // one line of date, a space, then the text.
                        writer.append(Date(cursor.getLong(0)).toString()).append(' ')
                            .append(cursor.getString(1)).append('\n')
                    }
                }
            }
            return true
        } catch (e: Exception) {
            Logger.error(TAG, "flushLogToFile $fileUri failed", e)
            return false
        }
    }
}
