/*
 * State held by MainViewModel: NONE at creation, INITIALIZED after postInitialized.
 */
package app.viewmodel2;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MainState {
    NONE,
    INITIALIZED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}
