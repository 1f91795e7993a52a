/*
 * Holds an immutable value pairing a ProfileListItemState with an optional profile id. The
 * constructor rejects a null state but accepts a null id. equals, hashCode and toString all use
 * only those two fields, so two events with the same state and id compare equal and hash alike.
 */
package app.viewmodel2;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileListViewItemDataEvent {
    private final ProfileListItemState itemState;
    private final Integer profileId;

    public ProfileListViewItemDataEvent(ProfileListItemState itemState, Integer profileId) {
        Intrinsics.checkNotNullParameter(itemState, "itemState");
        this.itemState = itemState;
        this.profileId = profileId;
    }

    public final ProfileListItemState getItemState() {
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
        if (!(o instanceof ProfileListViewItemDataEvent)) {
            return false;
        }
        ProfileListViewItemDataEvent other = (ProfileListViewItemDataEvent) o;
        if (itemState != other.itemState) {
            return false;
        }
        // Intrinsics.areEqual treats two null ids as equal, matching the nullable id field.
        if (!Intrinsics.areEqual(profileId, other.profileId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Multiplies the state's hash by 31 and adds the id's hash, with a null id counting as 0,
        // consistent with equals.
        int result = itemState.hashCode() * 31;
        return result + (profileId == null ? 0 : profileId.hashCode());
    }

    @Override
    public String toString() {
        return "ProfileListViewItemDataEvent(itemState=" + itemState + ", profileId=" + profileId + ")";
    }
}
