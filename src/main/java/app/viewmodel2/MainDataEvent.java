/*
 * Immutable wrapper around one MainState; its equality, hashing and text form all come from that
 * state.
 */
package app.viewmodel2;

import kotlin.jvm.internal.Intrinsics;

public final class MainDataEvent {
    private final MainState itemState;
    public MainDataEvent(MainState itemState) {
        // Throws on null, so every event has a state.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
    }

    public final MainState getItemState() {
        return this.itemState;
    }

    public String toString() {
        MainState mainState = this.itemState;
        return "MainDataEvent(itemState=" + mainState + ")";
    }

    public int hashCode() {
        // Events holding the same constant have the same hash and compare equal.
        return this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof MainDataEvent)) {
            return false;
        }
        MainDataEvent mainDataEvent = (MainDataEvent)object;
        if (this.itemState != mainDataEvent.itemState) {
            return false;
        }
        return true;
    }
}
