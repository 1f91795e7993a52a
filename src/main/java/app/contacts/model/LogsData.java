/*
 * Stores one log entry: a nullable id, a timestamp and the log text, with value equality over all
 * three fields. The long constructor converts epoch milliseconds to a Date and delegates to the
 * Date constructor, which rejects a null date or null text.
 */
package app.contacts.model;

import java.util.Date;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class LogsData {
   private Integer id;
   private Date date;
   private String logs;
   /**
    * EMPTY is an instance of the stateless Companion, not an empty LogsData.
    */
   public static final Companion EMPTY = new Companion(null);

   public LogsData(Integer id, long date, String logs) {
      this(id, new Date(date), logs);
   }

   public LogsData(Integer id, Date date, String logs) {
      Intrinsics.checkNotNullParameter(date, "date");
      Intrinsics.checkNotNullParameter(logs, "logs");
      this.id = id;
      this.date = date;
      this.logs = logs;
   }

   public final Date getDate() {
      return this.date;
   }

   public final String getLogs() {
      return this.logs;
   }

   public final Integer getId() {
      return this.id;
   }

   @Override
   public String toString() {
      Integer id = this.id;
      Date date = this.date;
      String logs = this.logs;
      return "LogsData(_id=" + id + ", date=" + date + ", logs=" + logs + ")";
   }

   @Override
   public int hashCode() {
      Integer id = this.id;
      // With a null id the result is (0*31 + date hash)*31 + text hash; calling hashCode on date
      // and logs directly relies on the constructor's null checks.
      return ((id == null ? 0 : id.hashCode()) * 31 + this.date.hashCode()) * 31 + this.logs.hashCode();
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (!(other instanceof LogsData)) {
         return false;
      } else {
         LogsData that = (LogsData)other;
         if (!Intrinsics.areEqual(this.id, that.id)) {
            return false;
         } else if (!Intrinsics.areEqual(this.date, that.date)) {
            return false;
         } else {
            return Intrinsics.areEqual(this.logs, that.logs);
         }
      }
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker $constructor_marker) {
         this();
      }
   }
}
