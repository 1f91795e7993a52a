/*
 * Immutable event for an item action on a status, holding a required ItemActionState, an optional
 * status id and an optional payload of any type. Two shorter constructors leave the payload null:
 * one always does, the other when bit 4 of a mask is set. Equality and hashing use all three
 * fields, the payload through its own equals and hashCode.
 */
package app.viewmodel2;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class StatusDetailsItemDataEvent {
    private final ItemActionState itemState;
    private final Integer statusId;
    /**
     * Untyped, so readers must cast it to whatever type the sender used.
     */
    private final Object data;
    public StatusDetailsItemDataEvent(ItemActionState itemState, Integer statusId, Object data) {
        // Throws when itemState is null; the id and payload may be null.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.statusId = statusId;
        this.data = data;
    }

    /** An event without a payload, as the view model sends for every action but a save. */
    public StatusDetailsItemDataEvent(ItemActionState itemState, Integer statusId) {
        this(itemState, statusId, null);
    }

    public final Object getData() {
        return this.data;
    }

    public final ItemActionState getItemState() {
        return this.itemState;
    }

    public final Integer getStatusId() {
        return this.statusId;
    }

    public String toString() {
        ItemActionState itemActionState = this.itemState;
        Integer id = this.statusId;
        Object value = this.data;
        return "StatusDetailsItemDataEvent(itemState=" + itemActionState + ", statusId=" + id + ", data=" + value + ")";
    }

    public int hashCode() {
        int result = this.itemState.hashCode();
        Integer id = this.statusId;
        int dataHash = 0;
        // For state hash h, statusId 7 and no payload the result is (h*31+7)*31 + 0.
        int statusResult = (result * 31 + (id == null ? 0 : id.hashCode())) * 31;
        Object value = this.data;
        if (value != null) {
            dataHash = value.hashCode();
        }
        return statusResult + dataHash;
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof StatusDetailsItemDataEvent)) {
            return false;
        }
        StatusDetailsItemDataEvent statusDetailsItemDataEvent = (StatusDetailsItemDataEvent)object;
        if (this.itemState != statusDetailsItemDataEvent.itemState) {
            return false;
        }
        if (!Intrinsics.areEqual(this.statusId, statusDetailsItemDataEvent.statusId)) {
            return false;
        }
        // Null-safe, and otherwise left to the payload's own equals. A payload type without value
        // equality therefore matches only the same instance.
        if (!Intrinsics.areEqual(this.data, statusDetailsItemDataEvent.data)) {
            return false;
        }
        return true;
    }

    /**
     * Only bit 4 of defaultMask is read: when set, the payload becomes null while the id always
     * passes through. For example, mask 4 with any data gives a null payload.
     */
    public StatusDetailsItemDataEvent(ItemActionState itemState, Integer statusId, Object data, int defaultMask, DefaultConstructorMarker marker) {
        this(itemState, statusId, (defaultMask & 4) != 0 ? null : data);
    }
}
