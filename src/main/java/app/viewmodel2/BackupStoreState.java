/*
 * Results a store event can report: stored, a general error, or an authorization error.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BackupStoreState {
    BACKUP_STORED,
    ERROR,
    AUTH_IO_ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
