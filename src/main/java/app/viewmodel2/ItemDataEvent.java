/*
 * Immutable change notice for sent-message counts. It holds a nullable counts record, an integer
 * id and the ItemState saying what changed. Equality and hashing use all three fields in that
 * order.
 */
package app.viewmodel2;

import app.contacts.model.SendingMessagesCounts;
import kotlin.jvm.internal.Intrinsics;

public final class ItemDataEvent {
    private final SendingMessagesCounts sentCountItem;
    private final int dataId;
    private final ItemState itemState;

    public ItemDataEvent(SendingMessagesCounts sendingMessagesCounts, int dataId, ItemState itemState) {
        // Only itemState is required; a null counts record is stored as is.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.sentCountItem = sendingMessagesCounts;
        this.dataId = dataId;
        this.itemState = itemState;
    }

    public final int getDataId() {
        return this.dataId;
    }

    public final ItemState getItemState() {
        return this.itemState;
    }

    public final SendingMessagesCounts getSentCountItem() {
        return this.sentCountItem;
    }

    public String toString() {
        SendingMessagesCounts sendingMessagesCounts = this.sentCountItem;
        int id = this.dataId;
        ItemState itemState = this.itemState;
        return "ItemDataEvent(sentCountItem=" + sendingMessagesCounts + ", dataId=" + id + ", itemState=" + itemState + ")";
    }

    public int hashCode() {
        // A null record counts as 0. For example, a null record with dataId 0 hashes to exactly
        // itemState.hashCode().
        int itemHash = this.sentCountItem == null ? 0 : this.sentCountItem.hashCode();
        int result = itemHash * 31 + this.dataId;
        return result * 31 + this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ItemDataEvent)) {
            return false;
        }
        ItemDataEvent itemDataEvent = (ItemDataEvent)object;
        // Stops at the first differing field: the record by null-safe equality, the id as an int,
        // and the state by reference.
        if (!Intrinsics.areEqual(this.sentCountItem, itemDataEvent.sentCountItem)) {
            return false;
        }
        if (this.dataId != itemDataEvent.dataId) {
            return false;
        }
        if (this.itemState != itemDataEvent.itemState) {
            return false;
        }
        return true;
    }
}
