/* Stand-in for Firebase Authentication's FirebaseUser (not served here): a signed-in user's name. */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String displayName;

    /**
     * Firebase's FirebaseUser is abstract, with no public constructor.
     */
    public FirebaseUser(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
