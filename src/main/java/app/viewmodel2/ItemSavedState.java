/*
 * Single-constant enum whose only value is ITEM_SAVED.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ItemSavedState {
    ITEM_SAVED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
