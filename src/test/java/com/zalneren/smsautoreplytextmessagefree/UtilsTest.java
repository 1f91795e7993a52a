/*
 * Robolectric tests of helper code, each on its own: contact tags filled from a fake contacts
 * provider, phone number normalization, per-profile preferences, the next run window of a
 * schedule, and AlertDialogFragment passing a button click to its listener.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.animation.PhoneNumberUtilsKt;
import app.animation.ScheduleUtils;
import app.animation.SharedPreferenceData;
import app.contacts.model.ProfilesData;
import app.core.ContactTags;
import app.db.convert.ContactNames;
import app.dialogs.AlertDialogFragment;
import app.dialogs.actions.DialogActionListener;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /** The contacts provider with one contact, Anna Smith, +1 650-253-0000. */
    public static class OneContactProvider extends ContentProvider {
        /**
         * Column name to value; every projection reads from this map, so a column that is not in
         * it gives null.
         */
        private static final Map<String, String> CONTACT = new HashMap<>();

        static {
            CONTACT.put("_id", "7");
            CONTACT.put("lookup", "anna-key");
            CONTACT.put("display_name", "Anna Smith");
            CONTACT.put("data1", "+16502530000");
            CONTACT.put("data2", "Anna");
            CONTACT.put("data3", "Smith");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // A phone_lookup query matches only when its last path segment compares equal to the
            // stored number under PhoneNumberUtils.compare; any other path matches unless the
            // arguments below rule it out.
            boolean found = !uri.getPath().startsWith("/phone_lookup/")
                    || PhoneNumberUtils.compare(uri.getLastPathSegment(), CONTACT.get("data1"));
            // Every selection argument must be one of the contact's values or a MIME item type.
            // For example, the lookup key "anna-key" matches, while any other key gives an empty
            // cursor. Null args apply no filter.
            for (String arg : args == null ? new String[0] : args) {
                found &= CONTACT.containsValue(arg) || arg.startsWith("vnd.android.cursor.item/");
            }
            // At most one row is ever returned, with values in the order of the projection.
            if (found) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = CONTACT.get(projection[i]);
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Only query does anything; writes change nothing and report 0 or null.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void replyTagsAreFilledWithTheSendersNameFromContacts() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the contacts authority, so every contacts query made through the
        // content resolver reaches this provider.
        Robolectric.setupContentProvider(OneContactProvider.class, ContactsContract.AUTHORITY);
        // Without the permission the tags stay as written.
        assertEquals("Hi %fn%!", ContactTags.replaceTags(app, "Hi %fn%!", "+16502530000"));
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        // Both tags are filled from the contact that the number finds.
        assertEquals("Hi Anna Smith!", ContactTags.replaceTags(app, "Hi %fn% %ln%!", "+16502530000"));
        // An unknown number blanks the tag instead of keeping it, which gives "Hi !".
        assertEquals("Hi !", ContactTags.replaceTags(app, "Hi %fn%!", "+15550001111"));
        // The number without "+" still finds Anna, because the provider compares loosely.
        assertEquals("Anna Smith", ContactNames.findName(app, "16502530000"));
        ContactNames contactNames = ContactNames.getInstance(app);
        assertTrue(contactNames.matchesNumber("anna-key", "16502530000"));
        assertFalse(contactNames.matchesNumber("anna-key", "+15550001111"));
        // 7 is the _id column of the single row.
        assertEquals(7L, contactNames.getContactId("anna-key"));
    }

    @Test
    public void phoneNumbersAreNormalizedToInternationalForm() {
        // The country comes from Robolectric's default environment; the national number below
        // depends on it being US.
        String country = CallsAutoresponderApplication.getCountryIso(RuntimeEnvironment.getApplication());
        assertEquals("US", country);
        // A national number gets the US calling code and loses its punctuation.
        assertEquals("+16502530000", PhoneNumberUtilsKt.normalizePhoneNumber("(650) 253-0000", PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        // A number that already has a country code keeps that code; only the spaces are removed.
        assertEquals("+4930123456", PhoneNumberUtilsKt.normalizePhoneNumber("+49 30 123456", PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        // Text that does not parse as a number gives null instead of throwing.
        assertNull(PhoneNumberUtilsKt.normalizePhoneNumber("call me", PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
    }

    @Test
    public void profileSettingsAreReadUnderTheProfilesPrefix() {
        Application app = RuntimeEnvironment.getApplication();
        // Keys take the form profile<id>_...; commit writes synchronously, so the settings read
        // below see the values.
        CallsAutoresponderApplication.getAppPreferences(app).edit()
                .putBoolean("profile3_respond_once_key", true)
                .putString("profile3_respond_after_key", "5")
                .putBoolean("profile4_respond_once_key", false)
                .commit();
        SharedPreferenceData settings = new SharedPreferenceData(app, 3);
        assertTrue(settings.respondOnce);
        // The preference is stored as the string "5" and read back as the int 5.
        assertEquals(5, settings.respondAfterMinutes);
        // This key was never written, so true is the value used when the key is absent.
        assertTrue(settings.ignoreLongNumbers);
        // Profile 4 reads its own false, not the true stored for profile 3.
        assertFalse(new SharedPreferenceData(app, 4).respondOnce);
    }

    /**
     * clear() zeroes every field, seconds and milliseconds included, so at(15, 10) is exactly 15
     * June 2024 10:00 in the default time zone.
     */
    private static long at(int day, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2024, Calendar.JUNE, day, hour, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void aProfilesNextStartAndEndFollowItsDaysAndHours() {
        // Monday to Friday 9:00-17:00: on Saturday 15 June the next run is Monday 17 June.
        ProfilesData weekdays = new ProfilesData(1, 1, 1, 0, 0, "9:0", "17:0", "3:5:2024", null,
                0, 1, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, null);
        // The result is {start, end}; compared through Arrays.toString so a failure prints
        // readable values. At Saturday 10:00 the next weekday window is Monday 9:00 to 17:00.
        assertEquals(Arrays.toString(new long[]{at(17, 9), at(17, 17)}),
                Arrays.toString(ScheduleUtils.getProfileNextRunTime(weekdays, at(15, 10))));
        // Every day 22:00-6:00: at 2:00 on Wednesday 19 June the run begun on Tuesday is still on.
        ProfilesData nights = new ProfilesData(2, 1, 1, 0, 0, "22:0", "6:0", "3:5:2024", null,
                0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, null);
        // An end hour before the start hour spans midnight, so the returned start lies before the
        // time asked about.
        assertEquals(Arrays.toString(new long[]{at(18, 22), at(19, 6)}),
                Arrays.toString(ScheduleUtils.getProfileNextRunTime(nights, at(19, 2))));
    }

    @Test
    public void alertDialogHandsItsButtonClicksToTheListener() {
        // A plain AppCompatActivity is enough to provide the fragment manager.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Holds the ids passed to positive, negative and neutral, in that order; an array, because
        // the anonymous listener cannot reassign a captured local.
        int[] clicks = new int[3];
        DialogActionListener listener = new DialogActionListener() {
            @Override public void doPositiveClick(int id, boolean checked) { clicks[0] = id; }
            @Override public void doNegativeClick(int id) { clicks[1] = id; }
            @Override public void doNeutralClick(int id, boolean checked) { clicks[2] = id; }
        };
        // The id 42 is the value handed back to the listener, which tells the button callbacks
        // which dialog they came from.
        AlertDialogFragment fragment = AlertDialogFragment.factory
                .createWithTwoButtonIds(42, R.string.app_name, R.string.dont_show_again, R.string.btn_ok, R.string.btn_cancel)
                .setListener(listener);
        fragment.show(activity.getSupportFragmentManager(), "alert");
        // Runs the show transaction, so the fragment has created its dialog.
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // Only the positive callback ran; the other two slots keep their initial 0.
        assertEquals(Arrays.toString(new int[]{42, 0, 0}), Arrays.toString(clicks));
        assertFalse(dialog.isShowing());
    }
}
