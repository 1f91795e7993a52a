/*
 * Describes a block entry that targets either a single phone number or a range bounded by start
 * and end strings, plus a status id, an optional contact name and an optional deleted flag.
 * getBlockType works out which kind the entry is from which strings are filled in. The
 * five-argument constructor leaves contactName and markedAsDeleted null. id, contactName and
 * markedAsDeleted can be changed later through setters, and all seven fields take part in equals
 * and hashCode, so changing them while the object is held in a hash-based collection changes its
 * hash.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class BlockListData {
   private Integer id;
   private int statusId;
   private String phone;
   private String startRange;
   private String endRange;
   private String contactName;
   private Boolean markedAsDeleted;

   public BlockListData(Integer id, int statusId, String phone, String startRange, String endRange) {
      this(id, statusId, phone, startRange, endRange, null, null);
   }

   // 1 for a single phone number, 2 for a complete number range, -1 otherwise
   public final int getBlockType() {
      // Null and empty strings both count as absent; a whitespace-only string counts as present.
      CharSequence phone = this.phone;
      CharSequence startRange = this.startRange;
      CharSequence endRange = this.endRange;
      int result;
      // phone is checked first, so an entry with a phone number and a full range still reports 1.
      if (phone != null && phone.length() != 0) {
         result = 1;
      } else {
         result = 0;
      }

      // The labelled block lets the range case skip the -1 assignment and the inner return and go
      // straight to the final return.
      rangeFound: {
         if (result == 0) {
            // Trace: phone "", startRange "100", endRange "199" gives 2; with endRange null the
            // code falls through to -1, so a range with only one bound is not treated as a range.
            if (startRange != null && startRange.length() != 0) {
               result = 1;
            } else {
               result = 0;
            }

            if (result != 0) {
               if (endRange != null && endRange.length() != 0) {
                  result = 1;
               } else {
                  result = 0;
               }

               if (result != 0) {
                  result = 2;
                  break rangeFound;
               }
            }

            // Reached when phone is absent and at least one range bound is absent.
            result = -1;
         } else {
            // Phone case: result is already 1 and is set again explicitly.
            result = 1;
         }

         return result;
      }

      return result;
   }

   public final String getContactName() {
      return this.contactName;
   }

   public final String getEndRange() {
      return this.endRange;
   }

   public final Boolean getMarkedAsDeleted() {
      return this.markedAsDeleted;
   }

   public final String getPhone() {
      return this.phone;
   }

   public final String getStartRange() {
      return this.startRange;
   }

   public final int getStatusId() {
      return this.statusId;
   }

   public final Integer getId() {
      return this.id;
   }

   /**
    * Null-safe check that treats a null flag the same as false, unlike getMarkedAsDeleted, which
    * returns the null itself.
    */
   public final boolean isMarkedAsDeleted() {
      return Intrinsics.areEqual(this.markedAsDeleted, true);
   }

   public final void setContactName(String contactName) {
      this.contactName = contactName;
   }

   public final void setMarkedAsDeleted(Boolean markedAsDeleted) {
      this.markedAsDeleted = markedAsDeleted;
   }

   public final void setId(Integer id) {
      this.id = id;
   }

   @Override
   public String toString() {
      Integer id = this.id;
      int statusId = this.statusId;
      String phone = this.phone;
      String startRange = this.startRange;
      String endRange = this.endRange;
      String contactName = this.contactName;
      Boolean markedAsDeleted = this.markedAsDeleted;
      return "BlockListData(_id=" + id + ", status_id=" + statusId + ", phone=" + phone + ", start_range=" + startRange + ", end_range=" + endRange + ", contactName=" + contactName + ", markedAsDeleted=" + markedAsDeleted + ")";
   }

   @Override
   public int hashCode() {
      int markedHash = 0;
      Integer id = this.id;
      int result;
      if (id == null) {
         result = 0;
      } else {
         result = id.hashCode();
      }

      // The trailing 31 is the multiplier for the phone term, which is added in the final return.
      result = (result * 31 + this.statusId) * 31;
      String value = this.phone;
      int phoneHash;
      if (value == null) {
         phoneHash = 0;
      } else {
         phoneHash = value.hashCode();
      }

      value = this.startRange;
      int startHash;
      if (value == null) {
         startHash = 0;
      } else {
         startHash = value.hashCode();
      }

      value = this.endRange;
      int endHash;
      if (value == null) {
         endHash = 0;
      } else {
         endHash = value.hashCode();
      }

      value = this.contactName;
      int contactHash;
      if (value == null) {
         contactHash = 0;
      } else {
         contactHash = value.hashCode();
      }

      Boolean marked = this.markedAsDeleted;
      if (marked != null) {
         markedHash = marked.hashCode();
      }

      // Example: with every reference field null and statusId 0, every term is 0 and the hash is
      // 0.
      return ((((result + phoneHash) * 31 + startHash) * 31 + endHash) * 31 + contactHash) * 31 + markedHash;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof BlockListData)) {
         return false;
      } else {
         BlockListData that = (BlockListData)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (this.statusId != that.statusId) {
            return false;
         } else if (!Intrinsics.areEqual(this.phone, that.phone)) {
            return false;
         } else if (!Intrinsics.areEqual(this.startRange, that.startRange)) {
            return false;
         } else if (!Intrinsics.areEqual(this.endRange, that.endRange)) {
            return false;
         } else if (!Intrinsics.areEqual(this.contactName, that.contactName)) {
            return false;
         } else {
            // Two null flags compare equal, but null and false do not, even though
            // isMarkedAsDeleted reports both as false.
            return Intrinsics.areEqual(this.markedAsDeleted, that.markedAsDeleted);
         }
      }
   }

   public BlockListData(Integer id, int statusId, String phone, String startRange, String endRange, String contactName, Boolean markedAsDeleted) {
      this.id = id;
      this.statusId = statusId;
      this.phone = phone;
      this.startRange = startRange;
      this.endRange = endRange;
      this.contactName = contactName;
      this.markedAsDeleted = markedAsDeleted;
   }
}
