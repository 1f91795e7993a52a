/*
 * Upgrades from 56 to 57 by recreating purchases as an empty table in which order_id is now
 * nullable. Existing purchase rows are not kept.
 */
package app.database.migration;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

public abstract class Migration56To57 {
    private static final Migration MIGRATION = new Migration(56, 57) {
        private final void recreatePurchasesTable(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("DROP TABLE `purchases`");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `order_id` TEXT, `sku` TEXT NOT NULL, `purchased_time` INTEGER NOT NULL, `purchase_state` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL) ");
            // A SQLite unique index treats NULLs as distinct, so several rows with a NULL order_id
            // and the same sku can coexist. Only duplicate pairs whose order_id is non-null are
            // rejected.
            supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX `index_purchases_order_id_sku` ON `purchases` (`order_id`, `sku`)");
        }

        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "database");
            recreatePurchasesTable(supportSQLiteDatabase);
        }
    };

    public static final Migration getMigration() {
        return MIGRATION;
    }
}
