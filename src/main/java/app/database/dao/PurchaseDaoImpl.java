/*
 * Stores and reads PurchaseData rows in the purchases table of a Room database. Two insertion
 * adapters share one column binding and differ only in conflict handling: insertPurchases skips
 * rows that clash, while replacePurchase overwrites them. Every read maps a cursor row back into a
 * PurchaseData by column name, and DateMillisConverter converts purchase time between Date and
 * epoch milliseconds in both directions. observeAllPurchases returns a Flow that requeries
 * whenever the purchases table changes. The other methods block and assert they are not on the
 * main thread. The SKU-list methods build their IN clauses with one placeholder per list element.
 */
package app.database.dao;

import android.database.Cursor;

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
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.contacts.model.PurchaseData;
import app.db.convert.DateMillisConverter;
import kotlinx.coroutines.flow.Flow;

public final class PurchaseDaoImpl implements PurchaseDao {
  /**
   * Every statement, query and transaction in this class runs against this database, and the
   * adapters and the shared statement are bound to it at construction.
   */
  private final RoomDatabase database;

  /**
   * Writes with INSERT OR IGNORE, so a row that would violate a uniqueness constraint is skipped
   * and the stored row is kept unchanged.
   */
  private final EntityInsertionAdapter<PurchaseData> insertIgnoreAdapter;

  /**
   * Writes with INSERT OR REPLACE, so SQLite first deletes any row that conflicts on a uniqueness
   * constraint and then inserts the new one.
   */
  private final EntityInsertionAdapter<PurchaseData> replaceAdapter;

  /**
   * Compiled DELETE with no WHERE clause; executing it removes every purchase row.
   */
  private final SharedSQLiteStatement deleteAllStatement;

  public PurchaseDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertIgnoreAdapter = new EntityInsertionAdapter<PurchaseData>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR IGNORE INTO `purchases` (`_id`,`order_id`,`sku`,`purchased_time`,`purchase_state`,`purchase_token`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, PurchaseData entity) {
        // Placeholders are bound 1 to 6 in the order of the column list in createQuery. Each
        // nullable field binds SQL NULL instead of a value, so any reordering here must also be
        // made in the query string.
        if (entity.getRecordId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getRecordId());
        }
        if (entity.getOrderId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOrderId());
        }
        if (entity.getSku() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSku());
        }
        // The Date is stored as a long. When the converter yields null, column 4 gets NULL.
        final Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getPurchasedTime());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        // purchase_state has no null branch and is always bound as a long.
        statement.bindLong(5, entity.getPurchaseState());
        if (entity.getPurchaseToken() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPurchaseToken());
        }
      }
    };
    this.replaceAdapter = new EntityInsertionAdapter<PurchaseData>(database) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `purchases` (`_id`,`order_id`,`sku`,`purchased_time`,`purchase_state`,`purchase_token`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, PurchaseData entity) {
        // The binding is identical to the ignore adapter's, so both SQL strings must keep the same
        // column order.
        if (entity.getRecordId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getRecordId());
        }
        if (entity.getOrderId() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getOrderId());
        }
        if (entity.getSku() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSku());
        }
        final Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getPurchasedTime());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        statement.bindLong(5, entity.getPurchaseState());
        if (entity.getPurchaseToken() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getPurchaseToken());
        }
      }
    };
    this.deleteAllStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM purchases";
        return _query;
      }
    };
  }

  @Override
  public void deleteNotInSkus(final List<String> skuList) {
    // Fails fast when called on the main thread, because the delete runs synchronously.
    database.assertNotMainThread();
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The placeholder count follows the list: for ["a","b"] the SQL becomes DELETE FROM purchases
    // WHERE sku not in (?,?). SQLite accepts an empty list, and NOT IN () is true for every row,
    // so an empty skuList deletes all purchases.
    _stringBuilder.append("DELETE FROM purchases WHERE sku not in (");
    final int _inputSize = skuList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // A fresh statement is compiled on each call because the SQL text depends on the list size.
    final SupportSQLiteStatement _stmt = database.compileStatement(_sql);
    int _argIndex = 1;
    for (String _item : skuList) {
      // A null element binds SQL NULL. Under SQL three-valued logic, a NULL in a NOT IN list makes
      // the test NULL rather than true, so rows not matched by another element are kept instead of
      // deleted.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // endTransaction commits only if setTransactionSuccessful was reached, so an exception from
    // the delete rolls it back.
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void replacePurchase(final PurchaseData purchase) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // Runs inside a transaction, so a failed write leaves the table unchanged.
      replaceAdapter.insert(purchase);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void insertPurchases(final List<PurchaseData> purchaseList) {
    database.assertNotMainThread();
    database.beginTransaction();
    try {
      // The whole list is written in one transaction. Either every non-conflicting row is inserted
      // or, on an exception, none are. Conflicting rows are skipped without error.
      insertIgnoreAdapter.insert(purchaseList);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Flow<List<PurchaseData>> observeAllPurchases() {
    // The query takes no arguments, so the acquired statement needs no binding and is reused for
    // every requery of the Flow.
    final String _sql = "SELECT * FROM purchases";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false runs the callable outside a transaction. The table array tells Room to rerun the
    // callable and emit a new list whenever a write invalidates purchases.
    return CoroutinesRoom.createFlow(database, false, new String[] {"purchases"}, new Callable<List<PurchaseData>>() {
      @Override
      public List<PurchaseData> call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Column indexes are looked up by name once per query, and a missing column throws
          // instead of reading a wrong index.
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          final int _cursorIndexOfPurchasedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased_time");
          final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
          final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
          // The list is presized to the row count, so an empty table emits an empty list, not
          // null.
          final List<PurchaseData> _result = new ArrayList<PurchaseData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PurchaseData _item;
            final Integer _tmpRecordId;
            if (_cursor.isNull(_cursorIndexOfRecordId)) {
              _tmpRecordId = null;
            } else {
              _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
            }
            final String _tmpOrderId;
            if (_cursor.isNull(_cursorIndexOfOrderId)) {
              _tmpOrderId = null;
            } else {
              _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
            }
            final String _tmpSku;
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _tmpSku = null;
            } else {
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
            }
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfPurchasedTime)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfPurchasedTime);
            }
            // A NULL purchased_time reaches the converter as a null Long, so the converter decides
            // the Date for a missing time.
            final Date _tmpPurchasedTime = DateMillisConverter.INSTANCE.toDate(_tmp);
            final int _tmpPurchaseState;
            _tmpPurchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
            final String _tmpPurchaseToken;
            if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
              _tmpPurchaseToken = null;
            } else {
              _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
            }
            _item = new PurchaseData(_tmpRecordId,_tmpOrderId,_tmpSku,_tmpPurchasedTime,_tmpPurchaseState,_tmpPurchaseToken);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after each emission, but the statement is kept for later ones.
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is released only when the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<PurchaseData> getPurchasesBySkus(final List<String> skuList) {
    // Each call builds its own SQL: for ["a","b"] it is SELECT * FROM purchases WHERE sku in
    // (?,?), with "a" at index 1 and "b" at index 2. An empty list gives IN (), which matches
    // nothing, so the result is empty.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM purchases WHERE sku in (");
    final int _inputSize = skuList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // acquire takes a query object from Room's shared pool sized for the argument count, and the
    // finally block must hand it back through release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : skuList) {
      // A null element binds SQL NULL, which never equals any sku under IN, so it adds no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // The thread check comes after binding but before the query, so a main-thread call still fails
    // before touching the database.
    database.assertNotMainThread();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfOrderId = CursorUtil.getColumnIndexOrThrow(_cursor, "order_id");
      final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
      final int _cursorIndexOfPurchasedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "purchased_time");
      final int _cursorIndexOfPurchaseState = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_state");
      final int _cursorIndexOfPurchaseToken = CursorUtil.getColumnIndexOrThrow(_cursor, "purchase_token");
      final List<PurchaseData> _result = new ArrayList<PurchaseData>(_cursor.getCount());
      // Rows are mapped in the same field order as observeAllPurchases, so a column change must be
      // made in both readers and both adapters.
      while (_cursor.moveToNext()) {
        final PurchaseData _item_1;
        final Integer _tmpRecordId;
        if (_cursor.isNull(_cursorIndexOfRecordId)) {
          _tmpRecordId = null;
        } else {
          _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
        }
        final String _tmpOrderId;
        if (_cursor.isNull(_cursorIndexOfOrderId)) {
          _tmpOrderId = null;
        } else {
          _tmpOrderId = _cursor.getString(_cursorIndexOfOrderId);
        }
        final String _tmpSku;
        if (_cursor.isNull(_cursorIndexOfSku)) {
          _tmpSku = null;
        } else {
          _tmpSku = _cursor.getString(_cursorIndexOfSku);
        }
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfPurchasedTime)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfPurchasedTime);
        }
        final Date _tmpPurchasedTime = DateMillisConverter.INSTANCE.toDate(_tmp);
        final int _tmpPurchaseState;
        _tmpPurchaseState = _cursor.getInt(_cursorIndexOfPurchaseState);
        final String _tmpPurchaseToken;
        if (_cursor.isNull(_cursorIndexOfPurchaseToken)) {
          _tmpPurchaseToken = null;
        } else {
          _tmpPurchaseToken = _cursor.getString(_cursorIndexOfPurchaseToken);
        }
        _item_1 = new PurchaseData(_tmpRecordId,_tmpOrderId,_tmpSku,_tmpPurchasedTime,_tmpPurchaseState,_tmpPurchaseToken);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      // Releasing returns the query object to the pool, and it runs even when the mapping throws.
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
