/*
 * Result states of a flash-log action: none, done, or an error.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FlashLogState {
    NONE,
    DONE,
    ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
