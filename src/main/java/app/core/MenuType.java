/*
 * Names the two kinds of menu entry that MenuData records as its type.
 */
package app.core;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuType {
    TYPE_MENU,
    TYPE_BILLING_MENU;

    /**
     * Entries  NOT USED
     */
    private static final EnumEntries<MenuType> entries = EnumEntriesKt.enumEntries(values());
}
