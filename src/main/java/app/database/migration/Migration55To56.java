/*
 * Upgrades the schema from 55 to 56 by dropping the iabilling table and its rows. The DROP has no
 * IF EXISTS, so the table must be present or migrate throws.
 */
package app.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class Migration55To56 {
    private static final Migration MIGRATION = new Migration(55, 56) {
        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "database");
            supportSQLiteDatabase.execSQL("DROP TABLE `iabilling`");
        }
    };

    public static final Migration getMigration() {
        return MIGRATION;
    }
}
