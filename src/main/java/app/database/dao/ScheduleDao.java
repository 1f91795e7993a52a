/*
 * Declares suspend operations on contact-list records: insert, delete by a list of ids, fetch
 * details by status and type, and test whether a lookup key exists for a status and type.
 */
package app.database.dao;

import app.contacts.model.ContactListsData;
import app.contacts.model.ContactListsDetails;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

public interface ScheduleDao {
    Object insertContact(ContactListsData contactListsData, Continuation<? super Long> continuation);

    Object deleteByIds(List<Integer> ids, Continuation<? super Unit> continuation);

    Object getByStatusAndType(int statusId, int type, Continuation<? super List<ContactListsDetails>> continuation);

    Object existsByLookup(String lookup, int statusId, int type, Continuation<? super Boolean> continuation);
}
