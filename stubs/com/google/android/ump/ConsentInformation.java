/* Stand-in for Google's User Messaging Platform consent state (not served here). */
package com.google.android.ump;

public interface ConsentInformation {
    enum PrivacyOptionsRequirementStatus {
        UNKNOWN,
        NOT_REQUIRED,
        REQUIRED
    }

    PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus();
}
