/*
 * Persists status rows through Room and builds StatusesBundle objects that join each visible
 * status with its related rows. Writes and one-shot reads run either synchronously on the caller's
 * thread or inside CoroutinesRoom.execute transactions. The two observe methods return Flows that
 * rerun their query whenever a watched table changes. The bundle Flow reads the statuses cursor
 * twice: a first pass collects keys into LongSparseArray maps, the fetch helpers fill those maps
 * with one IN query per map (split into chunks when too large), and a second pass assembles the
 * bundles from the filled maps.
 */
package app.database.dao;

import android.database.Cursor;

import app.contacts.model.BlockListData;
import app.contacts.model.ContactListsData;
import app.contacts.model.MessageData;
import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;

import androidx.collection.LongSparseArray;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.RelationUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.Flow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;


import kotlin.Unit;

/**
 * Reads and writes the statuses table and, for observeVisibleStatusBundles, loads the matching
 * messages, contact_lists_2 and block_lists rows alongside it. The binders and readers rely on
 * fixed column positions, so any column change must be made in the SQL strings and the index-based
 * code together.
 */
public final class StatusDaoImpl implements ProfileDao {
    /**
     * Handle that every statement, query and transaction in this class goes through, and the
     * database each DBUtil.query cursor is opened against.
     */
    private final RoomDatabase database;
    /**
     * Insert adapter whose bind callback delegates to bindInsert, so the column list in its SQL
     * and the index order in bindInsert must match position by position.
     */
    private final EntityInsertionAdapter insertionAdapter;
    /**
     * Update adapter whose SQL sets all 25 columns and then matches on _id; bindUpdate fills
     * placeholders 1 to 25 and then 26 for the WHERE clause.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;
    /**
     * Reusable DELETE by _id, borrowed with acquire() and handed back with release() inside
     * deleteStatus.
     */
    private final SharedSQLiteStatement deleteByIdStatement;
    /**
     * Reusable statement that sets message_id on one row: placeholder 1 takes the new message id
     * and placeholder 2 the row's _id.
     */
    private final SharedSQLiteStatement updateMessageIdStatement;
    /**
     * Reusable statement that rewrites the name, message_id, keyword and most respond_to_* columns
     * of one row, with placeholder 21 taking the _id to match. It leaves _id, type, is_default,
     * visible and respond_to_calls as they are.
     */
    private final SharedSQLiteStatement updateStatusStatement;

    /**
     * Builds the adapters and shared statements up front against the given database. Each
     * anonymous class supplies only SQL text and, for the two adapters, a binder; Room compiles
     * the SQL when a statement is first acquired.
     */
    public StatusDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.insertionAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // With OR REPLACE, a row that conflicts with an existing one on _id or any other
                // unique constraint replaces that row instead of failing. Inserting an edited
                // status with its old id therefore overwrites it. The 25 placeholders follow the
                // column order written here.
                return "INSERT OR REPLACE INTO `statuses` (`_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Object entity) {
                // The adapter passes entities in untyped, so this cast expects every element to be
                // a StatusesData; any other object throws ClassCastException here.
                StatusDaoImpl.this.bindInsert(statement, (StatusesData) entity);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // OR ABORT makes a constraint violation fail only this statement. The SET _id and
                // the WHERE _id both take the entity's record id, so the row keeps its key; when
                // no row has that id, nothing changes.
                return "UPDATE OR ABORT `statuses` SET `_id` = ?,`type` = ?,`name` = ?,`message_id` = ?,`is_default` = ?,`keywords` = ?,`is_keyword_part_of_sentence` = ?,`visible` = ?,`respond_to_calls` = ?,`respond_to_sms` = ?,`respond_to_whatsapp` = ?,`respond_to_whatsapp_business` = ?,`respond_to_facebook` = ?,`respond_to_google_voice` = ?,`respond_to_hangouts` = ?,`respond_to_instagram` = ?,`respond_to_telegram` = ?,`respond_to_linkedin` = ?,`respond_to_viber` = ?,`respond_to_skype` = ?,`respond_to_line` = ?,`respond_to_kakao_talk` = ?,`respond_to_signal` = ?,`respond_to_discord` = ?,`respond_to_ms_teams` = ? WHERE `_id` = ?";
            }

            @Override
            protected void bind(final SupportSQLiteStatement statement, final Object entity) {
                // Uses the same cast as the insert adapter; bindUpdate additionally binds
                // placeholder 26 for the WHERE clause.
                StatusDaoImpl.this.bindUpdate(statement, (StatusesData) entity);
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM statuses WHERE _id = ?";
            }
        };
        this.updateMessageIdStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "UPDATE statuses SET message_id = ? WHERE _id = ?";
            }
        };
        this.updateStatusStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholders 1 to 20 take the new values in the order they are listed, and 21
                // takes the _id of the row to change.
                return "UPDATE statuses SET name = ?, message_id = ?, keywords = ?, is_keyword_part_of_sentence = ?, respond_to_sms = ?, respond_to_whatsapp = ?, respond_to_whatsapp_business = ?, respond_to_facebook = ?, respond_to_google_voice = ?, respond_to_hangouts = ?, respond_to_instagram = ?, respond_to_telegram = ?, respond_to_linkedin = ?, respond_to_viber = ?, respond_to_skype = ?, respond_to_line = ?, respond_to_kakao_talk = ?, respond_to_signal = ?, respond_to_discord = ?, respond_to_ms_teams = ? WHERE _id = ?";
            }
        };
    }

    /**
     * An empty list: every column maps straight to a number or a string that is read and bound
     * directly, so no converter classes are involved.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    /**
     * Adapts fetchBlockLists to the Unit-returning callback that
     * RelationUtil.recursiveFetchLongSparseArray calls once for each chunk.
     */
    private Unit fetchBlockListsAsUnit(LongSparseArray blockListsByStatusId) {
        fetchBlockLists(blockListsByStatusId);
        return Unit.INSTANCE;
    }

    /**
     * Chunk callback for fetchContactLists, shaped like the block-list callback above.
     */
    private Unit fetchContactListsAsUnit(LongSparseArray contactListsByStatusId) {
        fetchContactLists(contactListsByStatusId);
        return Unit.INSTANCE;
    }

    /**
     * Chunk callback for fetchMessages. The chunk it receives holds only keys, and the chunking
     * helper merges the filled chunk back into the full map.
     */
    private Unit fetchMessagesAsUnit(LongSparseArray messagesById) {
        fetchMessages(messagesById);
        return Unit.INSTANCE;
    }

    /**
     * Fills each ArrayList value with the block_lists rows whose status_id equals its key. The
     * caller puts a fresh empty list under every wanted status id first. The lists are filled in
     * place, so the caller's map holds the results afterwards without a copy step.
     */
    private void fetchBlockLists(LongSparseArray blockListsByStatusId) {
        // With no keys there is nothing to match, so no query runs and the map stays as it was
        // given.
        if (blockListsByStatusId.isEmpty()) {
            return;
        }
        // Room's MAX_BIND_PARAMETER_CNT is 999, so 1500 keys, for example, come back as one chunk
        // of 999 and one of 501, each small enough for a single query. The true flag marks the
        // values as lists shared between each chunk and this map, so filling them in a chunk fills
        // them here.
        if (blockListsByStatusId.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Too many keys for one query's bind parameters: load them in chunks
            RelationUtil.recursiveFetchLongSparseArray(blockListsByStatusId, true, chunk -> fetchBlockListsAsUnit((LongSparseArray) chunk));
            // Returns so that the full-size map is not also sent as one oversized statement.
            return;
        }
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT `_id`,`status_id`,`phone`,`start_range`,`end_range` FROM `block_lists` WHERE `status_id` IN (");
        int keyCount = blockListsByStatusId.size();
        // With 3 keys this appends "?,?,?", giving IN (?,?,?).
        StringUtil.appendPlaceholders(stringBuilder, keyCount);
        stringBuilder.append(")");
        // The second argument is the number of bind arguments the query will hold and must equal
        // keyCount.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(stringBuilder.toString(), keyCount);
        // SQLite bind indices start at 1, so key i is bound at index i + 1.
        int argIndex = 1;
        // The map is not changed inside this loop, so size() stays equal to keyCount.
        for (int i = 0; i < blockListsByStatusId.size(); i++) {
            query.bindLong(argIndex, blockListsByStatusId.keyAt(i));
            argIndex++;
        }
        // Runs without a cancellation signal; the finally below closes the cursor whatever happens
        // while reading.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Only status_id is looked up by name, and only to match rows to keys. The entity
            // fields below read fixed positions 0 to 4 that follow the SELECT list, so reordering
            // that list means changing those indices as well.
            int statusIdIndex = CursorUtil.getColumnIndex(cursor, "status_id");
            // If the column is missing, nothing is added and every list stays empty; the finally
            // still closes the cursor.
            if (statusIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // A row whose status_id is not a key gets null here and is skipped. For example,
                // keys {4, 7} and two rows with status_id 7 leave the list for 7 with two entries
                // and the list for 4 empty.
                ArrayList blockLists = (ArrayList) blockListsByStatusId.get(cursor.getLong(statusIdIndex));
                if (blockLists != null) {
                    Integer id = null;
                    // _id may be NULL, so it is kept as a nullable Integer; the text columns below
                    // are read with the same null check.
                    if (!cursor.isNull(0)) {
                        id = cursor.getInt(0);
                    }
                    // status_id comes from position 1, the column already used for the lookup, and
                    // is read here again as an int for the entity.
                    int statusId = cursor.getInt(1);
                    String phone;
                    if (cursor.isNull(2)) {
                        phone = null;
                    } else {
                        phone = cursor.getString(2);
                    }
                    String startRange;
                    if (cursor.isNull(3)) {
                        startRange = null;
                    } else {
                        startRange = cursor.getString(3);
                    }
                    String endRange;
                    if (cursor.isNull(4)) {
                        endRange = null;
                    } else {
                        endRange = cursor.getString(4);
                    }
                    BlockListData blockListData = new BlockListData(id, statusId, phone, startRange, endRange);
                    blockLists.add(blockListData);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Applies the same scheme as fetchBlockLists to contact_lists_2. Each key is a status _id
     * whose empty list is filled in place with the matching rows, read from positions 0 to 6 of
     * this method's SELECT.
     */
    private void fetchContactLists(LongSparseArray contactListsByStatusId) {
        if (contactListsByStatusId.isEmpty()) {
            return;
        }
        // Chunked as in fetchBlockLists; the true flag again means the lists are shared, so the
        // results land in this map.
        if (contactListsByStatusId.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Too many keys for one query's bind parameters: load them in chunks
            RelationUtil.recursiveFetchLongSparseArray(contactListsByStatusId, true, chunk -> fetchContactListsAsUnit((LongSparseArray) chunk));
            return;
        }
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        stringBuilder.append("SELECT `_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id` FROM `contact_lists_2` WHERE `status_id` IN (");
        int keyCount = contactListsByStatusId.size();
        StringUtil.appendPlaceholders(stringBuilder, keyCount);
        stringBuilder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(stringBuilder.toString(), keyCount);
        int argIndex = 1;
        // Binds the keys in the map's key order, one per placeholder, starting at index 1.
        for (int i = 0; i < contactListsByStatusId.size(); i++) {
            query.bindLong(argIndex, contactListsByStatusId.keyAt(i));
            argIndex++;
        }
        // The finally below closes the cursor even if a read throws.
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // If status_id is absent, no rows are matched and the lists remain empty.
            int statusIdIndex = CursorUtil.getColumnIndex(cursor, "status_id");
            if (statusIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                // Rows are attached by status_id; a key with no rows keeps the empty list the
                // caller put there.
                ArrayList contactLists = (ArrayList) contactListsByStatusId.get(cursor.getLong(statusIdIndex));
                if (contactLists != null) {
                    Integer id = null;
                    if (!cursor.isNull(0)) {
                        id = cursor.getInt(0);
                    }
                    int statusId = cursor.getInt(1);
                    // type, contact_id and message_id are read as plain ints with no null check,
                    // unlike _id, lookup and display_name.
                    int type = cursor.getInt(2);
                    String lookup;
                    if (cursor.isNull(3)) {
                        lookup = null;
                    } else {
                        lookup = cursor.getString(3);
                    }
                    int contactId = cursor.getInt(4);
                    String displayName;
                    if (cursor.isNull(5)) {
                        displayName = null;
                    } else {
                        displayName = cursor.getString(5);
                    }
                    int messageId = cursor.getInt(6);
                    // The order of the constructor arguments follows the SELECT list above.
                    ContactListsData contactListsData = new ContactListsData(id, statusId, type, lookup, contactId, displayName, messageId);
                    contactLists.add(contactListsData);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Unlike the two list fetchers, this one replaces values. The keys are message _id values
     * mapped to null placeholders, and each row found is put under its own _id, so ids with no
     * messages row keep null.
     */
    private void fetchMessages(LongSparseArray messagesById) {
        if (messagesById.isEmpty()) {
            return;
        }
        // The false flag tells the chunking helper that values are replaced rather than shared, so
        // it copies each chunk's results back into this map after the callback.
        if (messagesById.size() > RoomDatabase.MAX_BIND_PARAMETER_CNT) {
            // Too many keys for one query's bind parameters: load them in chunks
            RelationUtil.recursiveFetchLongSparseArray(messagesById, false, chunk -> fetchMessagesAsUnit((LongSparseArray) chunk));
            return;
        }
        StringBuilder stringBuilder = StringUtil.newStringBuilder();
        // The reads below use positions 0 to 3 in this column order.
        stringBuilder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        int keyCount = messagesById.size();
        StringUtil.appendPlaceholders(stringBuilder, keyCount);
        stringBuilder.append(")");
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(stringBuilder.toString(), keyCount);
        int argIndex = 1;
        for (int i = 0; i < messagesById.size(); i++) {
            // Binds the message ids into indices 1 to keyCount in the map's key order.
            query.bindLong(argIndex, messagesById.keyAt(i));
            argIndex++;
        }
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // The key is read from _id by name, which is also position 0, read again below as the
            // entity id.
            int idColumnIndex = CursorUtil.getColumnIndex(cursor, "_id");
            // Without an _id column no placeholder can be matched, so every value stays null.
            if (idColumnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                Long key = null;
                if (!cursor.isNull(idColumnIndex)) {
                    key = cursor.getLong(idColumnIndex);
                }
                // A NULL _id cannot be a key and is skipped; containsKey makes sure only requested
                // ids are written into the map.
                if (key == null || !messagesById.containsKey(key)) {
                    continue;
                }
                Integer id = null;
                if (!cursor.isNull(0)) {
                    id = cursor.getInt(0);
                }
                int type = cursor.getInt(1);
                String message;
                if (cursor.isNull(2)) {
                    message = null;
                } else {
                    message = cursor.getString(2);
                }
                // _statusId at position 3 is read as a plain int.
                int statusId = cursor.getInt(3);
                MessageData messageData = new MessageData(id, type, message, statusId);
                // put overwrites the null placeholder for this id; if several rows came back with
                // the same id, the last one read would win.
                messagesById.put(key, messageData);
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Deletes the rows whose _id equals statusId and returns, through the continuation, the count
     * that executeUpdateDelete reports, which is 0 when no row matched. The true flag asks
     * CoroutinesRoom to run the callable in a transaction context.
     */
    @Override
    public Object deleteStatus(final int statusId, final Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Integer>() {
            @Override
            public final Integer call() {
                // Borrows the shared compiled statement, and placeholder 1 then takes statusId
                // widened to long.
                final SupportSQLiteStatement statement = deleteByIdStatement.acquire();
                statement.bindLong(1, statusId);
                Integer updatedRows;
                try {
                    database.beginTransaction();
                    try {
                        // executeUpdateDelete returns the number of affected rows, which is boxed
                        // into updatedRows and returned.
                        updatedRows = statement.executeUpdateDelete();
                        // database.setTransactionSuccessful() is reached only if the statement's executeUpdateDelete() did not throw.
                        // database.endTransaction() in the finally runs on every path.
                        database.setTransactionSuccessful();
                    } finally {
                        // Commits when the transaction was marked successful and otherwise rolls
                        // the delete back.
                        database.endTransaction();
                    }
                } finally {
                    // The statement taken with acquire() is passed back through release() in the outer
                    // finally, so it is handed back even when the delete or setTransactionSuccessful() throws.
                    deleteByIdStatement.release(statement);
                }
                return updatedRows;
            }
        }, continuation);
    }

    /**
     * Inserts every element of the list in one transaction through the INSERT OR REPLACE adapter.
     * If one insert throws, none of them are kept; an empty list commits a transaction with no
     * writes.
     */
    @Override
    public Object insertStatuses(final List statuses, final Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public final Unit call() {
                database.beginTransaction();
                try {
                    // Each element is bound through bindInsert. An element that is not a
                    // StatusesData throws ClassCastException and rolls back the earlier inserts of
                    // this call.
                    insertionAdapter.insert(statuses);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Ends the transaction on every path; if setTransactionSuccessful did not run,
                    // the inserts are rolled back.
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Returns the status with the given _id, or null when no row has it. It runs on the calling
     * thread, which must not be the main thread.
     */
    @Override
    public StatusesData getStatus(final int statusId) {
        final StatusesData profileData;
        // The query is taken from Room's shared pool and released in the finally, together with
        // closing the cursor.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM statuses WHERE _id = ?", 1);
        query.bindLong(1, statusId);
        // Room throws here when called on the main thread, unless the database was built to allow
        // main-thread queries.
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // Columns are resolved by name because SELECT * leaves their order to the table
            // definition. A missing column throws IllegalArgumentException before any row is read.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
            int keywordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            int isKeywordPartOfSentenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_keyword_part_of_sentence");
            int visibleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visible");
            int respondToCallsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_calls");
            int respondToSmsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_sms");
            int respondToWhatsappIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp");
            int respondToWhatsappBusinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp_business");
            int respondToFacebookIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_facebook");
            int respondToGoogleVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_google_voice");
            int respondToHangoutsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_hangouts");
            int respondToInstagramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_instagram");
            int respondToTelegramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_telegram");
            int respondToLinkedinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_linkedin");
            int respondToViberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_viber");
            int respondToSkypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_skype");
            int respondToLineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_line");
            int respondToKakaoTalkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_kakao_talk");
            int respondToSignalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_signal");
            int respondToDiscordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_discord");
            int respondToMsTeamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_ms_teams");
            // Only the first row is read, so even if several rows matched, a single status would
            // be returned.
            if (cursor.moveToFirst()) {
                // _id, type, name and keywords may be NULL and are kept as nullable values; all
                // other columns are read as plain ints.
                Integer id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getInt(idIndex);
                }
                Integer type;
                if (cursor.isNull(typeIndex)) {
                    type = null;
                } else {
                    type = cursor.getInt(typeIndex);
                }
                String name;
                if (cursor.isNull(nameIndex)) {
                    name = null;
                } else {
                    name = cursor.getString(nameIndex);
                }
                int messageId = cursor.getInt(messageIdIndex);
                int isDefault = cursor.getInt(isDefaultIndex);
                String keywords;
                if (cursor.isNull(keywordsIndex)) {
                    keywords = null;
                } else {
                    keywords = cursor.getString(keywordsIndex);
                }
                int isKeywordPartOfSentence = cursor.getInt(isKeywordPartOfSentenceIndex);
                int visible = cursor.getInt(visibleIndex);
                int respondToCalls = cursor.getInt(respondToCallsIndex);
                int respondToSms = cursor.getInt(respondToSmsIndex);
                int respondToWhatsapp = cursor.getInt(respondToWhatsappIndex);
                final int respondToWhatsappBusiness = cursor.getInt(respondToWhatsappBusinessIndex);
                final int respondToFacebook = cursor.getInt(respondToFacebookIndex);
                final int respondToGoogleVoice = cursor.getInt(respondToGoogleVoiceIndex);
                final int respondToHangouts = cursor.getInt(respondToHangoutsIndex);
                final int respondToInstagram = cursor.getInt(respondToInstagramIndex);
                final int respondToTelegram = cursor.getInt(respondToTelegramIndex);
                final int respondToLinkedin = cursor.getInt(respondToLinkedinIndex);
                final int respondToViber = cursor.getInt(respondToViberIndex);
                final int respondToSkype = cursor.getInt(respondToSkypeIndex);
                final int respondToLine = cursor.getInt(respondToLineIndex);
                final int respondToKakaoTalk = cursor.getInt(respondToKakaoTalkIndex);
                final int respondToSignal = cursor.getInt(respondToSignalIndex);
                final int respondToDiscord = cursor.getInt(respondToDiscordIndex);
                final int respondToMsTeams = cursor.getInt(respondToMsTeamsIndex);
                // The argument order must match the StatusesData constructor, which follows the
                // table's column order.
                profileData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
            } else {
                profileData = null;
            }
            return profileData;
        } finally {
            cursor.close();
            // Hands the query back to Room's pool after the cursor is closed.
            query.release();
        }
    }

    /**
     * Returns the status with the lowest _id, or null when the table is empty.
     */
    @Override
    public StatusesData getFirstStatus() {
        // Selects every row in ascending _id order, but only the first row is read: for ids 3, 5
        // and 9, the status with id 3 is returned.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM statuses ORDER BY _id ASC", 0);
        database.assertNotMainThread();
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
            int keywordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
            int isKeywordPartOfSentenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_keyword_part_of_sentence");
            int visibleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visible");
            int respondToCallsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_calls");
            int respondToSmsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_sms");
            int respondToWhatsappIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp");
            int respondToWhatsappBusinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp_business");
            int respondToFacebookIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_facebook");
            int respondToGoogleVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_google_voice");
            int respondToHangoutsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_hangouts");
            int respondToInstagramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_instagram");
            int respondToTelegramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_telegram");
            int respondToLinkedinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_linkedin");
            int respondToViberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_viber");
            int respondToSkypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_skype");
            int respondToLineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_line");
            int respondToKakaoTalkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_kakao_talk");
            int respondToSignalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_signal");
            int respondToDiscordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_discord");
            int respondToMsTeamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_ms_teams");
            // Stays null when moveToFirst finds no rows.
            StatusesData statusesData = null;
            if (cursor.moveToFirst()) {
                Integer id;
                if (cursor.isNull(idIndex)) {
                    id = null;
                } else {
                    id = cursor.getInt(idIndex);
                }
                Integer type;
                if (cursor.isNull(typeIndex)) {
                    type = null;
                } else {
                    type = cursor.getInt(typeIndex);
                }
                String name;
                if (cursor.isNull(nameIndex)) {
                    name = null;
                } else {
                    name = cursor.getString(nameIndex);
                }
                int messageId = cursor.getInt(messageIdIndex);
                int isDefault = cursor.getInt(isDefaultIndex);
                String keywords;
                if (cursor.isNull(keywordsIndex)) {
                    keywords = null;
                } else {
                    keywords = cursor.getString(keywordsIndex);
                }
                int isKeywordPartOfSentence = cursor.getInt(isKeywordPartOfSentenceIndex);
                int visible = cursor.getInt(visibleIndex);
                int respondToCalls = cursor.getInt(respondToCallsIndex);
                int respondToSms = cursor.getInt(respondToSmsIndex);
                int respondToWhatsapp = cursor.getInt(respondToWhatsappIndex);
                final int respondToWhatsappBusiness = cursor.getInt(respondToWhatsappBusinessIndex);
                final int respondToFacebook = cursor.getInt(respondToFacebookIndex);
                final int respondToGoogleVoice = cursor.getInt(respondToGoogleVoiceIndex);
                final int respondToHangouts = cursor.getInt(respondToHangoutsIndex);
                final int respondToInstagram = cursor.getInt(respondToInstagramIndex);
                final int respondToTelegram = cursor.getInt(respondToTelegramIndex);
                final int respondToLinkedin = cursor.getInt(respondToLinkedinIndex);
                final int respondToViber = cursor.getInt(respondToViberIndex);
                final int respondToSkype = cursor.getInt(respondToSkypeIndex);
                final int respondToLine = cursor.getInt(respondToLineIndex);
                final int respondToKakaoTalk = cursor.getInt(respondToKakaoTalkIndex);
                final int respondToSignal = cursor.getInt(respondToSignalIndex);
                final int respondToDiscord = cursor.getInt(respondToDiscordIndex);
                int respondToMsTeams = cursor.getInt(respondToMsTeamsIndex);
                statusesData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
            }
            return statusesData;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Reports whether any row's name equals the given string, compared with SQL = under the
     * column's collation.
     */
    @Override
    public boolean hasStatusNamed(final String name) {
        // count(*) > 0 makes SQLite return a single 0 or 1, so only the first column of the first
        // row is read.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT count(*) > 0 FROM statuses WHERE name = ?", 1);
        if (name == null) {
            // A null name binds NULL, and name = NULL is never true in SQL, so the count is 0 and
            // false is returned.
            query.bindNull(1);
        } else {
            query.bindString(1, name);
        }
        database.assertNotMainThread();
        boolean exists = false;
        Cursor cursor = DBUtil.query(database, query, false, null);
        try {
            // An aggregate yields one row, but moveToFirst is still checked so that an empty
            // cursor gives false rather than a read error.
            if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                exists = true;
            }
            return exists;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Inserts one status with INSERT OR REPLACE inside a transaction and returns, through the
     * continuation, the row id that the adapter reports for this insert.
     */
    @Override
    public Object insertStatus(final StatusesData statusesData, final Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Long>() {
            @Override
            public final Long call() {
                Long rowId;
                database.beginTransaction();
                try {
                    // insertAndReturnId binds the entity through bindInsert, runs the insert and
                    // boxes the resulting row id as a Long.
                    rowId = insertionAdapter.insertAndReturnId(statusesData);
                    database.setTransactionSuccessful();
                } finally {
                    // Rolls back unless setTransactionSuccessful ran.
                    database.endTransaction();
                }
                return rowId;
            }
        }, continuation);
    }

    /**
     * Emits the statuses of the given type with visible = 1, then emits a fresh list each time
     * Room sees the statuses table change. Only statuses is watched, so writes to other tables
     * alone trigger nothing.
     */
    @Override
    public Flow observeVisibleStatuses(final int statusType) {
        // The query is acquired once for the whole life of the Flow and rerun on each emission; it
        // is handed back in the callable's finalize method.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM statuses WHERE type = ? AND visible = 1", 1);
        query.bindLong(1, statusType);
        // Room's invalidation tracker reruns the callable whenever a table listed here is written.
        final String[] tableNames = new String[]{"statuses"};
        // false: each run queries without opening a transaction.
        return CoroutinesRoom.createFlow(database, false, tableNames, new Callable<List<StatusesData>>() {
            @Override
            public List<StatusesData> call() {
                final Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                    final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                    final int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                    final int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                    final int keywordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
                    final int isKeywordPartOfSentenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_keyword_part_of_sentence");
                    final int visibleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visible");
                    final int respondToCallsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_calls");
                    final int respondToSmsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_sms");
                    final int respondToWhatsappIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp");
                    final int respondToWhatsappBusinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp_business");
                    final int respondToFacebookIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_facebook");
                    final int respondToGoogleVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_google_voice");
                    final int respondToHangoutsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_hangouts");
                    final int respondToInstagramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_instagram");
                    final int respondToTelegramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_telegram");
                    final int respondToLinkedinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_linkedin");
                    final int respondToViberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_viber");
                    final int respondToSkypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_skype");
                    final int respondToLineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_line");
                    final int respondToKakaoTalkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_kakao_talk");
                    final int respondToSignalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_signal");
                    final int respondToDiscordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_discord");
                    final int respondToMsTeamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_ms_teams");
                    // Sizing the list by the row count avoids growth while the loop appends. With
                    // no matching rows an empty list is emitted, never null.
                    final List<StatusesData> statuses = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        Integer id;
                        if (cursor.isNull(idIndex)) {
                            id = null;
                        } else {
                            id = cursor.getInt(idIndex);
                        }
                        Integer type;
                        if (cursor.isNull(typeIndex)) {
                            type = null;
                        } else {
                            type = cursor.getInt(typeIndex);
                        }
                        String name;
                        if (cursor.isNull(nameIndex)) {
                            name = null;
                        } else {
                            name = cursor.getString(nameIndex);
                        }
                        int messageId = cursor.getInt(messageIdIndex);
                        int isDefault = cursor.getInt(isDefaultIndex);
                        String keywords;
                        if (cursor.isNull(keywordsIndex)) {
                            keywords = null;
                        } else {
                            keywords = cursor.getString(keywordsIndex);
                        }
                        int isKeywordPartOfSentence = cursor.getInt(isKeywordPartOfSentenceIndex);
                        int visible = cursor.getInt(visibleIndex);
                        int respondToCalls = cursor.getInt(respondToCallsIndex);
                        int respondToSms = cursor.getInt(respondToSmsIndex);
                        int respondToWhatsapp = cursor.getInt(respondToWhatsappIndex);
                        final int respondToWhatsappBusiness = cursor.getInt(respondToWhatsappBusinessIndex);
                        final int respondToFacebook = cursor.getInt(respondToFacebookIndex);
                        final int respondToGoogleVoice = cursor.getInt(respondToGoogleVoiceIndex);
                        final int respondToHangouts = cursor.getInt(respondToHangoutsIndex);
                        final int respondToInstagram = cursor.getInt(respondToInstagramIndex);
                        final int respondToTelegram = cursor.getInt(respondToTelegramIndex);
                        final int respondToLinkedin = cursor.getInt(respondToLinkedinIndex);
                        final int respondToViber = cursor.getInt(respondToViberIndex);
                        final int respondToSkype = cursor.getInt(respondToSkypeIndex);
                        final int respondToLine = cursor.getInt(respondToLineIndex);
                        final int respondToKakaoTalk = cursor.getInt(respondToKakaoTalkIndex);
                        final int respondToSignal = cursor.getInt(respondToSignalIndex);
                        final int respondToDiscord = cursor.getInt(respondToDiscordIndex);
                        final int respondToMsTeams = cursor.getInt(respondToMsTeamsIndex);
                        final StatusesData statusesData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
                        statuses.add(statusesData);
                    }
                    return statuses;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pooled query is reused by every rerun, so it is returned only when the
                // callable itself is collected.
                query.release();
            }
        });
    }

    /**
     * Writes all 25 columns of the given status over the row with the same _id, inside a
     * transaction. A status with no matching row changes nothing and raises no error.
     */
    @Override
    public Object updateStatus(final StatusesData statusesData, final Continuation continuation) {
        return CoroutinesRoom.execute(database, true, new Callable<Unit>() {
            @Override
            public Unit call() {
                database.beginTransaction();
                try {
                    // handle binds through bindUpdate and runs the UPDATE; the row count it
                    // returns is not passed on.
                    updateAdapter.handle(statusesData);
                    database.setTransactionSuccessful();
                    return Unit.INSTANCE;
                } finally {
                    // Rolls back if handle threw before the transaction was marked successful.
                    database.endTransaction();
                }
            }
        }, continuation);
    }

    /**
     * Emits StatusesBundle lists for the visible statuses of the given type. Each bundle holds the
     * status, its message looked up by message_id, and the contact_lists_2 and block_lists rows
     * whose status_id is the status's _id.
     */
    @Override
    public Flow observeVisibleStatusBundles(final int statusType) {
        // Uses the same pooled-query lifetime as observeVisibleStatuses; the query is released in
        // finalize below.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM statuses WHERE type = ? AND visible = 1", 1);
        query.bindLong(1, statusType);
        // All four tables are watched, so a change in messages, contact lists or block lists also
        // produces a fresh bundle list.
        final String[] tableNames = new String[]{"messages", "contact_lists_2", "block_lists", "statuses"};
        // true runs each emission in a transaction context. The callable also opens its own
        // transaction, so the statuses rows and their related rows are read together.
        return CoroutinesRoom.createFlow(database, true, tableNames, new Callable<List<StatusesBundle>>() {
            @Override
            protected void finalize() {
                // Returned to the pool only when the callable is collected.
                query.release();
            }

            @Override
            public List<StatusesBundle> call() {
                // The main query, the three fetches and the bundle building all run after beginTransaction(). setTransactionSuccessful()
                // is reached only if none of them throws, and endTransaction() runs in every case.
                database.beginTransaction();
                try {
                    // This cursor is walked twice, first for keys and then for entities, so it
                    // stays open until the finally below.
                    final Cursor cursor = DBUtil.query(database, query, true, null);
                    try {
                        // Resolved by name as elsewhere; messageIdIndex and idIndex also supply
                        // the keys for the three related maps.
                        final int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                        final int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int nameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int messageIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                        final int isDefaultIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_default");
                        final int keywordsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "keywords");
                        final int isKeywordPartOfSentenceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "is_keyword_part_of_sentence");
                        final int visibleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "visible");
                        final int respondToCallsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_calls");
                        final int respondToSmsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_sms");
                        final int respondToWhatsappIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp");
                        final int respondToWhatsappBusinessIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_whatsapp_business");
                        final int respondToFacebookIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_facebook");
                        final int respondToGoogleVoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_google_voice");
                        final int respondToHangoutsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_hangouts");
                        final int respondToInstagramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_instagram");
                        final int respondToTelegramIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_telegram");
                        final int respondToLinkedinIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_linkedin");
                        final int respondToViberIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_viber");
                        final int respondToSkypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_skype");
                        final int respondToLineIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_line");
                        final int respondToKakaoTalkIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_kakao_talk");
                        final int respondToSignalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_signal");
                        final int respondToDiscordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_discord");
                        final int respondToMsTeamsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "respond_to_ms_teams");
                        // Keys are message ids; the values start as null and are replaced by
                        // MessageData in fetchMessages.
                        final LongSparseArray messagesById = new LongSparseArray();
                        // Keys are status _id values; the values are ArrayList objects filled in
                        // place with contact list rows.
                        final LongSparseArray contactListsByStatusId = new LongSparseArray();
                        // Same shape as the contact list map, but for block_lists rows.
                        final LongSparseArray blockListsByStatusId = new LongSparseArray();
                        // First pass: collect the keys of the related rows
                        while (cursor.moveToNext()) {
                            // Repeated message ids collapse into one key, so each message is
                            // fetched once even when several statuses share it.
                            messagesById.put(cursor.getLong(messageIdIndex), null);
                            Long contactListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                contactListsKey = cursor.getLong(idIndex);
                            }
                            // containsKey keeps an existing list from being replaced when an id
                            // repeats; a NULL _id adds no key.
                            if (contactListsKey != null && !contactListsByStatusId.containsKey(contactListsKey)) {
                                contactListsByStatusId.put(contactListsKey, new ArrayList());
                            }
                            Long blockListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                blockListsKey = cursor.getLong(idIndex);
                            }
                            // Guarded in the same way as the contact list map, so a repeated id
                            // keeps its first list.
                            if (blockListsKey != null && !blockListsByStatusId.containsKey(blockListsKey)) {
                                blockListsByStatusId.put(blockListsKey, new ArrayList());
                            }
                        }
                        // Rewinds to before the first row so that the second loop's moveToNext
                        // starts at row 0 again. Without it, the second pass would see no rows and
                        // emit an empty list.
                        cursor.moveToPosition(-1);
                        // The three fetches run inside the same transaction as the statuses query
                        // and fill the maps before any bundle is built.
                        fetchMessages(messagesById);
                        fetchContactLists(contactListsByStatusId);
                        fetchBlockLists(blockListsByStatusId);
                        // Second pass: build the statuses together with their related rows
                        final List<StatusesBundle> bundles = new ArrayList<>(cursor.getCount());
                        while (cursor.moveToNext()) {
                            Integer id;
                            if (cursor.isNull(idIndex)) {
                                id = null;
                            } else {
                                id = cursor.getInt(idIndex);
                            }
                            Integer type;
                            if (cursor.isNull(typeIndex)) {
                                type = null;
                            } else {
                                type = cursor.getInt(typeIndex);
                            }
                            String name;
                            if (cursor.isNull(nameIndex)) {
                                name = null;
                            } else {
                                name = cursor.getString(nameIndex);
                            }
                            int messageId = cursor.getInt(messageIdIndex);
                            int isDefault = cursor.getInt(isDefaultIndex);
                            String keywords;
                            if (cursor.isNull(keywordsIndex)) {
                                keywords = null;
                            } else {
                                keywords = cursor.getString(keywordsIndex);
                            }
                            int isKeywordPartOfSentence = cursor.getInt(isKeywordPartOfSentenceIndex);
                            int visible = cursor.getInt(visibleIndex);
                            int respondToCalls = cursor.getInt(respondToCallsIndex);
                            int respondToSms = cursor.getInt(respondToSmsIndex);
                            int respondToWhatsapp = cursor.getInt(respondToWhatsappIndex);
                            final int respondToWhatsappBusiness = cursor.getInt(respondToWhatsappBusinessIndex);
                            final int respondToFacebook = cursor.getInt(respondToFacebookIndex);
                            final int respondToGoogleVoice = cursor.getInt(respondToGoogleVoiceIndex);
                            final int respondToHangouts = cursor.getInt(respondToHangoutsIndex);
                            final int respondToInstagram = cursor.getInt(respondToInstagramIndex);
                            final int respondToTelegram = cursor.getInt(respondToTelegramIndex);
                            final int respondToLinkedin = cursor.getInt(respondToLinkedinIndex);
                            final int respondToViber = cursor.getInt(respondToViberIndex);
                            final int respondToSkype = cursor.getInt(respondToSkypeIndex);
                            final int respondToLine = cursor.getInt(respondToLineIndex);
                            final int respondToKakaoTalk = cursor.getInt(respondToKakaoTalkIndex);
                            final int respondToSignal = cursor.getInt(respondToSignalIndex);
                            final int respondToDiscord = cursor.getInt(respondToDiscordIndex);
                            final int respondToMsTeams = cursor.getInt(respondToMsTeamsIndex);
                            final StatusesData statusesData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
                            // Example: statuses 4 and 7 both with message_id 10 leave one key, 10,
                            // which is filled once, so both bundles get the same MessageData
                            // object. If no messages row has id 10, the value stays null and the
                            // bundle holds null.
                            final MessageData messageData = (MessageData) messagesById.get(cursor.getLong(messageIdIndex));
                            ArrayList contactLists;
                            Long contactListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                contactListsKey = cursor.getLong(idIndex);
                            }
                            // The list comes straight from the map; a status with no matching rows
                            // still gets the empty list put there in the first pass.
                            if (contactListsKey != null) {
                                contactLists = (ArrayList) contactListsByStatusId.get(contactListsKey);
                            } else {
                                // A NULL _id got no key in the first pass, so a fresh empty list
                                // is used instead of a null one.
                                contactLists = new ArrayList();
                            }
                            ArrayList blockLists;
                            Long blockListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                blockListsKey = cursor.getLong(idIndex);
                            }
                            if (blockListsKey != null) {
                                blockLists = (ArrayList) blockListsByStatusId.get(blockListsKey);
                            } else {
                                blockLists = new ArrayList();
                            }
                            // Bundles are built in cursor order, so the emitted list follows the
                            // row order of the statuses query.
                            final StatusesBundle statusesBundle = new StatusesBundle(statusesData, messageData, contactLists, blockLists);
                            bundles.add(statusesBundle);
                        }
                        // Marked successful only after every bundle was built; an exception above
                        // skips this line, and the transaction ends rolled back.
                        database.setTransactionSuccessful();
                        return bundles;
                    } finally {
                        // Closed before endTransaction runs in the outer finally.
                        cursor.close();
                    }
                } finally {
                    database.endTransaction();
                }
            }
        });
    }

    /**
     * Fills the 25 insert placeholders in the column order of the INSERT text. The nullable record
     * id, type, name and keywords bind NULL when absent, and the rest bind their int values.
     */
    private void bindInsert(final SupportSQLiteStatement statement, final StatusesData statusesData) {
        if (statusesData.getRecordId() == null) {
            statement.bindNull(1);
        } else {
            // Unboxes the Integer record id; the null check above keeps this from throwing.
            statement.bindLong(1, statusesData.getRecordId());
        }
        if (statusesData.getType() == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, statusesData.getType());
        }
        if (statusesData.getName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, statusesData.getName());
        }
        // Positions 4, 5 and 7 through 25 always bind a number; among them only position 6,
        // keywords, may be NULL.
        statement.bindLong(4, statusesData.getMessageId());
        statement.bindLong(5, statusesData.getIsDefault());
        if (statusesData.getKeywords() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, statusesData.getKeywords());
        }
        statement.bindLong(7, statusesData.getIsKeywordPartOfSentence());
        statement.bindLong(8, statusesData.getVisible());
        // Positions 9 to 25 are the respond_to_* columns in the order of the INSERT column list.
        // Adding one means adding a column there and a bind here at the matching index.
        statement.bindLong(9, statusesData.getRespondToCalls());
        statement.bindLong(10, statusesData.getRespondToSms());
        statement.bindLong(11, statusesData.getRespondToWhatsapp());
        statement.bindLong(12, statusesData.getRespondToWhatsappBusiness());
        statement.bindLong(13, statusesData.getRespondToFacebook());
        statement.bindLong(14, statusesData.getRespondToGoogleVoice());
        statement.bindLong(15, statusesData.getRespondToHangouts());
        statement.bindLong(16, statusesData.getRespondToInstagram());
        statement.bindLong(17, statusesData.getRespondToTelegram());
        statement.bindLong(18, statusesData.getRespondToLinkedin());
        statement.bindLong(19, statusesData.getRespondToViber());
        statement.bindLong(20, statusesData.getRespondToSkype());
        statement.bindLong(21, statusesData.getRespondToLine());
        statement.bindLong(22, statusesData.getRespondToKakaoTalk());
        statement.bindLong(23, statusesData.getRespondToSignal());
        statement.bindLong(24, statusesData.getRespondToDiscord());
        statement.bindLong(25, statusesData.getRespondToMsTeams());
    }

    /**
     * Makes the same 25 bindings as bindInsert for the SET part, plus placeholder 26 for WHERE
     * _id. Keeping the two methods in step keeps insert and update writing the same columns.
     */
    private void bindUpdate(final SupportSQLiteStatement statement, final StatusesData statusesData) {
        if (statusesData.getRecordId() == null) {
            statement.bindNull(1);
        } else {
            statement.bindLong(1, statusesData.getRecordId());
        }
        if (statusesData.getType() == null) {
            statement.bindNull(2);
        } else {
            statement.bindLong(2, statusesData.getType());
        }
        if (statusesData.getName() == null) {
            statement.bindNull(3);
        } else {
            statement.bindString(3, statusesData.getName());
        }
        statement.bindLong(4, statusesData.getMessageId());
        statement.bindLong(5, statusesData.getIsDefault());
        if (statusesData.getKeywords() == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, statusesData.getKeywords());
        }
        statement.bindLong(7, statusesData.getIsKeywordPartOfSentence());
        statement.bindLong(8, statusesData.getVisible());
        statement.bindLong(9, statusesData.getRespondToCalls());
        statement.bindLong(10, statusesData.getRespondToSms());
        statement.bindLong(11, statusesData.getRespondToWhatsapp());
        statement.bindLong(12, statusesData.getRespondToWhatsappBusiness());
        statement.bindLong(13, statusesData.getRespondToFacebook());
        statement.bindLong(14, statusesData.getRespondToGoogleVoice());
        statement.bindLong(15, statusesData.getRespondToHangouts());
        statement.bindLong(16, statusesData.getRespondToInstagram());
        statement.bindLong(17, statusesData.getRespondToTelegram());
        statement.bindLong(18, statusesData.getRespondToLinkedin());
        statement.bindLong(19, statusesData.getRespondToViber());
        statement.bindLong(20, statusesData.getRespondToSkype());
        statement.bindLong(21, statusesData.getRespondToLine());
        statement.bindLong(22, statusesData.getRespondToKakaoTalk());
        statement.bindLong(23, statusesData.getRespondToSignal());
        statement.bindLong(24, statusesData.getRespondToDiscord());
        statement.bindLong(25, statusesData.getRespondToMsTeams());
        // The WHERE clause matches on the same record id
        if (statusesData.getRecordId() == null) {
            // A null record id binds NULL, and WHERE _id = NULL matches no row, so such an update
            // writes nothing.
            statement.bindNull(26);
        } else {
            statement.bindLong(26, statusesData.getRecordId());
        }
    }
}
