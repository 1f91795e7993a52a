package app.animation;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import logging.Logger;

public abstract class PhoneNumberUtilsKt {
  private static final String TAG = "PhoneNumberUtils";

  /**
   Formats a phone number using the app's default region and makes sure it starts with "+".

   @param phoneNumber -phone number as String
   @param numberFormat -format to apply to the parsed number
   @return -normalized phone number as String, null if the number is not valid,
   or the given number if it could not be formatted
  */
  public static final synchronized String normalizePhoneNumber(final String phoneNumber, PhoneNumberUtil.PhoneNumberFormat numberFormat) {

    // Null, empty or non-matching input returns null before any formatting is tried.
    if(!isValidPhoneNumber(phoneNumber)) {
      return null;
    }

    PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
    try {

      CallsAutoresponderApplication.Companion app = CallsAutoresponderApplication.Companion;
      // The app's country ISO is passed along with the number, so the result depends on the region
      // the app currently reports.
      String number = phoneNumberUtil.format(phoneNumberUtil.parse(phoneNumber, app.getCountryIso(app.getAppContext())), numberFormat);
      final String internationalNumber = PhoneNumberUtil.normalizeDigitsOnly(number);
      String result;
      // The result always starts with "+", even when the chosen format leaves it out.
      if(!internationalNumber.startsWith("+")) {
        result = "+" + internationalNumber;
      } else {
        result = internationalNumber;
      }

      Logger.debug(TAG, "Intarnational normalized Phone number is " + result);
      return result;

    } catch(Exception e) {
      Logger.error(TAG, "Error extruct national phone number : " + e.getMessage(), e);
    }

    // Any exception gives back the unchanged input, so callers can receive null, a "+" number or
    // the raw string.
    return phoneNumber;
  }

  /**
   * {@link Patterns#PHONE}
   * @param number -any string to check as a valid phone number
   * @return true if given string is a valid phone number;otherwise, false
   */
  public static final synchronized boolean isValidPhoneNumber(final CharSequence number) {
    boolean result = false;
    if (number == null || TextUtils.isEmpty(number)) {
      Logger.debug(TAG, "isValidPhoneNumber return false. Empty phone number.");
    } else {
      // matches() needs the whole string to fit Patterns.PHONE, not just a part of it.
      result = Patterns.PHONE.matcher(number).matches();
      Logger.debug(TAG, "isValidPhoneNumber return " + result + " for number=" + number);
    }

    return result;
  }
}
