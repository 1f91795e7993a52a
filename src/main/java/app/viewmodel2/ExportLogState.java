package app.viewmodel2;

import enums.EnumEntries;
import enums.EnumEntriesKt;

public enum ExportLogState {
    NONE,
    START,
    PROGRESS,
    FINISH,
    ERROR;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
