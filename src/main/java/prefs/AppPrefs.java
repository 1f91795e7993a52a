/*
 * Reads and writes purchase and feature switches as booleans in SettingsHandler. Every flag is off
 * when its key is absent, and the main-application check is left to UiConst.
 */
package prefs;

import android.content.Context;

import app.core.SettingsHandler;
import app.core.UiConst;

/**
 * The app's feature flags, kept in the settings under each purchased feature's key.
 */
public class AppPrefs {
    public static void setFeaturePurchased(Context context, String appFeature, boolean purchased) {
        // The feature name is the settings key itself; e.g. "remove.ads" is what isAdFree reads.
        SettingsHandler.getInstance(context).saveBoolean(appFeature, purchased, true);
    }

    public static boolean isAdFree(Context context) {
        SettingsHandler settings = SettingsHandler.getInstance(context);
        // Either product removes the ads: owning only "unlock.all.responder" is enough.
        return settings.getBoolean("remove.ads", false) || settings.getBoolean("unlock.all.responder", false);
    }

    /** The responder is the main application of the maker's apps; it reads the main menu file. */
    public static boolean isMainApplication(Context context) {
        return UiConst.isResponder(context);
    }

    /** Whether a sale runs (its notification and expiry alarm); off unless the setting is on. */
    public static boolean isSaleEnabled(Context context) {
        return SettingsHandler.getInstance(context).getBoolean("sale_enabled", false);
    }

    /** Whether the event profile's notification is refreshed by alarm; off unless the setting is on. */
    public static boolean isEventUpdateEnabled(Context context) {
        return SettingsHandler.getInstance(context).getBoolean("event_update_enabled", false);
    }
}
