/*
 * Immutable change notice for one sent-message record. It holds a nullable record, an integer id
 * and the ItemState describing the change. All three fields decide equality and hashing.
 */
package app.viewmodel2;

import app.contacts.model.SendingMessagesData;
import kotlin.jvm.internal.Intrinsics;

public final class ItemDetailsDataEvent {
    private final SendingMessagesData sentDataItem;
    private final int dataId;
    private final ItemState itemState;

    public ItemDetailsDataEvent(SendingMessagesData sendingMessagesData, int dataId, ItemState itemState) {
        // Fails when itemState is null; the record may be null.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.sentDataItem = sendingMessagesData;
        this.dataId = dataId;
        this.itemState = itemState;
    }

    public final int getDataId() {
        return this.dataId;
    }

    public final ItemState getItemState() {
        return this.itemState;
    }

    public final SendingMessagesData getSentDataItem() {
        return this.sentDataItem;
    }

    public String toString() {
        SendingMessagesData sendingMessagesData = this.sentDataItem;
        int id = this.dataId;
        ItemState itemState = this.itemState;
        return "ItemDetailsDataEvent(sentDataItem=" + sendingMessagesData + ", dataId=" + id + ", itemState=" + itemState + ")";
    }

    public int hashCode() {
        // With record hash r, dataId 3 and state hash s the result is (r*31+3)*31+s, where a null
        // record gives r = 0.
        int itemHash = this.sentDataItem == null ? 0 : this.sentDataItem.hashCode();
        int result = itemHash * 31 + this.dataId;
        return result * 31 + this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ItemDetailsDataEvent)) {
            return false;
        }
        ItemDetailsDataEvent itemDetailsDataEvent = (ItemDetailsDataEvent)object;
        // The record goes through null-safe equality, so two events with null records and the same
        // id and state are equal.
        if (!Intrinsics.areEqual(this.sentDataItem, itemDetailsDataEvent.sentDataItem)) {
            return false;
        }
        if (this.dataId != itemDetailsDataEvent.dataId) {
            return false;
        }
        if (this.itemState != itemDetailsDataEvent.itemState) {
            return false;
        }
        return true;
    }
}
