/*
 * Reads and writes the device contacts through the contacts provider, using one shared instance
 * that getInstance creates on the application context. It answers lookups by phone number, lookup
 * key or group, and it also adds contacts and group memberships and imports and exports CSV files.
 * Every read goes through query, which turns a null uri or a missing contacts permission into a
 * null cursor, so callers see null, -1 or an empty list rather than an exception. The group
 * operations report progress as percentages and end with a result code, 0 for success and 1 for
 * failure.
 */
package app.db.convert;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.CancellationSignal;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.service.ProcessListener;
import com.zalneren.callsautoresponder.service.ProgressListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import logging.Logger;

/**
 * Names, numbers and photos of the device contacts, read through the contacts provider. Every
 * lookup gives null (or false, -1, an empty list) when the contact is not found or the contacts
 * cannot be read.
 */
public final class ContactNames {
    private static final String TAG = "ContactNames";
    /**
     * Created once and reused for the whole process; later calls to getInstance ignore the context
     * they pass.
     */
    private static ContactNames instance;

    private final Context context;

    private ContactNames(Context context) {
        // The application context is kept when there is one, so the singleton does not hold on to
        // the activity or service that happened to create it.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContactNames getInstance(Context context) {
        if (instance == null) {
            instance = new ContactNames(context);
        }
        return instance;
    }

    /**
     * Display name of the contact that has this phone number.
     */
    public static String findName(Context context, String phoneNumber) {
        // An empty or null number gives a null lookup uri, so the result is null without any query
        // being made.
        return getInstance(context).firstString(phoneLookupUri(phoneNumber), PhoneLookup.DISPLAY_NAME, null, null, null);
    }

    /**
     * First phone number of the contact whose display name is the given one.
     */
    public static String getPhoneNumberByName(Context context, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        // Matches the display name exactly; with no sort order, the first row the provider returns
        // wins when the contact has several numbers.
        return getInstance(context).firstString(Phone.CONTENT_URI, Phone.NUMBER, Phone.DISPLAY_NAME + "=?", new String[]{name}, null);
    }

    /**
     * First and last name of the contact that has this phone number.
     */
    public String[] getContactNames(Context context, String phoneNumber) {
        // Works in two steps: the number gives the contact id through the phone lookup, then that
        // contact's structured-name data row gives the given and family names.
        String contactId = firstString(phoneLookupUri(phoneNumber), PhoneLookup._ID, null, null, null);
        if (contactId == null) {
            return null;
        }
        Cursor cursor = query(Data.CONTENT_URI, new String[]{StructuredName.GIVEN_NAME, StructuredName.FAMILY_NAME},
                Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{contactId, StructuredName.CONTENT_ITEM_TYPE}, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Either entry of the returned pair may be null when the contact has only one part of
            // its name filled in.
            return cursor.moveToFirst() ? new String[]{cursor.getString(0), cursor.getString(1)} : null;
        } finally {
            cursor.close();
        }
    }

    public boolean isInContacts(String phoneNumber) {
        // Goes through the static findName with this instance's stored context, so any non-null
        // display name counts as found.
        return findName(context, phoneNumber) != null;
    }

    /**
     * True when one of the numbers of the contact with this lookup key is the given number
     * (compared loosely, so "+4915112345678" and "015112345678" match).
     */
    public boolean matchesNumber(String lookup, String phoneNumber) {
        if (TextUtils.isEmpty(lookup) || TextUtils.isEmpty(phoneNumber)) {
            return false;
        }
        for (String number : getNumbersByLookup(lookup)) {
            if (PhoneNumberUtils.compare(number, phoneNumber)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Row id of the contact with this lookup key, or -1.
     */
    public long getContactId(String lookup) {
        String id = firstString(lookupUri(lookup), Contacts._ID, null, null, null);
        // The provider's _ID text is parsed back to a long; -1 covers both an unknown key and an
        // empty key.
        return id != null ? Long.parseLong(id) : -1;
    }

    /**
     * The phone number of the contact with this lookup key, its primary one first.
     */
    public String getPhoneNumberByLookup(String lookup) {
        ArrayList<String> numbers = getNumbersByLookup(lookup);
        // Inherits the sort from getNumbersByLookup, so a super-primary number is returned ahead
        // of the others; without one, the order is whatever the provider gives.
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    public String getNameByLookup(String lookup) {
        return firstString(lookupUri(lookup), Contacts.DISPLAY_NAME, null, null, null);
    }

    public Bitmap getPhotoByLookup(String lookup) {
        // An unknown key gives -1 from getContactId, which getPhoto turns into null without
        // opening anything.
        return getPhoto(getContactId(lookup));
    }

    public Bitmap getPhotoByPhone(String phoneNumber) {
        String contactId = firstString(phoneLookupUri(phoneNumber), PhoneLookup._ID, null, null, null);
        // Null when no contact has the number; otherwise the phone lookup's _ID is used as the
        // contact id for the photo.
        return contactId != null ? getPhoto(Long.parseLong(contactId)) : null;
    }

    /**
     * One row per phone number of the contacts in the group: lookup key, display name, contact id,
     * phone number.
     */
    public ArrayList<String[]> getGroupContacts(Long groupId, CancellationSignal cancellationSignal) {
        ArrayList<String[]> rows = new ArrayList<>();
        // The first query gets the contact ids from the group's membership rows.
        Cursor members = query(Data.CONTENT_URI, new String[]{GroupMembership.CONTACT_ID},
                GroupMembership.GROUP_ROW_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{String.valueOf(groupId), GroupMembership.CONTENT_ITEM_TYPE}, null, cancellationSignal);
        if (members == null) {
            return rows;
        }
        ArrayList<String> contactIds = new ArrayList<>();
        try {
            while (members.moveToNext()) {
                contactIds.add(members.getString(0));
            }
        } finally {
            members.close();
        }
        Logger.debug(TAG, "getGroupContacts groupId=" + groupId + " contacts=" + contactIds.size());
        // Returning early here also avoids building an IN clause with no placeholders.
        if (contactIds.isEmpty()) {
            return rows;
        }
        // One placeholder per id, each bound from contactIds; for example, three members give "IN
        // (?,?,?)" with the three ids as arguments.
        String selection = Phone.CONTACT_ID + " IN (" + TextUtils.join(",", java.util.Collections.nCopies(contactIds.size(), "?")) + ")";
        // The second query is sorted by display name; a contact with two numbers yields two rows,
        // so the result can be longer than the member count.
        Cursor phones = query(Phone.CONTENT_URI, new String[]{Phone.LOOKUP_KEY, Phone.DISPLAY_NAME, Phone.CONTACT_ID, Phone.NUMBER},
                selection, contactIds.toArray(new String[0]), Phone.DISPLAY_NAME, cancellationSignal);
        if (phones == null) {
            return rows;
        }
        try {
            while (phones.moveToNext()) {
                // exportGroupContacts depends on this column order, reading indexes 1 and 3.
                rows.add(new String[]{phones.getString(0), phones.getString(1), phones.getString(2), phones.getString(3)});
            }
        } finally {
            phones.close();
        }
        return rows;
    }

    /**
     * Creates a contact with a mobile number in the given account, and in the group when one is
     * given.
     */
    public boolean addContact(String firstName, String lastName, String phoneNumber, Long groupId, String accountName, String accountType) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The raw contact goes first, because the following inserts take its new id through back
        // reference 0.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, accountType)
                .withValue(RawContacts.ACCOUNT_NAME, accountName)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.GIVEN_NAME, firstName)
                .withValue(StructuredName.FAMILY_NAME, lastName)
                .build());
        ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneNumber)
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE)
                .build());
        // A null or negative groupId adds the contact without any group membership row.
        if (groupId != null && groupId >= 0) {
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE)
                    .withValue(GroupMembership.GROUP_ROW_ID, groupId)
                    .build());
        }
        try {
            // applyBatch runs all the operations as one batch; any exception, a SecurityException
            // included, is logged and reported as false.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return true;
        } catch (Exception e) {
            Logger.error(TAG, "addContact error: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Ids of the contacts in the group.
     */
    public ArrayList<Long> getGroupContactIds(long groupId, ProgressListener listener) {
        ArrayList<Long> ids = new ArrayList<>();
        Cursor members = query(Data.CONTENT_URI, new String[]{GroupMembership.CONTACT_ID},
                GroupMembership.GROUP_ROW_ID + "=? AND " + Data.MIMETYPE + "=?",
                new String[]{String.valueOf(groupId), GroupMembership.CONTENT_ITEM_TYPE}, null, null);
        // A null cursor gives an empty list, but progress 100 is still reported below.
        if (members != null) {
            try {
                while (members.moveToNext()) {
                    ids.add(members.getLong(0));
                }
            } finally {
                members.close();
            }
        }
        // Progress is reported once, at 100, after reading, and onFinish is never called here.
        listener.onProgress(100);
        return ids;
    }

    /**
     * Lookup key of the contact with this id, or null.
     */
    public String getLookupById(long contactId) {
        return firstString(Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId)), Contacts.LOOKUP_KEY, null, null, null);
    }

    /**
     * Puts the raw contacts (ids) into the group.
     */
    public void addContactsToGroup(long groupId, String[] rawContactIds, ProgressListener listener) {
        for (int i = 0; i < rawContactIds.length; i++) {
            ContentValues values = new ContentValues();
            // Each id string must parse as a long; a NumberFormatException is thrown here, outside
            // the try, and ends the loop.
            values.put(Data.RAW_CONTACT_ID, Long.parseLong(rawContactIds[i]));
            values.put(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
            values.put(GroupMembership.GROUP_ROW_ID, groupId);
            try {
                context.getContentResolver().insert(Data.CONTENT_URI, values);
            } catch (Exception e) {
                Logger.error(TAG, "addContactsToGroup error: " + e.getMessage(), e);
                // The first failing insert reports code 1 and stops the loop; inserts made before
                // it stay in place.
                listener.onFinish(1, e.getMessage());
                return;
            }
            // Integer percentage of ids done; for example, three ids report 33, 66 and 100, and an
            // empty array reports nothing, not even a finish.
            listener.onProgress((i + 1) * 100 / rawContactIds.length);
        }
    }

    /**
     * Writes the group's contacts, one "name,number" line each, to the file groupName.csv in the
     * app's external files folder; the listener gets its path.
     */
    public void exportGroupContacts(long groupId, String groupName, ProgressListener listener) {
        // The group name becomes the file name as given, and an existing file with that name is
        // overwritten.
        File file = new File(context.getExternalFilesDir(null), groupName + ".csv");
        ArrayList<String[]> rows = getGroupContacts(groupId, null);
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            for (int i = 0; i < rows.size(); i++) {
                // Row index 1 is the display name and 3 the number, so a contact with two numbers
                // gives two lines.
                writer.write(rows.get(i)[1] + "," + rows.get(i)[3] + "\n");
                // For an empty group the loop never runs, so no progress is reported, yet an empty
                // file is still written and the finish reports its path.
                listener.onProgress((i + 1) * 100 / rows.size());
            }
        } catch (IOException e) {
            Logger.error(TAG, "exportGroupContacts error: " + e.getMessage(), e);
            listener.onFinish(1, e.getMessage());
            return;
        }
        // Code 0 with the path signals success; code 1 with the exception message signals failure.
        listener.onFinish(0, file.getPath());
    }

    /**
     * Adds a contact to the account and the group for each "name,number" line of the file (as
     * exportGroupContacts writes them); a line without a number is skipped.
     */
    public void importContactsFromCsv(String accountName, String accountType, long groupId, String fileUri, ProcessListener listener) {
        // The three lists collect 1-based line numbers and are handed to onFinish, so the caller
        // learns which lines were added, which failed and which were skipped.
        ArrayList<Integer> imported = new ArrayList<>();
        ArrayList<Integer> failed = new ArrayList<>();
        ArrayList<Integer> skipped = new ArrayList<>();
        ArrayList<String> lines = new ArrayList<>();
        // The whole file is read into memory first; an unreadable uri or a stream error finishes
        // with code 1 and all three lists empty.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getContentResolver().openInputStream(Uri.parse(fileUri)), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                lines.add(line);
            }
        } catch (Exception e) {
            Logger.error(TAG, "importContactsFromCsv error: " + e.getMessage(), e);
            listener.onFinish(1, imported, failed, skipped);
            return;
        }
        for (int i = 0; i < lines.size(); i++) {
            // The last comma splits the name from the number, so commas inside the name stay part
            // of it.
            int comma = lines.get(i).lastIndexOf(',');
            // A line without a comma, or with nothing after its last comma, gives an empty number
            // and is skipped.
            String number = comma < 0 ? "" : lines.get(i).substring(comma + 1).trim();
            if (TextUtils.isEmpty(number)) {
                skipped.add(i + 1);
            } else {
                // The name is split at its first space: "X Y Z" becomes first name "X" and last
                // name "Y Z", and a single word leaves the last name empty.
                String[] name = lines.get(i).substring(0, comma).trim().split(" ", 2);
                boolean added = addContact(name[0], name.length > 1 ? name[1] : "", number, groupId, accountName, accountType);
                (added ? imported : failed).add(i + 1);
            }
            // Progress counts every line, skipped ones included; for example, four lines report
            // 25, 50, 75 and 100.
            listener.onProgress((i + 1) * 100 / lines.size());
        }
        // Code 1 only when some line failed to add; skipped lines alone still finish with 0, and
        // an empty file finishes with 0 and three empty lists.
        listener.onFinish(failed.isEmpty() ? 0 : 1, imported, failed, skipped);
    }

    private ArrayList<String> getNumbersByLookup(String lookup) {
        ArrayList<String> numbers = new ArrayList<>();
        if (TextUtils.isEmpty(lookup)) {
            return numbers;
        }
        // Super-primary numbers sort first, which getPhoneNumberByLookup relies on to pick the
        // default number.
        Cursor cursor = query(Phone.CONTENT_URI, new String[]{Phone.NUMBER}, Phone.LOOKUP_KEY + "=?", new String[]{lookup},
                Phone.IS_SUPER_PRIMARY + " DESC", null);
        if (cursor == null) {
            return numbers;
        }
        try {
            while (cursor.moveToNext()) {
                numbers.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return numbers;
    }

    private Bitmap getPhoto(long contactId) {
        if (contactId < 0) {
            return null;
        }
        Uri contactUri = Uri.withAppendedPath(Contacts.CONTENT_URI, String.valueOf(contactId));
        // openContactPhotoInputStream gives null when the contact has no photo, and then this
        // returns null; try-with-resources closes the stream otherwise.
        try (InputStream stream = Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri)) {
            return stream != null ? BitmapFactory.decodeStream(stream) : null;
        } catch (Exception e) {
            Logger.error(TAG, "getPhoto error: " + e.getMessage(), e);
            return null;
        }
    }

    private static Uri phoneLookupUri(String phoneNumber) {
        // The number is uri-encoded so that characters such as + and # survive as one path segment
        // of the filter uri.
        return TextUtils.isEmpty(phoneNumber) ? null : Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
    }

    private static Uri lookupUri(String lookup) {
        return TextUtils.isEmpty(lookup) ? null : Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, lookup);
    }

    private String firstString(Uri uri, String column, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = query(uri, new String[]{column}, selection, selectionArgs, sortOrder, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Null for a null uri, and when the contacts cannot be read (no READ_CONTACTS permission).
     */
    private Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, CancellationSignal signal) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        try {
            // Only a SecurityException is caught; other exceptions from the provider reach the
            // caller.
            return resolver.query(uri, projection, selection, selectionArgs, sortOrder, signal);
        } catch (SecurityException e) {
            Logger.error(TAG, "query " + uri + " error: " + e.getMessage(), e);
            return null;
        }
    }
}
