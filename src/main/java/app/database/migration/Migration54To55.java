/*
 * Upgrades the Room database from schema 54 to 55, mostly by rebuilding tables. Each rebuild
 * helper creates a `_temp` table with the new columns and NOT NULL rules, copies the rows across
 * (renaming some columns on the way), drops the old table and renames the temp table into its
 * place. A few tables are instead dropped outright, or dropped and recreated empty. migrate calls
 * the helpers in a fixed order that matters, because messages must be rebuilt before statuses
 * inserts rows into it.
 */
package app.database.migration;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the single 54 to 55 Migration in a static field and exposes it only through getMigration,
 * so no instance of this abstract class is needed.
 */
public abstract class Migration54To55 {
    /**
     * Room calls migrate on this object when it upgrades a database from version 54 to 55, either
     * alone or as one step in a chain of migrations.
     */
    private static final Migration MIGRATION = new Migration(54, 55) {
        // Both DROPs lack IF EXISTS, so each table must exist or execSQL throws and the migration
        // fails. migrate calls this after migrateDynamicMenu, so it also removes the dynamic_menu
        // table rebuilt there, and neither table exists at version 55.
        private final void dropMenuTables(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("DROP TABLE `menu`");
            supportSQLiteDatabase.execSQL("DROP TABLE `dynamic_menu`");
        }

        // Rebuilds activeProfilesNextTimes with NOT NULL on every data column and keeps the old
        // `_id` values. A row holding NULL in any of these columns makes the INSERT fail instead
        // of taking a default.
        private final void migrateActiveProfilesNextTimes(SupportSQLiteDatabase supportSQLiteDatabase) {
            // A rebuild is needed because SQLite's ALTER TABLE cannot change the constraints of
            // existing columns. The temp table is filled before the old one is dropped, so no rows
            // are lost between the steps.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `activeProfilesNextTimes_temp` (`_id` INTEGER primary key autoincrement, `time_on` INTEGER NOT NULL, `time_off` INTEGER NOT NULL, `current_profile_id` INTEGER NOT NULL, `repeated` INTEGER NOT NULL DEFAULT 0)");
            supportSQLiteDatabase.execSQL("INSERT INTO `activeProfilesNextTimes_temp` (`_id`, `time_on`, `time_off`, `current_profile_id`, `repeated`) SELECT `_id`, `time_on`, `time_off`, `current_profile_id`, `repeated` FROM `activeProfilesNextTimes`");
            supportSQLiteDatabase.execSQL("DROP TABLE `activeProfilesNextTimes`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `activeProfilesNextTimes_temp` RENAME TO `activeProfilesNextTimes`");
        }

        // The same rebuild, but the old primary key column `id` is copied into `_id`, so existing
        // ids survive under the new name. phone, start_range and end_range stay nullable.
        private final void migrateBlockLists(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `block_lists_temp` (`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL, `phone` TEXT, `start_range` TEXT, `end_range` TEXT)");
            supportSQLiteDatabase.execSQL("INSERT INTO `block_lists_temp` (`_id`, `status_id`, `phone`, `start_range`, `end_range`) SELECT `id`, `status_id`, `phone`, `start_range`, `end_range` FROM `block_lists`");
            supportSQLiteDatabase.execSQL("DROP TABLE `block_lists`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `block_lists_temp` RENAME TO `block_lists`");
        }

        private final void migrateContactLists2(SupportSQLiteDatabase supportSQLiteDatabase) {
            // This must run before the copy. contact_id is NOT NULL in the rebuilt table, so a
            // NULL would abort the INSERT. For example, a row with contact_id NULL becomes
            // contact_id 0 and then copies cleanly.
            supportSQLiteDatabase.execSQL("UPDATE `contact_lists_2` SET `contact_id` = 0 WHERE `contact_id` is NULL");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `contact_lists_2_temp` (`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lookup` TEXT NOT NULL default \"\", `contact_id` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `message_id` INTEGER NOT NULL )");
            supportSQLiteDatabase.execSQL("INSERT INTO `contact_lists_2_temp` (`_id`, `status_id`, `type`, `lookup`, `contact_id`, `display_name`, `message_id`) SELECT `_id`, `status_id`, `type`, `lookup`, `contact_id`, `display_name`, `message_id` FROM `contact_lists_2`");
            supportSQLiteDatabase.execSQL("DROP TABLE `contact_lists_2`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `contact_lists_2_temp` RENAME TO `contact_lists_2`");
        }

        // An explicit NULL copied from the old table does not fall back to the -1 default but
        // fails the NOT NULL check. The default only applies to later inserts that omit
        // current_profile_id.
        private final void migrateCurrentWorkingProfile(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `currentWorkingProfile_temp` (`_id` INTEGER primary key autoincrement, `current_profile_id` INTEGER NOT NULL default -1 )");
            supportSQLiteDatabase.execSQL("INSERT INTO `currentWorkingProfile_temp` (`_id`, `current_profile_id`) SELECT `_id`, `current_profile_id` FROM `currentWorkingProfile`");
            supportSQLiteDatabase.execSQL("DROP TABLE `currentWorkingProfile`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `currentWorkingProfile_temp` RENAME TO `currentWorkingProfile`");
        }

        // Moves `id` to `_id` during the copy. Because dropMenuTables runs later in migrate, the
        // rebuilt table does not survive this migration.
        private final void migrateDynamicMenu(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `dynamic_menu_temp`(`_id` INTEGER primary key autoincrement, `name` TEXT NOT NULL, `show` INTEGER NOT NULL default 0)");
            supportSQLiteDatabase.execSQL("INSERT INTO `dynamic_menu_temp` (`_id`, `name`, `show`) SELECT `id`, `name`, `show` FROM `dynamic_menu`");
            supportSQLiteDatabase.execSQL("DROP TABLE `dynamic_menu`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `dynamic_menu_temp` RENAME TO `dynamic_menu`");
        }

        // Moves `id` to `_id` and makes name and app_consts NOT NULL. The following 55 to 56
        // migration drops this table.
        private final void migrateIabilling(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `iabilling_temp` (`_id` INTEGER primary key autoincrement, `name` TEXT NOT NULL, `app_consts` TEXT NOT NULL )");
            supportSQLiteDatabase.execSQL("INSERT INTO `iabilling_temp` (`_id`, `name`, `app_consts`) SELECT `id`, `name`, `app_consts` FROM `iabilling`");
            supportSQLiteDatabase.execSQL("DROP TABLE `iabilling`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `iabilling_temp` RENAME TO `iabilling`");
        }

        // Log rows are not carried over. The table is dropped first, so the CREATE that follows
        // always builds a new empty table with the new columns.
        private final void recreateLogs(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("DROP TABLE `logs`");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`_id` INTEGER primary key autoincrement, `date` INTEGER NOT NULL, `logs` TEXT NOT NULL )");
        }

        // migrate must run this before migrateStatuses, because that method inserts into messages
        // using the `_type`, `_message` and `_statusId` columns defined here.
        private final void migrateMessages(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `messages_temp`(`_id` INTEGER primary key autoincrement, `_type` INTEGER NOT NULL, `_message` TEXT NOT NULL, `_statusId` INTEGER NOT NULL)");
            supportSQLiteDatabase.execSQL("INSERT INTO `messages_temp` (`_id`, `_type`, `_message`, `_statusId`) SELECT `_id`, `_type`, `_message`, `_statusId` FROM `messages`");
            supportSQLiteDatabase.execSQL("DROP TABLE `messages`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `messages_temp` RENAME TO `messages`");
        }

        // Besides tightening constraints, the copy renames three columns: is_active becomes
        // active, working_now becomes working and need_alarm becomes has_alarm. SQLite pairs the
        // INSERT and SELECT lists by position, not by name, so both lists must keep the same
        // order.
        private final void migrateProfilers(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `profilers_temp`(`_id` INTEGER primary key autoincrement, `status_id` INTEGER NOT NULL DEFAULT -1, `status_type` INTEGER NOT NULL, `active` INTEGER NOT NULL, `working` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `start_date` TEXT, `end_date` TEXT, `has_alarm` INTEGER NOT NULL, `is_repeat` INTEGER NOT NULL, `repeat_0` INTEGER NOT NULL, `repeat_1` INTEGER NOT NULL, `repeat_2` INTEGER NOT NULL, `repeat_3` INTEGER NOT NULL, `repeat_4` INTEGER NOT NULL, `repeat_5` INTEGER NOT NULL, `repeat_6` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `repeat_monthly` INTEGER NOT NULL, `repeat_yearly` INTEGER NOT NULL, `last_run_id` INTEGER NOT NULL DEFAULT 0, `sender_type` INTEGER NOT NULL,`is_temporary` INTEGER NOT NULL, `bluetooth_devices` TEXT)");
            supportSQLiteDatabase.execSQL("INSERT INTO `profilers_temp` (`_id`, `status_id`, `status_type`, `active`, `working`, `start_time`, `end_time`, `start_date`, `end_date`, `has_alarm`, `is_repeat`, `repeat_0`, `repeat_1`, `repeat_2`, `repeat_3`, `repeat_4`, `repeat_5`, `repeat_6`, `is_default`, `repeat_monthly`, `repeat_yearly`, `last_run_id`, `sender_type`, `is_temporary`, `bluetooth_devices`) SELECT `_id`, `status_id`, `status_type`, `is_active`, `working_now`, `start_time`, `end_time`, `start_date`, `end_date`, `need_alarm`, `is_repeat`, `repeat_0`, `repeat_1`, `repeat_2`, `repeat_3`, `repeat_4`, `repeat_5`, `repeat_6`, `is_default`, `repeat_monthly`, `repeat_yearly`, `last_run_id`, `sender_type`, `is_temporary`, `bluetooth_devices` FROM `profilers`");
            supportSQLiteDatabase.execSQL("DROP TABLE `profilers`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `profilers_temp` RENAME TO `profilers`");
        }

        // Existing purchase rows are discarded, and the table is recreated empty with order_id and
        // sku NOT NULL.
        private final void recreatePurchases(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("DROP TABLE `purchases`");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `order_id` TEXT NOT NULL, `sku` TEXT NOT NULL, `purchased_time` INTEGER NOT NULL, `purchase_state` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL) ");
            // The index rejects a second row with the same (order_id, sku) pair. It is built on an
            // empty table, so it cannot fail on old data.
            supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX `index_purchases_order_id_sku` ON `purchases` (`order_id`, `sku`)");
        }

        private final void migrateSendingMmsV2(SupportSQLiteDatabase supportSQLiteDatabase) {
            // NULL display_name values are filled in before the copy. display_name is NOT NULL in
            // the rebuilt table, so a single NULL would abort the INSERT.
            supportSQLiteDatabase.execSQL("UPDATE `sending_mms_v2` SET `display_name` = \"\" WHERE `display_name` is NULL");
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `sending_mms_v2_temp` (`_id` INTEGER primary key autoincrement, `profile_id` INTEGER NOT NULL, `lookup` TEXT, `phone_number` TEXT NOT NULL, `send_type` INTEGER NOT NULL, `message` INTEGER NOT NULL, `due_time` INTEGER NOT NULL, `error_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `run_id` INTEGER NOT NULL, `sending_time` INTEGER NOT NULL, `status_name` TEXT NOT NULL, `status_type` INTEGER NOT NULL, `keywords` TEXT, `display_name` TEXT NOT NULL, `contact_bitmap` BLOB )");
            supportSQLiteDatabase.execSQL("INSERT INTO `sending_mms_v2_temp` (`_id`, `profile_id`, `lookup`, `phone_number`, `send_type`, `message`, `due_time`, `error_type`, `status`, `run_id`, `sending_time`, `status_name`, `status_type`, `keywords`, `display_name`, `contact_bitmap`) SELECT `_id`, `profile_id`, `lookup`, `phone_number`, `send_type`, `message`, `due_time`, `error_type`, `status`, `run_id`, `sending_time`, `status_name`, `status_type`, `keywords`, `display_name`, `contact_bitmap` FROM `sending_mms_v2`");
            supportSQLiteDatabase.execSQL("DROP TABLE `sending_mms_v2`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `sending_mms_v2_temp` RENAME TO `sending_mms_v2`");
        }

        // Renames key to saved_key and time to saved_time during the copy.
        private final void migrateSentToNumbers(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `sentToNumbers_temp`(`_id` INTEGER primary key autoincrement, `profile_id` INTEGER NOT NULL, `saved_key` TEXT NOT NULL, `saved_time` INTEGER NOT NULL )");
            // The unique index is created on the temp table before any rows arrive, so two old
            // rows sharing a profile_id and key make the INSERT fail. After the rename, the index
            // stays attached to sentToNumbers under the name profileandkey.
            supportSQLiteDatabase.execSQL("CREATE UNIQUE INDEX `profileandkey` ON `sentToNumbers_temp` (`profile_id`, `saved_key`)");
            supportSQLiteDatabase.execSQL("INSERT INTO `sentToNumbers_temp` (`_id`, `profile_id`, `saved_key`, `saved_time`) SELECT `_id`, `profile_id`, `key`, `time` FROM `sentToNumbers`");
            supportSQLiteDatabase.execSQL("DROP TABLE `sentToNumbers`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `sentToNumbers_temp` RENAME TO `sentToNumbers`");
        }

        // Gives each status that lacks a message a new one before the rebuild, because message_id
        // becomes NOT NULL in statuses_temp.
        private final void migrateStatuses(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Uses the old primary key column `id`; the rename to `_id` happens only in the copy
            // further down.
            Cursor cursor = supportSQLiteDatabase.query("SELECT id from `statuses` WHERE `message_id` is NULL");
            while (cursor.moveToNext()) {
                int statusId = cursor.getInt(0);
                ContentValues contentValues = new ContentValues();
                contentValues.put("_type", 1);
                contentValues.put("_message", "");
                contentValues.put("_statusId", statusId);
                // Each matching status gets a new messages row of type 1 that points back to it
                // through _statusId. The row id returned by insert is written into the status's
                // message_id. For example, status 7 with NULL message_id gets a messages row, say
                // id 40, and status 7 is then updated to message_id 40.
                long messageId = supportSQLiteDatabase.insert("messages", SQLiteDatabase.CONFLICT_REPLACE, contentValues);
                supportSQLiteDatabase.execSQL("UPDATE `statuses` SET `message_id` = " + messageId + " WHERE `id` = " + statusId);
                new StringBuilder("==== update message_id to ").append(messageId).append(" for status ").append(statusId);
            }
            // Keeps every respond_to_* flag and moves `id` to `_id`. The DEFAULTs only apply to
            // later inserts, since each copied row supplies its own values.
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `statuses_temp`(`_id` INTEGER primary key autoincrement, `type` INTEGER, `name` TEXT NOT NULL, `message_id` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `keywords` TEXT, `is_keyword_part_of_sentence` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 1,`respond_to_sms` INTEGER NOT NULL DEFAULT 1, `respond_to_whatsapp` INTEGER NOT NULL DEFAULT 0, `respond_to_whatsapp_business` INTEGER NOT NULL DEFAULT 0, `respond_to_facebook` INTEGER NOT NULL DEFAULT 0, `respond_to_google_voice` INTEGER NOT NULL DEFAULT 0, `respond_to_hangouts` INTEGER NOT NULL DEFAULT 0, `respond_to_instagram` INTEGER NOT NULL DEFAULT 0,`respond_to_telegram` INTEGER NOT NULL DEFAULT 0, `respond_to_linkedin` INTEGER NOT NULL DEFAULT 0, `respond_to_viber` INTEGER NOT NULL DEFAULT 0, `respond_to_skype` INTEGER NOT NULL DEFAULT 0, `respond_to_line` INTEGER NOT NULL DEFAULT 0, `respond_to_kakao_talk` INTEGER NOT NULL DEFAULT 0, `respond_to_signal` INTEGER NOT NULL DEFAULT 0,`respond_to_discord` INTEGER NOT NULL DEFAULT 0, `respond_to_ms_teams` INTEGER NOT NULL DEFAULT 0 )");
            supportSQLiteDatabase.execSQL("INSERT INTO `statuses_temp` (`_id`, `type`, `name`, `message_id`, `is_default`, `keywords`, `is_keyword_part_of_sentence`, `visible`, `respond_to_sms`, `respond_to_whatsapp`, `respond_to_whatsapp_business`, `respond_to_facebook`, `respond_to_google_voice`, `respond_to_hangouts`, `respond_to_instagram`, `respond_to_telegram`, `respond_to_linkedin`, `respond_to_viber`, `respond_to_skype`, `respond_to_line`, `respond_to_kakao_talk`, `respond_to_signal`, `respond_to_discord`, `respond_to_ms_teams`) SELECT `id`, `type`, `name`, `message_id`, `is_default`, `keywords`, `is_keyword_part_of_sentence`, `visible`, `respond_to_sms`, `respond_to_whatsapp`, `respond_to_whatsapp_business`, `respond_to_facebook`, `respond_to_google_voice`, `respond_to_hangouts`, `respond_to_instagram`, `respond_to_telegram`, `respond_to_linkedin`, `respond_to_viber`, `respond_to_skype`, `respond_to_line`, `respond_to_kakao_talk`, `respond_to_signal`, `respond_to_discord`, `respond_to_ms_teams` FROM `statuses`");
            supportSQLiteDatabase.execSQL("DROP TABLE `statuses`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `statuses_temp` RENAME TO `statuses`");
        }

        private final void migrateUnlockedByRewardedAds(SupportSQLiteDatabase supportSQLiteDatabase) {
            supportSQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS `unlocked_by_rewarded_ads_temp`(`_id` INTEGER primary key autoincrement, `app_feature` TEXT NOT NULL, `sku` TEXT NOT NULL)");
            supportSQLiteDatabase.execSQL("INSERT INTO `unlocked_by_rewarded_ads_temp` (`_id`, `app_feature`, `sku`) SELECT `id`, `app_feature`, `sku` FROM `unlocked_by_rewarded_ads`");
            supportSQLiteDatabase.execSQL("DROP TABLE `unlocked_by_rewarded_ads`");
            supportSQLiteDatabase.execSQL("ALTER TABLE `unlocked_by_rewarded_ads_temp` RENAME TO `unlocked_by_rewarded_ads`");
        }

        // Runs every table step in sequence on the same database. Any exception from a step
        // propagates out of migrate, so the upgrade fails at that point. Besides messages before
        // statuses, dynamic_menu is rebuilt before dropMenuTables removes it.
        @Override // androidx.room.migration.Migration
        public void migrate(SupportSQLiteDatabase supportSQLiteDatabase) {
            // Rejects a null database with an exception before any SQL runs.
            Intrinsics.checkNotNullParameter(supportSQLiteDatabase, "database");
            migrateActiveProfilesNextTimes(supportSQLiteDatabase);
            migrateBlockLists(supportSQLiteDatabase);
            migrateContactLists2(supportSQLiteDatabase);
            migrateCurrentWorkingProfile(supportSQLiteDatabase);
            migrateIabilling(supportSQLiteDatabase);
            migrateSentToNumbers(supportSQLiteDatabase);
            recreateLogs(supportSQLiteDatabase);
            migrateDynamicMenu(supportSQLiteDatabase);
            migrateMessages(supportSQLiteDatabase);
            dropMenuTables(supportSQLiteDatabase);
            recreatePurchases(supportSQLiteDatabase);
            migrateProfilers(supportSQLiteDatabase);
            migrateSendingMmsV2(supportSQLiteDatabase);
            migrateStatuses(supportSQLiteDatabase);
            migrateUnlockedByRewardedAds(supportSQLiteDatabase);
        }
    };

    /**
     * Returns the same shared instance on every call.
     */
    public static final Migration getMigration() {
        return MIGRATION;
    }
}
