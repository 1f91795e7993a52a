/*
 * Immutable progress report for a log export, holding a required ExportLogState, an optional
 * progress number and an optional message. A second constructor uses a bit mask to replace either
 * optional argument with null. Equality and hashing cover all three fields.
 */
package app.viewmodel2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ExportLogDataEvent {
    private final ExportLogState itemState;
    /**
     * Nullable, and no range is enforced here.
     */
    private final Integer progress;
    private final String message;
    public ExportLogDataEvent(ExportLogState itemState, Integer progress, String message) {
        // Throws when itemState is null; progress and message may be null.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.progress = progress;
        this.message = message;
    }

    public final ExportLogState getItemState() {
        return this.itemState;
    }

    public final String getMessage() {
        return this.message;
    }

    public final Integer getProgress() {
        return this.progress;
    }

    public String toString() {
        ExportLogState exportLogState = this.itemState;
        Integer progressValue = this.progress;
        String messageText = this.message;
        return "ExportLogDataEvent(itemState=" + exportLogState + ", progress=" + progressValue + ", message=" + messageText + ")";
    }

    public int hashCode() {
        int result = this.itemState.hashCode();
        Integer progressValue = this.progress;
        int messageHash = 0;
        // Combines the state and then progress with multiplier 31, then adds the message hash. For
        // state hash h, progress 40 and a null message this gives (h*31+40)*31 + 0.
        int progressResult = (result * 31 + (progressValue == null ? 0 : progressValue.hashCode())) * 31;
        String messageText = this.message;
        if (messageText != null) {
            messageHash = messageText.hashCode();
        }
        return progressResult + messageHash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ExportLogDataEvent)) {
            return false;
        }
        ExportLogDataEvent exportLogDataEvent = (ExportLogDataEvent)object;
        if (this.itemState != exportLogDataEvent.itemState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.progress, exportLogDataEvent.progress)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.message, exportLogDataEvent.message)) {
            return false;
        }
        return true;
    }

    /**
     * Bit 2 of defaultMask discards the given progress and bit 4 discards the given message,
     * replacing each with null. For example, mask 6 yields an event carrying only the state, while
     * mask 0 keeps both arguments. The marker argument is not read.
     */
    public ExportLogDataEvent(ExportLogState itemState, Integer progress, String message, int defaultMask, DefaultConstructorMarker marker) {
        this(itemState, (defaultMask & 2) != 0 ? null : progress, (defaultMask & 4) != 0 ? null : message);
    }
}
