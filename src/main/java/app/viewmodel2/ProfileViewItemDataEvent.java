/*
 * Holds an immutable value pairing an ItemSavedState with an optional profile id. A null state is
 * rejected at construction and a null id is allowed. Equality, hashing and the text form depend
 * only on these two fields, so equal pairs are interchangeable.
 */
package app.viewmodel2;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileViewItemDataEvent {
    private final ItemSavedState itemState;
    private final Integer profileId;

    public ProfileViewItemDataEvent(ItemSavedState itemState, Integer profileId) {
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.profileId = profileId;
    }

    public final ItemSavedState getItemState() {
        return itemState;
    }

    public final Integer getProfileId() {
        return profileId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProfileViewItemDataEvent)) {
            return false;
        }
        ProfileViewItemDataEvent other = (ProfileViewItemDataEvent) o;
        if (itemState != other.itemState) {
            return false;
        }
        // Two null ids count as equal here, because Intrinsics.areEqual compares nullable values.
        if (!Intrinsics.areEqual(profileId, other.profileId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Combines the state's hash times 31 with the id's hash, using 0 for a null id, so events
        // that are equal get equal hashes.
        int result = itemState.hashCode() * 31;
        return result + (profileId == null ? 0 : profileId.hashCode());
    }

    @Override
    public String toString() {
        return "ProfileViewItemDataEvent(itemState=" + itemState + ", profileId=" + profileId + ")";
    }
}
