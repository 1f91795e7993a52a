package app.database.dao;

import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Methods taking a Continuation are Kotlin suspend functions; getProfileData, getAllProfileData
 * and hasProfile return their result directly.
 */
public interface ProfileDao {
    Object findProfile(int id, Continuation<? super Integer> continuation);

    Object insertProfiles(List<StatusesData> profiles, Continuation<? super Unit> continuation);

    StatusesData getProfileData(int id);

    StatusesData getAllProfileData();

    boolean hasProfile(String name);

    Object updateProfile(StatusesData profile, Continuation<? super Long> continuation);

    Flow<List<StatusesData>> getProfileTimes(int id);

    Object upsertProfile(StatusesData profile, Continuation<? super Unit> continuation);

    Flow<List<StatusesBundle>> getProfileSchedules(int id);
}
