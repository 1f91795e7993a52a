/*
 * Pairs a required profile with an optional status and a deleted flag. describe joins the describe
 * output of the two parts. equals and hashCode cover all three fields and treat a null status as a
 * value. The flag is set only through the constructor and defaults to false in the two-argument
 * form.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileAndStatus {
   private final ProfilesData profilesData;
   private StatusesData statusData;
   private boolean markedAsDeleted;

   public final String describe() {
      String profile = this.profilesData.describe();
      StatusesData statusData = this.statusData;
      // With no status, the text "null" follows the profile text.
      return "ProfileAndStatus: " + profile + " " + (statusData != null ? statusData.describe() : null);
   }

   public final ProfilesData getProfilesData() {
      return this.profilesData;
   }

   public final StatusesData getStatusData() {
      return this.statusData;
   }

   @Override
   public String toString() {
      ProfilesData profilesData = this.profilesData;
      StatusesData statusData = this.statusData;
      boolean markedAsDeleted = this.markedAsDeleted;
      return "ProfileAndStatus(profilesData=" + profilesData + ", statusData=" + statusData + ", markedAsDeleted=" + markedAsDeleted + ")";
   }

   @Override
   public int hashCode() {
      int result = this.profilesData.hashCode() * 31;
      StatusesData statusData = this.statusData;
      // A null status contributes 0 to the hash.
      return (result + (statusData == null ? 0 : statusData.hashCode())) * 31 + Boolean.hashCode(this.markedAsDeleted);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ProfileAndStatus)) {
         return false;
      } else {
         ProfileAndStatus that = (ProfileAndStatus)other;
         if (!Intrinsics.areEqual(this.profilesData, that.profilesData)) {
            return false;
         } else if (!Intrinsics.areEqual(this.statusData, that.statusData)) {
            return false;
         } else {
            return this.markedAsDeleted == that.markedAsDeleted;
         }
      }
   }

   public ProfileAndStatus(ProfilesData profilesData, StatusesData statusData) {
      this(profilesData, statusData, false);
   }

   public ProfileAndStatus(ProfilesData profilesData, StatusesData statusData, boolean markedAsDeleted) {
      // Only the profile is checked, so statusData may be null.
      Intrinsics.checkNotNullParameter(profilesData, "profilesData");
      this.profilesData = profilesData;
      this.statusData = statusData;
      this.markedAsDeleted = markedAsDeleted;
   }
}
