/*
 * Lists the menu category ids, ID_FIRST through ID_LAST, that MenuData stores as its categoryType.
 */
package app.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuId {
    ID_FIRST,
    ID_SHOW_AD,
    ID_ADD_FEATURE,
    ID_SUPPORT,
    ID_LINKS,
    ID_LAST;

    /**
     * Entries  NOT USED
     */
    private static final EnumEntries<MenuId> entries = EnumEntriesKt.enumEntries(values());
}
