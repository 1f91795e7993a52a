/*
 * Implements the block-list storage contract on Room as Kotlin suspend functions over the
 * block_lists table. Each method binds its arguments, then hands a Callable to
 * CoroutinesRoom.execute with the caller's Continuation, so the SQL runs off the calling thread
 * and the method returns either the result or a suspension marker. Reads pass a cancellation
 * signal and false for the transaction flag; writes pass true and also open their own transaction
 * inside the callable. The callables reach the database and insert adapter through the two static
 * accessors.
 */
package app.database.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import app.contacts.model.BlockListData;

import kotlin.coroutines.Continuation;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import kotlin.Unit;

public final class BlockListDaoImpl implements BlockListDao {
    private final RoomDatabase db;
    private final EntityInsertionAdapter insertAdapter;

    /**
     * Accessor the anonymous Callables below use to reach the private database field.
     */
    static RoomDatabase getDb(BlockListDaoImpl dao) {
        return dao.db;
    }

    /**
     * Accessor the insert callable uses to reach the private insertion adapter.
     */
    static EntityInsertionAdapter getInsertAdapter(BlockListDaoImpl dao) {
        return dao.insertAdapter;
    }

    /**
     * This DAO binds only strings and numbers, so it needs no type converters.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public Object existsByStatusAndRange(int statusId, String rangeStart, String rangeEnd, Continuation continuation) {
        // EXISTS yields a single row holding 1 when at least one row matches all three conditions
        // and 0 otherwise.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND start_range = ? AND end_range = ?)", 3);
        _statement.bindLong(1, statusId);
        // A null binds NULL, and start_range = NULL is never true in SQL, so a null range makes
        // the check false.
        if (rangeStart == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, rangeStart);
        }

        if (rangeEnd == null) {
            _statement.bindNull(3);
        } else {
            _statement.bindString(3, rangeEnd);
        }

        // Lets Room cancel the running query when the awaiting coroutine is cancelled.
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        // false means this read is not wrapped in a transaction.
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable() {
            @Override
            public Boolean call() {
                Cursor _cursor = DBUtil.query(BlockListDaoImpl.getDb(BlockListDaoImpl.this), _statement, false, null);

                Boolean _result;
                try {
                    // These branches return a null Boolean only when no row or a NULL value comes
                    // back.
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }

                    Integer _tmp;
                    if (_cursor.isNull(0)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getInt(0);
                    }

                    if (_tmp == null) {
                        return null;
                    }

                    // Example: EXISTS returning 1 gives true, 0 gives false.
                    _result = _tmp.intValue() != 0;
                } finally {
                    _cursor.close();
                    // Released here rather than in the outer method because the callable still
                    // uses the bound statement when it runs later.
                    _statement.release();
                }

                return _result;
            }
        }, continuation);
    }

    @Override
    public Object existsByStatusAndPhone(int statusId, String phone, Continuation continuation) {
        // Same pattern as the range check: status and phone must both match exactly.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT * FROM block_lists WHERE status_id = ? AND phone = ?)", 2);
        _statement.bindLong(1, statusId);
        // A null phone compares as NULL and never matches, so the result is false.
        if (phone == null) {
            _statement.bindNull(2);
        } else {
            _statement.bindString(2, phone);
        }

        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable() {
            @Override
            public Boolean call() {
                Cursor _cursor = DBUtil.query(BlockListDaoImpl.getDb(BlockListDaoImpl.this), _statement, false, null);

                Boolean _result;
                try {
                    if (!_cursor.moveToFirst()) {
                        return null;
                    }

                    Integer _tmp;
                    if (_cursor.isNull(0)) {
                        _tmp = null;
                    } else {
                        _tmp = _cursor.getInt(0);
                    }

                    if (_tmp == null) {
                        return null;
                    }

                    _result = _tmp.intValue() != 0;
                } finally {
                    _cursor.close();
                    _statement.release();
                }

                return _result;
            }
        }, continuation);
    }

    @Override
    public Object deleteByIds(final ArrayList ids, Continuation continuation) {
        // true asks Room to run this write in a transaction context.
        return CoroutinesRoom.execute(this.db, true, new Callable() {
            @Override
            public Unit call() {
                // SQL is built per call because the number of placeholders follows the list size;
                // ids [3, 7, 9] give DELETE FROM block_lists WHERE _id in (?,?,?).
                StringBuilder _stringBuilder = StringUtil.newStringBuilder();
                _stringBuilder.append("DELETE FROM block_lists WHERE _id in (");
                StringUtil.appendPlaceholders(_stringBuilder, ids.size());
                _stringBuilder.append(")");
                String _sql = _stringBuilder.toString();
                // Compiled fresh instead of using a shared statement, since the SQL text changes
                // with each list length.
                SupportSQLiteStatement _stmt = BlockListDaoImpl.getDb(BlockListDaoImpl.this).compileStatement(_sql);
                // Bind indexes start at 1 and rise once per element, matching the placeholder
                // order.
                int _argIndex = 1;

                Integer _item;
                for(Iterator _iterator = ids.iterator(); _iterator.hasNext(); _argIndex++) {
                    _item = (Integer)_iterator.next();
                    // A null element binds NULL, which equals no _id, so it deletes nothing.
                    if (_item == null) {
                        _stmt.bindNull(_argIndex);
                    } else {
                        _stmt.bindLong(_argIndex, _item.intValue());
                    }
                }

                BlockListDaoImpl.getDb(BlockListDaoImpl.this).beginTransaction();

                Unit _result;
                try {
                    // Deletes every row whose _id is in the list in one statement; ids with no row
                    // are simply not matched.
                    _stmt.executeUpdateDelete();
                    BlockListDaoImpl.getDb(BlockListDaoImpl.this).setTransactionSuccessful();
                    _result = Unit.INSTANCE;
                } finally {
                    // Ending without the success mark rolls the delete back and lets the exception
                    // propagate.
                    BlockListDaoImpl.getDb(BlockListDaoImpl.this).endTransaction();
                }

                return _result;
            }
        }, continuation);
    }

    @Override
    public Object getByStatus(int statusId, Continuation continuation) {
        // Returns every row with the given status, in no defined order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM block_lists WHERE status_id = ?", 1);
        _statement.bindLong(1, statusId);
        CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
        return CoroutinesRoom.execute(this.db, false, _cancellationSignal, new Callable() {
            @Override
            public List call() {
                Cursor _cursor = DBUtil.query(BlockListDaoImpl.getDb(BlockListDaoImpl.this), _statement, false, null);

                List _rows;
                try {
                    // Column indexes are resolved by name once; a missing column throws
                    // IllegalArgumentException.
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                    int _cursorIndexOfStatusId = CursorUtil.getColumnIndexOrThrow(_cursor, "status_id");
                    int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
                    int _cursorIndexOfStartRange = CursorUtil.getColumnIndexOrThrow(_cursor, "start_range");
                    int _cursorIndexOfEndRange = CursorUtil.getColumnIndexOrThrow(_cursor, "end_range");
                    // Sized to the row count; no matching rows gives an empty list.
                    List _result = new ArrayList(_cursor.getCount());

                    while(_cursor.moveToNext()) {
                        Integer _tmpId;
                        if (_cursor.isNull(_cursorIndexOfId)) {
                            _tmpId = null;
                        } else {
                            _tmpId = _cursor.getInt(_cursorIndexOfId);
                        }

                        // status_id is read as a primitive int with no null check.
                        int _tmpStatusId = _cursor.getInt(_cursorIndexOfStatusId);
                        String _tmpPhone;
                        if (_cursor.isNull(_cursorIndexOfPhone)) {
                            _tmpPhone = null;
                        } else {
                            _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
                        }

                        String _tmpStartRange;
                        if (_cursor.isNull(_cursorIndexOfStartRange)) {
                            _tmpStartRange = null;
                        } else {
                            _tmpStartRange = _cursor.getString(_cursorIndexOfStartRange);
                        }

                        String _tmpEndRange;
                        if (_cursor.isNull(_cursorIndexOfEndRange)) {
                            _tmpEndRange = null;
                        } else {
                            _tmpEndRange = _cursor.getString(_cursorIndexOfEndRange);
                        }

                        // Argument order follows the column order: id, status, phone, start range,
                        // end range.
                        _result.add(new BlockListData(_tmpId, _tmpStatusId, _tmpPhone, _tmpStartRange, _tmpEndRange));
                    }

                    _rows = _result;
                } finally {
                    _cursor.close();
                    // Cursor and query are freed even when mapping a row throws.
                    _statement.release();
                }

                return _rows;
            }
        }, continuation);
    }

    @Override
    public Object insertBlockList(final BlockListData blockList, Continuation continuation) {
        // true asks Room to run the insert in a transaction context.
        return CoroutinesRoom.execute(this.db, true, new Callable() {
            @Override
            public Long call() {
                BlockListDaoImpl.getDb(BlockListDaoImpl.this).beginTransaction();

                Long _id;
                try {
                    // Row ID of the inserted or replacing row, boxed into the Long the coroutine
                    // resumes with.
                    long _result = BlockListDaoImpl.getInsertAdapter(BlockListDaoImpl.this).insertAndReturnId(blockList);
                    BlockListDaoImpl.getDb(BlockListDaoImpl.this).setTransactionSuccessful();
                    _id = _result;
                } finally {
                    // If the insert throws, no success mark was set, so the transaction rolls
                    // back.
                    BlockListDaoImpl.getDb(BlockListDaoImpl.this).endTransaction();
                }

                return _id;
            }
        }, continuation);
    }

    public BlockListDaoImpl(RoomDatabase __db) {
        this.db = __db;
        this.insertAdapter = new EntityInsertionAdapter(__db) {
            @Override
            protected String createQuery() {
                // OR REPLACE: a row conflicting with a uniqueness constraint replaces the existing
                // row instead of failing.
                return "INSERT OR REPLACE INTO `block_lists` (`_id`,`status_id`,`phone`,`start_range`,`end_range`) VALUES (?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                this.bindValues(statement, (BlockListData)entity);
            }

            // Binds in the column order of the query above; both lists must change together.
            protected void bindValues(SupportSQLiteStatement statement, BlockListData entity) {
                // A null id binds SQL NULL; otherwise the Integer is widened to long.
                if (entity.getId() == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindLong(1, entity.getId().intValue());
                }

                // status_id is a primitive int, so it is always bound as a number.
                statement.bindLong(2, entity.getStatusId());
                // Each string field binds NULL when absent instead of passing null to bindString.
                if (entity.getPhone() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getPhone());
                }

                if (entity.getStartRange() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getStartRange());
                }

                if (entity.getEndRange() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.getEndRange());
                }

            }
        };
    }
}
