/*
 * Runs as a foreground service that turns action intents into messages for a background
 * HandlerThread. That thread plays a stream through RingerVolumeControl, vibrates through
 * MediaPlayerManager, or stops both and ends the service. onCreate must run before onStartCommand,
 * because it creates the handler and the shared objects that the handler reads through contextOf,
 * playerOf and managerOf. Static helpers send the finish action or wrap it in a PendingIntent.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import logging.Logger;
import app.alarm.AlarmEvent;
import media.MediaPlayerManager;

public class MediaService
        extends Service
{

    /**
     * Holds the application context set in onCreate. The worker thread passes it to the player and
     * the vibration calls.
     */
    private Context context;
    private MediaHandler handler;
    /**
     * The looper is kept so that onDestroy can quit the worker thread.
     */
    private Looper looper;
    private RingerVolumeControl player;
    private MediaPlayerManager manager;
    /**
     * Holds the notification helper whose media notification backs startForeground.
     */
    private NotificationHandler responder;

    // Accessors used by the handler running on the worker thread
    static Context contextOf( MediaService service )
    {
        return service.context;
    }

    static RingerVolumeControl playerOf( MediaService service )
    {
        return service.player;
    }

    static MediaPlayerManager managerOf( MediaService service )
    {
        return service.manager;
    }

    /**
     * Sends the finish action. The worker stops vibration and media and then stops the service.
     */
    public static void requestFinish( Context context )
    {
        if ( Logger.debugEnabled )
        {
            Logger.debug( "MediaService", "MediaService finishMediaPlayer" );
        }
        Intent alarmInt = new Intent( context, MediaService.class );
        alarmInt.setAction( "com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER" );
        startServiceCompat( context, alarmInt );
    }

    public static PendingIntent createFinishIntent( Context context )
    {
        Intent startIntent = new Intent( context, MediaService.class );
        startIntent.setAction( "com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER" );
        // Uses request code 0 with an immutable flag, so each call with this same intent refers to
        // one matching PendingIntent.
        return PendingIntent.getService( context, 0, startIntent, PendingIntent.FLAG_IMMUTABLE );
    }

    public static void startServiceCompat( Context context, Intent intent )
    {
        Logger.log( "MediaService", "MediaService.startIt" );
        // From O on, the service is started as a foreground service, which obliges it to call
        // startForeground. onCreate does so only when showMediaNotification returns an event.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.O )
        {
            context.startForegroundService( intent );
        }
        else
        {
            context.startService( intent );
        }
    }

    @Override
    public IBinder onBind( Intent intent )
    {
        return null;
    }

    @Override
    public void onCreate()
    {
        Logger.debug( "MediaService", "MediaService onCreate" );
        // Every message is handled in order on this background-priority thread, so the media and
        // vibration calls stay off the main thread.
        HandlerThread thread = new HandlerThread( "MediaService", android.os.Process.THREAD_PRIORITY_BACKGROUND );
        thread.start();

        looper = thread.getLooper();
        handler = new MediaHandler( looper );
        context = getApplicationContext();
        player = RingerVolumeControl.getInstance( context );
        manager = MediaPlayerManager.getInstance( context );

        responder = NotificationHandler.companion.getInstance( context );
        AlarmEvent event = responder.showMediaNotification();
        // A null event skips startForeground.
        if ( event != null )
        {
            startForeground( event.getId(), event.getNotification() );
        }
    }

    @Override
    public void onDestroy()
    {
        if ( Logger.debugEnabled )
        {
            Logger.debug( "MediaService", "MediaService onDestroy" );
        }
        // Quitting the looper ends the worker thread and drops any messages still queued.
        looper.quit();
        super.onDestroy();
    }

    @Override
    public int onStartCommand( Intent intent, int flags, int startId )
    {
        // A null intent, as in a sticky restart, queues nothing and keeps the service sticky.
        if ( intent == null )
        {
            return START_STICKY;
        }
        String action = intent.getAction();
        if ( Logger.debugEnabled )
        {
            Logger.debug( "MediaService", "MediaService onStartCommand action=" + action );
        }

        Message msg = null;
        if ( "com.zalneren.callsautoresponder.ACTION_START_MEDIA_PLAYER".equals( action ) )
        {
            msg = handler.obtainMessage( MediaHandler.MSG_START );
            // arg1 carries the stream type and arg2 the ringer type, each 0 when the extra is
            // missing. The looping flag travels in a Bundle because a Message has only two int
            // arguments.
            msg.arg1 = intent.getIntExtra( "streamType", 0 );
            msg.arg2 = intent.getIntExtra( "ringerType", 0 );
            boolean looping = intent.getBooleanExtra( "looping", false );
            Bundle data = new Bundle();
            data.putBoolean( "looping", looping );
            msg.setData( data );
        }
        else if ( "com.zalneren.callsautoresponder.ACTION_START_VIBRATE".equals( action ) )
        {
            msg = handler.obtainMessage( MediaHandler.MSG_VIBRATE );
            // Vibration reuses the "looping" key as its repeat flag.
            boolean looping = intent.getBooleanExtra( "looping", false );
            Bundle data = new Bundle();
            data.putBoolean( "looping", looping );
            msg.setData( data );
        }
        else if ( "com.zalneren.callsautoresponder.ACTION_STOP_MEDIA_PLAYER".equals( action ) )
        {
            msg = handler.obtainMessage( MediaHandler.MSG_STOP );
        }
        else if ( "com.zalneren.callsautoresponder.ACTION_FINISH_MEDIA_PLAYER".equals( action ) )
        {
            // The alarm notification is deleted on the calling thread, before the finish message
            // is queued.
            NotificationHandler.companion.getInstance( context ).deleteAlarmNotification();
            msg = handler.obtainMessage( MediaHandler.MSG_FINISH );
        }
        // Unknown actions queue nothing, but the service still returns START_STICKY.
        if ( msg != null )
        {
            handler.sendMessage( msg );
        }

        return START_STICKY;
    }

    private final class MediaHandler
            extends Handler
    {
        /**
         * The message codes are distinct values; MSG_VIBRATE is 3, MSG_FINISH is 4.
         */
        public static final int MSG_START = 1;
        public static final int MSG_STOP = 2;
        public static final int MSG_FINISH = 4;
        public static final int MSG_VIBRATE = 3;

        public MediaHandler( Looper looper )
        {
            super( looper );
        }

        @Override
        public void handleMessage( Message msg )
        {
            if ( Logger.debugEnabled )
            {
                Logger.debug( "MediaService", "MediaService handleMessage msg=" + msg.what );
            }
            switch ( msg.what )
            {
                case MSG_START:
                    if ( Logger.debugEnabled )
                    {
                        Logger.debug( "MediaService", "MediaService handleMessage MSG_START" );
                    }
                    boolean looping = msg.getData().getBoolean( "looping" );
                    playerOf( MediaService.this ).notifyStream( contextOf( MediaService.this ), msg.arg1, msg.arg2,
                            looping );
                    break;
                case MSG_VIBRATE:
                    if ( Logger.debugEnabled )
                    {
                        Logger.debug( "MediaService", "MediaService handleMessage MSG_VIBRATE" );
                    }
                    boolean vibrate = msg.getData().getBoolean( "looping" );
                    managerOf( MediaService.this ).vibrate( contextOf( MediaService.this ), vibrate );
                    break;
                case MSG_STOP:
                    if ( Logger.debugEnabled )
                    {
                        Logger.debug( "MediaService", "MediaService handleMessage MSG_STOP" );
                    }
                    // Stop silences both the stream and the vibration. stopSelf then leads to
                    // onDestroy, which quits the looper, so messages queued behind this one may
                    // never run.
                    playerOf( MediaService.this ).stopNotification( true );
                    managerOf( MediaService.this ).stop();
                    stopSelf();
                    break;
                case MSG_FINISH:
                    if ( Logger.debugEnabled )
                    {
                        Logger.debug( "MediaService", "MediaService handleMessage MSG_FINISH" );
                    }
                    // Finish stops only the media manager; unlike stop, it does not call
                    // stopNotification on the player.
                    managerOf( MediaService.this ).stop();
                    stopSelf();
                    break;
                default:
                    if ( Logger.debugEnabled )
                    {
                        Logger.debug( "MediaService", "MediaService handleMessage default" );
                    }
                    break;
            }
        }
    }

}
