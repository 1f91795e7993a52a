package app.database.dao;

import java.util.List;

import app.contacts.model.MessageData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Messages table access. The methods taking a Continuation are suspend functions; getMessage
 * blocks and must run off the main thread.
 */
public interface MessageDao {

    /**
     * Inserts a list of messages into the database, replacing any on conflict.
     *
     * @param messages The list of MessageData to insert.
     */
    Object insertMessages(List<MessageData> messages, Continuation<? super Unit> $completion);

    /**
     * Retrieves a single message by its ID.
     *
     * @param id The ID of the message.
     * @return The MessageData object, or null if not found.
     */
    MessageData getMessage(int id);

    /**
     * Updates an existing message in the database.
     *
     * @param message The message to update.
     */
    Object updateMessage(MessageData message, Continuation<? super Unit> $completion);

    /**
     * Inserts a single message into the database.
     *
     * @param message The message to insert.
     * @return The row ID of the newly inserted message.
     */
    Object insertMessage(MessageData message, Continuation<? super Long> $completion);

}
