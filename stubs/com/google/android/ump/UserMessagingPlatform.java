/* Stand-in for Google's User Messaging Platform (not served here): no consent form is required. */
package com.google.android.ump;

import android.content.Context;

public class UserMessagingPlatform {
    public static ConsentInformation getConsentInformation(Context context) {
        return () -> ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED;
    }
}
