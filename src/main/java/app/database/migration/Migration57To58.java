/*
 * Upgrades from 57 to 58 by rebuilding sending_mms_v2 without its keywords column. It uses the
 * create, copy, drop and rename sequence, because SQLite's ALTER TABLE cannot change an existing
 * table's columns this way.
 */
package app.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class Migration57To58 {
    private static final Migration MIGRATION = new Migration(57, 58) {
        private final void recreateSendingMmsV2Table(SupportSQLiteDatabase supportSQLiteDatabase) {
            // The columns match the table built in the 54 to 55 step, except that keywords is left
            // out.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `sending_mms_v2_temp` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `profile_id` INTEGER NOT NULL, `lookup` TEXT, `phone_number` TEXT NOT NULL, `send_type` INTEGER NOT NULL, `message` INTEGER NOT NULL, `due_time` INTEGER NOT NULL, `error_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `run_id` INTEGER NOT NULL, `sending_time` INTEGER NOT NULL, `status_name` TEXT NOT NULL, `status_type` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `contact_bitmap` BLOB)");
            // Only the listed columns are copied, so keyword values are discarded while `_id`
            // values are preserved. The INSERT and SELECT lists are paired by position, so both
            // must keep the same order.
            supportSQLiteDatabase.execSQL("INSERT INTO `sending_mms_v2_temp` (`_id`,`profile_id`,`lookup`,`phone_number`,`send_type`,`message`,`due_time`,`error_type`,`status`,`run_id`,`sending_time`,`status_name`,`status_type`,`display_name`,`contact_bitmap`) SELECT `_id`,`profile_id`,`lookup`,`phone_number`,`send_type`,`message`,`due_time`,`error_type`,`status`,`run_id`,`sending_time`,`status_name`,`status_type`,`display_name`,`contact_bitmap` FROM `sending_mms_v2`");
            supportSQLiteDatabase.execSQL("DROP TABLE `sending_mms_v2`");
            // The rename can only succeed after the DROP has freed the name sending_mms_v2.
            supportSQLiteDatabase.execSQL("ALTER TABLE `sending_mms_v2_temp` RENAME TO `sending_mms_v2`");
        }

        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "database");
            recreateSendingMmsV2Table(supportSQLiteDatabase);
        }
    };

    public static final Migration getMigration() {
        return MIGRATION;
    }
}
