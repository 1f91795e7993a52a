/*
 * Serves the sent-message log in sending_mms_v2 to other apps as a read-only content provider
 * under the authority com.zalneren.<variant>.sentlist. A query on the base URI returns one row per
 * profile and run with per-status counts, filtered by the caller's selection. A query on the
 * details URI returns the individual messages of one run. Both run raw SQL through the DataManager
 * database and attach the request URI to the cursor for change notifications, while insert, update
 * and delete always throw; the URI matcher is built lazily on first use and shared by all
 * instances.
 */
package com.zalneren.callsautoresponder.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import logging.Logger;
import com.zalneren.callsautoresponder.data.AppSettings;

public class SentListContentProvider extends ContentProvider {

    // Per-run status counts; an optional where clause and groupOrderSuffix are appended
    public static final String generalQuery = "select s._id as _id, s.profile_id, s.status_name, s.run_id, s.sending_time, "
            + "( select count(s1.status) from sending_mms_v2 s1 where s1.status=1 and s1.profile_id = s.profile_id and s1.run_id = s.run_id group by s1.profile_id, s1.run_id, s1.status ) as count_1, "
            + "( select count(s2.status) from sending_mms_v2 s2 where s2.status=2 and s2.send_type=1  and s2.profile_id = s.profile_id and s2.run_id = s.run_id group by s2.profile_id, s2.run_id, s2.status ) as count_2, "
            + "( select count(s3.status) from sending_mms_v2 s3 where s3.status=3 and s3.profile_id = s.profile_id and s3.run_id = s.run_id group by s3.profile_id, s3.run_id, s3.status ) as count_3, "
            + "( select count(s4.status) from sending_mms_v2 s4 where s4.status=4 and s4.profile_id = s.profile_id and s4.run_id = s.run_id group by s4.profile_id, s4.run_id, s4.status ) as count_4, "
            + "( select count(s5.status) from sending_mms_v2 s5 where s5.status=5 and s5.profile_id = s.profile_id and s5.run_id = s.run_id group by s5.profile_id, s5.run_id, s5.status ) as count_5, "
            + "( select count(s6.status) from sending_mms_v2 s6 where s6.status=2 and s6.send_type=3  and s6.profile_id = s.profile_id and s6.run_id = s.run_id group by s6.profile_id, s6.run_id, s6.status ) as count_6, "
            + "( select count(s7.status) from sending_mms_v2 s7 where s7.status=2 and s7.send_type=4  and s7.profile_id = s.profile_id and s7.run_id = s.run_id group by s7.profile_id, s7.run_id, s7.status ) as count_7, "
            + "( select count(s8.status) from sending_mms_v2 s8 where s8.status=2 and s8.send_type=5  and s8.profile_id = s.profile_id and s8.run_id = s.run_id group by s8.profile_id, s8.run_id, s8.status ) as count_8, "
            + "( select count(s9.status) from sending_mms_v2 s9 where s9.status=2 and s9.send_type=6  and s9.profile_id = s.profile_id and s9.run_id = s.run_id group by s9.profile_id, s9.run_id, s9.status ) as count_9 "
            + "from sending_mms_v2 s ";
    /**
     * Same per-run counts as generalQuery, plus start_time and end_time as the earliest and latest
     * sending_time of the run, with grouping and newest-first order built in so no selection can
     * be inserted. Each count subquery groups its own rows, so a status with no matching rows
     * gives NULL rather than 0; for example a run with three status-1 rows and none of status 3
     * has count_1=3 and count_3 NULL.
     */
    public static final String summaryQuery = "select s._id as _id, s.profile_id, s.status_name, s.run_id, s.sending_time, "
            + "( select count(s1.status) from sending_mms_v2 s1 where s1.status=1 and s1.profile_id = s.profile_id and s1.run_id = s.run_id group by s1.profile_id, s1.run_id, s1.status ) as count_1, "
            + "( select count(s2.status) from sending_mms_v2 s2 where s2.status=2 and s2.send_type=1  and s2.profile_id = s.profile_id and s2.run_id = s.run_id group by s2.profile_id, s2.run_id, s2.status ) as count_2, "
            + "( select count(s3.status) from sending_mms_v2 s3 where s3.status=3 and s3.profile_id = s.profile_id and s3.run_id = s.run_id group by s3.profile_id, s3.run_id, s3.status ) as count_3, "
            + "( select count(s4.status) from sending_mms_v2 s4 where s4.status=4 and s4.profile_id = s.profile_id and s4.run_id = s.run_id group by s4.profile_id, s4.run_id, s4.status ) as count_4, "
            + "( select count(s5.status) from sending_mms_v2 s5 where s5.status=5 and s5.profile_id = s.profile_id and s5.run_id = s.run_id group by s5.profile_id, s5.run_id, s5.status ) as count_5, "
            + "( select count(s6.status) from sending_mms_v2 s6 where s6.status=2 and s6.send_type=3  and s6.profile_id = s.profile_id and s6.run_id = s.run_id group by s6.profile_id, s6.run_id, s6.status ) as count_6, "
            + "( select count(s7.status) from sending_mms_v2 s7 where s7.status=2 and s7.send_type=4  and s7.profile_id = s.profile_id and s7.run_id = s.run_id group by s7.profile_id, s7.run_id, s7.status ) as count_7, "
            + "( select count(s8.status) from sending_mms_v2 s8 where s8.status=2 and s8.send_type=5  and s8.profile_id = s.profile_id and s8.run_id = s.run_id group by s8.profile_id, s8.run_id, s8.status ) as count_8, "
            + "( select count(s9.status) from sending_mms_v2 s9 where s9.status=2 and s9.send_type=6  and s9.profile_id = s.profile_id and s9.run_id = s.run_id group by s9.profile_id, s9.run_id, s9.status ) as count_9, "
            + "min(s.sending_time) as start_time, max(s.sending_time) as end_time "
            + "from sending_mms_v2 s "
            + " group by s.profile_id, s.run_id order by s.sending_time desc";
    /**
     * Appended after any where clause, so the filter applies to single rows before they are
     * collapsed to one row per profile and run.
     */
    public static final String groupOrderSuffix = " group by s.profile_id, s.run_id order by s.sending_time desc";
    /**
     * Takes two positional arguments, profile id first and run id second; keywords is always
     * returned as NULL.
     */
    public static final String detailsQuery = "select _id, profile_id, run_id, sending_time, status, lookup, phone_number, message, null as keywords, display_name, contact_bitmap, send_type from sending_mms_v2 where profile_id=? AND run_id=?";

    public static Uri getDetailsUri() {
        StringBuilder sb = new StringBuilder();
        sb.append("com.zalneren.").append(AppSettings.getAppVariant()).append(".");
        sb.append("sentlist");
        String authority = sb.toString();
        return Uri.parse("content://" + authority + "/details");
    }
    /**
     * Base URI with no path, which the matcher maps to CODE_GENERAL.
     */
    public static Uri getBaseUri() {
        StringBuilder sb = new StringBuilder();
        sb.append("com.zalneren.").append(AppSettings.getAppVariant()).append(".");
        sb.append("sentlist");
        String authority = sb.toString();
        return Uri.parse("content://" + authority);
    }

    private static final int CODE_GENERAL = 1;
    private static final int CODE_DETAILS = 2;
    /**
     * Static, so it is built once per process from the app variant read at that moment.
     */
    private static UriMatcher uriMatcher;

    private void ensureUriMatcher() {
        if(uriMatcher==null) {
            uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            StringBuilder sb = new StringBuilder();
            sb.append("com.zalneren.").append(AppSettings.getAppVariant()).append(".");
            sb.append("sentlist");
            String authority = sb.toString();
            // An empty path matches the bare authority URI returned by getBaseUri.
            uriMatcher.addURI(authority, "", CODE_GENERAL);
            uriMatcher.addURI(authority, "details", CODE_DETAILS);
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // All write paths throw, so this provider only ever reads.
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public String getType(Uri uri) {
        ensureUriMatcher();
        switch (uriMatcher.match(uri)) {
            case CODE_GENERAL: {
                return "vnd.android.cursor.dir/com.zalneren.sentlist";
            }
            case CODE_DETAILS: {
                return "vnd.android.cursor.item/com.zalneren.sentlist/details";
            }
            default: {
                // Unmatched URIs report no type, although query still serves them as general
                // queries.
                return null;
            }
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new SQLException("Read-only access is allowed");
    }

    @Override
    public boolean onCreate() {
        // Obtains the DataManager instance when the provider starts so it exists before the first
        // query; returning true marks the provider as loaded.
        DataManager.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if(Logger.enabled) {
            Logger.log("SentListContentProvider", "start query uri=" + uri.toString());
        }
        Cursor c;
        ensureUriMatcher();
        switch (uriMatcher.match(uri)) {
            case CODE_DETAILS: {
                if(Logger.enabled) {
                    Logger.log("SentListContentProvider", "start DETAILS_SQL query SQL=" + detailsQuery);
                }
                // The caller's selection, projection and sortOrder are not used here; only
                // selectionArgs fill the two placeholders.
                c = DataManager.getInstance(getContext()).getDatabase().query(detailsQuery, selectionArgs != null ? selectionArgs : new String[0]);
                break;
            }
            // Handles CODE_GENERAL and any unmatched URI alike.
            default: {
                StringBuilder sb = new StringBuilder(generalQuery);
                if(!TextUtils.isEmpty(selection)) {
                    // generalQuery ends with a space, so the where clause joins directly;
                    // selection is inserted as raw SQL and its ? placeholders are bound from
                    // selectionArgs.
                    sb.append("where ").append(selection);
                }
                sb.append(groupOrderSuffix);
                if(Logger.enabled) {
                    Logger.log("SentListContentProvider", "start CODE_GENERAL query SQL=" + sb);
                }
                c = DataManager.getInstance(getContext()).getDatabase().query(sb.toString(), selectionArgs != null ? selectionArgs : new String[0]);
                break;
            }
        }

        // Lets observers of this URI refresh the cursor when a change notification is sent for it.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new SQLException("Read-only access is allowed");
    }
}
