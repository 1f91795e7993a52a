/*
 * Outcomes a restore event can report: a backup found, a backup restored, or one of three error
 * kinds.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BackupRestoreState {
    BACKUP_FOUND,
    BACKUP_RESTORED,
    ERROR,
    AUTH_IO_ERROR,
    RESTORE_ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
