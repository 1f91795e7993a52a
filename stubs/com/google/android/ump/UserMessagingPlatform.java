/*
 * Stand-in for Google's User Messaging Platform (not served here): no consent form is required
 * unless a test's own call says so; the privacy options form is a plain dialog.
 */
package com.google.android.ump;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public class UserMessagingPlatform {
    private static ConsentInformation.PrivacyOptionsRequirementStatus privacyOptions = ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;

    public static void setPrivacyOptionsRequirementForTest(ConsentInformation.PrivacyOptionsRequirementStatus status) {
        privacyOptions = status;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return () -> privacyOptions;
    }

    /** Closing the dialog dismisses the form, with no error. */
    public static void showPrivacyOptionsForm(Activity activity, ConsentForm.OnConsentFormDismissedListener listener) {
        new AlertDialog.Builder(activity).setTitle("Privacy options").setMessage("Choose how your data is used for ads.")
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                .show();
    }
}
