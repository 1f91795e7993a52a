/*
 * Stores and reads rows of the contact_lists_2 table, each of which points at one row of the
 * messages table through message_id. insertContact and deleteByIds each wrap their write in an
 * explicit transaction on the database's transaction executor. getByStatusAndType reads the
 * matching rows and, in the same transaction, loads the messages they refer to through
 * loadMessagesInto, pairing each row with its message. existsByLookup answers a yes-or-no question
 * with a single EXISTS query. Each of the four DAO methods takes a Continuation and returns
 * Object, which is either the finished result or the coroutine suspension marker.
 */
package app.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.contacts.model.ContactListsData;
import app.contacts.model.ContactListsDetails;
import app.contacts.model.MessageData;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class ContactListDaoImpl implements ScheduleDao {
  /**
   * Every query, statement and transaction in this class runs against this database.
   */
  private final RoomDatabase database;

  /**
   * Built once in the constructor and reused by insertContact, so its INSERT OR REPLACE statement
   * text is created only once.
   */
  private final EntityInsertionAdapter<ContactListsData> insertionAdapter;

  public ContactListDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    // The column list in createQuery and the bind indices must stay in step: index n binds the
    // n-th listed column, so _id is 1 and message_id is 7.
    this.insertionAdapter = new EntityInsertionAdapter<ContactListsData>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `contact_lists_2` (`_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final ContactListsData entity) {
        // A null id is bound as SQL NULL rather than skipped, so all seven placeholders are always
        // filled. With OR REPLACE, a row whose _id already exists is overwritten instead of
        // raising a conflict error.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getStatusId());
        statement.bindLong(3, entity.getType());
        // lookup and display_name may be null and are bound as NULL; the int fields always bind as
        // numbers.
        if (entity.getLookup() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLookup());
        }
        statement.bindLong(5, entity.getContactId());
        if (entity.getDisplayName() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getDisplayName());
        }
        statement.bindLong(7, entity.getMessageId());
      }
    };
  }

  @Override
  public Object insertContact(final ContactListsData contactListData,
      final Continuation<? super Long> $completion) {
    // The true flag runs the callable on the database's transaction executor; the begin and end
    // calls below make the insert a single transaction.
    return CoroutinesRoom.execute(database, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        database.beginTransaction();
        try {
          // insertAndReturnId yields the row id of the inserted or replacing row, boxed into a
          // Long for the continuation.
          final Long _result = insertionAdapter.insertAndReturnId(contactListData);
          // Marking success before endTransaction is what commits. If insertAndReturnId throws,
          // the finally block ends the transaction unmarked and the insert is rolled back.
          database.setTransactionSuccessful();
          return _result;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object deleteByIds(final List<Integer> ids,
      final Continuation<? super Unit> $completion) {
    return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The IN list gets one placeholder per id, so the SQL text depends on the list size: for
        // ids [3, 8, 12] it becomes DELETE FROM contact_lists_2 WHERE _id in(?,?,?).
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM contact_lists_2 WHERE _id in(");
        final int _inputSize = ids.size();
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // The statement is compiled on each call because its text changes with the number of ids.
        final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
        int _argIndex = 1;
        for (Integer _item : ids) {
          // Null entries are bound as NULL; since _id IN (NULL) is never true in SQL, they delete
          // nothing.
          if (_item == null) {
            _stmt.bindNull(_argIndex);
          } else {
            _stmt.bindLong(_argIndex, _item);
          }
          _argIndex++;
        }
        // Binding happens before the transaction starts and only the execute step runs inside it.
        // The delete is committed only if it completes without throwing.
        database.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object getByStatusAndType(final int statusId, final int type,
      final Continuation<? super List<ContactListsDetails>> $completion) {
    // Arguments are bound before the callable is scheduled, so the callable runs the query already
    // bound with these two values.
    final String _sql = "SELECT * FROM contact_lists_2 WHERE status_id = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, statusId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, type);
    // The cancellation signal lets a cancelled coroutine abort the query while it is running.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    return CoroutinesRoom.execute(database, true, _cancellationSignal, new Callable<List<ContactListsDetails>>() {
      @Override
      public List<ContactListsDetails> call() throws Exception {
        // One transaction covers both the contact read and the message read, so the pairs built
        // below come from the same database state.
        database.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(database, _statement, true, null);
          try {
            // Columns are resolved by name because the query selects *; a missing column throws
            // instead of reading the wrong field.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfLookup = CursorUtil.getColumnIndexOrThrow(_cursor, "lookup");
            final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contact_id");
            final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "display_name");
            final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
            // First pass: each message_id is stored as a key with a null value, and duplicates
            // collapse. Rows with message ids 5, 5 and 9 leave two keys, 5 and 9, so each message
            // is fetched once.
            final LongSparseArray<MessageData> _collectionmessage = new LongSparseArray<MessageData>();
            while (_cursor.moveToNext()) {
              final long _tmpKey;
              _tmpKey = _cursor.getLong(_cursorIndexOfMessageId);
              _collectionmessage.put(_tmpKey, null);
            }
            // Rewinds to before the first row so that the second loop starts again from the top.
            _cursor.moveToPosition(-1);
            // Replaces the null values with loaded messages; an id that has no message row keeps
            // null.
            loadMessagesInto(_collectionmessage);
            // Second pass: each row is rebuilt as an entity and paired with its message from the
            // map.
            final List<ContactListsDetails> _result = new ArrayList<ContactListsDetails>(_cursor.getCount());
            while (_cursor.moveToNext()) {
              final ContactListsDetails _item;
              final Integer _tmpId;
              if (_cursor.isNull(_cursorIndexOfId)) {
                _tmpId = null;
              } else {
                _tmpId = _cursor.getInt(_cursorIndexOfId);
              }
              final int _tmpStatusId;
              _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
              final int _tmpType;
              _tmpType = _cursor.getInt(_cursorIndexOfType);
              final String _tmpLookup;
              if (_cursor.isNull(_cursorIndexOfLookup)) {
                _tmpLookup = null;
              } else {
                _tmpLookup = _cursor.getString(_cursorIndexOfLookup);
              }
              final int _tmpContactId;
              _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
              final String _tmpDisplayName;
              if (_cursor.isNull(_cursorIndexOfDisplayName)) {
                _tmpDisplayName = null;
              } else {
                _tmpDisplayName = _cursor.getString(_cursorIndexOfDisplayName);
              }
              final int _tmpMessageId;
              _tmpMessageId = _cursor.getInt(_cursorIndexOfMessageId);
              final ContactListsData _tmpContactListData = new ContactListsData(_tmpId,_tmpStatusId,_tmpType,_tmpLookup,_tmpContactId,_tmpDisplayName,_tmpMessageId);
              final MessageData _tmpMessage;
              final long _tmpKey_1;
              // The key is read as a long here, which matches the long keys the map was filled
              // with in the first pass.
              _tmpKey_1 = _cursor.getLong(_cursorIndexOfMessageId);
              // A row whose message was not found gets a null message rather than being dropped
              // from the list.
              _tmpMessage = _collectionmessage.get(_tmpKey_1);
              _item = new ContactListsDetails(_tmpContactListData,_tmpMessage);
              _result.add(_item);
            }
            // The transaction only reads, but it is still marked successful so that endTransaction
            // commits instead of rolling back.
            database.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor is closed and the pooled query is released even if mapping throws. The
            // released query returns to Room's pool and must not be used again.
            _cursor.close();
            _statement.release();
          }
        } finally {
          database.endTransaction();
        }
      }
    }, $completion);
  }

  @Override
  public Object existsByLookup(final String lookup, final int statusId, final int type,
      final Continuation<? super Boolean> $completion) {
    // EXISTS yields a single row holding 0 or 1, which is mapped below to false or true.
    final String _sql = "SELECT EXISTS(SELECT * FROM contact_lists_2 WHERE lookup = ? AND status_id = ? AND type = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null lookup is bound as NULL; because lookup = NULL is never true in SQL, such a call
    // yields false.
    if (lookup == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, lookup);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, statusId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, type);
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag runs this single read on the query executor, without a transaction.
    return CoroutinesRoom.execute(database, false, _cancellationSignal, new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final Boolean _result;
          // If no row comes back, or the value is NULL, the result is null rather than false;
          // otherwise any nonzero value means true.
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            if (_tmp == null) {
              _result = null;
            } else {
              _result = _tmp != 0;
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
          _statement.release();
        }
      }
    }, $completion);
  }

  // Fills the given map of message ids with the matching rows of the messages table.
  private void loadMessagesInto(final LongSparseArray<MessageData> _map) {
    // An empty map means no row referenced a message, so no query is run.
    if (_map.isEmpty()) {
      return;
    }
    // SQLite caps the number of bind parameters per statement. A larger map is split by
    // RelationUtil into batches within that cap, and each batch is loaded by calling this method
    // again, so a few thousand ids become several IN queries instead of one oversized query.
    if (_map.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      RelationUtil.recursiveFetchLongSparseArray(_map, false, (map) -> {
        loadMessagesInto((LongSparseArray<MessageData>)map);
        return Unit.INSTANCE;
      });
      return;
    }
    // One placeholder is added per key, and the bind loop below fills them in keyAt order.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
    final int _inputSize = _map.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    int _argIndex = 1;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _inputSize);
    for (int _i = 0; _i < _map.size(); _i++) {
      final long _item = _map.keyAt(_i);
      _stmt.bindLong(_argIndex, _item);
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(database, _stmt, false, null);
    try {
      // Without an _id column no row can be matched to a key, so the method returns and leaves
      // every value null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "_id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Fixed positions are valid here because the SELECT names the four columns explicitly, in
      // this order.
      final int _cursorIndexOfId = 0;
      final int _cursorIndexOfType = 1;
      final int _cursorIndexOfMessage = 2;
      final int _cursorIndexOfStatusId = 3;
      while (_cursor.moveToNext()) {
        final Long _tmpKey;
        if (_cursor.isNull(_itemKeyIndex)) {
          _tmpKey = null;
        } else {
          _tmpKey = _cursor.getLong(_itemKeyIndex);
        }
        // A row is stored only if its _id is non-null and was requested; the put replaces the null
        // placeholder for that key.
        if (_tmpKey != null) {
          if (_map.containsKey(_tmpKey)) {
            final MessageData _item_1;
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
            _item_1 = new MessageData(_tmpId,_tmpType,_tmpMessage,_tmpStatusId);
            _map.put(_tmpKey, _item_1);
          }
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Returns an empty list because every column in this class binds as a plain long or string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
