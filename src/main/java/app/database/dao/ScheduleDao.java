package app.database.dao;

import app.contacts.model.ContactListsData;
import app.contacts.model.ContactListsDetails;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

/**
 * Methods taking a Continuation are Kotlin suspend functions; results arrive through it.
 */
public interface ScheduleDao {
    Object insertSchedule(ContactListsData contactListsData, Continuation<? super Long> continuation);

    Object insertSchedules(List<Integer> ids, Continuation<? super Unit> continuation);

    Object deleteSchedule(int statusId, int type, Continuation<? super List<ContactListsDetails>> continuation);

    Object getScheduleByRange(String lookup, int statusId, int type, Continuation<? super Boolean> continuation);
}
