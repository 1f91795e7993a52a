/*
 * Records a saved key string, the profile id it belongs to and the time it was saved, with value
 * equality over all four fields. The long constructor turns epoch milliseconds into a Date and
 * delegates to the Date constructor, which rejects a null key or time; only id may be null.
 */
package app.contacts.model;

import java.util.Date;
import kotlin.jvm.internal.Intrinsics;

public final class KeyToTimeData {
   private Integer id;
   private int profileId;
   private String savedKey;
   private Date savedTime;

   /**
    * savedTime is milliseconds since the epoch, as the Date(long) constructor expects.
    */
   public KeyToTimeData(Integer id, int profileId, String saved_key, long savedTime) {
      this(id, profileId, saved_key, new Date(savedTime));
   }

   public KeyToTimeData(Integer id, int profileId, String saved_key, Date saved_time) {
      Intrinsics.checkNotNullParameter(saved_key, "saved_key");
      Intrinsics.checkNotNullParameter(saved_time, "saved_time");
      this.id = id;
      this.profileId = profileId;
      this.savedKey = saved_key;
      this.savedTime = saved_time;
   }

   public final int getProfileId() {
      return this.profileId;
   }

   public final String getSavedKey() {
      return this.savedKey;
   }

   /**
    * Returns the stored Date object itself, so mutating it changes this record's equality and
    * hash.
    */
   public final Date getSavedTime() {
      return this.savedTime;
   }

   public final Integer getId() {
      return this.id;
   }

   @Override
   public String toString() {
      Integer id = this.id;
      int profileId = this.profileId;
      String savedKey = this.savedKey;
      return "KeyToTimeData(_id=" + id + ", profile_id=" + profileId + ", saved_key=" + savedKey + ", saved_time=" + this.savedTime + ")";
   }

   @Override
   public int hashCode() {
      Integer id = this.id;
      // A null id contributes 0; savedKey and savedTime are hashed without guards because the
      // constructor refused nulls.
      return (((id == null ? 0 : id.hashCode()) * 31 + this.profileId) * 31 + this.savedKey.hashCode()) * 31 + this.savedTime.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof KeyToTimeData)) {
         return false;
      } else {
         KeyToTimeData that = (KeyToTimeData)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (this.profileId != that.profileId) {
            return false;
         } else if (!Intrinsics.areEqual(this.savedKey, that.savedKey)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.savedTime, that.savedTime);
         }
      }
   }
}
