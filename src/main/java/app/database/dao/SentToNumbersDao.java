package app.database.dao;

import app.contacts.model.KeyToTimeData;

/**
 * Saved times stored per key in sentToNumbers. getSavedTime returns 0 when no row exists, so a
 * missing key and a stored 0 look the same.
 */
public interface SentToNumbersDao {

    /**
     * Inserts a key-to-time record into the database.
     * An existing record with the same primary key is replaced.
     *
     * @param keyToTimeData The data to insert.
     * @return The row ID of the newly inserted row.
     */
    long insertSentToNumber(KeyToTimeData keyToTimeData);

    /**
     * Retrieves the saved time for a given key.
     *
     * @param key The unique key to query.
     * @return The saved time, or 0 if the key is not found.
     */
    long getSavedTime(String key);

    /**
     * Deletes all records from the sentToNumbers table.
     */
    void deleteAll();

}
