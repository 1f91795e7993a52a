/*
 * Immutable progress report for a log upload, holding a required UploadLogState and an optional
 * progress number. A one-argument constructor and a mask-driven constructor can both leave
 * progress null. Equality and hashing cover both fields.
 */
package app.viewmodel2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UploadLogDataEvent {
    private final UploadLogState itemState;
    private final Integer progress;
    public UploadLogDataEvent(UploadLogState itemState, Integer progress) {
        // Throws when itemState is null; progress may be null.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.progress = progress;
    }

    /**
     * For states with no progress to report.
     */
    public UploadLogDataEvent(UploadLogState itemState) {
        this(itemState, null);
    }

    public final UploadLogState getItemState() {
        return this.itemState;
    }

    public final Integer getProgress() {
        return this.progress;
    }

    public String toString() {
        UploadLogState uploadLogState = this.itemState;
        Integer progressValue = this.progress;
        return "UploadLogDataEvent(itemState=" + uploadLogState + ", progress=" + progressValue + ")";
    }

    public int hashCode() {
        int result = this.itemState.hashCode();
        Integer progressValue = this.progress;
        int progressHash = 0;
        if (progressValue != null) {
            progressHash = progressValue.hashCode();
        }
        // For state hash h and progress 75 this is h*31+75; with a null progress it is h*31.
        return result * 31 + progressHash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof UploadLogDataEvent)) {
            return false;
        }
        UploadLogDataEvent uploadLogDataEvent = (UploadLogDataEvent)object;
        if (this.itemState != uploadLogDataEvent.itemState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.progress, uploadLogDataEvent.progress)) {
            return false;
        }
        return true;
    }

    /**
     * Bit 2 of defaultMask replaces progress with null; other bits and the marker are ignored.
     */
    public UploadLogDataEvent(UploadLogState itemState, Integer progress, int defaultMask, DefaultConstructorMarker marker) {
        this(itemState, (defaultMask & 2) != 0 ? null : progress);
    }
}
