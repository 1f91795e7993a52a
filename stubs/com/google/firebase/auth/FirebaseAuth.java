/*
 * Stand-in for Firebase Authentication's FirebaseAuth (not served here): no account service, so
 * nobody is signed in.
 */
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    /**
     * Needs no initialized FirebaseApp; Firebase's getInstance throws without one.
     */
    public static FirebaseAuth getInstance() {
        return instance;
    }

    /** The signed-in user, null when nobody is signed in. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
