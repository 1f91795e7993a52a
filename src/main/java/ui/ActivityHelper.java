/*
 * Holds the activity passed at creation, one helper per screen.
 */
package ui;

import android.app.Activity;

/** Helper that a screen makes for itself when it is created. */
public class ActivityHelper {
    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }
}
