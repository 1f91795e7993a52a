/*
 * Declares access to send records by id and by profile/run pair. Methods taking a Continuation are
 * suspend-style and return their result through it. The others return directly, and
 * SendingMmsDaoImpl requires them to run off the main thread.
 */
package app.database.dao;

import app.contacts.model.SendingMessagesCounts;
import app.contacts.model.SendingMessagesData;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface SendingMmsDao {

    Object deleteById(int id, Continuation<? super Unit> continuation);

    Object deleteByProfileAndRun(int profileId, int runId, Continuation<? super Unit> continuation);

    long insertMessage(SendingMessagesData messagesData);

    void markRunFailed(int profileId, int runId, long dueTime);

    int getProfileIdById(int id);

    Object getByProfileAndRun(int profileId, int runId, Continuation<? super List<SendingMessagesData>> continuation);

    Object getRunSummaries(Continuation<? super List<SendingMessagesCounts>> continuation);
}
