/*
 * Stores rewarded-ad unlocks in the unlocked_by_rewarded_ads table and exposes the whole table as
 * a Flow. Each record's recordId, appFeature and sku map to the _id, app_feature and sku columns.
 * The insertion adapter built in the constructor binds those three fields for an INSERT OR
 * REPLACE. observeUnlocks binds one query, then runs it again to build a fresh list for each
 * emission.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import app.contacts.model.UnlockedByRewardsAdsData;
import kotlinx.coroutines.flow.Flow;

public final class UnlockedByRewardedAdsDaoImpl implements DaoProvider {
  private final RoomDatabase database;

  /**
   * Built once in the constructor; its INSERT OR REPLACE means a record with an existing _id
   * replaces the old row.
   */
  private final EntityInsertionAdapter<UnlockedByRewardsAdsData> insertionAdapter;

  public UnlockedByRewardedAdsDaoImpl(final RoomDatabase __db) {
    this.database = __db;
    this.insertionAdapter = new EntityInsertionAdapter<UnlockedByRewardsAdsData>(__db) {
      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `unlocked_by_rewarded_ads` (`_id`,`app_feature`,`sku`) VALUES (?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final UnlockedByRewardsAdsData entity) {
        // recordId is written to the _id column, and a null value is bound as NULL.
        if (entity.getRecordId() == null) {
          statement.bindNull(1);
        } else {
          statement.bindLong(1, entity.getRecordId());
        }
        // A null feature or sku is bound as NULL rather than as an empty string.
        if (entity.getAppFeature() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getAppFeature());
        }
        if (entity.getSku() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getSku());
        }
      }
    };
  }

  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  /**
   * Selects all rewarded ad unlocks; the returned Flow emits again whenever the table changes.
   */
  @Override
  public Flow<List<UnlockedByRewardsAdsData>> observeUnlocks() {
    final String _sql = "SELECT * FROM unlocked_by_rewarded_ads";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array names the table whose changes trigger a new run of the callable. The
    // false flag makes each run a plain read outside a transaction.
    return CoroutinesRoom.createFlow(database, false, new String[]{"unlocked_by_rewarded_ads"}, new Callable<List<UnlockedByRewardsAdsData>>() {
      @Override
      public List<UnlockedByRewardsAdsData> call() throws Exception {
        // A fresh cursor is opened on each run, while the bound query itself is shared across
        // runs.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          // Columns are resolved by name because the query selects *; a missing column throws.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfAppFeature = CursorUtil.getColumnIndexOrThrow(_cursor, "app_feature");
          final int _cursorIndexOfSku = CursorUtil.getColumnIndexOrThrow(_cursor, "sku");
          // The list is sized to the row count, so an empty table emits an empty list rather than
          // null.
          final List<UnlockedByRewardsAdsData> _result = new ArrayList<UnlockedByRewardsAdsData>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Integer _tmpId;
            if (_cursor.isNull(_cursorIndexOfId)) {
              _tmpId = null;
            } else {
              _tmpId = _cursor.getInt(_cursorIndexOfId);
            }
            final String _tmpAppFeature;
            if (_cursor.isNull(_cursorIndexOfAppFeature)) {
              _tmpAppFeature = null;
            } else {
              _tmpAppFeature = _cursor.getString(_cursorIndexOfAppFeature);
            }
            final String _tmpSku;
            if (_cursor.isNull(_cursorIndexOfSku)) {
              _tmpSku = null;
            } else {
              _tmpSku = _cursor.getString(_cursorIndexOfSku);
            }
            _result.add(new UnlockedByRewardsAdsData(_tmpId, _tmpAppFeature, _tmpSku));
          }
          return _result;
        } finally {
          // The cursor is closed after each run, even if mapping throws.
          _cursor.close();
        }
      }

      // The query is reused on every emission, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
