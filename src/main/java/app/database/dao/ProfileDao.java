package app.database.dao;

import app.contacts.model.StatusesData;

import kotlin.coroutines.Continuation;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Methods taking a Continuation are Kotlin suspend functions; getProfileData, getAllProfileData
 * and hasProfile return their result directly.
 */
public interface ProfileDao {
    Object findProfile(int id, Continuation continuation);

    Object insertProfiles(List profiles, Continuation continuation);

    StatusesData getProfileData(int id);

    StatusesData getAllProfileData();

    boolean hasProfile(String name);

    Object updateProfile(StatusesData profile, Continuation continuation);

    Flow getProfileTimes(int id);

    Object upsertProfile(StatusesData profile, Continuation continuation);

    Flow getProfileSchedules(int id);
}
