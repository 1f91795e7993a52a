package app.database.dao;

import app.contacts.model.ContactListsData;

import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Methods taking a Continuation are Kotlin suspend functions; results arrive through it.
 */
public interface ScheduleDao {
    Object insertSchedule(ContactListsData contactListsData, Continuation continuation);

    Object insertSchedules(List schedules, Continuation continuation);

    Object deleteSchedule(int id, int profileId, Continuation continuation);

    Object getScheduleByRange(String startDate, int endDate, int year, Continuation continuation);
}
