/*
 * Implements the active-profile storage contract on a Room database with hand-bound SQLite
 * statements over the activeProfilesNextTimes table. The constructor prepares one insert adapter
 * and two reusable delete statements. Each public method runs synchronously, first asserting it is
 * off the main thread, and wraps writes in a transaction so a failure rolls back. Dates cross the
 * boundary through DateMillisConverter, becoming Long columns on write and Date fields again on
 * read. Shared statements are acquired per call and released in a finally block so they can be
 * reused.
 */
package app.database.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import app.contacts.model.ActiveProfilesNextTimeData;
import app.db.convert.DateMillisConverter;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class ActiveProfileDaoImpl implements ActiveProfileDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertAdapter;
    private final SharedSQLiteStatement deleteByProfileStatement;
    private final SharedSQLiteStatement deleteAllStatement;

    public ActiveProfileDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE: a row that conflicts with a uniqueness constraint deletes and
                // replaces the existing row instead of aborting the insert.
                return "INSERT OR REPLACE INTO `activeProfilesNextTimes` (`_id`,`time_on`,`time_off`,`current_profile_id`,`repeated`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                this.bindValues(statement, (ActiveProfilesNextTimeData)entity);
            }

            // Binds in the column order of the query above (1 _id, 2 time_on, 3 time_off, 4
            // current_profile_id, 5 repeated); changing one side without the other shifts values
            // into the wrong columns.
            protected void bindValues(SupportSQLiteStatement statement, ActiveProfilesNextTimeData entity) {
                // A null id binds SQL NULL; otherwise the Integer is widened to a long for
                // bindLong.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }

                // The converter can yield null, which is bound as NULL instead of being unboxed,
                // so no NullPointerException is thrown.
                Long _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getTimeOn());
                if (_tmp == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindLong(2, _tmp.longValue());
                }

                // _tmp is reassigned before column 3 is bound, so the on-time value never leaks
                // into time_off.
                _tmp = DateMillisConverter.INSTANCE.toMillis(entity.getTimeOff());
                if (_tmp == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindLong(3, _tmp.longValue());
                }

                // Both are primitive ints, so these columns are always bound as numbers and never
                // NULL.
                statement.bindLong(4, entity.getCurrentProfileId());
                statement.bindLong(5, entity.getRepeated());
            }
        };
        this.deleteByProfileStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Matches current_profile_id, so it removes every row pointing at that profile,
                // zero or more, not a row chosen by _id.
                return "DELETE FROM activeProfilesNextTimes WHERE current_profile_id = ?";
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                return "DELETE FROM activeProfilesNextTimes";
            }
        };
    }

    /**
     * The converter is reached through its static INSTANCE, so no converter instance has to be
     * supplied to the database.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void clearActiveProfiles() {
        // Room throws here when called on the main thread unless the database was built to allow
        // main-thread queries.
        this.db.assertNotMainThread();
        SupportSQLiteStatement statement = this.deleteAllStatement.acquire();

        try {
            this.db.beginTransaction();

            try {
                statement.executeUpdateDelete();
                // Without this call endTransaction rolls the delete back.
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        } finally {
            // Released in the outer finally so the shared statement is returned even if
            // beginTransaction or the delete throws.
            this.deleteAllStatement.release(statement);
        }

    }

    @Override
    public List getActiveProfiles() {
        // No ORDER BY, so rows come back in whatever order SQLite yields; the query takes zero
        // arguments.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM activeProfilesNextTimes", 0);
        this.db.assertNotMainThread();
        Cursor _cursor = DBUtil.query(this.db, _statement, false, null);

        try {
            // Column indexes are resolved by name once before the loop; a missing column throws
            // IllegalArgumentException.
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            int _cursorIndexOfTimeOn = CursorUtil.getColumnIndexOrThrow(_cursor, "time_on");
            int _cursorIndexOfTimeOff = CursorUtil.getColumnIndexOrThrow(_cursor, "time_off");
            int _cursorIndexOfCurrentProfileId = CursorUtil.getColumnIndexOrThrow(_cursor, "current_profile_id");
            int _cursorIndexOfRepeated = CursorUtil.getColumnIndexOrThrow(_cursor, "repeated");
            // Sized to the row count; an empty table gives an empty list.
            List _result = new ArrayList(_cursor.getCount());

            while(_cursor.moveToNext()) {
                Integer _tmpId;
                if (_cursor.isNull(_cursorIndexOfId)) {
                    _tmpId = null;
                } else {
                    _tmpId = _cursor.getInt(_cursorIndexOfId);
                }

                Long _tmp;
                if (_cursor.isNull(_cursorIndexOfTimeOn)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimeOn);
                }

                // A NULL time_on reaches the converter as a null Long.
                Date _tmpTimeOn = DateMillisConverter.INSTANCE.toDate(_tmp);
                if (_cursor.isNull(_cursorIndexOfTimeOff)) {
                    _tmp = null;
                } else {
                    _tmp = _cursor.getLong(_cursorIndexOfTimeOff);
                }

                Date _tmpTimeOff = DateMillisConverter.INSTANCE.toDate(_tmp);
                int _tmpCurrentProfileId = _cursor.getInt(_cursorIndexOfCurrentProfileId);
                int _tmpRepeated = _cursor.getInt(_cursorIndexOfRepeated);
                _result.add(new ActiveProfilesNextTimeData(_tmpId, _tmpTimeOn, _tmpTimeOff, _tmpCurrentProfileId, _tmpRepeated));
            }

            return _result;
        } finally {
            // Cursor and query are freed even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteActiveProfile(long profileId) {
        this.db.assertNotMainThread();
        SupportSQLiteStatement _stmt = this.deleteByProfileStatement.acquire();
        // For example profileId 4 runs DELETE FROM activeProfilesNextTimes WHERE
        // current_profile_id = 4.
        _stmt.bindLong(1, profileId);

        try {
            this.db.beginTransaction();

            try {
                _stmt.executeUpdateDelete();
                this.db.setTransactionSuccessful();
            } finally {
                this.db.endTransaction();
            }
        } finally {
            this.deleteByProfileStatement.release(_stmt);
        }

    }

    @Override
    public long insertActiveProfile(ActiveProfilesNextTimeData item) {
        this.db.assertNotMainThread();
        this.db.beginTransaction();

        long _id;
        try {
            // Yields the SQLite row ID of the inserted or replacing row; it is kept only once the
            // transaction is marked successful.
            long _result = this.insertAdapter.insertAndReturnId(item);
            this.db.setTransactionSuccessful();
            _id = _result;
        } finally {
            // If the insert throws, setTransactionSuccessful is skipped, so ending the transaction
            // rolls back and the exception propagates.
            this.db.endTransaction();
        }

        return _id;
    }
}
