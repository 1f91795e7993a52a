package app.database.dao;

import android.database.Cursor;

import app.contacts.model.LogsData;

/**
 * Log table access. The cursor from getLogsCursor is handed to the caller, who owns it and must
 * close it.
 */
public interface LogsDao {

    /**
     * Inserts a single log entry into the database, replacing any on conflict.
     *
     * @param log The log data to insert.
     * @return The row ID of the newly inserted row.
     */
    long insertLog(LogsData log);

    /**
     * Retrieves all logs as a Cursor.
     *
     * @return A Cursor containing the 'date' and 'logs' columns.
     */
    Cursor getLogsCursor();

    /** Deletes every log row; returns how many were removed. */
    int deleteAll();
}
