/*
 * Holds one message: a nullable id, a type, the text and a status id. The text and the status id
 * can be updated after construction, while id and type cannot. All four fields take part in equals
 * and hashCode, so updating either one changes the hash of an object held in a hash-based
 * collection. Null text is refused by both the constructor and setMessage.
 */
package app.contacts.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MessageData {
   private Integer id;
   private int type;
   private String message;
   private int statusId;
   public static final Companion EMPTY = new Companion(null);

   public final Integer getId() {
      return this.id;
   }

   public final String getMessage() {
      return this.message;
   }

   public final int getStatusId() {
      return this.statusId;
   }

   public final int getType() {
      return this.type;
   }

   public final void setMessage(String message) {
      Intrinsics.checkNotNullParameter(message, "<set-?>");
      this.message = message;
   }

   @Override
   public String toString() {
      StringBuilder builder = (new StringBuilder()).append("MessageData[ id:");
      Integer value = this.id;
      // StringBuilder appends a null id as the text "null".
      builder = builder.append(value).append(" type:").append(this.type).append(" message:").append(this.message).append(" statusId:");
      // Assigning the int statusId to the Integer variable autoboxes it before it is appended.
      value = this.statusId;
      return builder.append(value).append(" ]").toString();
   }

   @Override
   public int hashCode() {
      Integer id = this.id;
      // Integer.hashCode(int) returns the int itself, so this gives the same result as the plain
      // 31-multiplier chain used by the other model classes.
      return (((id == null ? 0 : id.hashCode()) * 31 + Integer.hashCode(this.type)) * 31 + this.message.hashCode()) * 31 + Integer.hashCode(this.statusId);
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof MessageData)) {
         return false;
      } else {
         MessageData that = (MessageData)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (this.type != that.type) {
            return false;
         } else if (!Intrinsics.areEqual(this.message, that.message)) {
            return false;
         } else {
            return this.statusId == that.statusId;
         }
      }
   }

   public MessageData(Integer id, int type, String message, int statusId) {
      // A null message is rejected here, and the reported parameter name is "_message".
      Intrinsics.checkNotNullParameter(message, "_message");
      this.id = id;
      this.type = type;
      this.message = message;
      this.statusId = statusId;
   }

   /**
    * There is no range check, so any int is stored.
    */
   public final void setStatusId(int statusId) {
      this.statusId = statusId;
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
