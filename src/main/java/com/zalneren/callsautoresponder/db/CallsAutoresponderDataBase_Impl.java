/*
 * Defines the SQLite schema of the autoresponder's Room database at version 59 and hands out the
 * DAO objects that read and write it. createOpenHelper wires a RoomOpenHelper callback that
 * creates twelve tables in a new file, drops them for a destructive rebuild, checks the tables one
 * by one against their expected column and index layout, and on open binds the connection and
 * invalidation tracker before user callbacks run. createInvalidationTracker names the same twelve
 * tables so change notifications cover them, and clearAllTables empties them in one transaction.
 * Each DAO getter lazily builds one implementation object, caches it in a volatile field and
 * guards creation with this object's monitor, so callers share one instance per DAO.
 */
package com.zalneren.callsautoresponder.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import app.database.dao.ActiveProfileDao;
import app.database.dao.ActiveProfileDaoImpl;
import app.database.dao.BlockListDao;
import app.database.dao.BlockListDaoImpl;
import app.database.dao.ContactListDaoImpl;
import app.database.dao.CurrentProfileDao;
import app.database.dao.CurrentProfileDaoImpl;
import app.database.dao.DaoProvider;
import app.database.dao.LogsDao;
import app.database.dao.LogsDaoImpl;
import app.database.dao.MainDao;
import app.database.dao.MessageDao;
import app.database.dao.MessageDaoImpl;
import app.database.dao.ProfileDao;
import app.database.dao.ProfilerDaoImpl;
import app.database.dao.PurchaseDao;
import app.database.dao.PurchaseDaoImpl;
import app.database.dao.ScheduleDao;
import app.database.dao.SendingMmsDao;
import app.database.dao.SendingMmsDaoImpl;
import app.database.dao.SentToNumbersDao;
import app.database.dao.SentToNumbersDaoImpl;
import app.database.dao.StatusDaoImpl;
import app.database.dao.UnlockedByRewardedAdsDaoImpl;

/**
 * Every method here overrides a Room or superclass hook. The CREATE statements, the expected
 * TableInfo descriptions and the table-name lists below must change together: a mismatch between
 * the SQL and the descriptions makes validation fail, and a table left out of the tracker list is
 * never observed.
 */
public final class CallsAutoresponderDataBase_Impl extends CallsAutoresponderDataBase {
  /**
   * Each DAO field starts null and is set once by its getter; volatile lets the getter's
   * unsynchronized first read see a fully constructed object that another thread stored.
   */
  private volatile ActiveProfileDao activeProfileDao;

  /**
   * Typed as ScheduleDao but filled by getContactListDao with a ContactListDaoImpl; the field name
   * follows the getter, not the interface.
   */
  private volatile ScheduleDao contactListDao;

  /**
   * Filled with a BlockListDaoImpl on the first call to getBlockListDao.
   */
  private volatile BlockListDao blockListDao;

  /**
   * Filled with a SentToNumbersDaoImpl on the first call to getSentToNumbersDao.
   */
  private volatile SentToNumbersDao sentToNumbersDao;

  /**
   * Filled with a PurchaseDaoImpl on the first call to getPurchaseDao.
   */
  private volatile PurchaseDao purchaseDao;

  /**
   * Typed as MainDao and filled by getMainDao with a ProfilerDaoImpl.
   */
  private volatile MainDao mainDao;

  /**
   * Filled with a SendingMmsDaoImpl on the first call to getSendingMmsDao.
   */
  private volatile SendingMmsDao sendingMmsDao;

  /**
   * Typed as ProfileDao and filled by getStatusDao with a StatusDaoImpl.
   */
  private volatile ProfileDao statusDao;

  /**
   * Filled with a CurrentProfileDaoImpl on the first call to getCurrentProfileDao.
   */
  private volatile CurrentProfileDao currentProfileDao;

  /**
   * Filled with a LogsDaoImpl on the first call to getLogsDao.
   */
  private volatile LogsDao logsDao;

  /**
   * Filled with a MessageDaoImpl on the first call to getMessageDao.
   */
  private volatile MessageDao messageDao;

  /**
   * Typed as DaoProvider and filled by getUnlockedByRewardedAdsDao with an
   * UnlockedByRewardedAdsDaoImpl.
   */
  private volatile DaoProvider unlockedByRewardedAdsDao;

  /**
   * Builds the SupportSQLiteOpenHelper that Room uses for its connections. The schema logic lives
   * in the RoomOpenHelper delegate, and the helper comes from the factory in the configuration, so
   * no file is opened by this method itself.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 59 given to the delegate is the schema version. RoomOpenHelper compares it with the
    // version stored in the file and runs migrations when they differ; raising it without a
    // matching migration path makes opening an older file fail unless the builder allows
    // destructive fallback.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(59) {
      // Runs for a new file and again after dropAllTables during a destructive rebuild. Every
      // statement uses IF NOT EXISTS, so rerunning it on a partly built file skips the tables
      // already present rather than failing.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT without NOT NULL, which is why each expected
        // TableInfo below marks _id as nullable with primary-key position 1. The DEFAULT 0 on
        // repeated must stay in step with the default "0" given to that column in
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `activeProfilesNextTimes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `time_on` INTEGER NOT NULL, `time_off` INTEGER NOT NULL, `current_profile_id` INTEGER NOT NULL, `repeated` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `block_lists` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `phone` TEXT, `start_range` TEXT, `end_range` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contact_lists_2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `lookup` TEXT NOT NULL, `contact_id` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `message_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `currentWorkingProfile` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `current_profile_id` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sentToNumbers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `profile_id` INTEGER NOT NULL, `saved_key` TEXT NOT NULL, `saved_time` INTEGER NOT NULL)");
        // Makes each (profile_id, saved_key) pair unique: a second row with, say, profile_id 3 and
        // the same saved_key violates the index, and how an insert reacts then depends on the
        // conflict strategy of the DAO that writes it.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `profileandkey` ON `sentToNumbers` (`profile_id`, `saved_key`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `logs` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `date` INTEGER NOT NULL, `logs` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `_type` INTEGER NOT NULL, `_message` TEXT NOT NULL, `_statusId` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `purchases` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `order_id` TEXT, `sku` TEXT NOT NULL, `purchased_time` INTEGER NOT NULL, `purchase_state` INTEGER NOT NULL, `purchase_token` TEXT NOT NULL)");
        // order_id is nullable, and SQLite treats NULLs as distinct in a unique index, so two rows
        // with a null order_id and the same sku are both accepted; only rows with equal non-null
        // order_id and equal sku collide.
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_purchases_order_id_sku` ON `purchases` (`order_id`, `sku`)");
        // repeat_0 to repeat_6 are seven separate NOT NULL integer columns with no default, so an
        // INSERT that omits any of them fails; the date, time and bluetooth_devices columns are
        // the nullable ones.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `profilers` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `status_id` INTEGER NOT NULL, `status_type` INTEGER NOT NULL, `active` INTEGER NOT NULL, `working` INTEGER NOT NULL, `start_time` TEXT, `end_time` TEXT, `start_date` TEXT, `end_date` TEXT, `has_alarm` INTEGER NOT NULL, `is_repeat` INTEGER NOT NULL, `repeat_0` INTEGER NOT NULL, `repeat_1` INTEGER NOT NULL, `repeat_2` INTEGER NOT NULL, `repeat_3` INTEGER NOT NULL, `repeat_4` INTEGER NOT NULL, `repeat_5` INTEGER NOT NULL, `repeat_6` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `repeat_monthly` INTEGER NOT NULL, `repeat_yearly` INTEGER NOT NULL, `last_run_id` INTEGER NOT NULL, `sender_type` INTEGER NOT NULL, `is_temporary` INTEGER NOT NULL, `bluetooth_devices` TEXT)");
        // contact_bitmap is the only BLOB column in the schema and may be null, as may lookup and
        // multipart_sent; every other column here must be given a value.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sending_mms_v2` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `profile_id` INTEGER NOT NULL, `lookup` TEXT, `phone_number` TEXT NOT NULL, `send_type` INTEGER NOT NULL, `message` INTEGER NOT NULL, `due_time` INTEGER NOT NULL, `error_type` INTEGER NOT NULL, `status` INTEGER NOT NULL, `run_id` INTEGER NOT NULL, `sending_time` INTEGER NOT NULL, `status_name` TEXT NOT NULL, `status_type` INTEGER NOT NULL, `display_name` TEXT NOT NULL, `contact_bitmap` BLOB, `multipart_sent` TEXT)");
        // Besides _id, only type and keywords accept null. visible, respond_to_calls and
        // respond_to_sms default to 1 and every other respond_to_ column to 0, so a raw INSERT
        // naming none of them gets 1 in those three and 0 in the rest.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `statuses` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `type` INTEGER, `name` TEXT NOT NULL, `message_id` INTEGER NOT NULL, `is_default` INTEGER NOT NULL, `keywords` TEXT, `is_keyword_part_of_sentence` INTEGER NOT NULL, `visible` INTEGER NOT NULL DEFAULT 1, `respond_to_calls` INTEGER NOT NULL DEFAULT 1, `respond_to_sms` INTEGER NOT NULL DEFAULT 1, `respond_to_whatsapp` INTEGER NOT NULL DEFAULT 0, `respond_to_whatsapp_business` INTEGER NOT NULL DEFAULT 0, `respond_to_facebook` INTEGER NOT NULL DEFAULT 0, `respond_to_google_voice` INTEGER NOT NULL DEFAULT 0, `respond_to_hangouts` INTEGER NOT NULL DEFAULT 0, `respond_to_instagram` INTEGER NOT NULL DEFAULT 0, `respond_to_telegram` INTEGER NOT NULL DEFAULT 0, `respond_to_linkedin` INTEGER NOT NULL DEFAULT 0, `respond_to_viber` INTEGER NOT NULL DEFAULT 0, `respond_to_skype` INTEGER NOT NULL DEFAULT 0, `respond_to_line` INTEGER NOT NULL DEFAULT 0, `respond_to_kakao_talk` INTEGER NOT NULL DEFAULT 0, `respond_to_signal` INTEGER NOT NULL DEFAULT 0, `respond_to_discord` INTEGER NOT NULL DEFAULT 0, `respond_to_ms_teams` INTEGER NOT NULL DEFAULT 0)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `unlocked_by_rewarded_ads` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `app_feature` TEXT NOT NULL, `sku` TEXT NOT NULL)");
        // room_master_table holds the identity hash that Room reads on later opens to confirm the
        // file matches this schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite a single row instead of adding another
        // one each time this runs.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3824513506a5335cdcce9b63797ada2f')");
      }

      // Drops all twelve tables, IF EXISTS tolerating any already gone, and leaves
      // room_master_table alone, since createAllTables overwrites its one row afterwards.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `activeProfilesNextTimes`");
        _db.execSQL("DROP TABLE IF EXISTS `block_lists`");
        _db.execSQL("DROP TABLE IF EXISTS `contact_lists_2`");
        _db.execSQL("DROP TABLE IF EXISTS `currentWorkingProfile`");
        _db.execSQL("DROP TABLE IF EXISTS `sentToNumbers`");
        _db.execSQL("DROP TABLE IF EXISTS `logs`");
        _db.execSQL("DROP TABLE IF EXISTS `messages`");
        _db.execSQL("DROP TABLE IF EXISTS `purchases`");
        _db.execSQL("DROP TABLE IF EXISTS `profilers`");
        _db.execSQL("DROP TABLE IF EXISTS `sending_mms_v2`");
        _db.execSQL("DROP TABLE IF EXISTS `statuses`");
        _db.execSQL("DROP TABLE IF EXISTS `unlocked_by_rewarded_ads`");
        // Reading mCallbacks into a local reads the field once; it can be null, hence the check
        // before the loop.
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            // Callbacks learn of the data loss only after every table is already gone.
            _callback.onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, so callbacks may insert rows into the fresh
      // tables; it is not called when an existing file is opened.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The connection is stored before internalInitInvalidationTracker so the invalidation tracker is bound
        // to it. User callbacks run last and see a fully initialized database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
        if (_callbacks != null) {
          for (RoomDatabase.Callback _callback : _callbacks) {
            _callback.onOpen(_db);
          }
        }
      }

      // Called before user migrations run; this schema needs no preparation, so it is empty.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Do nothing
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's FTS content-sync triggers after migrations; no FTS table is declared
        // here, so such triggers in an old file would otherwise remain.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Checks the tables in createAllTables order and returns on the first whose live layout
      // differs, with a message naming the table, its entity class and both descriptions; a
      // mismatch in a later table is not reported until that one passes.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, 5 here. Each Column takes name, SQL type,
        // notNull, primary-key position (1 for _id, 0 otherwise) and default text, and these are
        // compared with what SQLite reports for the file.
        final HashMap<String, TableInfo.Column> _columnsActiveProfilesNextTimes = new HashMap<String, TableInfo.Column>(5);
        _columnsActiveProfilesNextTimes.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveProfilesNextTimes.put("time_on", new TableInfo.Column("time_on", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveProfilesNextTimes.put("time_off", new TableInfo.Column("time_off", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActiveProfilesNextTimes.put("current_profile_id", new TableInfo.Column("current_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The default "0" must stay in step with DEFAULT 0 in createAllTables; changing only one
        // of them makes this table fail validation.
        _columnsActiveProfilesNextTimes.put("repeated", new TableInfo.Column("repeated", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // Empty sets mean no foreign keys and no indices are expected; an extra index in the file
        // would count as a mismatch.
        final HashSet<TableInfo.ForeignKey> _foreignKeysActiveProfilesNextTimes = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActiveProfilesNextTimes = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActiveProfilesNextTimes = new TableInfo("activeProfilesNextTimes", _columnsActiveProfilesNextTimes, _foreignKeysActiveProfilesNextTimes, _indicesActiveProfilesNextTimes);
        final TableInfo _existingActiveProfilesNextTimes = TableInfo.read(_db, "activeProfilesNextTimes");
        // equals compares name, columns, foreign keys and indices; the Expected and Found texts in
        // the message show which part differs.
        if (! _infoActiveProfilesNextTimes.equals(_existingActiveProfilesNextTimes)) {
          return new RoomOpenHelper.ValidationResult(false, "activeProfilesNextTimes(com.zalneren.callsautoresponder.db.data.ActiveProfilesNextTimeData).\n"
                  + " Expected:\n" + _infoActiveProfilesNextTimes + "\n"
                  + " Found:\n" + _existingActiveProfilesNextTimes);
        }
        final HashMap<String, TableInfo.Column> _columnsBlockLists = new HashMap<String, TableInfo.Column>(5);
        _columnsBlockLists.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockLists.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // phone and both range columns are nullable TEXT, matching the absence of NOT NULL in
        // their CREATE statement.
        _columnsBlockLists.put("phone", new TableInfo.Column("phone", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockLists.put("start_range", new TableInfo.Column("start_range", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsBlockLists.put("end_range", new TableInfo.Column("end_range", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBlockLists = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBlockLists = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBlockLists = new TableInfo("block_lists", _columnsBlockLists, _foreignKeysBlockLists, _indicesBlockLists);
        final TableInfo _existingBlockLists = TableInfo.read(_db, "block_lists");
        if (! _infoBlockLists.equals(_existingBlockLists)) {
          return new RoomOpenHelper.ValidationResult(false, "block_lists(com.zalneren.callsautoresponder.db.data.BlockListData).\n"
                  + " Expected:\n" + _infoBlockLists + "\n"
                  + " Found:\n" + _existingBlockLists);
        }
        final HashMap<String, TableInfo.Column> _columnsContactLists2 = new HashMap<String, TableInfo.Column>(7);
        _columnsContactLists2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactLists2.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactLists2.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lookup and display_name are NOT NULL here, unlike lookup in sending_mms_v2.
        _columnsContactLists2.put("lookup", new TableInfo.Column("lookup", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactLists2.put("contact_id", new TableInfo.Column("contact_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactLists2.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContactLists2.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContactLists2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContactLists2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContactLists2 = new TableInfo("contact_lists_2", _columnsContactLists2, _foreignKeysContactLists2, _indicesContactLists2);
        final TableInfo _existingContactLists2 = TableInfo.read(_db, "contact_lists_2");
        if (! _infoContactLists2.equals(_existingContactLists2)) {
          return new RoomOpenHelper.ValidationResult(false, "contact_lists_2(com.zalneren.callsautoresponder.db.data.ContactListsData).\n"
                  + " Expected:\n" + _infoContactLists2 + "\n"
                  + " Found:\n" + _existingContactLists2);
        }
        // Two columns only, _id and current_profile_id; the table has no index, so nothing in the
        // schema limits it to a single row.
        final HashMap<String, TableInfo.Column> _columnsCurrentWorkingProfile = new HashMap<String, TableInfo.Column>(2);
        _columnsCurrentWorkingProfile.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCurrentWorkingProfile.put("current_profile_id", new TableInfo.Column("current_profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCurrentWorkingProfile = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCurrentWorkingProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCurrentWorkingProfile = new TableInfo("currentWorkingProfile", _columnsCurrentWorkingProfile, _foreignKeysCurrentWorkingProfile, _indicesCurrentWorkingProfile);
        final TableInfo _existingCurrentWorkingProfile = TableInfo.read(_db, "currentWorkingProfile");
        if (! _infoCurrentWorkingProfile.equals(_existingCurrentWorkingProfile)) {
          return new RoomOpenHelper.ValidationResult(false, "currentWorkingProfile(com.zalneren.callsautoresponder.db.data.CurrentWorkingProfileData).\n"
                  + " Expected:\n" + _infoCurrentWorkingProfile + "\n"
                  + " Found:\n" + _existingCurrentWorkingProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsSentToNumbers = new HashMap<String, TableInfo.Column>(4);
        _columnsSentToNumbers.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSentToNumbers.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSentToNumbers.put("saved_key", new TableInfo.Column("saved_key", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // saved_time is required, while saved_key takes part in the unique index checked just
        // below.
        _columnsSentToNumbers.put("saved_time", new TableInfo.Column("saved_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSentToNumbers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSentToNumbers = new HashSet<TableInfo.Index>(1);
        // Expected as unique over profile_id then saved_key, both ascending, exactly as the CREATE
        // UNIQUE INDEX in createAllTables; the index name profileandkey is part of the comparison
        // too.
        _indicesSentToNumbers.add(new TableInfo.Index("profileandkey", true, Arrays.asList("profile_id", "saved_key"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoSentToNumbers = new TableInfo("sentToNumbers", _columnsSentToNumbers, _foreignKeysSentToNumbers, _indicesSentToNumbers);
        final TableInfo _existingSentToNumbers = TableInfo.read(_db, "sentToNumbers");
        if (! _infoSentToNumbers.equals(_existingSentToNumbers)) {
          return new RoomOpenHelper.ValidationResult(false, "sentToNumbers(com.zalneren.callsautoresponder.db.data.KeyToTimeData).\n"
                  + " Expected:\n" + _infoSentToNumbers + "\n"
                  + " Found:\n" + _existingSentToNumbers);
        }
        final HashMap<String, TableInfo.Column> _columnsLogs = new HashMap<String, TableInfo.Column>(3);
        _columnsLogs.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // Both date and logs are required, so every log row needs a value for each.
        _columnsLogs.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLogs.put("logs", new TableInfo.Column("logs", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLogs = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLogs = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLogs = new TableInfo("logs", _columnsLogs, _foreignKeysLogs, _indicesLogs);
        final TableInfo _existingLogs = TableInfo.read(_db, "logs");
        if (! _infoLogs.equals(_existingLogs)) {
          return new RoomOpenHelper.ValidationResult(false, "logs(com.zalneren.callsautoresponder.db.data.LogsData).\n"
                  + " Expected:\n" + _infoLogs + "\n"
                  + " Found:\n" + _existingLogs);
        }
        final HashMap<String, TableInfo.Column> _columnsMessages = new HashMap<String, TableInfo.Column>(4);
        _columnsMessages.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The column names start with an underscore, and validation matches them by exact name.
        _columnsMessages.put("_type", new TableInfo.Column("_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("_message", new TableInfo.Column("_message", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMessages.put("_statusId", new TableInfo.Column("_statusId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMessages = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMessages = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMessages = new TableInfo("messages", _columnsMessages, _foreignKeysMessages, _indicesMessages);
        final TableInfo _existingMessages = TableInfo.read(_db, "messages");
        if (! _infoMessages.equals(_existingMessages)) {
          return new RoomOpenHelper.ValidationResult(false, "messages(com.zalneren.callsautoresponder.db.data.MessageData).\n"
                  + " Expected:\n" + _infoMessages + "\n"
                  + " Found:\n" + _existingMessages);
        }
        final HashMap<String, TableInfo.Column> _columnsPurchases = new HashMap<String, TableInfo.Column>(6);
        _columnsPurchases.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // order_id is the one nullable column besides _id in purchases, which is what lets null
        // order ids repeat under the unique index.
        _columnsPurchases.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("purchased_time", new TableInfo.Column("purchased_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("purchase_state", new TableInfo.Column("purchase_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPurchases.put("purchase_token", new TableInfo.Column("purchase_token", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPurchases = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPurchases = new HashSet<TableInfo.Index>(1);
        // Must mirror index_purchases_order_id_sku in createAllTables, name, uniqueness and column
        // order included.
        _indicesPurchases.add(new TableInfo.Index("index_purchases_order_id_sku", true, Arrays.asList("order_id", "sku"), Arrays.asList("ASC", "ASC")));
        final TableInfo _infoPurchases = new TableInfo("purchases", _columnsPurchases, _foreignKeysPurchases, _indicesPurchases);
        final TableInfo _existingPurchases = TableInfo.read(_db, "purchases");
        if (! _infoPurchases.equals(_existingPurchases)) {
          return new RoomOpenHelper.ValidationResult(false, "purchases(com.zalneren.callsautoresponder.db.data.PurchaseData).\n"
                  + " Expected:\n" + _infoPurchases + "\n"
                  + " Found:\n" + _existingPurchases);
        }
        // Twenty-five columns; start_time, end_time, start_date, end_date and bluetooth_devices
        // are the nullable ones, all TEXT.
        final HashMap<String, TableInfo.Column> _columnsProfilers = new HashMap<String, TableInfo.Column>(25);
        _columnsProfilers.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("status_id", new TableInfo.Column("status_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("status_type", new TableInfo.Column("status_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("active", new TableInfo.Column("active", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("working", new TableInfo.Column("working", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("start_time", new TableInfo.Column("start_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("end_time", new TableInfo.Column("end_time", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("start_date", new TableInfo.Column("start_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("end_date", new TableInfo.Column("end_date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("has_alarm", new TableInfo.Column("has_alarm", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("is_repeat", new TableInfo.Column("is_repeat", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // repeat_0 through repeat_6 are checked as seven independent NOT NULL integers with no
        // default.
        _columnsProfilers.put("repeat_0", new TableInfo.Column("repeat_0", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_1", new TableInfo.Column("repeat_1", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_2", new TableInfo.Column("repeat_2", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_3", new TableInfo.Column("repeat_3", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_4", new TableInfo.Column("repeat_4", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_5", new TableInfo.Column("repeat_5", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_6", new TableInfo.Column("repeat_6", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_monthly", new TableInfo.Column("repeat_monthly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("repeat_yearly", new TableInfo.Column("repeat_yearly", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("last_run_id", new TableInfo.Column("last_run_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("sender_type", new TableInfo.Column("sender_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("is_temporary", new TableInfo.Column("is_temporary", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsProfilers.put("bluetooth_devices", new TableInfo.Column("bluetooth_devices", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfilers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfilers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfilers = new TableInfo("profilers", _columnsProfilers, _foreignKeysProfilers, _indicesProfilers);
        final TableInfo _existingProfilers = TableInfo.read(_db, "profilers");
        if (! _infoProfilers.equals(_existingProfilers)) {
          return new RoomOpenHelper.ValidationResult(false, "profilers(com.zalneren.callsautoresponder.db.data.ProfilesData).\n"
                  + " Expected:\n" + _infoProfilers + "\n"
                  + " Found:\n" + _existingProfilers);
        }
        // Sixteen columns; lookup, contact_bitmap and multipart_sent are the nullable ones.
        final HashMap<String, TableInfo.Column> _columnsSendingMmsV2 = new HashMap<String, TableInfo.Column>(16);
        _columnsSendingMmsV2.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("profile_id", new TableInfo.Column("profile_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("lookup", new TableInfo.Column("lookup", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("phone_number", new TableInfo.Column("phone_number", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("send_type", new TableInfo.Column("send_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("message", new TableInfo.Column("message", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("due_time", new TableInfo.Column("due_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("error_type", new TableInfo.Column("error_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("run_id", new TableInfo.Column("run_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("sending_time", new TableInfo.Column("sending_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("status_name", new TableInfo.Column("status_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("status_type", new TableInfo.Column("status_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("display_name", new TableInfo.Column("display_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Compared by type as BLOB, so a migration that recreates this column with another type
        // fails here.
        _columnsSendingMmsV2.put("contact_bitmap", new TableInfo.Column("contact_bitmap", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSendingMmsV2.put("multipart_sent", new TableInfo.Column("multipart_sent", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSendingMmsV2 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSendingMmsV2 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSendingMmsV2 = new TableInfo("sending_mms_v2", _columnsSendingMmsV2, _foreignKeysSendingMmsV2, _indicesSendingMmsV2);
        final TableInfo _existingSendingMmsV2 = TableInfo.read(_db, "sending_mms_v2");
        if (! _infoSendingMmsV2.equals(_existingSendingMmsV2)) {
          return new RoomOpenHelper.ValidationResult(false, "sending_mms_v2(com.zalneren.callsautoresponder.db.data.SendingMessagesData).\n"
                  + " Expected:\n" + _infoSendingMmsV2 + "\n"
                  + " Found:\n" + _existingSendingMmsV2);
        }
        // Twenty-five columns; type is an INTEGER that allows null, while name, message_id and all
        // the flags do not.
        final HashMap<String, TableInfo.Column> _columnsStatuses = new HashMap<String, TableInfo.Column>(25);
        _columnsStatuses.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("message_id", new TableInfo.Column("message_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("keywords", new TableInfo.Column("keywords", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("is_keyword_part_of_sentence", new TableInfo.Column("is_keyword_part_of_sentence", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // visible and the next two respond_to_ columns expect default "1", every later one "0",
        // mirroring the DEFAULT clauses of the statuses table.
        _columnsStatuses.put("visible", new TableInfo.Column("visible", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_calls", new TableInfo.Column("respond_to_calls", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_sms", new TableInfo.Column("respond_to_sms", "INTEGER", true, 0, "1", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_whatsapp", new TableInfo.Column("respond_to_whatsapp", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_whatsapp_business", new TableInfo.Column("respond_to_whatsapp_business", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_facebook", new TableInfo.Column("respond_to_facebook", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_google_voice", new TableInfo.Column("respond_to_google_voice", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_hangouts", new TableInfo.Column("respond_to_hangouts", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_instagram", new TableInfo.Column("respond_to_instagram", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_telegram", new TableInfo.Column("respond_to_telegram", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_linkedin", new TableInfo.Column("respond_to_linkedin", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_viber", new TableInfo.Column("respond_to_viber", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_skype", new TableInfo.Column("respond_to_skype", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_line", new TableInfo.Column("respond_to_line", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_kakao_talk", new TableInfo.Column("respond_to_kakao_talk", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_signal", new TableInfo.Column("respond_to_signal", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_discord", new TableInfo.Column("respond_to_discord", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsStatuses.put("respond_to_ms_teams", new TableInfo.Column("respond_to_ms_teams", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysStatuses = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesStatuses = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoStatuses = new TableInfo("statuses", _columnsStatuses, _foreignKeysStatuses, _indicesStatuses);
        final TableInfo _existingStatuses = TableInfo.read(_db, "statuses");
        if (! _infoStatuses.equals(_existingStatuses)) {
          return new RoomOpenHelper.ValidationResult(false, "statuses(com.zalneren.callsautoresponder.db.data.StatusesData).\n"
                  + " Expected:\n" + _infoStatuses + "\n"
                  + " Found:\n" + _existingStatuses);
        }
        // Three columns, with app_feature and sku both required text.
        final HashMap<String, TableInfo.Column> _columnsUnlockedByRewardedAds = new HashMap<String, TableInfo.Column>(3);
        _columnsUnlockedByRewardedAds.put("_id", new TableInfo.Column("_id", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnlockedByRewardedAds.put("app_feature", new TableInfo.Column("app_feature", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUnlockedByRewardedAds.put("sku", new TableInfo.Column("sku", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUnlockedByRewardedAds = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUnlockedByRewardedAds = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUnlockedByRewardedAds = new TableInfo("unlocked_by_rewarded_ads", _columnsUnlockedByRewardedAds, _foreignKeysUnlockedByRewardedAds, _indicesUnlockedByRewardedAds);
        final TableInfo _existingUnlockedByRewardedAds = TableInfo.read(_db, "unlocked_by_rewarded_ads");
        if (! _infoUnlockedByRewardedAds.equals(_existingUnlockedByRewardedAds)) {
          return new RoomOpenHelper.ValidationResult(false, "unlocked_by_rewarded_ads(com.zalneren.callsautoresponder.db.data.UnlockedByRewardsAdsData).\n"
                  + " Expected:\n" + _infoUnlockedByRewardedAds + "\n"
                  + " Found:\n" + _existingUnlockedByRewardedAds);
        }
        // Reached only when all twelve tables matched; RoomOpenHelper then carries on with the
        // create, migration or open step that asked for validation.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3824513506a5335cdcce9b63797ada2f", "7ab8bceda40474dead47c8e494d270ea");
    // A null configuration.name gives an in-memory database under SupportSQLiteOpenHelper's rules;
    // otherwise it names the database file for this context.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the Room builder and picks the SQLite binding; the callback built
    // above is how Room's create, upgrade, validate and open steps get invoked.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the table names observers may watch, in createAllTables order; a table left out here
   * would never report changes. Both maps are empty because the schema declares no FTS shadow
   * tables and no views.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "activeProfilesNextTimes","block_lists","contact_lists_2","currentWorkingProfile","sentToNumbers","logs","messages","purchases","profilers","sending_mms_v2","statuses","unlocked_by_rewarded_ads");
  }

  /**
   * Deletes every row but keeps the tables, indices and room_master_table, so the schema still
   * validates afterwards. assertNotMainThread rejects a call on the main thread unless the builder
   * allowed main-thread queries.
   */
  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    // Getting the writable database may open the file first, running the create, migration and
    // open steps of the callback before any DELETE.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Begun through the RoomDatabase wrapper rather than on the raw connection, so Room's
      // invalidation tracking sees the deletes and notifies observers when the transaction ends.
      super.beginTransaction();
      // DELETE does not reset the AUTOINCREMENT counters kept in sqlite_sequence: if
      // activeProfilesNextTimes last used _id 40, the first insert after clearing gets 41, not 1.
      _db.execSQL("DELETE FROM `activeProfilesNextTimes`");
      _db.execSQL("DELETE FROM `block_lists`");
      _db.execSQL("DELETE FROM `contact_lists_2`");
      _db.execSQL("DELETE FROM `currentWorkingProfile`");
      _db.execSQL("DELETE FROM `sentToNumbers`");
      _db.execSQL("DELETE FROM `logs`");
      _db.execSQL("DELETE FROM `messages`");
      _db.execSQL("DELETE FROM `purchases`");
      _db.execSQL("DELETE FROM `profilers`");
      _db.execSQL("DELETE FROM `sending_mms_v2`");
      _db.execSQL("DELETE FROM `statuses`");
      _db.execSQL("DELETE FROM `unlocked_by_rewarded_ads`");
      // If any DELETE throws, this is skipped, endTransaction rolls back every table, and the
      // exception still leaves the method after the finally block.
      super.setTransactionSuccessful();
    } finally {
      // The finally block runs on success and on failure, so the checkpoint and VACUUM may follow
      // a rolled-back clear as well.
      super.endTransaction();
      // A FULL checkpoint copies write-ahead log pages into the main file; the cursor is closed at
      // once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction, so it is skipped when the caller already had a
      // transaction open around clearAllTables and endTransaction only closed the inner one.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the space freed by the deletes is returned rather than kept as free
        // pages.
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * No auto-migrations are declared, so the empty list leaves every version step to the migrations
   * or the destructive fallback set on the builder.
   */
  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return new ArrayList<Migration>();
  }

  /**
   * Empty because no auto-migration needs a spec instance from the builder.
   */
  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    return new HashSet<Class<? extends AutoMigrationSpec>>();
  }

  /**
   * Keys are the DAO types returned by the getters below. Each value comes from a static call on
   * the class that getter instantiates. For example, ScheduleDao pairs with ContactListDaoImpl,
   * just as getContactListDao does.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // One entry per DAO type, twelve in all; Room checks the converter classes listed here against
    // those registered on its builder.
    final HashMap<Class<?>, List<Class<?>>> _result = new HashMap<Class<?>, List<Class<?>>>();
    _result.put(ActiveProfileDao.class, ActiveProfileDaoImpl.getRequiredConverters());
    _result.put(BlockListDao.class, BlockListDaoImpl.getRequiredConverters());
    // ScheduleDao pairs with ContactListDaoImpl, the same class getContactListDao builds.
    _result.put(ScheduleDao.class, ContactListDaoImpl.getRequiredConverters());
    _result.put(CurrentProfileDao.class, CurrentProfileDaoImpl.getRequiredConverters());
    _result.put(SentToNumbersDao.class, SentToNumbersDaoImpl.getRequiredConverters());
    _result.put(LogsDao.class, LogsDaoImpl.getRequiredConverters());
    _result.put(MessageDao.class, MessageDaoImpl.getRequiredConverters());
    _result.put(PurchaseDao.class, PurchaseDaoImpl.getRequiredConverters());
    // MainDao pairs with ProfilerDaoImpl, as in getMainDao.
    _result.put(MainDao.class, ProfilerDaoImpl.getRequiredConverters());
    _result.put(SendingMmsDao.class, SendingMmsDaoImpl.getRequiredConverters());
    // ProfileDao pairs with StatusDaoImpl, the class getStatusDao builds.
    _result.put(ProfileDao.class, StatusDaoImpl.getRequiredConverters());
    // DaoProvider pairs with UnlockedByRewardedAdsDaoImpl, as in getUnlockedByRewardedAdsDao.
    _result.put(DaoProvider.class, UnlockedByRewardedAdsDaoImpl.getRequiredConverters());
    return _result;
  }

  /**
   * The fast path reads the volatile field without locking; only first callers take this object's
   * monitor, and the inner null check keeps concurrent first calls from building two
   * ActiveProfileDaoImpl instances.
   */
  @Override
  public ActiveProfileDao getActiveProfileDao() {
    if (activeProfileDao != null) {
      return activeProfileDao;
    } else {
      synchronized(this) {
        if(activeProfileDao == null) {
          // The DAO receives this database, so its queries run through the same open helper,
          // transactions and invalidation tracker.
          activeProfileDao = new ActiveProfileDaoImpl(this);
        }
        // Returning inside the block hands back the value stored by this thread or by a racing
        // one, never null.
        return activeProfileDao;
      }
    }
  }

  /**
   * Returns ContactListDaoImpl typed as ScheduleDao, cached in contactListDao.
   */
  @Override
  public ScheduleDao getContactListDao() {
    if (contactListDao != null) {
      return contactListDao;
    } else {
      // Every getter locks the same monitor, so building this DAO briefly blocks the first call of
      // any other getter as well.
      synchronized(this) {
        if(contactListDao == null) {
          contactListDao = new ContactListDaoImpl(this);
        }
        return contactListDao;
      }
    }
  }

  /**
   * Returns BlockListDaoImpl typed as BlockListDao, cached in blockListDao.
   */
  @Override
  public BlockListDao getBlockListDao() {
    if (blockListDao != null) {
      return blockListDao;
    } else {
      synchronized(this) {
        if(blockListDao == null) {
          blockListDao = new BlockListDaoImpl(this);
        }
        return blockListDao;
      }
    }
  }

  /**
   * Returns SentToNumbersDaoImpl, cached in sentToNumbersDao.
   */
  @Override
  public SentToNumbersDao getSentToNumbersDao() {
    if (sentToNumbersDao != null) {
      return sentToNumbersDao;
    } else {
      synchronized(this) {
        // Checked again under the lock because another thread may have set the field between the
        // unsynchronized read and entering the block.
        if(sentToNumbersDao == null) {
          sentToNumbersDao = new SentToNumbersDaoImpl(this);
        }
        return sentToNumbersDao;
      }
    }
  }

  /**
   * Returns PurchaseDaoImpl, cached in purchaseDao.
   */
  @Override
  public PurchaseDao getPurchaseDao() {
    if (purchaseDao != null) {
      return purchaseDao;
    } else {
      synchronized(this) {
        // Built at most once per database object; a different database instance gets its own DAO
        // instances.
        if(purchaseDao == null) {
          purchaseDao = new PurchaseDaoImpl(this);
        }
        return purchaseDao;
      }
    }
  }

  /**
   * Returns ProfilerDaoImpl typed as MainDao, cached in mainDao.
   */
  @Override
  public MainDao getMainDao() {
    if (mainDao != null) {
      return mainDao;
    } else {
      synchronized(this) {
        // Nothing in this class resets mainDao once set, so every later call returns through the
        // unlocked fast path.
        if(mainDao == null) {
          mainDao = new ProfilerDaoImpl(this);
        }
        return mainDao;
      }
    }
  }

  /**
   * Returns SendingMmsDaoImpl, cached in sendingMmsDao.
   */
  @Override
  public SendingMmsDao getSendingMmsDao() {
    if (sendingMmsDao != null) {
      return sendingMmsDao;
    } else {
      synchronized(this) {
        // Created lazily, so no object is allocated for a DAO the app never asks for.
        if(sendingMmsDao == null) {
          sendingMmsDao = new SendingMmsDaoImpl(this);
        }
        return sendingMmsDao;
      }
    }
  }

  /**
   * Returns StatusDaoImpl typed as ProfileDao, cached in statusDao, using the same locking as the
   * other getters.
   */
  @Override
  public ProfileDao getStatusDao() {
    if (statusDao != null) {
      return statusDao;
    } else {
      synchronized(this) {
        if(statusDao == null) {
          statusDao = new StatusDaoImpl(this);
        }
        return statusDao;
      }
    }
  }

  /**
   * Returns CurrentProfileDaoImpl, cached in currentProfileDao.
   */
  @Override
  public CurrentProfileDao getCurrentProfileDao() {
    if (currentProfileDao != null) {
      return currentProfileDao;
    } else {
      synchronized(this) {
        if(currentProfileDao == null) {
          currentProfileDao = new CurrentProfileDaoImpl(this);
        }
        return currentProfileDao;
      }
    }
  }

  /**
   * Returns LogsDaoImpl, cached in logsDao.
   */
  @Override
  public LogsDao getLogsDao() {
    if (logsDao != null) {
      return logsDao;
    } else {
      synchronized(this) {
        if(logsDao == null) {
          // If the constructor throws, logsDao stays null and the next call tries to build it
          // again.
          logsDao = new LogsDaoImpl(this);
        }
        return logsDao;
      }
    }
  }

  /**
   * Returns MessageDaoImpl, cached in messageDao.
   */
  @Override
  public MessageDao getMessageDao() {
    if (messageDao != null) {
      return messageDao;
    } else {
      synchronized(this) {
        if(messageDao == null) {
          // The lock is released when the block exits, whether the constructor returns or throws.
          messageDao = new MessageDaoImpl(this);
        }
        return messageDao;
      }
    }
  }

  /**
   * Returns UnlockedByRewardedAdsDaoImpl typed as DaoProvider, cached in unlockedByRewardedAdsDao.
   */
  @Override
  public DaoProvider getUnlockedByRewardedAdsDao() {
    if (unlockedByRewardedAdsDao != null) {
      return unlockedByRewardedAdsDao;
    } else {
      synchronized(this) {
        if(unlockedByRewardedAdsDao == null) {
          // Like the other cached DAOs, this one lives as long as the database object; nothing in
          // this class clears it.
          unlockedByRewardedAdsDao = new UnlockedByRewardedAdsDaoImpl(this);
        }
        return unlockedByRewardedAdsDao;
      }
    }
  }
}
