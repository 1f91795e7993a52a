/*
 * Stores, reads and changes rows of the profilers table through Room, and can join each profile to
 * its status and to that status's message, contact lists and block lists. Blocking methods run on
 * the caller's thread after database.assertNotMainThread(). Methods taking a Continuation pass a
 * Callable to CoroutinesRoom.execute, and two methods return Flows that re-run their query
 * whenever a watched table changes. Writes go through one insertion adapter, one update adapter,
 * ten shared statements built in the constructor, and one statement compiled per call, each run
 * between beginTransaction and endTransaction. Relation reads gather keys on a first cursor pass,
 * fill LongSparseArray maps with the private load methods, rewind, and build the results on a
 * second pass.
 */
package app.database.dao;

import app.contacts.model.BlockListData;
import app.contacts.model.ContactListsData;
import app.contacts.model.MessageData;
import app.contacts.model.ProfileAndStatus;
import app.contacts.model.ProfileDetails;
import app.contacts.model.ProfilesData;
import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;

import android.database.Cursor;
import android.os.CancellationSignal;


import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


import kotlin.Unit;

/**
 * All fields are final and set once in the constructor. Everything that changes per call lives in
 * locals: cursors, pooled queries, acquired statements and the LongSparseArray maps the loaders
 * fill.
 */
public final class ProfilerDaoImpl implements MainDao {
    /**
     * The single Room database that every query, statement and transaction here goes through. The
     * relation reads rely on its transactions so that a profile and the rows joined to it are read
     * from the same state.
     */
    private final RoomDatabase database;
    /**
     * Binds a ProfilesData into the 25-column INSERT OR REPLACE statement. insertProfile calls it
     * through insertAndReturnId. Because of OR REPLACE, a row that hits a uniqueness conflict
     * replaces the stored row instead of aborting the insert.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Binds a ProfilesData into the UPDATE OR ABORT statement matched on `_id`, and updateProfile
     * calls handle on it. With OR ABORT, a constraint conflict makes the statement fail instead of
     * overwriting a different row.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * The shared statements below are compiled on first use and then reused. acquire() hands out
     * the cached compiled statement when it is free, and release() gives it back. Every method
     * here that acquires one therefore releases it in a finally block. A caller that skipped the
     * release would force later callers onto freshly compiled copies.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    private final SharedSQLiteStatement deleteByStatusIdStatement;
    private final SharedSQLiteStatement updateActiveStatement;
    private final SharedSQLiteStatement updateWorkingStatement;
    private final SharedSQLiteStatement deactivateDefaultStatement;
    private final SharedSQLiteStatement deactivateAllStatement;
    private final SharedSQLiteStatement incrementLastRunIdStatement;
    private final SharedSQLiteStatement deleteByStatusTypeStatement;
    private final SharedSQLiteStatement updateStatusIdOfDefaultStatement;
    private final SharedSQLiteStatement updateActiveAndWorkingStatement;

    /**
     * Only SQL text and binding code are set up here. No statement is compiled and nothing touches
     * the database until a method first acquires a statement or runs an adapter.
     */
    public ProfilerDaoImpl(RoomDatabase database) {
        super();
        this.database = database;

        this.insertionAdapter = new EntityInsertionAdapter(database) {
            // createQuery gives the insert text. Its column order defines the parameter positions
            // that bindInsert below must follow, so adding a column means changing both in step.
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `profilers` (`_id`,`status_id`,`status_type`,`active`,`working`,`start_time`,`end_time`,`start_date`,`end_date`,`has_alarm`,`is_repeat`,`repeat_0`,`repeat_1`,`repeat_2`,`repeat_3`,`repeat_4`,`repeat_5`,`repeat_6`,`is_default`,`repeat_monthly`,`repeat_yearly`,`last_run_id`,`sender_type`,`is_temporary`,`bluetooth_devices`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                bindInsert(statement, (ProfilesData) value);
            }

            // Binds all 25 parameters in the column order of the INSERT text, so position n here
            // must be the nth column named in createQuery. Nullable values bind NULL when absent:
            // the boxed profile id and the five text columns. Every int field binds directly
            // through bindLong.
            protected void bindInsert(SupportSQLiteStatement statement, ProfilesData profile) {
                // With a null profile id, `_id` gets NULL, and insertAndReturnId then reports the
                // row id SQLite gave the new row instead of a caller-chosen id.
                if (profile.getProfileId() == null) {
                    statement.bindNull(1);
                } else {
                    // The Integer is unboxed with intValue() and widened to long by bindLong. Ids
                    // that reach the table this way therefore fit in an int.
                    statement.bindLong(1, profile.getProfileId().intValue());
                }
                // status_id, status_type, active and working are plain ints with no null case.
                // Each goes straight to positions 2 to 5.
                statement.bindLong(2, profile.getStatusId());
                statement.bindLong(3, profile.getStatusType());
                statement.bindLong(4, profile.getActive());
                statement.bindLong(5, profile.getWorking());
                if (profile.getStartTime() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, profile.getStartTime());
                }
                if (profile.getEndTime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, profile.getEndTime());
                }
                if (profile.getStartDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, profile.getStartDate());
                }
                if (profile.getEndDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, profile.getEndDate());
                }
                // Values from has_alarm through is_temporary bind without a range check. A value
                // other than 0 or 1 reaches the table unchanged, and queries such as `active = 1`
                // later compare against whatever was stored.
                statement.bindLong(10, profile.getHasAlarm());
                statement.bindLong(11, profile.getIsRepeat());
                // repeat_0 to repeat_6 take positions 12 to 18, one getter each in order. Swapping
                // two getters here would move values between columns without any error from
                // SQLite.
                statement.bindLong(12, profile.getRepeat0());
                statement.bindLong(13, profile.getRepeat1());
                statement.bindLong(14, profile.getRepeat2());
                statement.bindLong(15, profile.getRepeat3());
                statement.bindLong(16, profile.getRepeat4());
                statement.bindLong(17, profile.getRepeat5());
                statement.bindLong(18, profile.getRepeat6());
                statement.bindLong(19, profile.getIsDefault());
                statement.bindLong(20, profile.getRepeatMonthly());
                statement.bindLong(21, profile.getRepeatYearly());
                // last_run_id is written as given on insert. Afterwards, incrementLastRunId
                // changes it only in SQL.
                statement.bindLong(22, profile.getLastRunId());
                statement.bindLong(23, profile.getSenderTypeId());
                statement.bindLong(24, profile.getIsTemporary());
                // bluetooth_devices is stored as given; findActiveBluetoothProfileId later matches it
                // with LIKE.
                if (profile.getBluetoothDevices() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, profile.getBluetoothDevices());
                }
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            // The SET list names the same 25 columns in the same order as the insert. A 26th
            // placeholder follows in the WHERE clause for the key of the row to change.
            @Override
            protected String createQuery() {
                return "UPDATE OR ABORT `profilers` SET `_id` = ?,`status_id` = ?,`status_type` = ?,`active` = ?,`working` = ?,`start_time` = ?,`end_time` = ?,`start_date` = ?,`end_date` = ?,`has_alarm` = ?,`is_repeat` = ?,`repeat_0` = ?,`repeat_1` = ?,`repeat_2` = ?,`repeat_3` = ?,`repeat_4` = ?,`repeat_5` = ?,`repeat_6` = ?,`is_default` = ?,`repeat_monthly` = ?,`repeat_yearly` = ?,`last_run_id` = ?,`sender_type` = ?,`is_temporary` = ?,`bluetooth_devices` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object value) {
                bindUpdate(statement, (ProfilesData) value);
            }

            // Binds the same 25 SET values as bindInsert, at the same positions, then binds the
            // profile id a second time as parameter 26 for the WHERE clause. Both copies of the id
            // come from the same getter, so the update never moves a row to a new `_id`.
            protected void bindUpdate(SupportSQLiteStatement statement, ProfilesData profile) {
                if (profile.getProfileId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, profile.getProfileId().intValue());
                }
                statement.bindLong(2, profile.getStatusId());
                statement.bindLong(3, profile.getStatusType());
                statement.bindLong(4, profile.getActive());
                statement.bindLong(5, profile.getWorking());
                if (profile.getStartTime() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, profile.getStartTime());
                }
                if (profile.getEndTime() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, profile.getEndTime());
                }
                if (profile.getStartDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, profile.getStartDate());
                }
                if (profile.getEndDate() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, profile.getEndDate());
                }
                statement.bindLong(10, profile.getHasAlarm());
                statement.bindLong(11, profile.getIsRepeat());
                statement.bindLong(12, profile.getRepeat0());
                statement.bindLong(13, profile.getRepeat1());
                statement.bindLong(14, profile.getRepeat2());
                statement.bindLong(15, profile.getRepeat3());
                statement.bindLong(16, profile.getRepeat4());
                statement.bindLong(17, profile.getRepeat5());
                statement.bindLong(18, profile.getRepeat6());
                statement.bindLong(19, profile.getIsDefault());
                statement.bindLong(20, profile.getRepeatMonthly());
                statement.bindLong(21, profile.getRepeatYearly());
                statement.bindLong(22, profile.getLastRunId());
                statement.bindLong(23, profile.getSenderTypeId());
                statement.bindLong(24, profile.getIsTemporary());
                if (profile.getBluetoothDevices() == null) {
                    statement.bindNull(25);
                } else {
                    statement.bindString(25, profile.getBluetoothDevices());
                }
                // Parameter 26 is the WHERE `_id` = ? key. A null profile id binds NULL there, and
                // `_id = NULL` is never true in SQL, so handle() then changes no row.
                if (profile.getProfileId() == null) {
                    statement.bindNull(26);
                } else {
                    statement.bindLong(26, profile.getProfileId().intValue());
                }
            }
        };

        // Used by deleteById. Its one placeholder is the profile `_id`, so at most the rows with
        // that id go.
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM profilers WHERE _id = ?";
            }
        };
        // Used by deleteByStatusId. It removes every profile row whose status_id equals the bound
        // value, whether that is none, one or many.
        this.deleteByStatusIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM profilers WHERE status_id = ?";
            }
        };
        // Shared by updateActive and setActive. Parameter 1 is the new active value and parameter
        // 2 is the `_id`, following the placeholder order in the SQL text.
        this.updateActiveStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET active = ? WHERE _id = ?";
            }
        };
        // Used by setWorking, which binds the boolean as 1 or 0 first and the `_id` second.
        this.updateWorkingStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET working = ? WHERE _id = ?";
            }
        };

        // Takes no parameters. It clears active and working together on every row with is_default
        // = 1, which may match zero, one or several rows.
        this.deactivateDefaultStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET active = 0, working = 0 WHERE is_default = 1";
            }
        };
        // Has no WHERE clause, so deactivateAll resets active and working on all rows of the table
        // in one statement.
        this.deactivateAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET active = 0, working = 0";
            }
        };
        // The increment happens inside SQLite, so incrementLastRunId never reads the value first.
        // For example, a stored last_run_id of 4 becomes 5 in a single statement, with no gap in
        // which another write could slip between a read and a write.
        this.incrementLastRunIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET last_run_id = last_run_id+1 WHERE _id = ?";
            }
        };
        // Used by deleteByStatusType. It removes every profile whose status_type equals the bound
        // value.
        this.deleteByStatusTypeStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM profilers WHERE status_type = ?";
            }
        };
        // Used by setDefaultProfileStatusId. It points every default row, not just one, at the
        // bound status_id.
        this.updateStatusIdOfDefaultStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET status_id = ? WHERE is_default = 1";
            }
        };
        // Sets active and working of one profile in a single statement. Its placeholders are
        // active, working, then `_id`, in that order.
        this.updateActiveAndWorkingStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE profilers SET active = ?, working = ? WHERE _id = ?";
            }
        };
    }

    /**
     * Fills the caller's map, which is keyed by status id and holds one list per key made
     * beforehand, with the block_lists rows whose status_id matches a key. Only the lists change.
     * Keys are never added or removed, so a key with no rows keeps an empty list.
     */
    private void loadBlockLists(LongSparseArray baseMap) {
        // Returning here avoids building an `IN ()` query with no placeholders. The caller gets
        // its empty map back untouched.
        if (baseMap.isEmpty()) {
            return;
        }

        // Large key sets are fetched chunk by chunk
        if (baseMap.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The true flag marks the values as collections. RelationUtil splits the keys into
            // chunk maps of at most MAX_BIND_PARAMETER_CNT (999) keys and calls runLoadBlockLists
            // on each. The chunks carry the same list objects, so rows land in the caller's lists.
            // For example, 1,500 keys run as one query of 999 keys and one of 501.
            RelationUtil.recursiveFetchLongSparseArray(baseMap, true, chunkMap -> runLoadBlockLists((LongSparseArray) chunkMap));
            return;
        }
        // Builds the SELECT with one ? per key. For example, three keys give `WHERE status_id IN
        // (?,?,?)`.
        StringBuilder query = StringUtil.newStringBuilder();
        query.append("SELECT `_id`,`status_id`,`phone`,`start_range`,`end_range` FROM `block_lists` WHERE `status_id` IN (");
        int count = baseMap.size();
        StringUtil.appendPlaceholders(query, count);
        query.append(")");
        String queryStr = query.toString();
        // Takes a pooled RoomSQLiteQuery sized for count arguments. The loop below must bind
        // exactly count values, starting at 1.
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(queryStr, count);
        int argIndex = 1;

        for (int keyIndex = 0; keyIndex < baseMap.size(); ++keyIndex) {
            long keyValue = baseMap.keyAt(keyIndex);
            // Bindings start at 1 and follow keyAt order. Their number must equal the count passed
            // to RoomSQLiteQuery.acquire above.
            roomQuery.bindLong(argIndex, keyValue);
            ++argIndex;
        }

        // The false argument asks for no copy of the result. This cursor is read once, front to
        // back.
        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);

        try {
            // status_id is found by name because rows are routed by it. A result of -1 means the
            // column is absent, and the method adds nothing.
            int statusIdIndex = CursorUtil.getColumnIndex(cursor, "status_id");
            if (statusIdIndex == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                long statusId = cursor.getLong(statusIdIndex);
                // Rows are routed to the list for their status_id. For example, with keys 3 and 8
                // and rows whose status_id values are 3, 8 and 3, list 3 gets two items and list 8
                // gets one. A key whose value is null is skipped.
                ArrayList bucket = (ArrayList) baseMap.get(statusId);
                if (bucket != null) {
                    // The item is built from fixed positions 0 to 4, which follow the SELECT list
                    // order. status_id is therefore read twice: once through the looked-up index
                    // for routing, and once at position 1 for the item.
                    Integer id = cursor.isNull(0) ? null : cursor.getInt(0);
                    int status = cursor.getInt(1);
                    String phone = cursor.isNull(2) ? null : cursor.getString(2);
                    String rangeStart = cursor.isNull(3) ? null : cursor.getString(3);
                    String rangeEnd = cursor.isNull(4) ? null : cursor.getString(4);
                    BlockListData blockListItem = new BlockListData(id, status, phone, rangeStart, rangeEnd);
                    bucket.add(blockListItem);
                }
            }
        } finally {
            // Closing in finally frees the cursor even when a read or the BlockListData
            // constructor throws partway through the rows.
            cursor.close();
        }
    }

    /**
     * Follows the same pattern as loadBlockLists, but over contact_lists_2. Keys are status ids,
     * the values are lists the caller made, and each matching row becomes a ContactListsData
     * appended to the list for its status_id.
     */
    private void loadContactLists(LongSparseArray baseMap) {
        if (baseMap.isEmpty()) {
            return;
        }

        // Large key sets are fetched chunk by chunk
        if (baseMap.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // As with block lists, true keeps the caller's list objects inside each chunk of at
            // most 999 keys. Rows from every chunk therefore end up in the same lists.
            RelationUtil.recursiveFetchLongSparseArray(baseMap, true, chunkMap -> runLoadContactLists((LongSparseArray) chunkMap));
            return;
        }
        StringBuilder query = StringUtil.newStringBuilder();
        // Selects seven columns in a fixed order. Positions 0 to 6 in the row loop below must keep
        // matching this list.
        query.append("SELECT `_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id` FROM `contact_lists_2` WHERE `status_id` IN (");
        int count = baseMap.size();
        StringUtil.appendPlaceholders(query, count);
        query.append(")");
        String queryStr = query.toString();
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(queryStr, count);
        int argIndex = 1;

        for (int keyIndex = 0; keyIndex < baseMap.size(); ++keyIndex) {
            long keyValue = baseMap.keyAt(keyIndex);
            // Keys bind in keyAt order, which in a LongSparseArray is ascending key order, at
            // parameters 1 through count.
            roomQuery.bindLong(argIndex, keyValue);
            ++argIndex;
        }

        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);

        try {
            // A result of -1 means status_id is missing from the result. The method then returns
            // and leaves every list as it was.
            int statusIdIndex = CursorUtil.getColumnIndex(cursor, "status_id");
            if (statusIdIndex == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                long statusId = cursor.getLong(statusIdIndex);
                // A null bucket means the key had no list. That row is dropped rather than given a
                // new list.
                ArrayList bucket = (ArrayList) baseMap.get(statusId);
                if (bucket != null) {
                    // Only `_id`, lookup and display_name are null-checked. type, contact_id and
                    // message_id are read directly with getInt.
                    Integer id = cursor.isNull(0) ? null : cursor.getInt(0);
                    int status = cursor.getInt(1);
                    int type = cursor.getInt(2);
                    String lookup = cursor.isNull(3) ? null : cursor.getString(3);
                    int contactId = cursor.getInt(4);
                    String displayName = cursor.isNull(5) ? null : cursor.getString(5);
                    int messageId = cursor.getInt(6);
                    ContactListsData contactListItem = new ContactListsData(id, status, type, lookup, contactId, displayName, messageId);
                    bucket.add(contactListItem);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Replaces each null placeholder in the map, which is keyed by message id, with the
     * MessageData for that id. A key with no messages row keeps its null value, and that null is
     * what StatusesBundle receives as the message.
     */
    private void loadMessages(LongSparseArray baseMap) {
        if (baseMap.isEmpty()) {
            return;
        }

        // Large key sets are fetched chunk by chunk
        if (baseMap.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The false flag marks single-object values. Each chunk starts with null placeholders,
            // and RelationUtil copies its filled entries back into the caller's map.
            RelationUtil.recursiveFetchLongSparseArray(baseMap, false, chunkMap -> runLoadMessages((LongSparseArray) chunkMap));
            return;
        }
        StringBuilder query = StringUtil.newStringBuilder();
        // Matches on messages.`_id`. This differs from the two list loaders, which match on a
        // status_id column of the child table.
        query.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        int count = baseMap.size();
        StringUtil.appendPlaceholders(query, count);
        query.append(")");
        String queryStr = query.toString();
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(queryStr, count);
        int argIndex = 1;

        for (int keyIndex = 0; keyIndex < baseMap.size(); ++keyIndex) {
            long keyValue = baseMap.keyAt(keyIndex);
            roomQuery.bindLong(argIndex, keyValue);
            ++argIndex;
        }

        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);

        try {
            // `_id` is found by name to pick the map entry, and then read again at position 0 as
            // the message id stored in MessageData.
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            if (idIndex == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                Long idValue = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
                // Rows with a null id, or an id not among the keys, are skipped. put overwrites
                // the placeholder, so if two rows carried the same id, the later row would be the
                // one kept.
                if (idValue != null && baseMap.containsKey(idValue)) {
                    Integer messageId = cursor.isNull(0) ? null : cursor.getInt(0);
                    int type = cursor.getInt(1);
                    String message = cursor.isNull(2) ? null : cursor.getString(2);
                    // _statusId is read with getInt and no null check, unlike `_id` and
                    // `_message`.
                    int statusId = cursor.getInt(3);
                    MessageData messageData = new MessageData(messageId, type, message, statusId);
                    baseMap.put(idValue, messageData);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * A one-to-one loader for statuses. It fills null placeholders keyed by status `_id` with a
     * StatusesData built from 25 columns. getProfileAndStatus uses it. loadStatusRelations reads
     * the same columns itself because it also needs to gather child keys from them.
     */
    private void loadStatuses(LongSparseArray baseMap) {
        if (baseMap.isEmpty()) {
            return;
        }

        // Large key sets are fetched chunk by chunk
        if (baseMap.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The false flag means each chunk of at most 999 ids gets null placeholders, and the
            // filled entries are copied back into the caller's map.
            RelationUtil.recursiveFetchLongSparseArray(baseMap, false, chunkMap -> runLoadStatuses((LongSparseArray) chunkMap));
            return;
        }
        StringBuilder query = StringUtil.newStringBuilder();
        // The column list is split across four appends. The 25 names must stay in the order the
        // reads below use, positions 0 to 24, or values would land in the wrong StatusesData
        // arguments.
        query.append("SELECT `_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,");
        query.append("`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,");
        query.append("`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,");
        query.append("`respond_to_ms_teams` FROM `statuses` WHERE `_id` IN (");
        int count = baseMap.size();
        StringUtil.appendPlaceholders(query, count);
        query.append(")");
        String queryStr = query.toString();
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(queryStr, count);
        int argIndex = 1;

        for (int keyIndex = 0; keyIndex < baseMap.size(); ++keyIndex) {
            long keyValue = baseMap.keyAt(keyIndex);
            roomQuery.bindLong(argIndex, keyValue);
            ++argIndex;
        }

        Cursor cursor = DBUtil.query(this.database, roomQuery, false, null);

        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            if (idIndex == -1) {
                return;
            }

            while (cursor.moveToNext()) {
                Long idValue = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
                // Rows with a null id, or an id not among the keys, are skipped. The rest are
                // built and stored under their own id.
                if (idValue != null && baseMap.containsKey(idValue)) {
                    Integer id = cursor.isNull(0) ? null : cursor.getInt(0);
                    // type is read as a nullable Integer, while message_id, is_default and the
                    // flags are plain ints. This matches the kinds of the StatusesData constructor
                    // parameters.
                    Integer type = cursor.isNull(1) ? null : cursor.getInt(1);
                    String name = cursor.isNull(2) ? null : cursor.getString(2);
                    int messageId = cursor.getInt(3);
                    int isDefault = cursor.getInt(4);
                    String keywords = cursor.isNull(5) ? null : cursor.getString(5);
                    int isKeywordPart = cursor.getInt(6);

                    int visible = cursor.getInt(7);
                    // The respond_to_* values at positions 8 to 24 pass one-to-one, in this order,
                    // to the constructor arguments after visible.
                    int respondToCalls = cursor.getInt(8);
                    int respondToSms = cursor.getInt(9);
                    int respondToWhatsapp = cursor.getInt(10);
                    int respondToWhatsappBusiness = cursor.getInt(11);
                    int respondToFacebook = cursor.getInt(12);
                    int respondToGoogleVoice = cursor.getInt(13);
                    int respondToHangouts = cursor.getInt(14);
                    int respondToInstagram = cursor.getInt(15);
                    int respondToTelegram = cursor.getInt(16);
                    int respondToLinkedin = cursor.getInt(17);
                    int respondToViber = cursor.getInt(18);
                    int respondToSkype = cursor.getInt(19);
                    int respondToLine = cursor.getInt(20);
                    int respondToKakaoTalk = cursor.getInt(21);
                    int respondToSignal = cursor.getInt(22);
                    int respondToDiscord = cursor.getInt(23);
                    int respondToMsTeams = cursor.getInt(24);

                    StatusesData statusData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPart, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
                    // Overwrites the null placeholder for this id. An id with no statuses row
                    // keeps null, which callers then see as a missing status.
                    baseMap.put(idValue, statusData);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Builds a StatusesBundle for each status id key: the status row, its message, its contact
     * lists and its block lists. It is the only loader that calls other loaders, so one call
     * issues up to four queries, and more when a key set is large enough to be chunked.
     */
    private void loadStatusRelations(LongSparseArray baseMap) {
        if (baseMap.isEmpty()) {
            return;
        }

        // Large key sets are fetched chunk by chunk
        if (baseMap.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // The false flag means each chunk of at most 999 status ids gets null placeholders,
            // which this method replaces with bundles. RelationUtil then copies them back.
            RelationUtil.recursiveFetchLongSparseArray(baseMap, false, chunkMap -> runLoadStatusRelations((LongSparseArray) chunkMap));
            return;
        }
        StringBuilder query = StringUtil.newStringBuilder();
        // Reads the same 25 status columns, in the same order, as loadStatuses. Positions 0 and 3
        // (`_id` and message_id) also feed the child maps on the first pass.
        query.append("SELECT `_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,");
        query.append("`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,");
        query.append("`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,");
        query.append("`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams` ");
        query.append("FROM `statuses` WHERE `_id` IN (");
        int count = baseMap.size();
        StringUtil.appendPlaceholders(query, count);
        query.append(")");
        String queryStr = query.toString();
        RoomSQLiteQuery roomQuery = RoomSQLiteQuery.acquire(queryStr, count);
        int argIndex = 1;

        for (int keyIndex = 0; keyIndex < baseMap.size(); ++keyIndex) {
            long keyValue = baseMap.keyAt(keyIndex);
            roomQuery.bindLong(argIndex, keyValue);
            ++argIndex;
        }

        // Passes true as the third argument, unlike the single-pass loaders. This cursor is walked
        // twice, once to gather child keys and once to build bundles.
        Cursor cursor = DBUtil.query(this.database, roomQuery, true, null);

        try {
            int idIndex = CursorUtil.getColumnIndex(cursor, "_id");
            if (idIndex == -1) {
                return;
            }

            // messageMap is keyed by message_id and holds null placeholders for loadMessages. The
            // two list maps below are keyed by status `_id` and hold empty lists for the list
            // loaders.
            LongSparseArray messageMap = new LongSparseArray();

            LongSparseArray contactListMap = new LongSparseArray();

            LongSparseArray blockListMap = new LongSparseArray();

            while (cursor.moveToNext()) {
                // message_id at position 3 is read as a long with no null check. Two statuses
                // sharing one message id share one key, because putting null over null leaves a
                // single entry.
                long messageId = cursor.getLong(3);
                messageMap.put(messageId, null);

                Long idValue = cursor.isNull(0) ? null : cursor.getLong(0);
                // The containsKey guard keeps one list per status id. A status id that appears
                // twice still gets a single list, so its children are not split across lists.
                if (idValue != null && !contactListMap.containsKey(idValue)) {
                    contactListMap.put(idValue, new ArrayList());
                }

                Long idValue2 = cursor.isNull(0) ? null : cursor.getLong(0);
                if (idValue2 != null && !blockListMap.containsKey(idValue2)) {
                    blockListMap.put(idValue2, new ArrayList());
                }
            }

            // Rewinds to before the first row so that the second loop's first moveToNext lands on
            // row 0. Without this, the second loop would see no rows and no bundle would be built.
            cursor.moveToPosition(-1);

            // The three child loads run before the second pass, so every map is already filled
            // when the bundles are assembled.
            loadMessages(messageMap);

            loadContactLists(contactListMap);

            loadBlockLists(blockListMap);

            while (cursor.moveToNext()) {
                Long idValue = cursor.isNull(idIndex) ? null : cursor.getLong(idIndex);
                // Only ids that are keys of the caller's map become bundles. Rows are matched by
                // the looked-up `_id` index, while the status fields are read by fixed position.
                if (idValue != null && baseMap.containsKey(idValue)) {
                    Integer id = cursor.isNull(0) ? null : cursor.getInt(0);
                    Integer type = cursor.isNull(1) ? null : cursor.getInt(1);
                    String name = cursor.isNull(2) ? null : cursor.getString(2);
                    int messageId = cursor.getInt(3);
                    int isDefault = cursor.getInt(4);
                    String keywords = cursor.isNull(5) ? null : cursor.getString(5);
                    int isKeywordPart = cursor.getInt(6);

                    int visible = cursor.getInt(7);
                    int respondToCalls = cursor.getInt(8);
                    int respondToSms = cursor.getInt(9);
                    int respondToWhatsapp = cursor.getInt(10);
                    int respondToWhatsappBusiness = cursor.getInt(11);
                    int respondToFacebook = cursor.getInt(12);
                    int respondToGoogleVoice = cursor.getInt(13);
                    int respondToHangouts = cursor.getInt(14);
                    int respondToInstagram = cursor.getInt(15);
                    int respondToTelegram = cursor.getInt(16);
                    int respondToLinkedin = cursor.getInt(17);
                    int respondToViber = cursor.getInt(18);
                    int respondToSkype = cursor.getInt(19);
                    int respondToLine = cursor.getInt(20);
                    int respondToKakaoTalk = cursor.getInt(21);
                    int respondToSignal = cursor.getInt(22);
                    int respondToDiscord = cursor.getInt(23);
                    int respondToMsTeams = cursor.getInt(24);

                    StatusesData statusData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPart, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
                    // Looks up the message by this row's message_id. The result is null when no
                    // messages row had that id.
                    MessageData messageData = (MessageData) messageMap.get(cursor.getLong(3));

                    Long idValue2 = cursor.isNull(0) ? null : cursor.getLong(0);
                    // Takes the contact list from the map filled above. A status with no contact
                    // rows gets the empty list made on the first pass, not null. A null status id
                    // gets a fresh empty list instead.
                    ArrayList contactLists = idValue2 != null ? (ArrayList) contactListMap.get(idValue2.longValue()) : new ArrayList();

                    Long idValue3 = cursor.isNull(0) ? null : cursor.getLong(0);
                    // Block lists follow the same rule. For example, status 5 with two block_lists
                    // rows gets a list of two, and status 6 with none gets an empty list.
                    ArrayList blockLists = idValue3 != null ? (ArrayList) blockListMap.get(idValue3.longValue()) : new ArrayList();

                    // Each bundle replaces the null placeholder for its status id. An id with no
                    // statuses row stays null in the caller's map.
                    StatusesBundle relation = new StatusesBundle(statusData, messageData, contactLists, blockLists);
                    baseMap.put(idValue, relation);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns an empty list. No type converters are needed, because every column here binds and
     * reads as a long, an int or a String.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Lets loadBlockLists serve as the per-chunk callback. It runs the load and returns Unit.INSTANCE as
     * the callback's value.
     */
    private Unit runLoadBlockLists(LongSparseArray map) {
        this.loadBlockLists(map);
        return Unit.INSTANCE;
    }

    /**
     * Wraps loadContactLists in the same way as runLoadBlockLists. Only the chunking lambda in
     * loadContactLists refers to it.
     */
    private Unit runLoadContactLists(LongSparseArray map) {
        this.loadContactLists(map);
        return Unit.INSTANCE;
    }

    /**
     * Wraps loadMessages as a Unit-returning callback. Only the chunking lambda in loadMessages
     * refers to it.
     */
    private Unit runLoadMessages(LongSparseArray map) {
        this.loadMessages(map);
        return Unit.INSTANCE;
    }

    /**
     * Wraps loadStatuses as a Unit-returning callback. Only the chunking lambda in loadStatuses
     * refers to it.
     */
    private Unit runLoadStatuses(LongSparseArray map) {
        this.loadStatuses(map);
        return Unit.INSTANCE;
    }

    /**
     * Wraps loadStatusRelations for its chunking lambda. Each chunk re-enters the loader, which
     * then also loads that chunk's messages and lists.
     */
    private Unit runLoadStatusRelations(LongSparseArray map) {
        loadStatusRelations(map);
        return Unit.INSTANCE;
    }

    /**
     * Returns the `_id` of an active profile with sender_type 4 whose bluetooth_devices text
     * matches the pattern, or 0 when none does. The pattern is used as given, so the caller must
     * add any % or _ wildcards. When several rows match, the first one the cursor yields is
     * returned, and the SQL has no ORDER BY to fix which one.
     */
    @Override
    public int findActiveBluetoothProfileId(String devicePattern) {
        String sql = "SELECT _id FROM profilers WHERE active = 1 AND sender_type = 4 AND bluetooth_devices LIKE ?";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        // A null pattern binds NULL. LIKE NULL is never true, so the result is then 0.
        if (devicePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, devicePattern);
        }

        // Room throws here when called on the main thread, unless the database was built to allow
        // main-thread queries. The same check guards every blocking method below.
        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);

        try {
            // Only the first row is read. Because 0 is the not-found result, a caller cannot tell
            // "no match" apart from a matching row whose `_id` is 0.
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                return id;
            } else {
                return 0;
            }
        } finally {
            cursor.close();
            // The pooled query goes back only after the cursor is closed. It must not be bound or
            // run again after this point.
            query.release();
        }
    }

    /**
     * Suspend-style delete. The Object return and trailing Continuation are the Java shape of a
     * Kotlin suspend function, and passing true to CoroutinesRoom.execute runs the Callable on
     * Room's transaction executor. It completes with Unit and does not report how many rows were
     * deleted.
     */
    @Override
    public Object deleteById(int profileId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                // The statement is acquired and bound before the try. The outer finally is what
                // returns it to the shared pool.
                SupportSQLiteStatement stmt = deleteByIdStatement.acquire();
                stmt.bindLong(1, profileId);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        // database.setTransactionSuccessful() is reached only if stmt.executeUpdateDelete() did not throw. database.endTransaction() in
                        // the finally runs either way.
                        database.setTransactionSuccessful();
                        Unit result = Unit.INSTANCE;
                        return result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    // The statement taken from acquire() is passed back to release() in this outer finally,
                    // even when the delete throws.
                    deleteByIdStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * Deletes every profile whose status_type equals the argument, in one transaction. The row
     * count from executeUpdateDelete is dropped and the call completes with Unit.
     */
    @Override
    public Object deleteByStatusType(int statusType, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = deleteByStatusTypeStatement.acquire();
                stmt.bindLong(1, statusType);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return Unit.INSTANCE;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByStatusTypeStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst succeeds and the 0 branch is only a
     * fallback. For example, three working rows of the given type return 3, and none returns 0
     * from the query itself.
     */
    @Override
    public int countWorkingByStatusType(int statusType) {
        String sql = "SELECT count(*) FROM profilers WHERE status_type = ? AND working = 1";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);
        int index = 1;

        query.bindLong(index, (long) statusType);

        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count;
            } else {
                return 0;
            }
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Deletes the rows whose `_id` appears in the list. The statement is built per call because
     * the number of placeholders depends on the list size. For example, ids [4, 9] give `DELETE
     * FROM profilers WHERE _id in (?,?)` bound to 4 and 9.
     */
    @Override
    public Object deleteByIds(List list, Continuation continuation) {
        // The list is captured for the Callable and read only when it runs on Room's executor. A
        // change to the list before then would change what gets deleted.
        final List ids = list;

        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                StringBuilder builder = StringUtil.newStringBuilder();
                builder.append("DELETE FROM profilers WHERE _id in (");
                int size = ids.size();

                StringUtil.appendPlaceholders(builder, size);

                builder.append(")");

                String sql = builder.toString();

                // The statement is compiled before database.beginTransaction(). If compiling throws, the finally
                // holding database.endTransaction() is never entered.
                SupportSQLiteStatement stmt = database.compileStatement(sql);

                int index = 1;

                // Each element is cast to int, so it must be an Integer or null, and any other
                // type throws ClassCastException. A null binds NULL, which `_id in (...)` never
                // matches.
                for (Object id : ids) {
                    if (id == null) {
                        stmt.bindNull(index);
                    } else {
                        stmt.bindLong(index, (int) id);
                    }
                    ++index;
                }

                // The transaction starts only after every id is bound. A failure while binding
                // leaves no transaction open.
                database.beginTransaction();
                try {
                    stmt.executeUpdateDelete();
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * A blocking read of one profile by id that returns null when no row has the id. SELECT * is
     * read through column-name lookups, so the table's column order does not matter.
     * getColumnIndexOrThrow fails with IllegalArgumentException if a column is missing.
     */
    @Override
    public ProfilesData getProfile(int id) {
        String sql = "SELECT * FROM profilers WHERE _id = ?";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) id);

        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
            int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
            int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
            int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
            int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
            int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
            int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
            int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
            int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
            int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
            int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
            int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
            int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
            int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
            int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
            int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
            int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
            int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

            ProfilesData profile = null;
            // Only the first row is used. When there are no rows, profile stays null and null is
            // returned.
            if (cursor.moveToFirst()) {
                // Only `_id`, the four date and time strings, and bluetooth_devices are
                // null-checked. Every other column is read directly with getInt.
                Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                int statusId = cursor.getInt(statusIdIndex);
                int statusType = cursor.getInt(statusTypeIndex);
                int active = cursor.getInt(activeIndex);
                int working = cursor.getInt(workingIndex);
                String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                int hasAlarm = cursor.getInt(hasAlarmIndex);
                int isRepeat = cursor.getInt(isRepeatIndex);
                int repeat0 = cursor.getInt(repeat0Index);
                int repeat1 = cursor.getInt(repeat1Index);
                int repeat2 = cursor.getInt(repeat2Index);
                int repeat3 = cursor.getInt(repeat3Index);
                int repeat4 = cursor.getInt(repeat4Index);
                int repeat5 = cursor.getInt(repeat5Index);
                int repeat6 = cursor.getInt(repeat6Index);
                int isDefault = cursor.getInt(isDefaultIndex);
                int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                int repeatYearly = cursor.getInt(repeatYearlyIndex);
                int lastRunId = cursor.getInt(lastRunIdIndex);
                int senderTypeId = cursor.getInt(senderTypeIndex);
                int isTemporary = cursor.getInt(isTemporaryIndex);
                String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                profile = new ProfilesData(profileId, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
            }
            // Returning inside try still runs the finally, so the cursor is closed and the query
            // released before the caller gets the profile.
            return profile;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * A suspend read of the default profiles for one status. It runs with inTransaction true and a
     * cancellation signal, so the SELECT runs inside its own transaction on Room's transaction
     * executor. It completes with a List of ProfilesData, which is empty when no default row has
     * that status.
     */
    @Override
    public Object getDefaultByStatusId(int statusId, Continuation continuation) {
        String sql = "SELECT * FROM profilers WHERE status_id = ? AND is_default = 1";

        // The query is acquired and bound on the calling thread but run and released inside the
        // Callable. Each call therefore uses one query exactly once.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) statusId);

        // CoroutinesRoom cancels this signal if the calling coroutine is cancelled, which can
        // interrupt the query while it runs.
        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                        int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                        int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                        int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                        int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                        int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                        int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                        int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                        int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                        int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                        int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                        int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                        int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                        int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                        int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                        int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                        int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                        int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                        int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                        int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                        int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                        int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                        // The list is sized to the row count. Each row becomes one ProfilesData in
                        // cursor order, and no order is fixed by the SQL.
                        List profiles = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                            int statusId = cursor.getInt(statusIdIndex);
                            int statusType = cursor.getInt(statusTypeIndex);
                            int active = cursor.getInt(activeIndex);
                            int working = cursor.getInt(workingIndex);
                            String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                            String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                            String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                            String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                            int hasAlarm = cursor.getInt(hasAlarmIndex);
                            int isRepeat = cursor.getInt(isRepeatIndex);
                            int repeat0 = cursor.getInt(repeat0Index);
                            int repeat1 = cursor.getInt(repeat1Index);
                            int repeat2 = cursor.getInt(repeat2Index);
                            int repeat3 = cursor.getInt(repeat3Index);
                            int repeat4 = cursor.getInt(repeat4Index);
                            int repeat5 = cursor.getInt(repeat5Index);
                            int repeat6 = cursor.getInt(repeat6Index);
                            int isDefault = cursor.getInt(isDefaultIndex);
                            int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                            int repeatYearly = cursor.getInt(repeatYearlyIndex);
                            int lastRunId = cursor.getInt(lastRunIdIndex);
                            int senderTypeId = cursor.getInt(senderTypeIndex);
                            int isTemporary = cursor.getInt(isTemporaryIndex);
                            String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                            ProfilesData profile = new ProfilesData(profileId, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                            profiles.add(profile);
                        }
                        // The transaction is marked successful only after every row is read. If a
                        // read throws, endTransaction ends it unsuccessfully; this method writes
                        // nothing, so only the reads are abandoned.
                        database.setTransactionSuccessful();
                        return profiles;
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Works like getDefaultByStatusId but passes inTransaction false and opens no transaction
     * around the read. It returns every profile of the given status_type whose is_temporary is 0.
     */
    @Override
    public Object getNonTemporaryByStatusType(int statusType, Continuation continuation) {
        String sql = "SELECT * FROM profilers WHERE status_type = ? AND is_temporary = 0";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) statusType);

        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(database, false, cancellationSignal, new Callable() {
            @Override
            public List call() {
                // Without a surrounding transaction, this single SELECT is the only read, so no
                // second query has to agree with it.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                    int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                    int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                    int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                    int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                    int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                    int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                    int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                    int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                    int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                    int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                    int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                    int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                    int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                    int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                    int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                    int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                    int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                    int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                    int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                    int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                    int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                    int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                    int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                    List profiles = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                        int statusId = cursor.getInt(statusIdIndex);
                        int statusType = cursor.getInt(statusTypeIndex);
                        int active = cursor.getInt(activeIndex);
                        int working = cursor.getInt(workingIndex);
                        String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                        String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                        String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                        String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                        int hasAlarm = cursor.getInt(hasAlarmIndex);
                        int isRepeat = cursor.getInt(isRepeatIndex);
                        int repeat0 = cursor.getInt(repeat0Index);
                        int repeat1 = cursor.getInt(repeat1Index);
                        int repeat2 = cursor.getInt(repeat2Index);
                        int repeat3 = cursor.getInt(repeat3Index);
                        int repeat4 = cursor.getInt(repeat4Index);
                        int repeat5 = cursor.getInt(repeat5Index);
                        int repeat6 = cursor.getInt(repeat6Index);
                        int isDefault = cursor.getInt(isDefaultIndex);
                        int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                        int repeatYearly = cursor.getInt(repeatYearlyIndex);
                        int lastRunId = cursor.getInt(lastRunIdIndex);
                        int senderTypeId = cursor.getInt(senderTypeIndex);
                        int isTemporary = cursor.getInt(isTemporaryIndex);
                        String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                        ProfilesData profile = new ProfilesData(profileId, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                        profiles.add(profile);
                    }
                    return profiles;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }, continuation);
    }

    /**
     * A blocking read of every active profile with the given status_type, in cursor order. It
     * returns an empty list, not null, when none match.
     */
    @Override
    public List getActiveByStatusType(int statusType) {
        String sql = "SELECT * FROM profilers WHERE status_type = ? AND active = 1";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) statusType);

        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
            int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
            int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
            int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
            int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
            int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
            int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
            int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
            int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
            int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
            int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
            int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
            int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
            int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
            int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
            int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
            int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
            int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

            List profiles = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                int statusId = cursor.getInt(statusIdIndex);
                // statusType1 holds the row's own status_type, so that the method parameter
                // statusType is not shadowed. By the WHERE clause, the two are equal.
                int statusType1 = cursor.getInt(statusTypeIndex);
                int active = cursor.getInt(activeIndex);
                int working = cursor.getInt(workingIndex);
                String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                int hasAlarm = cursor.getInt(hasAlarmIndex);
                int isRepeat = cursor.getInt(isRepeatIndex);
                int repeat0 = cursor.getInt(repeat0Index);
                int repeat1 = cursor.getInt(repeat1Index);
                int repeat2 = cursor.getInt(repeat2Index);
                int repeat3 = cursor.getInt(repeat3Index);
                int repeat4 = cursor.getInt(repeat4Index);
                int repeat5 = cursor.getInt(repeat5Index);
                int repeat6 = cursor.getInt(repeat6Index);
                int isDefault = cursor.getInt(isDefaultIndex);
                int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                int repeatYearly = cursor.getInt(repeatYearlyIndex);
                int lastRunId = cursor.getInt(lastRunIdIndex);
                int senderTypeId = cursor.getInt(senderTypeIndex);
                int isTemporary = cursor.getInt(isTemporaryIndex);
                String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                ProfilesData profile = new ProfilesData(profileId, statusId, statusType1, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                profiles.add(profile);
            }
            return profiles;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Reads one profile and its status inside one transaction, so both reads see the same state.
     * It returns null when no profile has the id. It returns a ProfileAndStatus with a null status
     * when the profile's status_id has no statuses row.
     */
    @Override
    public ProfileAndStatus getProfileAndStatus(int profileId) {
        String sql = "SELECT * FROM profilers WHERE _id = ?";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) profileId);

        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Passes true for the third argument because this cursor is also walked twice: once
            // for keys, then again after the rewind.
            Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                // The status ids from every row become keys with null values. For example, profile
                // 12 with status_id 7 gives {7: null}, which loadStatuses then turns into {7: the
                // StatusesData of status 7}.
                LongSparseArray statusMap = new LongSparseArray();
                while (cursor.moveToNext()) {
                    long statusId = cursor.getLong(statusIdIndex);
                    statusMap.put(statusId, null);
                }
                // Rewinds so that moveToFirst below reads row 0 again after the key pass has moved
                // to the end.
                cursor.moveToPosition(-1);
                // Runs inside the open transaction, so the statuses query sees the same state as
                // the profile query.
                loadStatuses(statusMap);

                ProfileAndStatus result = null;
                if (cursor.moveToFirst()) {
                    Integer profileIdVal = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                    int statusId = cursor.getInt(statusIdIndex);
                    int statusType = cursor.getInt(statusTypeIndex);
                    int active = cursor.getInt(activeIndex);
                    int working = cursor.getInt(workingIndex);
                    String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                    String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                    String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                    String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                    int hasAlarm = cursor.getInt(hasAlarmIndex);
                    int isRepeat = cursor.getInt(isRepeatIndex);
                    int repeat0 = cursor.getInt(repeat0Index);
                    int repeat1 = cursor.getInt(repeat1Index);
                    int repeat2 = cursor.getInt(repeat2Index);
                    int repeat3 = cursor.getInt(repeat3Index);
                    int repeat4 = cursor.getInt(repeat4Index);
                    int repeat5 = cursor.getInt(repeat5Index);
                    int repeat6 = cursor.getInt(repeat6Index);
                    int isDefault = cursor.getInt(isDefaultIndex);
                    int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                    int repeatYearly = cursor.getInt(repeatYearlyIndex);
                    int lastRunId = cursor.getInt(lastRunIdIndex);
                    int senderTypeId = cursor.getInt(senderTypeIndex);
                    int isTemporary = cursor.getInt(isTemporaryIndex);
                    String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);
                    ProfilesData profile = new ProfilesData(profileIdVal, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);

                    // status_id is read again as a long to look up the map entry filled by
                    // loadStatuses.
                    long statusKey = cursor.getLong(statusIdIndex);
                    StatusesData status = (StatusesData) statusMap.get(statusKey);
                    result = new ProfileAndStatus(profile, status);
                }
                // Marked successful after both reads and the object build. An exception before
                // this point skips it, and endTransaction then closes the transaction
                // unsuccessfully.
                database.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Returns every profile whose `_id` differs from excludeId. If no row has that id, every row
     * is returned. The parameter is a long, but it is compared against the stored `_id` with no
     * narrowing.
     */
    @Override
    public List getAllExcept(long excludeId) {
        String sql = "SELECT * FROM profilers WHERE _id != ?";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, excludeId);

        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
            int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
            int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
            int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
            int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
            int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
            int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
            int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
            int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
            int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
            int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
            int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
            int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
            int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
            int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
            int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
            int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
            int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
            int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
            int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
            int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
            int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
            int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

            List profiles = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                int statusId = cursor.getInt(statusIdIndex);
                int statusType1 = cursor.getInt(statusTypeIndex);
                int active = cursor.getInt(activeIndex);
                int working = cursor.getInt(workingIndex);
                String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                int hasAlarm = cursor.getInt(hasAlarmIndex);
                int isRepeat = cursor.getInt(isRepeatIndex);
                int repeat0 = cursor.getInt(repeat0Index);
                int repeat1 = cursor.getInt(repeat1Index);
                int repeat2 = cursor.getInt(repeat2Index);
                int repeat3 = cursor.getInt(repeat3Index);
                int repeat4 = cursor.getInt(repeat4Index);
                int repeat5 = cursor.getInt(repeat5Index);
                int repeat6 = cursor.getInt(repeat6Index);
                int isDefault = cursor.getInt(isDefaultIndex);
                int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                int repeatYearly = cursor.getInt(repeatYearlyIndex);
                int lastRunId = cursor.getInt(lastRunIdIndex);
                int senderTypeId = cursor.getInt(senderTypeIndex);
                int isTemporary = cursor.getInt(isTemporaryIndex);
                String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                ProfilesData profile = new ProfilesData(profileId, statusId, statusType1, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                profiles.add(profile);
            }
            return profiles;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Takes no parameters, which is why the query is acquired with 0 arguments. It returns the
     * `_id` of the first default row, or 0 when there is none. With several default rows, the SQL
     * does not fix which comes first.
     */
    @Override
    public int getDefaultProfileId() {
        String sql = "SELECT _id FROM profilers WHERE is_default = 1";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                return id;
            } else {
                return 0;
            }
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * A suspend update of active for one profile. It completes with the number of rows
     * executeUpdateDelete reported changed, which is 0 when no profile has the id.
     */
    @Override
    public Object updateActive(int profileId, int active, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Integer call() {
                SupportSQLiteStatement stmt = updateActiveStatement.acquire();
                stmt.bindLong(1, active);
                int idParamIndex = 2;
                stmt.bindLong(idParamIndex, profileId);
                try {
                    database.beginTransaction();
                    try {
                        // The int count is autoboxed to Integer so that the Callable can return it
                        // as its result.
                        Integer result = stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        return result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    updateActiveStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * `count(*)!=0` makes SQLite return a single 1 or 0. For example, two active rows with working
     * 0 give count 2, the comparison gives 1, and the method returns true.
     */
    @Override
    public boolean hasActiveNotWorking() {
        String sql = "SELECT count(*)!=0 FROM profilers WHERE active = 1 AND working = 0";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                int result = cursor.getInt(0);
                return result != 0;
            } else {
                return false;
            }
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Returns status_id of the first default row, or 0 when no row has is_default = 1. With
     * several default rows, which one is read first is not fixed by the SQL.
     */
    @Override
    public int getDefaultProfileStatusId() {
        String sql = "SELECT status_id FROM profilers WHERE is_default = 1";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        database.assertNotMainThread();

        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                int id = cursor.getInt(0);
                return id;
            } else {
                return 0;
            }
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Suspend delete of every profile pointing at the given status_id, in one transaction. It
     * completes with Unit.
     */
    @Override
    public Object deleteByStatusId(int statusId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = deleteByStatusIdStatement.acquire();
                stmt.bindLong(1, statusId);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        Unit result = Unit.INSTANCE;
                        return result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    deleteByStatusIdStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * Returns a Flow of profile ids. createFlow watches the profilers table and re-runs the
     * Callable whenever Room's invalidation tracker reports a change to it, emitting the fresh
     * list each time.
     */
    @Override
    public Flow observeIdsByStatusType(int statusType, boolean isDefault) {
        String sql = "SELECT _id FROM profilers WHERE status_type = ? AND is_default = ? AND is_temporary = 0";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 2);

        int paramIndex1 = 1;

        query.bindLong(paramIndex1, (long) statusType);

        int paramIndex2 = 2;

        // The boolean is bound as 1 or 0 to compare against is_default, which is stored as an int.
        query.bindLong(paramIndex2, (long) (isDefault ? 1 : 0));

        return CoroutinesRoom.createFlow(database, false, new String[]{"profilers"}, new Callable() {
            @Override
            public List call() {
                // The same bound query runs on every emission. That is why the cursor is closed
                // here but the query is released only in finalize below.
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    List ids = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        // `_id` is read as a nullable Long, so the emitted list may hold null
                        // entries if a row's `_id` is NULL.
                        Long id = cursor.isNull(0) ? null : cursor.getLong(0);
                        ids.add(id);
                    }
                    return ids;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * A blocking increment of last_run_id for one profile. It returns the number of rows changed,
     * so 0 means no profile had the id.
     */
    @Override
    public int incrementLastRunId(long profileId) {
        database.assertNotMainThread();

        SupportSQLiteStatement stmt = incrementLastRunIdStatement.acquire();

        int paramIndex = 1;

        stmt.bindLong(paramIndex, profileId);
        try {
            database.beginTransaction();
            try {
                Integer result = stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return result;
            } finally {
                database.endTransaction();
            }
        } finally {
            incrementLastRunIdStatement.release(stmt);
        }
    }

    /**
     * A suspend insert that completes with the row id reported by insertAndReturnId, as a Long.
     * Because of INSERT OR REPLACE, a conflicting row is replaced rather than kept.
     */
    @Override
    public Object insertProfile(ProfilesData entry, Continuation continuation) {
        // The entry is captured for the Callable and bound only when it runs on Room's executor.
        final ProfilesData profile = entry;
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Long call() {
                database.beginTransaction();
                try {
                    // The returned id is captured before database.setTransactionSuccessful() runs, and it is returned
                    // only if that call does not throw.
                    Long id = insertionAdapter.insertAndReturnId(profile);
                    database.setTransactionSuccessful();
                    Long resultId = id;
                    return resultId;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    @Override
    public int setActive(int profileId, int active) {
        database.assertNotMainThread();

        // Sets active for one profile, with the same statement as updateActive but run on the
        // calling thread. The first placeholder is active and the second is _id, in SQL order.
        SupportSQLiteStatement stmt = updateActiveStatement.acquire();

        int paramIndex1 = 1;

        stmt.bindLong(paramIndex1, (long) active);

        int paramIndex2 = 2;

        stmt.bindLong(paramIndex2, (long) profileId);

        try {
            database.beginTransaction();
            try {
                Integer result = stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                // Returns the rows-changed count, in the same way as updateActive: 1 when the id
                // exists and 0 when it does not.
                return result;
            } finally {
                database.endTransaction();
            }
        } finally {
            updateActiveStatement.release(stmt);
        }
    }

    /**
     * Like getProfileAndStatus, but joins the full StatusesBundle through loadStatusRelations. One
     * call reads the profile, its status, the status's message, contact lists and block lists
     * inside one transaction. It returns null when no profile has the id.
     */
    @Override
    public ProfileDetails getProfileDetails(int profileId) {
        String sql = "SELECT * FROM profilers WHERE _id = ?";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) profileId);

        database.assertNotMainThread();
        database.beginTransaction();
        try {
            Cursor cursor = DBUtil.query(database, query, true, null);
            try {
                int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                LongSparseArray statusMap = new LongSparseArray();
                while (cursor.moveToNext()) {
                    long statusId = cursor.getLong(statusIdIndex);
                    statusMap.put(statusId, null);
                }
                cursor.moveToPosition(-1);
                // The whole relation load, up to four queries, runs inside this method's open
                // transaction, so every child row matches the profile read above.
                loadStatusRelations(statusMap);

                ProfileDetails result = null;
                if (cursor.moveToFirst()) {
                    Integer profileIdVal = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                    int statusId = cursor.getInt(statusIdIndex);
                    int statusType = cursor.getInt(statusTypeIndex);
                    int active = cursor.getInt(activeIndex);
                    int working = cursor.getInt(workingIndex);
                    String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                    String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                    String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                    String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                    int hasAlarm = cursor.getInt(hasAlarmIndex);
                    int isRepeat = cursor.getInt(isRepeatIndex);
                    int repeat0 = cursor.getInt(repeat0Index);
                    int repeat1 = cursor.getInt(repeat1Index);
                    int repeat2 = cursor.getInt(repeat2Index);
                    int repeat3 = cursor.getInt(repeat3Index);
                    int repeat4 = cursor.getInt(repeat4Index);
                    int repeat5 = cursor.getInt(repeat5Index);
                    int repeat6 = cursor.getInt(repeat6Index);
                    int isDefault = cursor.getInt(isDefaultIndex);
                    int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                    int repeatYearly = cursor.getInt(repeatYearlyIndex);
                    int lastRunId = cursor.getInt(lastRunIdIndex);
                    int senderTypeId = cursor.getInt(senderTypeIndex);
                    int isTemporary = cursor.getInt(isTemporaryIndex);
                    String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                    ProfilesData profile = new ProfilesData(profileIdVal, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                    // Looks up the bundle for this profile's status_id. It is null when no
                    // statuses row had that id.
                    StatusesBundle status = (StatusesBundle) statusMap.get(cursor.getLong(statusIdIndex));
                    result = new ProfileDetails(profile, status);
                }
                database.setTransactionSuccessful();
                return result;
            } finally {
                cursor.close();
                query.release();
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * A suspend update that points every default profile at the given status_id in one statement.
     * It completes with Unit.
     */
    @Override
    public Object setDefaultProfileStatusId(int statusId, Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                SupportSQLiteStatement stmt = updateStatusIdOfDefaultStatement.acquire();
                stmt.bindLong(1, statusId);
                try {
                    database.beginTransaction();
                    try {
                        stmt.executeUpdateDelete();
                        database.setTransactionSuccessful();
                        Unit result = Unit.INSTANCE;
                        return result;
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    updateStatusIdOfDefaultStatement.release(stmt);
                }
            }
        }, continuation);
    }

    /**
     * A suspend update through updateAdapter.handle, matched on the profile's `_id`. The
     * changed-row count is dropped, so updating a profile that is not in the table still completes
     * normally with Unit.
     */
    @Override
    public Object updateProfile(ProfilesData entry, Continuation continuation) {
        final ProfilesData profile = entry;
        return CoroutinesRoom.execute(database, true, new Callable() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    updateAdapter.handle(profile);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * A blocking reset of active and working to 0 on every row, in one transaction.
     */
    @Override
    public void deactivateAll() {
        database.assertNotMainThread();

        SupportSQLiteStatement stmt = deactivateAllStatement.acquire();
        try {
            database.beginTransaction();
            try {
                // The count of rows changed is ignored. An empty table completes the same way as a
                // full one.
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return;
            } finally {
                database.endTransaction();
            }
        } finally {
            deactivateAllStatement.release(stmt);
        }
    }

    @Override
    public void setWorking(int id, boolean working) {
        database.assertNotMainThread();

        // working is stored in the working column as 1 or 0. The first placeholder is working and
        // the second is _id.
        SupportSQLiteStatement stmt = updateWorkingStatement.acquire();

        int paramIndex1 = 1;

        stmt.bindLong(paramIndex1, (long) (working ? 1 : 0));

        int paramIndex2 = 2;

        stmt.bindLong(paramIndex2, (long) id);

        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return;
            } finally {
                database.endTransaction();
            }
        } finally {
            updateWorkingStatement.release(stmt);
        }
    }

    /**
     * Returns a Flow of ProfileDetails for non-temporary profiles of one status_type. It watches
     * all five tables that a bundle draws from, so a change to a message, contact list, block
     * list, status or profile re-emits the whole list. ORDER BY `_id` keeps the emitted order
     * stable.
     */
    @Override
    public Flow observeDetailsByStatusType(int statusType) {
        String sql = "SELECT * FROM profilers WHERE status_type = ? AND is_temporary = 0 ORDER BY _id";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) statusType);

        // The true argument marks the query as one that runs in a transaction, which matches the
        // begin and end pair inside call().
        return CoroutinesRoom.createFlow(database, true, new String[]{"messages", "contact_lists_2", "block_lists", "statuses", "profilers"}, new Callable() {
            @Override
            public List call() {
                // Reading the profiles and loading their bundles happen inside one
                // database.beginTransaction()/database.endTransaction() bracket per emission.
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, true, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                        int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                        int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                        int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                        int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                        int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                        int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                        int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                        int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                        int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                        int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                        int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                        int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                        int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                        int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                        int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                        int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                        int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                        int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                        int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                        int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                        int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                        // Gathers status ids from every row with null values. Rows sharing a
                        // status share one key, and therefore one bundle object.
                        LongSparseArray statusMap = new LongSparseArray();
                        while (cursor.moveToNext()) {
                            long statusId = cursor.getLong(statusIdIndex);
                            statusMap.put(statusId, null);
                        }
                        cursor.moveToPosition(-1);
                        // Called once for all profiles in the emission, so the number of queries
                        // per emission does not grow with the number of profiles, apart from
                        // chunking above 999 keys.
                        loadStatusRelations(statusMap);

                        List result = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Integer profileIdVal = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                            int statusId = cursor.getInt(statusIdIndex);
                            int statusType = cursor.getInt(statusTypeIndex);
                            int active = cursor.getInt(activeIndex);
                            int working = cursor.getInt(workingIndex);
                            String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                            String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                            String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                            String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                            int hasAlarm = cursor.getInt(hasAlarmIndex);
                            int isRepeat = cursor.getInt(isRepeatIndex);
                            int repeat0 = cursor.getInt(repeat0Index);
                            int repeat1 = cursor.getInt(repeat1Index);
                            int repeat2 = cursor.getInt(repeat2Index);
                            int repeat3 = cursor.getInt(repeat3Index);
                            int repeat4 = cursor.getInt(repeat4Index);
                            int repeat5 = cursor.getInt(repeat5Index);
                            int repeat6 = cursor.getInt(repeat6Index);
                            int isDefault = cursor.getInt(isDefaultIndex);
                            int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                            int repeatYearly = cursor.getInt(repeatYearlyIndex);
                            int lastRunId = cursor.getInt(lastRunIdIndex);
                            int senderTypeId = cursor.getInt(senderTypeIndex);
                            int isTemporary = cursor.getInt(isTemporaryIndex);
                            String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                            ProfilesData profile = new ProfilesData(profileIdVal, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                            // The same StatusesBundle instance is shared by every ProfileDetails
                            // whose profile has that status_id. It is null when no statuses row
                            // exists.
                            StatusesBundle status = (StatusesBundle) statusMap.get(cursor.getLong(statusIdIndex));
                            ProfileDetails detail = new ProfileDetails(profile, status);
                            result.add(detail);
                        }
                        database.setTransactionSuccessful();
                        return result;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }

            // As in observeIdsByStatusType, the query outlives each run, because the flow runs it
            // again on every change to an observed table. It is released only when the callable
            // itself is finalized.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    /**
     * A blocking reset of active and working to 0 on every default row, in one transaction.
     */
    @Override
    public void deactivateDefaultProfiles() {
        database.assertNotMainThread();

        SupportSQLiteStatement stmt = deactivateDefaultStatement.acquire();
        try {
            database.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
                return;
            } finally {
                database.endTransaction();
            }
        } finally {
            deactivateDefaultStatement.release(stmt);
        }
    }

    /**
     * A suspend read of every active profile for one status_id, run with inTransaction true and a
     * cancellation signal. It completes with a possibly empty List of ProfilesData.
     */
    @Override
    public Object getActiveByStatusId(int statusId, Continuation continuation) {
        String sql = "SELECT * FROM profilers WHERE status_id = ? AND active = 1";

        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 1);

        int paramIndex = 1;

        query.bindLong(paramIndex, (long) statusId);

        CancellationSignal cancellationSignal = DBUtil.createCancellationSignal();

        return CoroutinesRoom.execute(database, true, cancellationSignal, new Callable() {
            @Override
            public List call() {
                database.beginTransaction();
                try {
                    Cursor cursor = DBUtil.query(database, query, false, null);
                    try {
                        int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        int statusIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_id");
                        int statusTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "status_type");
                        int activeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "active");
                        int workingIndex = CursorUtil.getColumnIndexOrThrow(cursor, "working");
                        int startTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_time");
                        int endTimeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
                        int startDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "start_date");
                        int endDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "end_date");
                        int hasAlarmIndex = CursorUtil.getColumnIndexOrThrow(cursor, "has_alarm");
                        int isRepeatIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_repeat");
                        int repeat0Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_0");
                        int repeat1Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_1");
                        int repeat2Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_2");
                        int repeat3Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_3");
                        int repeat4Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_4");
                        int repeat5Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_5");
                        int repeat6Index = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_6");
                        int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                        int repeatMonthlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_monthly");
                        int repeatYearlyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "repeat_yearly");
                        int lastRunIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_run_id");
                        int senderTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "sender_type");
                        int isTemporaryIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_temporary");
                        int bluetoothDevicesIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bluetooth_devices");

                        List profiles = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Integer profileId = cursor.isNull(idIndex) ? null : cursor.getInt(idIndex);
                            int statusId = cursor.getInt(statusIdIndex);
                            int statusType = cursor.getInt(statusTypeIndex);
                            int active = cursor.getInt(activeIndex);
                            int working = cursor.getInt(workingIndex);
                            String startTime = cursor.isNull(startTimeIndex) ? null : cursor.getString(startTimeIndex);
                            String endTime = cursor.isNull(endTimeIndex) ? null : cursor.getString(endTimeIndex);
                            String startDate = cursor.isNull(startDateIndex) ? null : cursor.getString(startDateIndex);
                            String endDate = cursor.isNull(endDateIndex) ? null : cursor.getString(endDateIndex);
                            int hasAlarm = cursor.getInt(hasAlarmIndex);
                            int isRepeat = cursor.getInt(isRepeatIndex);
                            int repeat0 = cursor.getInt(repeat0Index);
                            int repeat1 = cursor.getInt(repeat1Index);
                            int repeat2 = cursor.getInt(repeat2Index);
                            int repeat3 = cursor.getInt(repeat3Index);
                            int repeat4 = cursor.getInt(repeat4Index);
                            int repeat5 = cursor.getInt(repeat5Index);
                            int repeat6 = cursor.getInt(repeat6Index);
                            int isDefault = cursor.getInt(isDefaultIndex);
                            int repeatMonthly = cursor.getInt(repeatMonthlyIndex);
                            int repeatYearly = cursor.getInt(repeatYearlyIndex);
                            int lastRunId = cursor.getInt(lastRunIdIndex);
                            int senderTypeId = cursor.getInt(senderTypeIndex);
                            int isTemporary = cursor.getInt(isTemporaryIndex);
                            String bluetoothDevices = cursor.isNull(bluetoothDevicesIndex) ? null : cursor.getString(bluetoothDevicesIndex);

                            ProfilesData profile = new ProfilesData(profileId, statusId, statusType, active, working, startTime, endTime, startDate, endDate, hasAlarm, isRepeat, repeat0, repeat1, repeat2, repeat3, repeat4, repeat5, repeat6, isDefault, repeatMonthly, repeatYearly, lastRunId, senderTypeId, isTemporary, bluetoothDevices);
                            profiles.add(profile);
                        }
                        // The transaction is marked successful only after every row is read. The
                        // query is released in the inner finally, so it cannot be run again.
                        database.setTransactionSuccessful();
                        return profiles;
                    } finally {
                        cursor.close();
                        query.release();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        }, continuation);
    }
}
