/*
 * Stores per-recipient send records in the sending_mms_v2 table and reads them back by id, by
 * profile and run, or summarised per run. Writes go through one INSERT OR REPLACE adapter and
 * through shared compiled statements. Each call acquires a shared statement, binds it, runs it in
 * a transaction and releases it. Methods taking a Continuation hand their work to
 * CoroutinesRoom.execute and return its result so Kotlin callers can suspend; the rest run
 * synchronously and assert they are off the main thread. getRunSummaries folds each profile and
 * run pair into one SendingMessagesCounts row of time bounds and per-send_type counts.
 */
package app.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.contacts.model.SendingMessagesCounts;
import app.contacts.model.SendingMessagesData;
import app.db.convert.DateMillisConverter;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class SendingMmsDaoImpl implements SendingMmsDao {
  /**
   * All adapters, shared statements and queries below run against this one database.
   */
  private final RoomDatabase database;

  /**
   * Writes with INSERT OR REPLACE, so inserting a record whose unique key already exists deletes
   * the old row first.
   */
  private final EntityInsertionAdapter<SendingMessagesData> insertAdapter;

  /**
   * UPDATE applied to every row of one profile and run at once. Its placeholders are due_time,
   * profile_id and run_id, in that order, and it sets status and error_type to the fixed values 3
   * and 1.
   */
  private final SharedSQLiteStatement markRunFailedStatement;

  /**
   * DELETE of every row sharing a profile_id and run_id; profile_id binds at index 1 and run_id at
   * index 2.
   */
  private final SharedSQLiteStatement deleteByRunStatement;

  /**
   * DELETE of the single row with a given _id.
   */
  private final SharedSQLiteStatement deleteByIdStatement;

  /**
   * UPDATE of status, error_type and due_time on one row chosen by _id, bound in that order with
   * _id last.
   */
  private final SharedSQLiteStatement updateStatusStatement;

  /**
   * UPDATE of multipart_sent on one row chosen by _id.
   */
  private final SharedSQLiteStatement updateMultipartSentStatement;

  /**
   * UPDATE of error_type alone on one row chosen by _id.
   */
  private final SharedSQLiteStatement updateErrorTypeStatement;

  public SendingMmsDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<SendingMessagesData>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `sending_mms_v2` (`_id`,`profile_id`,`lookup`,`phone_number`,`send_type`,`message`,`due_time`,`error_type`,`status`,`run_id`,`sending_time`,`status_name`,`status_type`,`display_name`,`contact_bitmap`,`multipart_sent`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SendingMessagesData entity) {
        // Placeholders 1 to 16 follow the column list in createQuery. Nullable fields bind SQL
        // NULL, while int fields such as profile_id, send_type, status and run_id are always bound
        // as longs.
        if (entity.getRecordId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getRecordId());
        }
        statement.bindLong(2, entity.getProfileId());
        if (entity.getLookup() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLookup());
        }
        if (entity.getPhoneNumber() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getPhoneNumber());
        }
        statement.bindLong(5, entity.getSendType());
        // message is bound with bindLong, so the column holds a number, which getByProfileAndRun
        // reads back with getInt.
        statement.bindLong(6, entity.getMessage());
        // Both Date fields go through DateMillisConverter to epoch milliseconds. A null result
        // binds NULL to column 7 or 11.
        final Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getDueTime());
        if (_tmp == null) {
          statement.bindNull(7);
        } else {
          statement.bindLong(7, _tmp);
        }
        statement.bindLong(8, entity.getErrorType());
        statement.bindLong(9, entity.getStatus());
        statement.bindLong(10, entity.getRunId());
        final Long _tmp_1 = DateMillisConverter.INSTANCE.toMillis(entity.getSendingTime());
        if (_tmp_1 == null) {
          statement.bindNull(11);
        } else {
          statement.bindLong(11, _tmp_1);
        }
        if (entity.getStatusName() == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.getStatusName());
        }
        statement.bindLong(13, entity.getStatusType());
        if (entity.getDisplayName() == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.getDisplayName());
        }
        if (entity.getContactBitmap() == null) {
          statement.bindNull(15);
        } else {
          // The contact image is stored as a blob, exactly as the byte array given.
          statement.bindBlob(15, entity.getContactBitmap());
        }
        if (entity.getMultipartSent() == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.getMultipartSent());
        }
      }
    };
    this.markRunFailedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sending_mms_v2 SET status = 3, error_type = 1, due_time = ? WHERE profile_id = ? AND run_id = ?";
        return _query;
      }
    };
    this.deleteByRunStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sending_mms_v2 WHERE profile_id = ? AND run_id = ?";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sending_mms_v2 WHERE _id = ?";
        return _query;
      }
    };
    this.updateStatusStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sending_mms_v2 SET status = ?, error_type = ?, due_time = ? WHERE _id = ?";
        return _query;
      }
    };
    this.updateMultipartSentStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sending_mms_v2 SET multipart_sent = ? WHERE _id = ?";
        return _query;
      }
    };
    this.updateErrorTypeStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE sending_mms_v2 SET error_type = ? WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public Object deleteById(final int id, final Continuation<? super Unit> continuation) {
    // The true flag makes CoroutinesRoom run the callable on the database's transaction executor.
    // The returned Object is the suspend-call result, which the Kotlin caller receives as Unit.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is acquired and bound before the try. The outer finally releases it, so
        // later calls can reuse the compiled statement even if the delete throws.
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        _stmt.bindLong(1, id);
        try {
          // endTransaction commits only after setTransactionSuccessful, so an exception from the
          // delete rolls it back. Deleting an id that does not exist changes nothing and is not an
          // error.
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteByIdStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getRunSummaries(
      final Continuation<? super List<SendingMessagesCounts>> continuation) {
    // Groups rows by profile_id and run_id, and each group yields one row. Correlated subqueries
    // over the same table give the earliest and latest sending_time of the group and a count for
    // each send_type value. For a run with three send_type 1 rows and two send_type 3 rows,
    // smsCount is 3, whatsCount is 2 and the other counts are 0. _id, status_name and the sort key
    // sending_time are bare columns, so SQLite takes each from some row of the group.
    final String _sql = "SELECT _id as id, profile_id as profileId, run_id as runId, status_name as profileName, (SELECT min(sending_time) FROM sending_mms_v2 WHERE profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as startSendingTime, (SELECT max(sending_time) FROM sending_mms_v2 WHERE profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as endSendingTime, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 18 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as callsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 1 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as smsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 3 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as whatsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 4 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as whatsBusinessCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 5 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as facebookCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 6 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as googleVoiceCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 7 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as hangoutsCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 8 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as instagramCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 9 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as telegramCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 10 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as linkedInCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 11 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as viberCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 12 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as skypeCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 13 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as lineCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 14 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as kakaoTalkCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 15 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as signalCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 16 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as discordCount, (SELECT count(*) FROM sending_mms_v2 WHERE send_type = 17 AND profile_id = tbl2.profile_id AND run_id = tbl2.run_id) as msTeamsCount FROM sending_mms_v2 as tbl2 GROUP BY profile_id, run_id ORDER BY sending_time desc";
    // There are no arguments, so nothing is bound. The statement is released inside the callable
    // once the cursor has been read.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cancellation signal lets cancelling the calling coroutine abort the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // false runs the read outside a transaction.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<SendingMessagesCounts>>() {
      @Override
      public List<SendingMessagesCounts> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // The list is presized to the group count, so an empty table gives an empty list.
          final List<SendingMessagesCounts> _result = new ArrayList<SendingMessagesCounts>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SendingMessagesCounts _item;
            final int _tmpId;
            // Columns are read by position, 0 through 22, in the order of the SELECT list. Adding
            // or moving a column in the SQL shifts every index after it.
            _tmpId = _cursor.getInt(0);
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(1);
            final int _tmpRunId;
            _tmpRunId = _cursor.getInt(2);
            final String _tmpProfileName;
            if (_cursor.isNull(3)) {
              _tmpProfileName = null;
            } else {
              _tmpProfileName = _cursor.getString(3);
            }
            final long _tmpStartSendingTime;
            // The time bounds are read as plain longs, so they carry the stored epoch
            // milliseconds, not Dates.
            _tmpStartSendingTime = _cursor.getLong(4);
            final long _tmpEndSendingTime;
            _tmpEndSendingTime = _cursor.getLong(5);
            final int _tmpCallsCount;
            _tmpCallsCount = _cursor.getInt(6);
            final int _tmpSmsCount;
            _tmpSmsCount = _cursor.getInt(7);
            final int _tmpWhatsCount;
            _tmpWhatsCount = _cursor.getInt(8);
            final int _tmpWhatsBusinessCount;
            _tmpWhatsBusinessCount = _cursor.getInt(9);
            final int _tmpFacebookCount;
            _tmpFacebookCount = _cursor.getInt(10);
            final int _tmpGoogleVoiceCount;
            _tmpGoogleVoiceCount = _cursor.getInt(11);
            final int _tmpHangoutsCount;
            _tmpHangoutsCount = _cursor.getInt(12);
            final int _tmpInstagramCount;
            _tmpInstagramCount = _cursor.getInt(13);
            final int _tmpTelegramCount;
            _tmpTelegramCount = _cursor.getInt(14);
            final int _tmpLinkedInCount;
            _tmpLinkedInCount = _cursor.getInt(15);
            final int _tmpViberCount;
            _tmpViberCount = _cursor.getInt(16);
            final int _tmpSkypeCount;
            _tmpSkypeCount = _cursor.getInt(17);
            final int _tmpLineCount;
            _tmpLineCount = _cursor.getInt(18);
            final int _tmpKakaoTalkCount;
            _tmpKakaoTalkCount = _cursor.getInt(19);
            final int _tmpSignalCount;
            _tmpSignalCount = _cursor.getInt(20);
            final int _tmpDiscordCount;
            _tmpDiscordCount = _cursor.getInt(21);
            final int _tmpMsTeamsCount;
            _tmpMsTeamsCount = _cursor.getInt(22);
            _item = new SendingMessagesCounts(_tmpId,_tmpProfileId,_tmpRunId,_tmpProfileName,_tmpStartSendingTime,_tmpEndSendingTime,_tmpCallsCount,_tmpSmsCount,_tmpWhatsCount,_tmpWhatsBusinessCount,_tmpFacebookCount,_tmpGoogleVoiceCount,_tmpHangoutsCount,_tmpInstagramCount,_tmpTelegramCount,_tmpLinkedInCount,_tmpViberCount,_tmpSkypeCount,_tmpLineCount,_tmpKakaoTalkCount,_tmpSignalCount,_tmpDiscordCount,_tmpMsTeamsCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // Released only after the cursor closes, so the query object is not returned to the pool
          // while still in use.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public void markRunFailed(final int profileId, final int runId, final long dueTime) {
    // Runs synchronously, so a call on the main thread throws before any statement is acquired.
    database.assertNotMainThread();
    final SupportSQLiteStatement _stmt = markRunFailedStatement.acquire();
    // Bind order follows the SQL: due_time, then profile_id, then run_id. Every row of that pair
    // gets status 3, error_type 1 and the same due_time, and a pair with no rows updates nothing.
    _stmt.bindLong(1, dueTime);
    _stmt.bindLong(2, profileId);
    _stmt.bindLong(3, runId);
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      // Released in the outer finally, so the compiled statement is handed back even when the
      // update throws.
      markRunFailedStatement.release(_stmt);
    }
  }

  @Override
  public Object deleteByProfileAndRun(final int profileId, final int runId,
      final Continuation<? super Unit> continuation) {
    // Follows the same pattern as deleteById: one transaction on the transaction executor, with
    // Unit returned through the continuation.
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() {
        // The statement is acquired and bound outside the try and released by its finally, so a
        // failure in the delete still frees it.
        final SupportSQLiteStatement _stmt = deleteByRunStatement.acquire();
        _stmt.bindLong(1, profileId);
        _stmt.bindLong(2, runId);
        try {
          database.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteByRunStatement.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public long insertMessage(final SendingMessagesData messagesData) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // insertAndReturnId returns the row id SQLite reports for the inserted row. The return
      // inside the try still passes through the finally, so the caller gets the id only after the
      // transaction has ended.
      final long _result = insertAdapter.insertAndReturnId(messagesData);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Object getByProfileAndRun(final int profileId, final int runId,
      final Continuation<? super List<SendingMessagesData>> continuation) {
    // Both placeholders are bound here, before the hand-off, so the callable only runs the query.
    final String _sql = "SELECT * FROM sending_mms_v2 WHERE profile_id = ? AND run_id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, profileId);
    _statement.bindLong(2, runId);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<List<SendingMessagesData>>() {
      @Override
      public List<SendingMessagesData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are found by name, so their order in the table does not matter, and a missing
          // one throws.
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_id");
          final int _cursorIndexOfLookup = CursorUtil.getColumnIndexOrThrow(_cursor, "lookup");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phone_number");
          final int _cursorIndexOfSendType = CursorUtil.getColumnIndexOrThrow(_cursor, "send_type");
          final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
          final int _cursorIndexOfDueTime = CursorUtil.getColumnIndexOrThrow(_cursor, "due_time");
          final int _cursorIndexOfErrorType = CursorUtil.getColumnIndexOrThrow(_cursor, "error_type");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfRunId = CursorUtil.getColumnIndexOrThrow(_cursor, "run_id");
          final int _cursorIndexOfSendingTime = CursorUtil.getColumnIndexOrThrow(_cursor, "sending_time");
          final int _cursorIndexOfStatusName = CursorUtil.getColumnIndexOrThrow(_cursor, "status_name");
          final int _cursorIndexOfStatusType = CursorUtil.getColumnIndexOrThrow(_cursor, "status_type");
          final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
          final int _cursorIndexOfContactBitmap = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_bitmap");
          final int _cursorIndexOfMultipartSent = CursorUtil.getColumnIndexOrThrow(_cursor, "multipart_sent");
          final List<SendingMessagesData> _result = new ArrayList<SendingMessagesData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final SendingMessagesData _item;
            final Integer _tmpRecordId;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmpRecordId = null;
            } else {
              _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
            }
            final int _tmpProfileId;
            _tmpProfileId = _cursor.getInt(_cursorIndexOfProfileId);
            final String _tmpLookup;
            if (_cursor.isNull(_cursorIndexOfLookup)) {
              _tmpLookup = null;
            } else {
              _tmpLookup = _cursor.getString(_cursorIndexOfLookup);
            }
            final String _tmpPhoneNumber;
            if (_cursor.isNull(_cursorIndexOfPhoneNumber)) {
              _tmpPhoneNumber = null;
            } else {
              _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            }
            final int _tmpSendType;
            _tmpSendType = _cursor.getInt(_cursorIndexOfSendType);
            final int _tmpMessage;
            _tmpMessage = _cursor.getInt(_cursorIndexOfMessage);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfDueTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfDueTime);
            }
            // A NULL due_time or sending_time reaches the converter as a null Long.
            final Date _tmpDueTime = DateMillisConverter.INSTANCE.toDate(_tmp);
            final int _tmpErrorType;
            _tmpErrorType = _cursor.getInt(_cursorIndexOfErrorType);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            final int _tmpRunId;
            _tmpRunId = _cursor.getInt(_cursorIndexOfRunId);
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfSendingTime)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfSendingTime);
            }
            final Date _tmpSendingTime = DateMillisConverter.INSTANCE.toDate(_tmp_1);
            final String _tmpStatusName;
            if (_cursor.isNull(_cursorIndexOfStatusName)) {
              _tmpStatusName = null;
            } else {
              _tmpStatusName = _cursor.getString(_cursorIndexOfStatusName);
            }
            final int _tmpStatusType;
            _tmpStatusType = _cursor.getInt(_cursorIndexOfStatusType);
            final String _tmpDisplayName;
            if (_cursor.isNull(_cursorIndexOfDisplayName)) {
              _tmpDisplayName = null;
            } else {
              _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
            }
            final byte[] _tmpContactBitmap;
            if (_cursor.isNull(_cursorIndexOfContactBitmap)) {
              _tmpContactBitmap = null;
            } else {
              _tmpContactBitmap = _cursor.getBlob(_cursorIndexOfContactBitmap);
            }
            // The constructor takes fifteen values. multipart_sent is set afterwards through its
            // setter, so the stored value is kept even though the constructor has no parameter for
            // it.
            _item = new SendingMessagesData(_tmpRecordId,_tmpProfileId,_tmpLookup,_tmpPhoneNumber,_tmpSendType,_tmpMessage,_tmpDueTime,_tmpErrorType,_tmpStatus,_tmpRunId,_tmpSendingTime,_tmpStatusName,_tmpStatusType,_tmpDisplayName,_tmpContactBitmap);
            final String _tmpMultipartSent;
            if (_cursor.isNull(_cursorIndexOfMultipartSent)) {
              _tmpMultipartSent = null;
            } else {
              _tmpMultipartSent = _cursor.getString(_cursorIndexOfMultipartSent);
            }
            _item.setMultipartSent(_tmpMultipartSent);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
          // The query is acquired outside the callable and released only here, after reading, so
          // it stays valid across the hand-off to the coroutine executor.
          _statement.release();
        }
      }
    }, continuation);
  }

  @Override
  public int getProfileIdById(final int id) {
    final String _sql = "SELECT profile_id FROM sending_mms_v2 WHERE _id = ?";
    // One placeholder, bound to the requested _id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _result;
      // Only the first row is read. When no row has this _id the method returns 0, which a caller
      // cannot tell apart from a stored profile_id of 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      // The cursor and the pooled query are both released on every path, including when reading
      // throws.
      _statement.release();
    }
  }

  /**
   * Returns an empty list: this class names no type converter classes that must be supplied to it.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
