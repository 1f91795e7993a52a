/*
 * Reads, saves and clears the currentWorkingProfile table, whose rows hold an _id and a
 * current_profile_id. Each DAO method runs synchronously on the calling thread after asserting
 * that it is not the main thread. saveCurrentProfile and deleteAll wrap their write in an explicit
 * transaction. getCurrentProfile reads only the first row returned and reports null when the table
 * is empty.
 */
package app.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.Collections;
import java.util.List;

import app.contacts.model.CurrentWorkingProfileData;

public final class CurrentProfileDaoImpl implements CurrentProfileDao {
    private final RoomDatabase database;

    /**
     * Binds _id and current_profile_id into an INSERT OR REPLACE, so saving a profile whose _id
     * already exists replaces that row.
     */
    private final EntityInsertionAdapter<CurrentWorkingProfileData> insertionAdapter;

    /**
     * Compiled once and handed out by acquire; each use must hand it back with release.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    public CurrentProfileDaoImpl(final RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<CurrentWorkingProfileData>(__db) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `currentWorkingProfile` (`_id`,`current_profile_id`) VALUES (?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement,
                                final CurrentWorkingProfileData entity) {
                // A null id is bound as SQL NULL instead of being left unbound.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId());
                }
                statement.bindLong(2, entity.getCurrentProfileId());
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM currentWorkingProfile";
                return _query;
            }
        };
    }

    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public int deleteAll() {
        database.assertNotMainThread();
        // The statement is acquired before the transaction and released in the outer finally. It
        // returns to the shared slot even if beginTransaction or the delete throws.
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        try {
            database.beginTransaction();
            try {
                // executeUpdateDelete returns the count of deleted rows, which becomes the result;
                // this is 0 when the table was already empty.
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
    public CurrentWorkingProfileData getCurrentProfile() {
        final String _sql = "SELECT * FROM currentWorkingProfile";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotMainThread();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Both columns are resolved by name; if either is missing, this throws.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfCurrentProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_profile_id");
            final CurrentWorkingProfileData _result;
            // Only the first row is read, even if the table holds several.
            if (_cursor.moveToFirst()) {
                final Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }
                final int _tmpCurrentProfileId;
                _tmpCurrentProfileId = _cursor.getInt(_cursorIndexOfCurrentProfileId);
                _result = new CurrentWorkingProfileData(_tmpId,_tmpCurrentProfileId);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void saveCurrentProfile(final CurrentWorkingProfileData profile) {
        database.assertNotMainThread();
        database.beginTransaction();
        try {
            // Because the insert is INSERT OR REPLACE, this call both creates and overwrites rows.
            // If it throws, the transaction ends unmarked and nothing is written.
            insertionAdapter.insert(profile);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
