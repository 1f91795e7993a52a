/*
 * Pairs one ProfilesData with one StatusesBundle and a deletion flag, and compares instances by
 * value over all three. Both references are checked non-null in the constructor and can't be
 * replaced afterwards. Only markedAsDeleted can change later, through its setter, and since equals
 * and hashCode include it, changing it changes both results.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileDetails {
    /**
     * Only mutable field; the two-argument constructor starts it at false.
     */
    private boolean markedAsDeleted;
    private final ProfilesData profilesData;
    private final StatusesBundle statusesDetails;

    public ProfileDetails(ProfilesData profilesData, StatusesBundle statusesDetails, boolean markedAsDeleted) {
        Intrinsics.checkNotNullParameter(profilesData, "profilesData");
        Intrinsics.checkNotNullParameter(statusesDetails, "statusesDetails");
        this.profilesData = profilesData;
        this.statusesDetails = statusesDetails;
        this.markedAsDeleted = markedAsDeleted;
    }

    public ProfileDetails(ProfilesData profilesData, StatusesBundle statusesDetails) {
        this(profilesData, statusesDetails, false);
    }

    public final boolean getMarkedAsDeleted() {
        return this.markedAsDeleted;
    }

    public final void setMarkedAsDeleted(boolean markedAsDeleted) {
        this.markedAsDeleted = markedAsDeleted;
    }

    public final ProfilesData getProfilesData() {
        return this.profilesData;
    }

    public final StatusesBundle getStatusesDetails() {
        return this.statusesDetails;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfileDetails)) {
            return false;
        }
        ProfileDetails profileDetails = (ProfileDetails) other;
        if (!Intrinsics.areEqual(this.profilesData, profileDetails.profilesData) || !Intrinsics.areEqual(this.statusesDetails, profileDetails.statusesDetails) || this.markedAsDeleted != profileDetails.markedAsDeleted) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Worked example: if the two component hashes are 1 and 2 and the flag is false, the
        // result is (1*31+2)*31+1237 = 2260; Boolean.hashCode gives 1231 for true and 1237 for
        // false.
        return (((this.profilesData.hashCode() * 31) + this.statusesDetails.hashCode()) * 31) + Boolean.hashCode(this.markedAsDeleted);
    }

    public String toString() {
        return "ProfileDetails(profilesData=" + this.profilesData + ", statusesDetails=" + this.statusesDetails + ", markedAsDeleted=" + this.markedAsDeleted + ")";
    }
}
