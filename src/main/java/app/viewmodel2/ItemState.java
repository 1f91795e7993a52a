/*
 * Change kinds for list events: add, update, remove, refresh all, finished deleting, initialized,
 * not initialized, or failed.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemState {
    ADD_ITEM,
    UPDATE_ITEM,
    REMOVE_ITEM,
    REFRESH_ALL,
    FINISH_DELETE,
    INITIALIZED,
    NOT_INITIALIZED,
    FAILED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
