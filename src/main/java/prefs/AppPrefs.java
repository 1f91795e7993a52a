package prefs;

import android.content.Context;

import app.core.SettingsHandler;

/**
 * The app's feature flags, kept in the settings under each purchased feature's key.
 */
public class AppPrefs {
    public static void setFeaturePurchased(Context context, String appFeature, boolean purchased) {
        SettingsHandler.getInstance(context).saveBoolean(appFeature, purchased, true);
    }

    public static boolean isAdFree(Context context) {
        SettingsHandler settings = SettingsHandler.getInstance(context);
        return settings.getBoolean("remove.ads", false) || settings.getBoolean("unlock.all.responder", false);
    }
}
