/*
 * Answers from the package's presence alone, so any installed package gives SUCCESS; the library
 * can also answer SERVICE_VERSION_UPDATE_REQUIRED or SERVICE_DISABLED.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for play-services-base's GoogleApiAvailability, whose check needs a Google-signed Play
 * services package on the device. This one answers SUCCESS when a package named
 * com.google.android.gms is installed (a test installs one) and SERVICE_MISSING otherwise; it has
 * no install dialog to offer. Only the members the backup screens call.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public final boolean isUserResolvableError(int errorCode) {
        return GooglePlayServicesUtilLight.isUserRecoverableError(errorCode);
    }

    /** No Play Store to install from here: no dialog. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
