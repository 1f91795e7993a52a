package app.database.dao;

import java.util.List;

import app.contacts.model.ProfileAndStatus;
import app.contacts.model.ProfileDetails;
import app.contacts.model.ProfilesData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

/**
 * Methods taking a Continuation are Kotlin suspend functions as seen from Java. The returned
 * Object is either the result or the coroutine-suspended marker. The remaining methods block the
 * calling thread.
 */
public interface MainDao {
    Object insertEntry(ProfilesData entity, Continuation<? super Long> $completion);

    /**
     * saveEntry is overloaded: this version takes only an id, the next one a whole entity.
     */
    Object saveEntry(int id, Continuation<? super Unit> $completion);

    Object saveEntry(ProfilesData entity, Continuation<? super Unit> $completion);

    Object removeById(int id, Continuation<? super Unit> $completion);

    void deleteAll();

    void setFlag(int id, boolean isRead);

    Flow<ProfilesData> observeById(int id);

    void clearAll();

    ProfileDetails getEntry(int id);

    boolean hasEntries();

    Object updateAll(List<ProfilesData> entity, Continuation<? super Unit> $completion);

    ProfilesData getProfile(int id);

    List<ProfilesData> getByTime(long time);

    ProfileAndStatus getStatus(int id);

    Object updateStatus(int status, int type, Continuation<? super Unit> $completion);

    Object markAsRead(int profileId, Continuation<? super Unit> $completion);

    Flow<List<ProfileDetails>> observeByProfile(int profileId, boolean withCursor);

    List<ProfileDetails> getListByProfile(int profileId);

    int countAll();

    int countByStatusAndType(int statusid, int type);

    int countSince(long since);

    int size();

    Object clearByProfile(int profileId, Continuation<? super Unit> $completion);

    Object deleteById(int id, Continuation<? super Unit> $completion);

    Object deleteByProfile(int profileId, Continuation<? super Unit> $completion);

    int countById(int id);

    int countByName(String name);
}
