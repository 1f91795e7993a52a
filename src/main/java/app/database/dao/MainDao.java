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

    Object loadEntry(int statusId, Continuation<? super Unit> $completion);

    Object saveEntry(ProfilesData entity, Continuation<? super Unit> $completion);

    Object removeById(int statusId, Continuation<? super List<ProfilesData>> $completion);

    void deleteAll();

    void setFlag(int id, boolean isRead);

    Flow<List<ProfileDetails>> observeById(int statusType);

    void clearAll();

    ProfileDetails getEntry(int id);

    boolean hasEntries();

    Object updateAll(List<Integer> ids, Continuation<? super Unit> $completion);

    ProfilesData getProfile(int id);

    List<ProfilesData> getAllExcept(long excludeId);

    List<ProfilesData> getActiveByStatusType(int statusType);

    ProfileAndStatus getStatus(int id);

    Object updateStatus(int profileId, int active, Continuation<? super Integer> $completion);

    Object markAsRead(int statusType, Continuation<? super List<ProfilesData>> $completion);

    Flow<List<Long>> observeByProfile(int statusType, boolean isDefault);

    Object getListByProfile(int statusId, Continuation<? super List<ProfilesData>> $completion);

    int countAll();

    int countByStatusAndType(int id, int active);

    int countSince(long id);

    int size();

    Object clearByProfile(int profileId, Continuation<? super Unit> $completion);

    Object deleteById(int id, Continuation<? super Unit> $completion);

    Object deleteByProfile(int statusType, Continuation<? super Unit> $completion);

    int countById(int id);

    int countByName(String name);
}
