/*
 * Loads one profile's auto-reply settings from the application's SharedPreferences into final
 * fields at construction. Each instance is therefore a fixed snapshot that later preference edits
 * do not change. getProfilePrefix builds the prefix the constructor puts in front of every key.
 * When no preferences object is available, the constructor assigns the same defaults the getters
 * would have returned. The private readObject and writeObject hooks only log around Java's default
 * serialization, and toString renders all values on one line for logging.
 */
package app.animation;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.UiConst;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import logging.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Serializable snapshot of the respond settings of one profile, read from SharedPreferences.
 */
public class SharedPreferenceData implements Serializable {
  private static final String TAG = "SharedPreferenceData";

  /**
   * Fixed stream version id. Serialized snapshots only load back into a class declaring the same
   * value, so changing it makes previously written instances unreadable.
   */
  private static final long serialVersionUID = -8560599241216375571L;

  public final boolean respondOnce;//"respond_once_key"
  public final boolean respondToWhatsappGroup;//"respond_to_whatsapp_group_key"
  public final boolean respondToWhatsappBusinessGroup;
  public final boolean respondToFacebookGroup;//"respond_to_facebook_group_key"
  public final boolean dontRespondToEmailBySms;//"not_respond_to_email_by_sms"
  public final boolean onlyPersonalized;
  public final boolean onlyWhenWifiConnected;
  /**
   * Stored as a string preference and parsed to int in the constructor. It is 0 when the key is
   * absent.
   */
  public final int respondAfterMinutes;//"respond_after_key"
  public final boolean onlyContacts;//"respond_to_contacts_only_key"
  public final boolean onlyNonContacts;//"respond_to_noncontacts_only_key"
  public final boolean ignoreShortNumbers; //"ignore_short_numbers_key"
  public final boolean ignoreLongNumbers; //"ignore_long_numbers_key"
  /**
   * Digit-count thresholds stored as strings under "short_number_length_key" and
   * "long_number_length_key", defaulting to 7 and 15. They are only parsed here, never checked for
   * range or order.
   */
  public final int shorterDigits;
  public final int longerDigits;
  public final boolean readIncomingMessage; //"read_out_key"
  public final boolean ttsOnlyForContacts; //"read_out_contacts_message_key"
  public final boolean ttsOnlyNoRespond; //"tts_only_no_reepond_key"
  /**
   * Stored as an int preference and widened to float, so a stored 2 becomes 2.0.
   */
  public final float speechRate; //"tts_spead_key"
  public final boolean needVibrateOff; //"turn_off_vibration_key"
  public final boolean needSilent; //"turn_off_ringer_key"
  public final boolean respondToViberGroup;
  public final boolean respondToSignalGroup;



  /**
   * Every field is final, so Java requires both branches below to assign each one exactly once. A
   * new field therefore needs a value in both the read branch and the default branch.
   */
  public SharedPreferenceData(final Context context, final int profileId) {
    SharedPreferences reader = CallsAutoresponderApplication.getAppPreferences(context);
    if (reader != null) {

      final String prefix = getProfilePrefix(context, profileId);

      respondOnce = reader.getBoolean(prefix + "respond_once_key", false);
      respondToWhatsappGroup = reader.getBoolean(prefix + "respond_to_whatsapp_group_key", false);
      respondToWhatsappBusinessGroup = reader.getBoolean(prefix + "respond_to_whatsappbusiness_group_key", false);
      respondToFacebookGroup = reader.getBoolean(prefix + "respond_to_facebook_group_key", false);
      dontRespondToEmailBySms = reader.getBoolean(prefix + "not_respond_to_email_by_sms", false);
      onlyPersonalized = reader.getBoolean(prefix + "respond_to_personilized_list_key", false);
      onlyWhenWifiConnected = reader.getBoolean(prefix + "respond_when_wifi_only_key", false);
      final String autoreplyAfterValues = reader.getString(prefix + "respond_after_key", "0");
      // Integer.parseInt throws NumberFormatException for a stored value that is not a plain
      // integer, such as "" or "5 min". The exception leaves the constructor, so no instance is
      // created. A stored "5" gives 5.
      respondAfterMinutes = Integer.parseInt(autoreplyAfterValues);
      onlyContacts = reader.getBoolean(prefix + "respond_to_contacts_only_key", false);
      onlyNonContacts = reader.getBoolean(prefix + "respond_to_noncontacts_only_key", false);
      ignoreShortNumbers = reader.getBoolean(prefix + "ignore_short_numbers_key", false);
      // Unlike the other flags, this one defaults to true, matching the default branch below.
      ignoreLongNumbers = reader.getBoolean(prefix + "ignore_long_numbers_key", true);
      final String shortNumbersLength = reader.getString(prefix + "short_number_length_key", "7");
      final String longNumbersLength = reader.getString(prefix + "long_number_length_key", "15");
      shorterDigits = Integer.parseInt(shortNumbersLength);
      longerDigits = Integer.parseInt(longNumbersLength);
      readIncomingMessage = reader.getBoolean(prefix + "read_out_key", false);
      ttsOnlyForContacts = reader.getBoolean(prefix + "read_out_contacts_message_key", false);
      ttsOnlyNoRespond = reader.getBoolean(prefix + "tts_only_no_reepond_key", false);
      // getInt throws ClassCastException if this key holds a non-int value, such as a string.
      speechRate = reader.getInt(prefix + "tts_spead_key", 2);
      needVibrateOff = reader.getBoolean(prefix + "turn_off_vibration_key", false);
      needSilent = reader.getBoolean(prefix + "turn_off_ringer_key" , false);
      respondToViberGroup = reader.getBoolean(prefix + "respond_to_viber_group_key" , false);
      respondToSignalGroup = reader.getBoolean(prefix + "respond_to_signal_group_key" , false);
      
    } else {
      
      
      // use init values
      
      respondOnce = false;
      // These values mirror the getter defaults above, so a missing preferences object behaves
      // like preferences with none of the keys stored. Change both places together.
      respondToWhatsappGroup = false;
      respondToWhatsappBusinessGroup = false;
      respondToFacebookGroup = false;
      dontRespondToEmailBySms = false;
      onlyPersonalized = false;
      onlyWhenWifiConnected = false;
      respondAfterMinutes = 0;
      onlyContacts = false;
      onlyNonContacts = false;
      ignoreShortNumbers = false;
      ignoreLongNumbers = true;
      shorterDigits = 7;
      longerDigits = 15;
      readIncomingMessage = false;
      ttsOnlyForContacts = false;
      ttsOnlyNoRespond = false;
      speechRate = 2.0F;
      needVibrateOff = false;
      needSilent = false;
      respondToViberGroup = false;
      respondToSignalGroup = false;
    }
  }

  /**
   * The prefix is empty when keywords exist or when profileId is negative, so those cases read
   * the unprefixed keys.
   */
  public static String getProfilePrefix(final Context context, final int profileId) {
    // Example: profileId 3 with no keywords gives "profile3_", so the constructor reads keys such
    // as "profile3_respond_once_key".
    String prefix = "";
    // hasKeywords is checked on each call and its result is not cached here.
    if(!UiConst.hasKeywords(context)) {
      prefix = profileId >= 0 ? "profile" + profileId + "_" : "";
    }

    return prefix;
  }

  /**
   * 
   * @param stream
   * @throws IOException
   * @throws ClassNotFoundException
   * @see Serializable
   * @see ObjectInputStream
   */
  private void readObject(java.io.ObjectInputStream stream) throws IOException, ClassNotFoundException {
    Logger.debug(TAG, "readObject");
    // Fills the final fields from the stream without running the constructor, so deserializing
    // never reads SharedPreferences.
    stream.defaultReadObject(); //default implementation ignores static and transient fields. requires Serializable
  }

  /**
   * 
   * @param stream
   * @throws IOException
   * @see Serializable
   * @see ObjectOutputStream
   */
  private void writeObject(java.io.ObjectOutputStream stream) throws IOException {
    Logger.debug(TAG, "writeObject");
    // Writes every instance field, giving the layout that defaultReadObject in readObject expects.
    stream.defaultWriteObject(); //default implementation ignores static and transient fields. requires Serializable
  }

  @Override
  public String toString() {
    // Some labels differ from field names: respondOnce prints as "onlyOnce", respondAfterMinutes
    // as "onceInMin" and onlyWhenWifiConnected as "onlyWiFiConnected". The Viber and Signal flags
    // appear before dontRespondToEmailBySms rather than in declaration order.
    StringBuilder output = new StringBuilder();
    output.append("onlyOnce="); 
    output.append(respondOnce); 
    output.append(" respondToWhatsappGroup="); 
    output.append(respondToWhatsappGroup); 
    output.append(" respondToWhatsappBusinessGroup="); 
    output.append(respondToWhatsappBusinessGroup); 
    output.append(" respondToFacebookGroup="); 
    output.append(respondToFacebookGroup); 
    output.append(" respondToViberGroup="); 
    output.append(respondToViberGroup); 
    output.append(" respondToSignalGroup="); 
    output.append(respondToSignalGroup); 
    output.append(" dontRespondToEmailBySms="); 
    output.append(dontRespondToEmailBySms); 
    output.append(" onlyPersonilized="); 
    output.append(onlyPersonalized);
    output.append(" onlyWiFiConnected="); 
    output.append(onlyWhenWifiConnected);
    output.append(" onceInMin="); 
    output.append(respondAfterMinutes); 
    output.append(" onlyContacts="); 
    output.append(onlyContacts); 
    output.append(" onlyNonContacts="); 
    output.append(onlyNonContacts); 
    output.append(" ignoreShortNumbers="); 
    output.append(ignoreShortNumbers); 
    output.append(" ignoreLongNumbers="); 
    output.append(ignoreLongNumbers); 
    output.append(" shorterDigits="); 
    output.append(shorterDigits); 
    output.append(" longerDigits="); 
    output.append(longerDigits); 
    output.append(" readIncomingMessage="); 
    output.append(readIncomingMessage); 
    output.append(" ttsOnlyNoRespond="); 
    output.append(ttsOnlyNoRespond); 
    output.append(" ttsOnlyForContacts="); 
    output.append(ttsOnlyForContacts); 
    output.append(" speechRate="); 
    // Printed as a float, for example "2.0" for the default rate.
    output.append(speechRate); 
    output.append(" needVibrateOff="); 
    output.append(needVibrateOff); 
    output.append(" needSilent="); 
    output.append(needSilent);
    return(output.toString());
  }
  
}
