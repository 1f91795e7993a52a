/*
 * Writes entries to the logs table, hands back all logs as a raw Cursor, and deletes them all.
 * Each entry's date is turned into a Long by DateMillisConverter.toMillis before binding.
 * insertLog and deleteAll assert that they are off the main thread and run synchronously inside a
 * transaction. getLogsCursor returns the open cursor for the caller to read.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.contacts.model.LogsData;
import app.db.convert.DateMillisConverter;

public final class LogsDaoImpl implements LogsDao {
  private final RoomDatabase database;

  /**
   * Binds _id, the converted date and the log text into an INSERT OR REPLACE, so an entry with an
   * existing _id replaces the old row.
   */
  private final EntityInsertionAdapter<LogsData> insertionAdapter;

  private final SharedSQLiteStatement deleteAllStatement;

  public LogsDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<LogsData>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `logs` (`_id`,`date`,`logs`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final LogsData entity) {
        if (entity.getId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getId());
        }
        // When the converter returns null, the date column is bound as NULL for that row.
        final Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getDate());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindLong(2, _tmp);
        }
        if (entity.getLogs() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLogs());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM logs";
        return _query;
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  @Override
  public Cursor getLogsCursor() {
    final String _sql = "SELECT date, logs FROM logs";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The cursor is returned open and unread, holding only the date and logs columns; the caller
    // owns it and must close it.
    final Cursor _result = database.query(_statement);
    return _result;
  }

  @Override
  public int deleteAll() {
    database.assertNotMainThread();
    // Acquired before the transaction and released in the outer finally, so the shared statement
    // is returned even if the delete fails.
    final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
    try {
      database.beginTransaction();
      try {
        // The returned value is the number of log rows removed.
        final int _result = _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
        return _result;
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteAllStatement.release(_stmt);
    }
  }

  @Override
  public long insertLog(final LogsData log) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Returns the row id of the new or replacing row. If the insert throws, endTransaction runs
      // without success and nothing is written.
      final long _result = insertionAdapter.insertAndReturnId(log);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
