/*
 * Records a saved time for each key in the sentToNumbers table, reads that time back by key, and
 * clears the table. Each time passes through DateMillisConverter.toMillis to become a Long before
 * binding. Each of the three DAO methods asserts that it is off the main thread and runs
 * synchronously. The two writes each run in their own transaction.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.contacts.model.KeyToTimeData;
import app.db.convert.DateMillisConverter;

public final class SentToNumbersDaoImpl implements SentToNumbersDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<KeyToTimeData> insertionAdapter;

  private final SharedSQLiteStatement deleteByProfileStatement;

  private final SharedSQLiteStatement deleteAllStatement;

  public SentToNumbersDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<KeyToTimeData>(__db) {
      @Override
      protected String createQuery() {
        // INSERT OR REPLACE: a record whose _id already exists replaces the old row.
        return "INSERT OR REPLACE INTO `sentToNumbers` (`_id`,`profile_id`,`saved_key`,`saved_time`) VALUES (?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final KeyToTimeData entity) {
        // A null id or saved key is bound as NULL; profile_id always binds as a number.
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        statement.bindLong(2, entity.getProfileId());
        if (entity.getSavedKey() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSavedKey());
        }
        final Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getSavedTime());
        // When the converter returns null, saved_time is bound as NULL.
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
      }
    };
    this.deleteByProfileStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sentToNumbers WHERE profile_id = ?";
        return _query;
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM sentToNumbers";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public void deleteAll() {
    database.assertNotMainThread();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // is returned even when the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public long getSavedTime(final String key) {
    // If several rows share the key, only the first row the cursor returns is read, and no ORDER
    // BY fixes which one that is.
    final String _sql = "SELECT saved_time FROM sentToNumbers WHERE saved_key = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null key is bound as NULL, which equals no row in SQL, so such a call returns 0.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final long _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
      } else {
        // With no matching row the result is 0, so a missing key looks the same as a stored time
        // of 0.
        _result = 0L;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public long insertSentToNumber(final KeyToTimeData keyToTimeData) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Returns the row id of the inserted or replacing row. If the insert throws, the transaction
      // ends unmarked and nothing is kept.
      final long _result = insertionAdapter.insertAndReturnId(keyToTimeData);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
