/*
 * Lists the two states a profile list item event can carry: activated, or saved and activated.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum ProfileListItemState {
    ITEM_ACTIVATE,
    ITEM_SAVED_AND_ACTIVATE;

    private static final EnumEntries<ProfileListItemState> $ENTRIES = EnumEntriesKt.enumEntries(values());
}
