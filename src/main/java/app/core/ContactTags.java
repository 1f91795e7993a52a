/*
 * Fills the first-name and last-name tags in a reply text with the names of the contact behind a
 * phone number. The names come from a ContactNames lookup, which runs only when READ_CONTACTS is
 * granted. The raw tags can be read by index, and their display names are read once from
 * resources.
 */
package app.core;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.db.convert.ContactNames;

import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.regex.Matcher;

public abstract class ContactTags {

    /**
     * Index 0 is the first-name tag and index 1 the last-name tag, matching names[0] and names[1]
     * from the lookup.
     */
    private static final String[] TAGS = {"%fn%", "%ln%"};
    private static final String TAG_PATTERN = TAGS[0] + "|" + TAGS[1];

    private static String[] tagNames;

    /**
     * True when READ_CONTACTS is granted.
     */
    private static boolean hasContactsPermission(Context context) {
        return androidx.core.content.ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Replaces the first and last name tags with the contact's names,
     * or removes them when the contact has no names.
     */
    public static String replaceTags(Context context, String response, String remoteNumber) {
        // Without the permission, the text is returned with its tags untouched.
        if (!hasContactsPermission(context)) {
            return response;
        }

        String[] names = ContactNames.getInstance(context).getContactNames(context, remoteNumber);

        if (names != null) {
            response = replaceTag(response, TAGS[0], names[0]);
            response = replaceTag(response, TAGS[1], names[1]);
        } else {
            // No contact was found, so both tags are stripped, e.g. "Hi %fn%!" becomes "Hi !".
            response = response.replaceAll(TAG_PATTERN, "");
        }

        return response;
    }

    private static String replaceTag(String response, String tag, String tagValue) {
        // An empty or null name removes the tag, and quoteReplacement keeps any $ or \ in a name
        // literal instead of it being read as a group reference.
        return response.replaceAll(tag, TextUtils.isEmpty(tagValue) ? "" : Matcher.quoteReplacement(tagValue));
    }

    public static String getTag(int i) {
        // An out-of-range index, e.g. 2 or -1, gives an empty string.
        if (i >= 0 && i < TAGS.length) {
            return TAGS[i];
        }
        return "";
    }

    public static String[] getTagNames(Context context) {
        // Loaded once from the first caller's resources and reused for every later call, whatever
        // context is passed.
        if (tagNames == null) {
            tagNames = context.getResources().getStringArray(R.array.tags);
        }
        return tagNames;
    }

}
