package app.database.dao;

import android.database.Cursor;

import app.contacts.model.BlockListData;
import app.contacts.model.ContactListsData;
import app.contacts.model.MessageData;
import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import r1.r_2;
import r1.u_2;

import y7.t_2;

/**
 * Reads and writes the statuses table and, for getProfileSchedules, loads the matching messages,
 * contact_lists_2 and block_lists rows alongside it. The binders and readers rely on fixed column
 * positions, so any column change must be made in the SQL strings and the index-based code
 * together.
 */
public final class StatusDaoImpl implements ProfileDao {
    private final r_2 database;
    private final r1.j_2 insertionAdapter;
    private final r1.i_2 updateAdapter;
    private final r1.x_2 deleteByIdStatement;
    private final r1.x_2 updateMessageIdStatement;
    private final r1.x_2 updateStatusStatement;

    public StatusDaoImpl(final r_2 database) {
        this.database = database;
        this.insertionAdapter = new r1.j_2(database) {
            @Override
            protected final String e() {
                // Placeholder n takes column n, and bindInsert binds indexes 1 to 25 in this
                // order. A column added or moved here needs the same change there.
                return "INSERT OR REPLACE INTO `statuses` (`_id`,`type`,`name`,`message_id`,`is_default`,`keywords`,`is_keyword_part_of_sentence`,`visible`,`respond_to_calls`,`respond_to_sms`,`respond_to_whatsapp`,`respond_to_whatsapp_business`,`respond_to_facebook`,`respond_to_google_voice`,`respond_to_hangouts`,`respond_to_instagram`,`respond_to_telegram`,`respond_to_linkedin`,`respond_to_viber`,`respond_to_skype`,`respond_to_line`,`respond_to_kakao_talk`,`respond_to_signal`,`respond_to_discord`,`respond_to_ms_teams`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected final void i(final v1.k_2 statement, final Object entity) {
                StatusDaoImpl.this.bindInsert(statement, (StatusesData) entity);
            }
        };
        this.updateAdapter = new r1.i_2(database) {
            @Override
            protected final String e() {
                // Twenty-five SET placeholders in column order, then a 26th for the WHERE _id.
                // bindUpdate fills all 26.
                return "UPDATE OR ABORT `statuses` SET `_id` = ?,`type` = ?,`name` = ?,`message_id` = ?,`is_default` = ?,`keywords` = ?,`is_keyword_part_of_sentence` = ?,`visible` = ?,`respond_to_calls` = ?,`respond_to_sms` = ?,`respond_to_whatsapp` = ?,`respond_to_whatsapp_business` = ?,`respond_to_facebook` = ?,`respond_to_google_voice` = ?,`respond_to_hangouts` = ?,`respond_to_instagram` = ?,`respond_to_telegram` = ?,`respond_to_linkedin` = ?,`respond_to_viber` = ?,`respond_to_skype` = ?,`respond_to_line` = ?,`respond_to_kakao_talk` = ?,`respond_to_signal` = ?,`respond_to_discord` = ?,`respond_to_ms_teams` = ? WHERE `_id` = ?";
            }

            @Override
            protected final void i(final v1.k_2 statement, final Object entity) {
                StatusDaoImpl.this.bindUpdate(statement, (StatusesData) entity);
            }
        };
        this.deleteByIdStatement = new r1.x_2(database) {
            @Override
            public final String e() {
                return "DELETE FROM statuses WHERE _id = ?";
            }
        };
        this.updateMessageIdStatement = new r1.x_2(database) {
            @Override
            public final String e() {
                // Placeholder 1 is the new message_id; placeholder 2 is the _id of the row to
                // change.
                return "UPDATE statuses SET message_id = ? WHERE _id = ?";
            }
        };
        this.updateStatusStatement = new r1.x_2(database) {
            @Override
            public final String e() {
                // Sets only the listed columns, so type, is_default, visible and respond_to_calls
                // keep their values. Twenty placeholders for the SET list come first, then a 21st
                // for _id.
                return "UPDATE statuses SET name = ?, message_id = ?, keywords = ?, is_keyword_part_of_sentence = ?, respond_to_sms = ?, respond_to_whatsapp = ?, respond_to_whatsapp_business = ?, respond_to_facebook = ?, respond_to_google_voice = ?, respond_to_hangouts = ?, respond_to_instagram = ?, respond_to_telegram = ?, respond_to_linkedin = ?, respond_to_viber = ?, respond_to_skype = ?, respond_to_line = ?, respond_to_kakao_talk = ?, respond_to_signal = ?, respond_to_discord = ?, respond_to_ms_teams = ? WHERE _id = ?";
            }
        };
    }

    /**
     * Collections.emptyList() returns a shared immutable list, so adding to the result throws
     * UnsupportedOperationException.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    /**
     * Wraps fetchBlockLists so the chunk callback has a value to return. Each chunk is filled the
     * same way as a small collection.
     */
    private t_2 fetchBlockListsAsUnit(androidx.collection.e_2 blockListsByStatusId) {
        fetchBlockLists(blockListsByStatusId);
        return t_2.a;
    }

    private t_2 fetchContactListsAsUnit(androidx.collection.e_2 contactListsByStatusId) {
        fetchContactLists(contactListsByStatusId);
        return t_2.a;
    }

    private t_2 fetchMessagesAsUnit(androidx.collection.e_2 messagesById) {
        fetchMessages(messagesById);
        return t_2.a;
    }

    /**
     * Appends each block_lists row to the list already stored under its status_id. Callers must
     * put a list under every key first, because rows whose status_id has no list are dropped. An
     * empty collection runs no query.
     */
    private void fetchBlockLists(androidx.collection.e_2 blockListsByStatusId) {
        if (blockListsByStatusId.j()) {
            return;
        }
        // One parameter is bound per key. With 1,500 keys a single IN list would need 1,500
        // parameters, above the 999 allowed here.
        if (blockListsByStatusId.p() > 999) {
            // Too many keys for one query's bind parameters: load them in chunks
            t1.d_2.a(blockListsByStatusId, true, chunk -> fetchBlockListsAsUnit((androidx.collection.e_2) chunk));
            return;
        }
        StringBuilder stringBuilder = t1.e_2.b();
        stringBuilder.append("SELECT `_id`,`status_id`,`phone`,`start_range`,`end_range` FROM `block_lists` WHERE `status_id` IN (");
        int keyCount = blockListsByStatusId.p();
        // keyCount sizes both the IN list built here and the query's argument count below. Both
        // must equal the number of keys the loop binds.
        t1.e_2.a(stringBuilder, keyCount);
        stringBuilder.append(")");
        u_2 query = u_2.c(stringBuilder.toString(), keyCount);
        // Bind indexes start at 1, so key i goes to index i + 1, in the same order as the IN
        // list's placeholders.
        int argIndex = 1;
        for (int i = 0; i < blockListsByStatusId.p(); i++) {
            query.t(argIndex, blockListsByStatusId.k(i));
            argIndex++;
        }
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            int statusIdIndex = t1.a_2.d(cursor, "status_id");
            // Without a status_id column no row can be placed, so the lists are left as they were.
            if (statusIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                ArrayList blockLists = (ArrayList) blockListsByStatusId.g(cursor.getLong(statusIdIndex));
                if (blockLists != null) {
                    Integer id = null;
                    if (!cursor.isNull(0)) {
                        id = cursor.getInt(0);
                    }
                    // Columns are read by SELECT position: 0 _id, 1 status_id, 2 phone, 3
                    // start_range, 4 end_range. status_id is read as int here, though rows were
                    // matched to lists by its long value.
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
     * Appends each contact_lists_2 row to the list already stored under its status_id. Rows whose
     * status_id has no list are dropped. An empty collection runs no query.
     */
    private void fetchContactLists(androidx.collection.e_2 contactListsByStatusId) {
        if (contactListsByStatusId.j()) {
            return;
        }
        if (contactListsByStatusId.p() > 999) {
            // Too many keys for one query's bind parameters: load them in chunks
            t1.d_2.a(contactListsByStatusId, true, chunk -> fetchContactListsAsUnit((androidx.collection.e_2) chunk));
            return;
        }
        StringBuilder stringBuilder = t1.e_2.b();
        stringBuilder.append("SELECT `_id`,`status_id`,`type`,`lookup`,`contact_id`,`display_name`,`message_id` FROM `contact_lists_2` WHERE `status_id` IN (");
        int keyCount = contactListsByStatusId.p();
        t1.e_2.a(stringBuilder, keyCount);
        stringBuilder.append(")");
        u_2 query = u_2.c(stringBuilder.toString(), keyCount);
        int argIndex = 1;
        for (int i = 0; i < contactListsByStatusId.p(); i++) {
            query.t(argIndex, contactListsByStatusId.k(i));
            argIndex++;
        }
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            int statusIdIndex = t1.a_2.d(cursor, "status_id");
            if (statusIdIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                ArrayList contactLists = (ArrayList) contactListsByStatusId.g(cursor.getLong(statusIdIndex));
                if (contactLists != null) {
                    Integer id = null;
                    if (!cursor.isNull(0)) {
                        id = cursor.getInt(0);
                    }
                    // Columns are read by SELECT position: 0 _id, 1 status_id, 2 type, 3 lookup, 4
                    // contact_id, 5 display_name, 6 message_id. A NULL in the int columns reads as
                    // 0.
                    int statusId = cursor.getInt(1);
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
                    ContactListsData contactListsData = new ContactListsData(id, statusId, type, lookup, contactId, displayName, messageId);
                    contactLists.add(contactListsData);
                }
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores under each key of messagesById the messages row whose _id equals that key. Keys with
     * no matching row keep their previous value. An empty collection runs no query.
     */
    private void fetchMessages(androidx.collection.e_2 messagesById) {
        if (messagesById.j()) {
            return;
        }
        if (messagesById.p() > 999) {
            // Too many keys for one query's bind parameters: load them in chunks
            t1.d_2.a(messagesById, false, chunk -> fetchMessagesAsUnit((androidx.collection.e_2) chunk));
            return;
        }
        StringBuilder stringBuilder = t1.e_2.b();
        stringBuilder.append("SELECT `_id`,`_type`,`_message`,`_statusId` FROM `messages` WHERE `_id` IN (");
        int keyCount = messagesById.p();
        t1.e_2.a(stringBuilder, keyCount);
        stringBuilder.append(")");
        u_2 query = u_2.c(stringBuilder.toString(), keyCount);
        int argIndex = 1;
        for (int i = 0; i < messagesById.p(); i++) {
            query.t(argIndex, messagesById.k(i));
            argIndex++;
        }
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            int idColumnIndex = t1.a_2.d(cursor, "_id");
            // Without an _id column no row can be matched, so every key keeps its value.
            if (idColumnIndex == -1) {
                return;
            }
            while (cursor.moveToNext()) {
                Long key = null;
                if (!cursor.isNull(idColumnIndex)) {
                    key = cursor.getLong(idColumnIndex);
                }
                // Skips rows with a null _id or an _id that was not requested, so only keys
                // already present are filled and no new key is added.
                if (key == null || !messagesById.e(key)) {
                    continue;
                }
                // Columns are read by their position in the SELECT list: 0 _id, 1 _type, 2
                // _message, 3 _statusId.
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
                int statusId = cursor.getInt(3);
                MessageData messageData = new MessageData(id, type, message, statusId);
                messagesById.l(key, messageData);
            }
        } finally {
            cursor.close();
        }
    }

    @Override
    public Object findProfile(final int profileId, final c8.d_2 continuation) {
        return androidx.room.a_2.c(database, true, new Callable<Integer>() {
            @Override
            public final Integer call() {
                final v1.k_2 statement = deleteByIdStatement.b();
                statement.t(1, profileId);
                Integer updatedRows;
                try {
                    database.e();
                    try {
                        updatedRows = statement.j();
                        // database.F() is reached only if the statement's j() did not throw.
                        // database.j() in the finally runs on every path.
                        database.F();
                    } finally {
                        database.j();
                    }
                } finally {
                    // The statement taken with b() is passed back through h() in the outer
                    // finally, so it is handed back even when the delete or F() throws.
                    deleteByIdStatement.h(statement);
                }
                return updatedRows;
            }
        }, continuation);
    }

    @Override
    public Object insertProfiles(final List statuses, final c8.d_2 continuation) {
        return androidx.room.a_2.c(database, true, new Callable<t_2>() {
            @Override
            public final t_2 call() {
                database.e();
                try {
                    insertionAdapter.j(statuses);
                    database.F();
                    return t_2.a;
                } finally {
                    database.j();
                }
            }
        }, continuation);
    }

    @Override
    public StatusesData getProfileData(final int profileId) {
        final StatusesData profileData;
        final u_2 query = u_2.c("SELECT * FROM statuses WHERE _id = ?", 1);
        query.t(1, profileId);
        database.d();
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            int idIndex = t1.a_2.e(cursor, "_id");
            int typeIndex = t1.a_2.e(cursor, "type");
            int nameIndex = t1.a_2.e(cursor, "name");
            int messageIdIndex = t1.a_2.e(cursor, "message_id");
            int isDefaultIndex = t1.a_2.e(cursor, "is_default");
            int keywordsIndex = t1.a_2.e(cursor, "keywords");
            int isKeywordPartOfSentenceIndex = t1.a_2.e(cursor, "is_keyword_part_of_sentence");
            int visibleIndex = t1.a_2.e(cursor, "visible");
            int respondToCallsIndex = t1.a_2.e(cursor, "respond_to_calls");
            int respondToSmsIndex = t1.a_2.e(cursor, "respond_to_sms");
            int respondToWhatsappIndex = t1.a_2.e(cursor, "respond_to_whatsapp");
            int respondToWhatsappBusinessIndex = t1.a_2.e(cursor, "respond_to_whatsapp_business");
            int respondToFacebookIndex = t1.a_2.e(cursor, "respond_to_facebook");
            int respondToGoogleVoiceIndex = t1.a_2.e(cursor, "respond_to_google_voice");
            int respondToHangoutsIndex = t1.a_2.e(cursor, "respond_to_hangouts");
            int respondToInstagramIndex = t1.a_2.e(cursor, "respond_to_instagram");
            int respondToTelegramIndex = t1.a_2.e(cursor, "respond_to_telegram");
            int respondToLinkedinIndex = t1.a_2.e(cursor, "respond_to_linkedin");
            int respondToViberIndex = t1.a_2.e(cursor, "respond_to_viber");
            int respondToSkypeIndex = t1.a_2.e(cursor, "respond_to_skype");
            int respondToLineIndex = t1.a_2.e(cursor, "respond_to_line");
            int respondToKakaoTalkIndex = t1.a_2.e(cursor, "respond_to_kakao_talk");
            int respondToSignalIndex = t1.a_2.e(cursor, "respond_to_signal");
            int respondToDiscordIndex = t1.a_2.e(cursor, "respond_to_discord");
            int respondToMsTeamsIndex = t1.a_2.e(cursor, "respond_to_ms_teams");
            // Only the first matching row is read; with no match the method returns null.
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
                // message_id, is_default and the flag columns are read as plain int, so a NULL in
                // them reads as 0 on an Android SQLite cursor. _id, type, name and keywords keep
                // NULL as null.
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
                profileData = new StatusesData(id, type, name, messageId, isDefault, keywords, isKeywordPartOfSentence, visible, respondToCalls, respondToSms, respondToWhatsapp, respondToWhatsappBusiness, respondToFacebook, respondToGoogleVoice, respondToHangouts, respondToInstagram, respondToTelegram, respondToLinkedin, respondToViber, respondToSkype, respondToLine, respondToKakaoTalk, respondToSignal, respondToDiscord, respondToMsTeams);
            } else {
                profileData = null;
            }
            return profileData;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public StatusesData getAllProfileData() {
        u_2 query = u_2.c("SELECT * FROM statuses ORDER BY _id ASC", 0);
        database.d();
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            int idIndex = t1.a_2.e(cursor, "_id");
            int typeIndex = t1.a_2.e(cursor, "type");
            int nameIndex = t1.a_2.e(cursor, "name");
            int messageIdIndex = t1.a_2.e(cursor, "message_id");
            int isDefaultIndex = t1.a_2.e(cursor, "is_default");
            int keywordsIndex = t1.a_2.e(cursor, "keywords");
            int isKeywordPartOfSentenceIndex = t1.a_2.e(cursor, "is_keyword_part_of_sentence");
            int visibleIndex = t1.a_2.e(cursor, "visible");
            int respondToCallsIndex = t1.a_2.e(cursor, "respond_to_calls");
            int respondToSmsIndex = t1.a_2.e(cursor, "respond_to_sms");
            int respondToWhatsappIndex = t1.a_2.e(cursor, "respond_to_whatsapp");
            int respondToWhatsappBusinessIndex = t1.a_2.e(cursor, "respond_to_whatsapp_business");
            int respondToFacebookIndex = t1.a_2.e(cursor, "respond_to_facebook");
            int respondToGoogleVoiceIndex = t1.a_2.e(cursor, "respond_to_google_voice");
            int respondToHangoutsIndex = t1.a_2.e(cursor, "respond_to_hangouts");
            int respondToInstagramIndex = t1.a_2.e(cursor, "respond_to_instagram");
            int respondToTelegramIndex = t1.a_2.e(cursor, "respond_to_telegram");
            int respondToLinkedinIndex = t1.a_2.e(cursor, "respond_to_linkedin");
            int respondToViberIndex = t1.a_2.e(cursor, "respond_to_viber");
            int respondToSkypeIndex = t1.a_2.e(cursor, "respond_to_skype");
            int respondToLineIndex = t1.a_2.e(cursor, "respond_to_line");
            int respondToKakaoTalkIndex = t1.a_2.e(cursor, "respond_to_kakao_talk");
            int respondToSignalIndex = t1.a_2.e(cursor, "respond_to_signal");
            int respondToDiscordIndex = t1.a_2.e(cursor, "respond_to_discord");
            int respondToMsTeamsIndex = t1.a_2.e(cursor, "respond_to_ms_teams");
            StatusesData statusesData = null;
            // The query orders every row by _id ascending, but only the first row is read. The
            // result is the status with the lowest _id, or null when the table has no rows.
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

    @Override
    public boolean hasProfile(final String name) {
        final u_2 query = u_2.c("SELECT count(*) > 0 FROM statuses WHERE name = ?", 1);
        // A null name is bound as SQL NULL. `name = NULL` is never true in SQL, so a null name
        // always gives false, even when rows with a NULL name exist.
        if (name == null) {
            query.J(1);
        } else {
            query.h(1, name);
        }
        database.d();
        boolean exists = false;
        Cursor cursor = t1.b_2.c(database, query, false, null);
        try {
            // `count(*) > 0` yields one row holding 1 or 0, so column 0 of the first row is the
            // whole answer.
            if (cursor.moveToFirst() && cursor.getInt(0) != 0) {
                exists = true;
            }
            return exists;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Object updateProfile(final StatusesData statusesData, final c8.d_2 continuation) {
        return androidx.room.a_2.c(database, true, new Callable<Long>() {
            @Override
            public final Long call() {
                Long rowId;
                database.e();
                try {
                    rowId = insertionAdapter.l(statusesData);
                    database.F();
                } finally {
                    database.j();
                }
                return rowId;
            }
        }, continuation);
    }

    @Override
    public y8.e_2 getProfileTimes(final int statusType) {
        final u_2 query = u_2.c("SELECT * FROM statuses WHERE type = ? AND visible = 1", 1);
        query.t(1, statusType);
        final String[] tableNames = new String[]{"statuses"};
        return androidx.room.a_2.a(database, false, tableNames, new Callable<List<StatusesData>>() {
            @Override
            public List<StatusesData> call() {
                final Cursor cursor = t1.b_2.c(database, query, false, null);
                try {
                    final int idIndex = t1.a_2.e(cursor, "_id");
                    final int typeIndex = t1.a_2.e(cursor, "type");
                    final int nameIndex = t1.a_2.e(cursor, "name");
                    final int messageIdIndex = t1.a_2.e(cursor, "message_id");
                    final int isDefaultIndex = t1.a_2.e(cursor, "is_default");
                    final int keywordsIndex = t1.a_2.e(cursor, "keywords");
                    final int isKeywordPartOfSentenceIndex = t1.a_2.e(cursor, "is_keyword_part_of_sentence");
                    final int visibleIndex = t1.a_2.e(cursor, "visible");
                    final int respondToCallsIndex = t1.a_2.e(cursor, "respond_to_calls");
                    final int respondToSmsIndex = t1.a_2.e(cursor, "respond_to_sms");
                    final int respondToWhatsappIndex = t1.a_2.e(cursor, "respond_to_whatsapp");
                    final int respondToWhatsappBusinessIndex = t1.a_2.e(cursor, "respond_to_whatsapp_business");
                    final int respondToFacebookIndex = t1.a_2.e(cursor, "respond_to_facebook");
                    final int respondToGoogleVoiceIndex = t1.a_2.e(cursor, "respond_to_google_voice");
                    final int respondToHangoutsIndex = t1.a_2.e(cursor, "respond_to_hangouts");
                    final int respondToInstagramIndex = t1.a_2.e(cursor, "respond_to_instagram");
                    final int respondToTelegramIndex = t1.a_2.e(cursor, "respond_to_telegram");
                    final int respondToLinkedinIndex = t1.a_2.e(cursor, "respond_to_linkedin");
                    final int respondToViberIndex = t1.a_2.e(cursor, "respond_to_viber");
                    final int respondToSkypeIndex = t1.a_2.e(cursor, "respond_to_skype");
                    final int respondToLineIndex = t1.a_2.e(cursor, "respond_to_line");
                    final int respondToKakaoTalkIndex = t1.a_2.e(cursor, "respond_to_kakao_talk");
                    final int respondToSignalIndex = t1.a_2.e(cursor, "respond_to_signal");
                    final int respondToDiscordIndex = t1.a_2.e(cursor, "respond_to_discord");
                    final int respondToMsTeamsIndex = t1.a_2.e(cursor, "respond_to_ms_teams");
                    // The capacity comes from the row count only to avoid regrowth. An empty
                    // result gives an empty list, never null.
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

            // The query is created once outside call() and reused by every call, so it is released
            // here rather than when one call ends.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public Object upsertProfile(final StatusesData statusesData, final c8.d_2 continuation) {
        return androidx.room.a_2.c(database, true, new Callable<t_2>() {
            @Override
            public t_2 call() {
                database.e();
                try {
                    updateAdapter.j(statusesData);
                    database.F();
                    return t_2.a;
                } finally {
                    database.j();
                }
            }
        }, continuation);
    }

    @Override
    public y8.e_2 getProfileSchedules(final int statusType) {
        final u_2 query = u_2.c("SELECT * FROM statuses WHERE type = ? AND visible = 1", 1);
        query.t(1, statusType);
        // Lists every table the result is read from: statuses plus the three tables the fetch
        // helpers query.
        final String[] tableNames = new String[]{"messages", "contact_lists_2", "block_lists", "statuses"};
        return androidx.room.a_2.a(database, true, tableNames, new Callable<List<StatusesBundle>>() {
            // The query is built once outside call() and reused by each call, so it is released
            // here rather than at the end of one read.
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<StatusesBundle> call() {
                // The main query, the three fetches and the bundle building all run after e(). F()
                // is reached only if none of them throws, and j() runs in every case.
                database.e();
                try {
                    final Cursor cursor = t1.b_2.c(database, query, true, null);
                    try {
                        final int idIndex = t1.a_2.e(cursor, "_id");
                        final int typeIndex = t1.a_2.e(cursor, "type");
                        final int nameIndex = t1.a_2.e(cursor, "name");
                        final int messageIdIndex = t1.a_2.e(cursor, "message_id");
                        final int isDefaultIndex = t1.a_2.e(cursor, "is_default");
                        final int keywordsIndex = t1.a_2.e(cursor, "keywords");
                        final int isKeywordPartOfSentenceIndex = t1.a_2.e(cursor, "is_keyword_part_of_sentence");
                        final int visibleIndex = t1.a_2.e(cursor, "visible");
                        final int respondToCallsIndex = t1.a_2.e(cursor, "respond_to_calls");
                        final int respondToSmsIndex = t1.a_2.e(cursor, "respond_to_sms");
                        final int respondToWhatsappIndex = t1.a_2.e(cursor, "respond_to_whatsapp");
                        final int respondToWhatsappBusinessIndex = t1.a_2.e(cursor, "respond_to_whatsapp_business");
                        final int respondToFacebookIndex = t1.a_2.e(cursor, "respond_to_facebook");
                        final int respondToGoogleVoiceIndex = t1.a_2.e(cursor, "respond_to_google_voice");
                        final int respondToHangoutsIndex = t1.a_2.e(cursor, "respond_to_hangouts");
                        final int respondToInstagramIndex = t1.a_2.e(cursor, "respond_to_instagram");
                        final int respondToTelegramIndex = t1.a_2.e(cursor, "respond_to_telegram");
                        final int respondToLinkedinIndex = t1.a_2.e(cursor, "respond_to_linkedin");
                        final int respondToViberIndex = t1.a_2.e(cursor, "respond_to_viber");
                        final int respondToSkypeIndex = t1.a_2.e(cursor, "respond_to_skype");
                        final int respondToLineIndex = t1.a_2.e(cursor, "respond_to_line");
                        final int respondToKakaoTalkIndex = t1.a_2.e(cursor, "respond_to_kakao_talk");
                        final int respondToSignalIndex = t1.a_2.e(cursor, "respond_to_signal");
                        final int respondToDiscordIndex = t1.a_2.e(cursor, "respond_to_discord");
                        final int respondToMsTeamsIndex = t1.a_2.e(cursor, "respond_to_ms_teams");
                        final androidx.collection.e_2 messagesById = new androidx.collection.e_2();
                        final androidx.collection.e_2 contactListsByStatusId = new androidx.collection.e_2();
                        final androidx.collection.e_2 blockListsByStatusId = new androidx.collection.e_2();
                        // First pass: collect the keys of the related rows
                        while (cursor.moveToNext()) {
                            // Every message_id is registered with a null value. fetchMessages
                            // later stores the loaded row under the same key, and an id with no
                            // matching messages row keeps null, so a bundle's message can be null.
                            messagesById.l(cursor.getLong(messageIdIndex), null);
                            Long contactListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                contactListsKey = cursor.getLong(idIndex);
                            }
                            // Contact and block lists are keyed by the status row's own _id, not
                            // by message_id. The check keeps one list per id, so a repeated id
                            // shares the list it already has.
                            if (contactListsKey != null && !contactListsByStatusId.e(contactListsKey)) {
                                contactListsByStatusId.l(contactListsKey, new ArrayList());
                            }
                            Long blockListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                blockListsKey = cursor.getLong(idIndex);
                            }
                            if (blockListsKey != null && !blockListsByStatusId.e(blockListsKey)) {
                                blockListsByStatusId.l(blockListsKey, new ArrayList());
                            }
                        }
                        // Rewinds to before the first row so the second pass sees every row again.
                        // The first pass leaves the cursor after the last row, so without this the
                        // loop below would build nothing.
                        cursor.moveToPosition(-1);
                        // Related rows are loaded after the first pass, with one IN query per
                        // table (or per chunk), rather than one query per status row.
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
                            // Uses the same message_id key that was registered in the first pass;
                            // null when no messages row has that _id.
                            final MessageData messageData = (MessageData) messagesById.g(cursor.getLong(messageIdIndex));
                            ArrayList contactLists;
                            Long contactListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                contactListsKey = cursor.getLong(idIndex);
                            }
                            // A status with a null _id was never registered in the first pass, so
                            // it gets a new empty list instead of a lookup. A non-null id always
                            // got a list there, so the lookup finds it.
                            if (contactListsKey != null) {
                                contactLists = (ArrayList) contactListsByStatusId.g(contactListsKey);
                            } else {
                                contactLists = new ArrayList();
                            }
                            ArrayList blockLists;
                            Long blockListsKey = null;
                            if (!cursor.isNull(idIndex)) {
                                blockListsKey = cursor.getLong(idIndex);
                            }
                            if (blockListsKey != null) {
                                blockLists = (ArrayList) blockListsByStatusId.g(blockListsKey);
                            } else {
                                blockLists = new ArrayList();
                            }
                            final StatusesBundle statusesBundle = new StatusesBundle(statusesData, messageData, contactLists, blockLists);
                            bundles.add(statusesBundle);
                        }
                        database.F();
                        return bundles;
                    } finally {
                        cursor.close();
                    }
                } finally {
                    database.j();
                }
            }
        });
    }

    /**
     * Binds in the order of the INSERT column list: index n takes column n. _id, type, name and
     * keywords are bound as SQL NULL when absent. The other fields are bound as numbers with no
     * null check.
     */
    private void bindInsert(final v1.k_2 statement, final StatusesData statusesData) {
        if (statusesData.getRecordId() == null) {
            statement.J(1);
        } else {
            statement.t(1, statusesData.getRecordId());
        }
        if (statusesData.getType() == null) {
            statement.J(2);
        } else {
            statement.t(2, statusesData.getType());
        }
        if (statusesData.getName() == null) {
            statement.J(3);
        } else {
            statement.h(3, statusesData.getName());
        }
        statement.t(4, statusesData.getMessageId());
        statement.t(5, statusesData.getIsDefault());
        if (statusesData.getKeywords() == null) {
            statement.J(6);
        } else {
            statement.h(6, statusesData.getKeywords());
        }
        statement.t(7, statusesData.getIsKeywordPartOfSentence());
        statement.t(8, statusesData.getVisible());
        statement.t(9, statusesData.getRespondToCalls());
        statement.t(10, statusesData.getRespondToSms());
        statement.t(11, statusesData.getRespondToWhatsapp());
        statement.t(12, statusesData.getRespondToWhatsappBusiness());
        statement.t(13, statusesData.getRespondToFacebook());
        statement.t(14, statusesData.getRespondToGoogleVoice());
        statement.t(15, statusesData.getRespondToHangouts());
        statement.t(16, statusesData.getRespondToInstagram());
        statement.t(17, statusesData.getRespondToTelegram());
        statement.t(18, statusesData.getRespondToLinkedin());
        statement.t(19, statusesData.getRespondToViber());
        statement.t(20, statusesData.getRespondToSkype());
        statement.t(21, statusesData.getRespondToLine());
        statement.t(22, statusesData.getRespondToKakaoTalk());
        statement.t(23, statusesData.getRespondToSignal());
        statement.t(24, statusesData.getRespondToDiscord());
        statement.t(25, statusesData.getRespondToMsTeams());
    }

    /**
     * Indexes 1 to 25 are bound exactly as in bindInsert, so the SET writes _id back to its own
     * value. Index 26 feeds the WHERE clause.
     */
    private void bindUpdate(final v1.k_2 statement, final StatusesData statusesData) {
        if (statusesData.getRecordId() == null) {
            statement.J(1);
        } else {
            statement.t(1, statusesData.getRecordId());
        }
        if (statusesData.getType() == null) {
            statement.J(2);
        } else {
            statement.t(2, statusesData.getType());
        }
        if (statusesData.getName() == null) {
            statement.J(3);
        } else {
            statement.h(3, statusesData.getName());
        }
        statement.t(4, statusesData.getMessageId());
        statement.t(5, statusesData.getIsDefault());
        if (statusesData.getKeywords() == null) {
            statement.J(6);
        } else {
            statement.h(6, statusesData.getKeywords());
        }
        statement.t(7, statusesData.getIsKeywordPartOfSentence());
        statement.t(8, statusesData.getVisible());
        statement.t(9, statusesData.getRespondToCalls());
        statement.t(10, statusesData.getRespondToSms());
        statement.t(11, statusesData.getRespondToWhatsapp());
        statement.t(12, statusesData.getRespondToWhatsappBusiness());
        statement.t(13, statusesData.getRespondToFacebook());
        statement.t(14, statusesData.getRespondToGoogleVoice());
        statement.t(15, statusesData.getRespondToHangouts());
        statement.t(16, statusesData.getRespondToInstagram());
        statement.t(17, statusesData.getRespondToTelegram());
        statement.t(18, statusesData.getRespondToLinkedin());
        statement.t(19, statusesData.getRespondToViber());
        statement.t(20, statusesData.getRespondToSkype());
        statement.t(21, statusesData.getRespondToLine());
        statement.t(22, statusesData.getRespondToKakaoTalk());
        statement.t(23, statusesData.getRespondToSignal());
        statement.t(24, statusesData.getRespondToDiscord());
        statement.t(25, statusesData.getRespondToMsTeams());
        // The WHERE clause matches on the same record id
        if (statusesData.getRecordId() == null) {
            // A null record id binds NULL here, and `_id = NULL` matches no row, so such a status
            // is never updated.
            statement.J(26);
        } else {
            statement.t(26, statusesData.getRecordId());
        }
    }
}
