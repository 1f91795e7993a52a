/*
 * Immutable change notice for one block-list entry. It holds the entry (nullable), an integer id
 * and the ItemState describing the change. All three fields take part in equality, hashing and the
 * text form.
 */
package app.viewmodel2;

import app.contacts.model.BlockListData;
import kotlin.jvm.internal.Intrinsics;

public final class BlockItemDataEvent {
    /**
     * May be null; equals and hashCode treat null as a value of its own.
     */
    private final BlockListData blockDataItem;
    private final int dataId;
    private final ItemState itemState;

    public BlockItemDataEvent(BlockListData blockListData, int dataId, ItemState itemState) {
        // Only itemState is checked, so a null entry passes.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.blockDataItem = blockListData;
        this.dataId = dataId;
        this.itemState = itemState;
    }

    public final BlockListData getBlockDataItem() {
        return this.blockDataItem;
    }

    public final int getDataId() {
        return this.dataId;
    }

    public final ItemState getItemState() {
        return this.itemState;
    }

    public String toString() {
        BlockListData blockListData = this.blockDataItem;
        int id = this.dataId;
        ItemState itemState = this.itemState;
        return "BlockItemDataEvent(blockDataItem=" + blockListData + ", dataId=" + id + ", itemState=" + itemState + ")";
    }

    public int hashCode() {
        // Worked example: with a null entry and dataId 5 the result is (0*31+5)*31 +
        // itemState.hashCode(), which is 155 plus the state's hash.
        int itemHash = this.blockDataItem == null ? 0 : this.blockDataItem.hashCode();
        int result = itemHash * 31 + this.dataId;
        return result * 31 + this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof BlockItemDataEvent)) {
            return false;
        }
        BlockItemDataEvent blockItemDataEvent = (BlockItemDataEvent)object;
        // The entry uses null-safe equality, the id compares as an int and the state by reference.
        // The first mismatch ends the check.
        if (!Intrinsics.areEqual(this.blockDataItem, blockItemDataEvent.blockDataItem)) {
            return false;
        }
        if (this.dataId != blockItemDataEvent.dataId) {
            return false;
        }
        if (this.itemState != blockItemDataEvent.itemState) {
            return false;
        }
        return true;
    }
}
