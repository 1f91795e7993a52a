/*
 * Stages of a log upload: none, started, in progress, finished, or failed.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum UploadLogState {
    NONE,
    START,
    PROGRESS,
    FINISH,
    ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
