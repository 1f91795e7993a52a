/*
 * Immutable change notice for one personalized contact-list entry. It holds the nullable details,
 * an integer id and the ItemState describing the change. All three fields decide equality, hashing
 * and the text form. dataId has no getter, so it matters only to those three members.
 */
package app.viewmodel2;

import app.contacts.model.ContactListsDetails;
import kotlin.jvm.internal.Intrinsics;

public final class PersonalizedItemDataEvent {
    private final ContactListsDetails personalizedContactDataItem;
    private final int dataId;
    private final ItemState itemState;
    public PersonalizedItemDataEvent(ContactListsDetails contactListsDetails, int dataId, ItemState itemState) {
        // Only itemState is checked; null details are stored as is.
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.personalizedContactDataItem = contactListsDetails;
        this.dataId = dataId;
        this.itemState = itemState;
    }

    public final ItemState getItemState() {
        return this.itemState;
    }

    public final ContactListsDetails getPersonalizedContactDataItem() {
        return this.personalizedContactDataItem;
    }

    public String toString() {
        ContactListsDetails contactListsDetails = this.personalizedContactDataItem;
        int id = this.dataId;
        ItemState itemState = this.itemState;
        return "PersonalizedItemDataEvent(personalizedContactDataItem=" + contactListsDetails + ", dataId=" + id + ", itemState=" + itemState + ")";
    }

    public int hashCode() {
        // Null details count as 0. For example, null details with dataId 2 give (0*31+2)*31 +
        // itemState.hashCode() = 62 plus the state's hash.
        int itemHash = this.personalizedContactDataItem == null ? 0 : this.personalizedContactDataItem.hashCode();
        int result = itemHash * 31 + this.dataId;
        return result * 31 + this.itemState.hashCode();
    }

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof PersonalizedItemDataEvent)) {
            return false;
        }
        PersonalizedItemDataEvent personalizedItemDataEvent = (PersonalizedItemDataEvent)object;
        // The details use null-safe equality, the id compares as an int and the state by
        // reference. Any mismatch returns false at once.
        if (!Intrinsics.areEqual(this.personalizedContactDataItem, personalizedItemDataEvent.personalizedContactDataItem)) {
            return false;
        }
        if (this.dataId != personalizedItemDataEvent.dataId) {
            return false;
        }
        if (this.itemState != personalizedItemDataEvent.itemState) {
            return false;
        }
        return true;
    }
}
