/*
 * An IntentService that hands each queued intent to a ProfileController on the service's worker
 * thread, one at a time. While it works it runs in the foreground behind a refresh notification.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.HandlerThread;

import logging.Logger;
import app.alarm.AlarmEvent;

public class StatusHandler
        extends IntentService
{

    private ProfileController processor;

    /**
     * Started in onCreate and quit in onDestroy.
     */
    private HandlerThread thread;

    public StatusHandler()
    {
        super( "StatusHandler" );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug( "StatusHandler", "onCreate" );
        thread = new HandlerThread( "StatusHandler", android.os.Process.THREAD_PRIORITY_BACKGROUND );
        thread.start();

        Context context = getApplicationContext();

        // The processor is built in onCreate, so it exists before any onHandleIntent call.
        processor = new ProfileController( getApplication() );
        NotificationHandler handler = NotificationHandler.companion.getInstance( context );
        AlarmEvent event = handler.showRefreshNotification();
        // startForeground is called only when showRefreshNotification returns an event.
        if ( event != null )
        {
            startForeground( event.getId(), event.getNotification() );
        }
    }

    @Override
    public void onDestroy()
    {
        Logger.debug( "StatusHandler", "onDestroy" );
        if ( thread != null )
        {
            thread.quit();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent( Intent intent )
    {
        Logger.debug( "StatusHandler", "onHandleIntent" );
        processor.handleIntent( intent );
    }
}
