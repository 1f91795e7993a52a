/*
 * Persists MessageData rows in the messages table, whose four columns are _id, _type, _message and
 * _statusId. The inserts and the full-row update are suspending calls on the database's
 * transaction executor, each wrapped in an explicit transaction. getMessage reads one row
 * synchronously, off the main thread. The constructor also prepares the two entity adapters and
 * three parameterised statements for partial updates and deletion by id.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.contacts.model.MessageData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class MessageDaoImpl implements MessageDao {
  private final RoomDatabase database;

  /**
   * Uses INSERT OR REPLACE, so inserting a message whose _id already exists replaces that row.
   */
  private final EntityInsertionAdapter<MessageData> insertionAdapter;

  /**
   * Rewrites all four columns of the row whose _id matches the message's id.
   */
  private final EntityDeletionOrUpdateAdapter<MessageData> updateAdapter;

  private final SharedSQLiteStatement updateTypeAndMessageStatement;

  private final SharedSQLiteStatement deleteByIdStatement;

  private final SharedSQLiteStatement updateStatusIdStatement;

  public MessageDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<MessageData>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `messages` (`_id`,`_type`,`_message`,`_statusId`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MessageData entity) {
        // A null id or message text is bound as NULL; type and statusId always bind as numbers.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getType());
        if (entity.getMessage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMessage());
        }
        statement.bindLong(4, entity.getStatusId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<MessageData>(__db) {
      @Override
      protected String createQuery() {
        // UPDATE OR ABORT stops the statement on a constraint conflict and undoes its own changes.
        // The exception then leaves the surrounding transaction unmarked, so it rolls back.
        return "UPDATE OR ABORT `messages` SET `_id` = ?,`_type` = ?,`_message` = ?,`_statusId` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final MessageData entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getType());
        if (entity.getMessage() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getMessage());
        }
        statement.bindLong(4, entity.getStatusId());
        // Parameter 5 is the WHERE key and repeats the id bound at 1. With a null id, _id = NULL
        // matches nothing, so no row is updated.
        if (entity.getId() == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.getId());
        }
      }
    };
    // Each shared statement holds one compiled query, handed out with acquire and given back with
    // release.
    this.updateTypeAndMessageStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE messages SET _type = ?, _message = ? WHERE _id = ?";
        return _query;
      }
    };
    this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM messages WHERE _id = ?";
        return _query;
      }
    };
    this.updateStatusIdStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE messages SET _statusId = ? WHERE _id = ?";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Object insertMessages(final List<MessageData> messages,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // All messages are inserted in one transaction, so if any insert throws, none of them
          // are kept.
          insertionAdapter.insert(messages);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object updateMessage(final MessageData message, final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // handle returns how many rows changed, but the count is dropped. A message with no
          // matching _id updates nothing and raises no error.
          updateAdapter.handle(message);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object insertMessage(final MessageData message, final Continuation<? super Long> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // Returns the row id of the inserted or replacing row, boxed into a Long for the
          // continuation.
          final Long _result = insertionAdapter.insertAndReturnId(message);
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public MessageData getMessage(final int id) {
    final String _sql = "SELECT * FROM messages WHERE _id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Throws if called on the main thread; the query then runs synchronously on the caller's
    // thread.
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "_type");
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "_message");
      final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "_statusId");
      final MessageData _result;
      // Only the first row is read; no match returns null.
      if (_cursor.moveToFirst()) {
        final Integer _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getInt(_cursorIndexOfId);
        }
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpMessage;
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _tmpMessage = null;
        } else {
          _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
        }
        final int _tmpStatusId;
        _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
        _result = new MessageData(_tmpId,_tmpType,_tmpMessage,_tmpStatusId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
