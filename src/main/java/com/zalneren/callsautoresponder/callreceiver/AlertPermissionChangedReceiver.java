/*
 * Logs the action of each broadcast it receives and does nothing else; a null intent is logged as
 * null. The companion object holds no state.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AlertPermissionChangedReceiver
        extends BroadcastReceiver
{
    public static final AlertPermissionChangedReceiver.Companion companion = new AlertPermissionChangedReceiver.Companion(
            ( DefaultConstructorMarker ) null );

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.debug( "AlertPermissionChangedReceiver",
                  "onReceive action " + ( intent != null ? intent.getAction() : null ) );
    }

    public static final class Companion
    {
        private Companion()
        {
        }

        public Companion( DefaultConstructorMarker marker )
        {
            this();
        }
    }
}
