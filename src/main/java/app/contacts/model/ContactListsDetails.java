/*
 * Bundles a contact-list row with a message and a deleted flag. The row is fixed at construction,
 * while the message and the flag can be replaced. Both constructors and the setter refuse a null
 * message, so hashCode and equals use messageData without null guards. All three fields feed
 * equals and hashCode, so changing the message or the flag changes the hash.
 */
package app.contacts.model;

import kotlin.jvm.internal.Intrinsics;

public final class ContactListsDetails {
   private final ContactListsData contactListData;
   private MessageData messageData;
   private boolean markedAsDeleted;

   public final ContactListsData getContactListData() {
      return this.contactListData;
   }

   public final boolean isMarkedAsDeleted() {
      return this.markedAsDeleted;
   }

   public final MessageData getMessageData() {
      return this.messageData;
   }

   public final void setMarkedAsDeleted(boolean markedAsDeleted) {
      this.markedAsDeleted = markedAsDeleted;
   }

   public final void setMessageData(MessageData messageData) {
      // This check keeps messageData non-null, which hashCode depends on.
      Intrinsics.checkNotNullParameter(messageData, "<set-?>");
      this.messageData = messageData;
   }

   @Override
   public String toString() {
      ContactListsData contactListData = this.contactListData;
      MessageData messageData = this.messageData;
      boolean markedAsDeleted = this.markedAsDeleted;
      return "ContactListsDetails(contactListData=" + contactListData + ", messageData=" + messageData + ", markedAsDeleted=" + markedAsDeleted + ")";
   }

   @Override
   public int hashCode() {
      // Neither object reference is guarded because the constructor and setter checks guarantee
      // both are non-null.
      return (this.contactListData.hashCode() * 31 + this.messageData.hashCode()) * 31 + Boolean.hashCode(this.markedAsDeleted);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof ContactListsDetails)) {
         return false;
      } else {
         ContactListsDetails that = (ContactListsDetails)other;
         if (!Intrinsics.areEqual(this.contactListData, that.contactListData)) {
            return false;
         } else if (!Intrinsics.areEqual(this.messageData, that.messageData)) {
            return false;
         } else {
            return this.markedAsDeleted == that.markedAsDeleted;
         }
      }
   }

   public ContactListsDetails(ContactListsData contactListData, MessageData messageData) {
      // The two-argument form starts the deleted flag at false.
      this(contactListData, messageData, false);
   }

   public ContactListsDetails(ContactListsData contactListData, MessageData messageData, boolean markedAsDeleted) {
      Intrinsics.checkNotNullParameter(contactListData, "contactListData");
      Intrinsics.checkNotNullParameter(messageData, "messageData");
      this.contactListData = contactListData;
      this.messageData = messageData;
      this.markedAsDeleted = markedAsDeleted;
   }
}
