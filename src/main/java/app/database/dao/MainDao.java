/*
 * Declares the profile queries and updates. Methods taking a Continuation are Kotlin suspend calls
 * whose Object return is either the result or the coroutine suspension marker. Methods returning
 * Flow hand back a stream of lists, and the rest return their result directly on the calling
 * thread.
 */
package app.database.dao;

import java.util.List;

import app.contacts.model.ProfileAndStatus;
import app.contacts.model.ProfileDetails;
import app.contacts.model.ProfilesData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

public interface MainDao {
    Object insertProfile(ProfilesData entity, Continuation<? super Long> $completion);

    Object setDefaultProfileStatusId(int statusId, Continuation<? super Unit> $completion);

    Object updateProfile(ProfilesData entity, Continuation<? super Unit> $completion);

    Object getActiveByStatusId(int statusId, Continuation<? super List<ProfilesData>> $completion);

    /**
     * Like every method here without a Continuation or Flow, this one blocks the calling thread
     * until it finishes.
     */
    void deactivateAll();

    void setWorking(int id, boolean working);

    /**
     * Delivers successive lists of ProfileDetails through the Flow rather than returning a single
     * list.
     */
    Flow<List<ProfileDetails>> observeDetailsByStatusType(int statusType);

    void deactivateDefaultProfiles();

    ProfileDetails getProfileDetails(int profileId);

    boolean hasActiveNotWorking();

    Object deleteByIds(List<Integer> ids, Continuation<? super Unit> $completion);

    ProfilesData getProfile(int id);

    List<ProfilesData> getAllExcept(long excludeId);

    List<ProfilesData> getActiveByStatusType(int statusType);

    ProfileAndStatus getProfileAndStatus(int profileId);

    /**
     * Takes the same two int parameters as setActive, but delivers its Integer through the
     * continuation instead of returning it on the calling thread.
     */
    Object updateActive(int profileId, int active, Continuation<? super Integer> $completion);

    Object getNonTemporaryByStatusType(int statusType, Continuation<? super List<ProfilesData>> $completion);

    Flow<List<Long>> observeIdsByStatusType(int statusType, boolean isDefault);

    Object getDefaultByStatusId(int statusId, Continuation<? super List<ProfilesData>> $completion);

    int getDefaultProfileId();

    int setActive(int profileId, int active);

    int incrementLastRunId(long profileId);

    int getDefaultProfileStatusId();

    Object deleteByStatusId(int statusId, Continuation<? super Unit> $completion);

    Object deleteById(int id, Continuation<? super Unit> $completion);

    Object deleteByStatusType(int statusType, Continuation<? super Unit> $completion);

    int countWorkingByStatusType(int statusType);

    int findActiveBluetoothProfileId(String devicePattern);
}
