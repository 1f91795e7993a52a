/*
 * Holds one profile's autoresponder settings as an immutable, serializable snapshot. One
 * constructor reads every value from the app's SharedPreferences under a per-profile key prefix.
 * When no preferences object is available, it falls back to fixed defaults instead. A second
 * constructor builds the snapshot from a SettingsHandler.Data object. saveToPreferences writes the
 * fields back under the same prefix, so keyPrefix decides which stored set both a read and a write
 * touch. Numeric settings kept as string preferences are parsed with Integer.parseInt on read and
 * written back with String.valueOf.
 */
package com.zalneren.callsautoresponder.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.data.SettingsHandler;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import logging.Logger;

import z6.AppPrefs;

public class SharedPreferenceData implements Serializable {

    /**
     * Java serialization compares this value with the one recorded in the stream, so changing it
     * makes snapshots written with the current value fail to deserialize.
     */
    private static final long serialVersionUID = -8560599241216375571L;

    public final boolean respondOnce;
    public final boolean respondToWhatsappGroup;
    public final boolean respondToWhatsappBusinessGroup;
    public final boolean respondToFacebookGroup;
    public final boolean respondToFacebookTitle;
    public final boolean dontRespondToEmailBySms;
    public final boolean onlyPersonalizedList;
    /**
     * Minutes value parsed from a string preference; it defaults to 0 when the key is absent.
     */
    public final int onceInMinutes;
    public final boolean onlyContacts;
    public final boolean onlyNonContacts;
    public final boolean ignoreShortNumbers;
    public final boolean ignoreLongNumbers;
    /**
     * Digit-count thresholds for short and long numbers, read from string preferences with
     * defaults 7 and 15.
     */
    public final int shorterDigits;
    public final int longerDigits;
    public final boolean readIncomingMessage;
    public final boolean ttsOnlyNoRespond;
    /**
     * Stored as an int preference and widened to float on read; saveToPreferences casts it back to
     * int, so a value such as 1.5 coming from SettingsHandler.Data is stored as 1.
     */
    public final float speechRate;
    public final boolean needVibrateOff;
    public final boolean needSilent;
    public final boolean hasDelay;
    public final int delaySeconds;
    public final boolean respondToViberGroup;
    public final boolean respondToSignalGroup;

    /**
     * Loads every field from preferences for the given profile. Integer.parseInt throws
     * NumberFormatException if a string-valued key holds non-numeric text, and the constructor
     * does not catch it.
     */
    public SharedPreferenceData(Context context, int profileId) {
        SharedPreferences prefs = CallsAutoresponderApplication.getAppPreferences(context);

        if (prefs != null) {

            // For example, profile 3 with per-profile settings gives "profile3_", so the first key
            // read is "profile3_respond_once_key". With common settings, the bare key names are
            // used.
            String keyPrefix =  keyPrefix(context, profileId);
            respondOnce = prefs.getBoolean(keyPrefix + "respond_once_key", false);
            respondToWhatsappGroup = prefs.getBoolean(keyPrefix + "respond_to_whatsapp_group_key", false);
            respondToWhatsappBusinessGroup = prefs.getBoolean(keyPrefix + "respond_to_whatsappbusiness_group_key", false);
            respondToFacebookGroup = prefs.getBoolean(keyPrefix + "respond_to_facebook_group_key", false);
            respondToFacebookTitle = prefs.getBoolean(keyPrefix + "respond_to_facebook_title_key", false);
            dontRespondToEmailBySms = prefs.getBoolean(keyPrefix + "not_respond_to_email_by_sms", false);
            onlyPersonalizedList = prefs.getBoolean(keyPrefix + "respond_to_personilized_list_key", false);
            String onceInMinutesStr = prefs.getString(keyPrefix + "respond_after_key", "0");
            onceInMinutes = Integer.parseInt(onceInMinutesStr);
            onlyContacts = prefs.getBoolean(keyPrefix + "respond_to_contacts_only_key", false);
            onlyNonContacts = prefs.getBoolean(keyPrefix + "respond_to_noncontacts_only_key", false);
            // These two flags default to true, unlike the other booleans, so the 7 and 15 digit
            // limits apply until the user changes them.
            ignoreShortNumbers = prefs.getBoolean(keyPrefix + "ignore_short_numbers_key", true);
            ignoreLongNumbers = prefs.getBoolean(keyPrefix + "ignore_long_numbers_key", true);
            String shorterDigitsStr = prefs.getString(keyPrefix + "short_number_length_key", "7");
            String longerDigitsStr = prefs.getString(keyPrefix + "long_number_length_key", "15");
            shorterDigits = Integer.parseInt(shorterDigitsStr);
            longerDigits  = Integer.parseInt(longerDigitsStr);
            readIncomingMessage = prefs.getBoolean(keyPrefix + "read_out_key", false);
            ttsOnlyNoRespond = prefs.getBoolean(keyPrefix + "tts_only_no_reepond_key", false);
            // The key holds an int, so it is read with getInt and widened to float; the default is
            // 2.
            float speechRateF = prefs.getInt(keyPrefix + "tts_spead_key", 2);
            speechRate = speechRateF;
            needVibrateOff = prefs.getBoolean(keyPrefix + "turn_off_vibration_key", false);
            needSilent = prefs.getBoolean(keyPrefix + "turn_off_ringer_key", false);
            hasDelay = prefs.getBoolean(keyPrefix + "respond_has_delay_key", false);
            String delaySecondsStr = prefs.getString(keyPrefix + "respond_delay_sec_key", "15");
            delaySeconds = Integer.parseInt(delaySecondsStr);
            respondToViberGroup = prefs.getBoolean(keyPrefix + "respond_to_viber_group_key", false);
            respondToSignalGroup = prefs.getBoolean(keyPrefix + "respond_to_signal_group_key", false);
        } else {  // set all false or default
            respondOnce = false;
            respondToWhatsappGroup = false;
            respondToWhatsappBusinessGroup = false;
            respondToFacebookGroup = false;
            respondToFacebookTitle = false;
            dontRespondToEmailBySms = false;
            onlyPersonalizedList = false;
            onceInMinutes = Integer.parseInt("0");
            onlyContacts = false;
            onlyNonContacts = false;
            ignoreShortNumbers = true;
            ignoreLongNumbers = true;
            shorterDigits = Integer.parseInt("7");
            longerDigits = Integer.parseInt("15");
            readIncomingMessage = false;
            ttsOnlyNoRespond = false;
            speechRate = 2;
            needVibrateOff = false;
            needSilent = false;
            hasDelay = false;
            delaySeconds = 0;
            respondToViberGroup = false;
            respondToSignalGroup = false;
        }
    }

    // Prefix of per-profile preference keys; empty when one set of settings is used for all profiles.
    public static String keyPrefix(Context context, long profileId) {
        if (AppPrefs.useCommonSettings(context)) {
            return "";
        }
        // A negative id, such as -1, also maps to the unprefixed keys, while profile 2 maps to
        // "profile2_". The prefix must match between a read and a later save, or they touch
        // different key sets.
        return (profileId >= 0)?("profile" + profileId + "_"):"";
    }

    /**
     * Only logs and then delegates to default serialization, so every public final field is
     * restored from the stream as written.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        Logger.debug("SharedPreferenceData", "readObject");
        stream.defaultReadObject();
    }

    /**
     * Logs, then writes all fields with default serialization; readObject must keep reading in the
     * same default form.
     */
    private void writeObject(ObjectOutputStream stream) throws IOException {
        Logger.debug("SharedPreferenceData", "writeObject");
        stream.defaultWriteObject();
    }

    /**
     * Writes every field back under the same prefix the constructor reads from, using the same key
     * names and value types. Int-valued settings go out as strings so that the string-based reads
     * still parse them.
     */
    public void saveToPreferences(Context context, int profileId) {
        SharedPreferences prefs = CallsAutoresponderApplication.getAppPreferences(context);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        String keyPrefix = keyPrefix(context, profileId);
        prefsEditor.putBoolean(keyPrefix + "respond_once_key", respondOnce);
        prefsEditor.putString(keyPrefix + "respond_after_key", String.valueOf(onceInMinutes));
        prefsEditor.putBoolean(keyPrefix + "respond_has_delay_key", hasDelay);
        prefsEditor.putString(keyPrefix + "respond_delay_sec_key", String.valueOf(delaySeconds));
        prefsEditor.putBoolean(keyPrefix + "turn_off_ringer_key", needSilent);
        prefsEditor.putBoolean(keyPrefix + "read_out_key", readIncomingMessage);
        // The (int) cast drops any fractional part of speechRate, because the key is read back
        // with getInt.
        prefsEditor.putInt(keyPrefix + "tts_spead_key", (int)speechRate);
        prefsEditor.putBoolean(keyPrefix + "tts_only_no_reepond_key", ttsOnlyNoRespond);

        prefsEditor.putBoolean(keyPrefix + "respond_to_contacts_only_key", onlyContacts);
        prefsEditor.putBoolean(keyPrefix + "respond_to_noncontacts_only_key", onlyNonContacts);
        prefsEditor.putBoolean(keyPrefix + "respond_to_personilized_list_key", onlyPersonalizedList);
        prefsEditor.putBoolean(keyPrefix + "ignore_short_numbers_key", ignoreShortNumbers);
        prefsEditor.putString(keyPrefix + "short_number_length_key", String.valueOf(shorterDigits));
        prefsEditor.putBoolean(keyPrefix + "ignore_long_numbers_key", ignoreLongNumbers);
        prefsEditor.putString(keyPrefix + "long_number_length_key", String.valueOf(longerDigits));
        prefsEditor.putBoolean(keyPrefix + "not_respond_to_email_by_sms", dontRespondToEmailBySms);

        prefsEditor.putBoolean(keyPrefix + "respond_to_whatsapp_group_key", respondToWhatsappGroup);
        prefsEditor.putBoolean(keyPrefix + "respond_to_whatsappbusiness_group_key", respondToWhatsappBusinessGroup);
        prefsEditor.putBoolean(keyPrefix + "respond_to_facebook_group_key", respondToFacebookGroup);
        prefsEditor.putBoolean(keyPrefix + "respond_to_facebook_title_key", respondToFacebookTitle);
        prefsEditor.putBoolean(keyPrefix + "turn_off_vibration_key", needVibrateOff);
        prefsEditor.putBoolean(keyPrefix + "respond_to_viber_group_key", respondToViberGroup);
        prefsEditor.putBoolean(keyPrefix + "respond_to_signal_group_key", respondToSignalGroup);
        // apply() updates the in-memory preferences immediately and writes to disk in the
        // background, without reporting failures.
        prefsEditor.apply();
    }

    /**
     * Builds a snapshot from SettingsHandler.Data. Fields that Data does not supply (Viber,
     * Signal, Facebook title, delay) are fixed at false or 0.
     */
    public SharedPreferenceData(SettingsHandler.Data settings) {
        respondOnce = settings.onlyOnce;
        respondToWhatsappGroup = settings.respondToWhatsappGroup;
        respondToWhatsappBusinessGroup = settings.respondToWhatsappBusinessGroup;
        respondToFacebookGroup = settings.respondToFacebookGroup;
        respondToViberGroup = false;
        respondToSignalGroup = false;
        respondToFacebookTitle = false;
        dontRespondToEmailBySms = settings.dontRespondToEmailBySms;
        onlyPersonalizedList = settings.onlyPersonalized;
        onceInMinutes =  settings.onceInMinutes;
        onlyContacts = settings.onlyContacts;
        onlyNonContacts = settings.onlyNonContacts;
        shorterDigits = settings.shorterDigits;
        longerDigits = settings.longerDigits;
        // The ignore flags are derived from the thresholds. For example, shorterDigits 0 gives
        // ignoreShortNumbers false, and 7 gives true.
        ignoreShortNumbers = (shorterDigits != 0);
        ignoreLongNumbers = (longerDigits != 0);
        readIncomingMessage = settings.readIncomingMessage;
        ttsOnlyNoRespond = settings.ttsOnlyNoRespond;
        speechRate = settings.speechRate;
        needVibrateOff = settings.needVibrateOff;
        needSilent = settings.needSilent;
        hasDelay = false;
        delaySeconds = 0;
    }

    /**
     * Includes every field except hasDelay and delaySeconds, and labels respondOnce as onlyOnce.
     */
    @Override
    public String toString() {
        return "onlyOnce=" + respondOnce + " respondToWhatsappGroup=" + respondToWhatsappGroup
                + " respondToWhatsappBusinessGroup=" + respondToWhatsappBusinessGroup
                + " respondToFacebookGroup=" + respondToFacebookGroup
                + " respondToViberGroup=" + respondToViberGroup
                + " respondToSignalGroup=" + respondToSignalGroup
                + " respondToFacebookTitle=" + respondToFacebookTitle
                + " dontRespondToEmailBySms=" + dontRespondToEmailBySms
                + " onlyPersonilized=" + onlyPersonalizedList
                + " onceInMin=" + onceInMinutes
                + " onlyContacts=" + onlyContacts + " onlyNonContacts=" + onlyNonContacts
                + " ignoreShortNumbers=" + ignoreShortNumbers
                + " ignoreLongNumbers=" + ignoreLongNumbers
                + " shorterDigits=" + shorterDigits
                + " longerDigits=" + longerDigits
                + " readIncomingMessage=" + readIncomingMessage
                + " ttsOnlyNoRespond=" + ttsOnlyNoRespond
                + " speechRate=" + speechRate
                + " needVibrateOff=" + needVibrateOff
                + " needSilent=" + needSilent;
    }


}
