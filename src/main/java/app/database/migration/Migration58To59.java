/*
 * Upgrades from 58 to 59 by adding two columns in place with ALTER TABLE: respond_to_calls on
 * statuses first, then multipart_sent on sending_mms_v2.
 */
package app.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class Migration58To59 {
    private static final Migration MIGRATION = new Migration(58, 59) {
        private final void addMultipartSentColumn(SupportSQLiteDatabase supportSQLiteDatabase) {
            // This call is not wrapped in try/catch, so a failure here propagates out of migrate.
            // The new column is nullable, and existing rows read NULL.
            supportSQLiteDatabase.execSQL("ALTER TABLE sending_mms_v2 ADD COLUMN multipart_sent VARCHAR");
        }

        private final void addRespondToCallsColumn(SupportSQLiteDatabase supportSQLiteDatabase) {
            // A failure here, such as the column already existing, is printed and swallowed so the
            // migration goes on. Existing rows get 1 from the DEFAULT, which SQLite requires when
            // adding a NOT NULL column.
            try {
                supportSQLiteDatabase.execSQL("ALTER TABLE statuses ADD COLUMN respond_to_calls INTEGER NOT NULL DEFAULT 1");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "database");
            addRespondToCallsColumn(supportSQLiteDatabase);
            addMultipartSentColumn(supportSQLiteDatabase);
        }
    };

    public static final Migration getMigration() {
        return MIGRATION;
    }
}
