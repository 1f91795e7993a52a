/*
 * Immutable wrapper around a single FlashLogState; its equality, hashing and text form all come
 * from that state.
 */
package app.viewmodel2;

import kotlin.jvm.internal.Intrinsics;

public final class FlashLogEvent {
    private final FlashLogState itemState;
    public FlashLogEvent(FlashLogState itemState) {
        // Throws on null, so every event holds a state.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
    }

    public final FlashLogState getItemState() {
        return this.itemState;
    }

    public String toString() {
        FlashLogState flashLogState = this.itemState;
        return "FlashLogEvent(itemState=" + flashLogState + ")";
    }

    public int hashCode() {
        // Events with the same enum constant are equal and share this hash.
        return this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof FlashLogEvent)) {
            return false;
        }
        FlashLogEvent flashLogEvent = (FlashLogEvent)object;
        if (this.itemState != flashLogEvent.itemState) {
            return false;
        }
        return true;
    }
}
