/*
 * Groups one StatusesData with its MessageData, contact lists and block list into a single value
 * that is compared and hashed across all four parts. The constructor rejects null for any part and
 * stores the given list references as they are, so later changes made through those lists show
 * through the getters. toString returns only the status name, so two unequal bundles can print
 * identically.
 */
package app.contacts.model;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;

public final class StatusesBundle {
    private final List<BlockListData> blockList;
    private final List<ContactListsData> contactLists;
    private final MessageData messageData;
    private final StatusesData statusesData;

    public StatusesBundle(StatusesData statusesData, MessageData messageData, List<ContactListsData> contactLists, List<BlockListData> blockList) {
        Intrinsics.checkNotNullParameter(statusesData, "statusesData");
        Intrinsics.checkNotNullParameter(messageData, "messageData");
        Intrinsics.checkNotNullParameter(contactLists, "contactLists");
        Intrinsics.checkNotNullParameter(blockList, "blockList");
        this.statusesData = statusesData;
        this.messageData = messageData;
        this.contactLists = contactLists;
        this.blockList = blockList;
    }

    public final List<BlockListData> getBlockList() {
        return this.blockList;
    }

    public final List<ContactListsData> getContactLists() {
        return this.contactLists;
    }

    public final MessageData getMessageData() {
        return this.messageData;
    }

    public final StatusesData getStatusesData() {
        return this.statusesData;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StatusesBundle)) {
            return false;
        }
        StatusesBundle statusesBundle = (StatusesBundle) obj;
        if (!Intrinsics.areEqual(this.statusesData, statusesBundle.statusesData)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.messageData, statusesBundle.messageData)) {
            return false;
        }
        if (Intrinsics.areEqual(this.contactLists, statusesBundle.contactLists)) {
            return Intrinsics.areEqual(this.blockList, statusesBundle.blockList);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The constructor's null checks let every part be hashed directly; the list hashes follow
        // List.hashCode and so depend on their elements' own hashCode.
        return ((this.statusesData.hashCode() * 31 + this.messageData.hashCode()) * 31 + this.contactLists.hashCode()) * 31
                + this.blockList.hashCode();
    }

    @Override
    public String toString() {
        return this.statusesData.getName();
    }
}
