/*
 * Declares storage for status records: single and batch inserts, update and delete, lookups that
 * return their result at once, and two streams of visible statuses filtered by a status type, one
 * yielding plain records and one yielding bundles.
 */
package app.database.dao;

import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

/**
 * Methods taking a Continuation are Kotlin suspend functions; getStatus, getFirstStatus and
 * hasStatusNamed return their result directly.
 */
public interface ProfileDao {
    Object deleteStatus(int statusId, Continuation<? super Integer> continuation);

    Object insertStatuses(List<StatusesData> statuses, Continuation<? super Unit> continuation);

    StatusesData getStatus(int statusId);

    StatusesData getFirstStatus();

    boolean hasStatusNamed(String name);

    Object insertStatus(StatusesData status, Continuation<? super Long> continuation);

    Flow<List<StatusesData>> observeVisibleStatuses(int statusType);

    Object updateStatus(StatusesData status, Continuation<? super Unit> continuation);

    Flow<List<StatusesBundle>> observeVisibleStatusBundles(int statusType);
}
