/*
 * Pairs a nullable record id with a current profile id, with value equality over both fields. Both
 * are set only by the constructor.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class CurrentWorkingProfileData {
   private Integer id;
   private int currentProfileId;

   public final int getCurrentProfileId() {
      return this.currentProfileId;
   }

   public final Integer getId() {
      return this.id;
   }

   @Override
   public String toString() {
      Integer id = this.id;
      int currentProfileId = this.currentProfileId;
      return "CurrentWorkingProfileData(_id=" + id + ", current_profile_id=" + currentProfileId + ")";
   }

   @Override
   public int hashCode() {
      Integer id = this.id;
      int idHash;
      if (id == null) {
         idHash = 0;
      } else {
         idHash = id.hashCode();
      }

      // Example: id null and currentProfileId 5 gives 0*31+5 = 5; id 2 gives 2*31+5 = 67.
      return idHash * 31 + this.currentProfileId;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof CurrentWorkingProfileData)) {
         return false;
      } else {
         CurrentWorkingProfileData that = (CurrentWorkingProfileData)other;
         // Intrinsics.areEqual is null-safe, so two null ids count as equal.
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else {
            return this.currentProfileId == that.currentProfileId;
         }
      }
   }

   public CurrentWorkingProfileData(Integer id, int currentProfileId) {
      this.id = id;
      this.currentProfileId = currentProfileId;
   }
}
