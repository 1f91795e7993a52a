/*
 * Handles boot and upgrade broadcasts. It logs the action and whether the user is unlocked, then
 * asks ProfileController to refresh all profiles, passing a flag that says whether this broadcast
 * counts as a boot.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.os.BuildCompat;
import androidx.core.os.UserManagerCompat;
import logging.Logger;

public class AlarmRestartReceiver
        extends BroadcastReceiver
{

    @Override
    public void onReceive( Context context, final Intent intent )
    {
        String action = intent.getAction();
        Logger.debug( "AlarmRestartReceiver", "BOOT/Upgrade Received. action=" + action + ", user unlocked: " + UserManagerCompat.isUserUnlocked(
                context ) );
        boolean fromBoot;
        // On N and later only the locked-boot action sets fromBoot. A plain boot-completed
        // broadcast there, like any other action, gives false.
        if ( BuildCompat.isAtLeastN() )
        {
            fromBoot = Intent.ACTION_LOCKED_BOOT_COMPLETED.equals( action );
        }
        else
        { // if locked boot is not supported than do not check locked boot at all
            fromBoot = Intent.ACTION_BOOT_COMPLETED.equals( action );
        }
        ProfileController.requestRefreshAllProfiles( fromBoot, context );
    }
}
