/*
 * Holds one contact-list row: a nullable id, a status id, a type, a lookup string, a contact id, a
 * display name and a message id. The constructor requires lookup and displayName to be non-null,
 * which lets hashCode call their hashCode directly. describe produces a space-separated, readable
 * line, while toString produces the bracketed field=value form. equals and hashCode cover all
 * seven fields, including id and contactId, which setters can change.
 */
package app.contacts.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ContactListsData {
   private Integer id;
   private int statusId;
   private int type;
   private String lookup;
   private int contactId;
   private String displayName;
   private int messageId;
   /**
    * EMPTY is an instance of Companion, which declares no fields or methods besides its
    * constructors; it is not an empty ContactListsData.
    */
   public static final Companion EMPTY = new Companion(null);

   /**
    * A null id is concatenated as the text "null".
    */
   public final String describe() {
      Integer id = this.id;
      return "ContactListsData: id:" + id + " statusId:" + this.statusId + " type:" + this.type + " lookup:" + lookup + " contact_id:" + contactId + " display name:" + displayName + " message id:" + messageId;
   }

   public final int getContactId() {
      return this.contactId;
   }

   public final String getDisplayName() {
      return this.displayName;
   }

   public final String getLookup() {
      return this.lookup;
   }

   public final int getMessageId() {
      return this.messageId;
   }

   public final int getStatusId() {
      return this.statusId;
   }

   public final int getType() {
      return this.type;
   }

   public final Integer getId() {
      return this.id;
   }

   /**
    * contactId and id take part in equals and hashCode, so change them only while the object is
    * not a map key or a set member.
    */
   public final void setContactId(int contactId) {
      this.contactId = contactId;
   }

   public final void setId(Integer id) {
      this.id = id;
   }

   @Override
   public String toString() {
      Integer id = this.id;
      int statusId = this.statusId;
      int type = this.type;
      String lookup = this.lookup;
      int contactId = this.contactId;
      String displayName = this.displayName;
      int messageId = this.messageId;
      return "ContactListsData(_id=" + id + ", status_id=" + statusId + ", type=" + type + ", lookup=" + lookup + ", contact_id=" + contactId + ", display_name=" + displayName + ", message_id=" + messageId + ")";
   }

   @Override
   public int hashCode() {
      Integer id = this.id;
      // Chains the seven fields in declaration order with a multiplier of 31; a null id
      // contributes 0, and lookup and displayName need no guard because the constructor rejected
      // nulls.
      return ((((((id == null ? 0 : id.hashCode()) * 31 + this.statusId) * 31 + this.type) * 31 + this.lookup.hashCode()) * 31 + this.contactId) * 31 + this.displayName.hashCode()) * 31 + this.messageId;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactListsData)) {
         return false;
      } else {
         ContactListsData that = (ContactListsData)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (this.statusId != that.statusId) {
            return false;
         } else if (this.type != that.type) {
            return false;
         } else if (!Intrinsics.areEqual(this.lookup, that.lookup)) {
            return false;
         } else if (this.contactId != that.contactId) {
            return false;
         } else if (!Intrinsics.areEqual(this.displayName, that.displayName)) {
            return false;
         } else {
            return this.messageId == that.messageId;
         }
      }
   }

   public ContactListsData(Integer id, int statusId, int type, String lookup, int contactId, String display_name, int messageId) {
      // A null lookup or display name is rejected with an exception at construction, before any
      // field is assigned.
      Intrinsics.checkNotNullParameter(lookup, "lookup");
      Intrinsics.checkNotNullParameter(display_name, "display_name");
      this.id = id;
      this.statusId = statusId;
      this.type = type;
      this.lookup = lookup;
      this.contactId = contactId;
      this.displayName = display_name;
      this.messageId = messageId;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
