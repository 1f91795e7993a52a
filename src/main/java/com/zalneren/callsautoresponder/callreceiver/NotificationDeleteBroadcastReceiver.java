/*
 * Re-shows notifications after they are dismissed. The "working" action redisplays the responder
 * notification with the status name from the intent. The "active" action redisplays the
 * application-active notification. A null intent or a null context shows nothing.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class NotificationDeleteBroadcastReceiver
        extends BroadcastReceiver
{

    public static final NotificationDeleteBroadcastReceiver.Companion companion =
            new NotificationDeleteBroadcastReceiver.Companion( ( DefaultConstructorMarker ) null );

    @Override
    public void onReceive( Context context, Intent intent )
    {
        Logger.debug( "NotificationDeleteBroadcastReceiver", "onReceive action " + ( intent != null ? intent.getAction()
                : null ) );
        // Intrinsics.areEqual is null-safe equality, so when the intent is null its action is null
        // and neither branch matches.
        if ( Intrinsics.areEqual( "com.zalneren.callsautoresponder.notification.delete.working",
                intent != null ? intent.getAction() : null ) )
        {
            String statusName;
            if ( intent != null )
            {
                statusName = intent.getStringExtra( "statusName" );
            }
            else
            {
                statusName = null;
            }
            // A missing status extra becomes an empty string, so showResponderNotification is
            // never passed null.
            if ( statusName == null )
            {
                statusName = "";
            }

            if ( context != null )
            {
                NotificationHandler.companion.getInstance( context ).showResponderNotification( statusName );
            }
        }
        else if ( Intrinsics.areEqual( "com.zalneren.callsautoresponder.notification.delete.active",
                intent != null ? intent.getAction() : null ) && context != null )
        {
            // This branch is taken only when its condition has already checked that the context is
            // non-null.
            NotificationHandler.companion.getInstance( context ).showApplicationActiveNotification();
        }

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
