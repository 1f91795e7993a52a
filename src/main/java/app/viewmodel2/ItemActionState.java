/*
 * Kinds of action a StatusDetailsItemDataEvent reports, covering additions, removals, active or
 * default status checks, and a save.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemActionState {
    ADD_ITEM,
    REMOVE_ITEM,
    HAS_ACTIVE,
    HAS_DEFAULT,
    NOT_HAS_ACTIVE,
    ITEM_SAVED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
