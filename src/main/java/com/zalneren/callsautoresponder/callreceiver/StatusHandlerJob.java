/*
 * A JobIntentService counterpart to StatusHandler. enqueueStatus queues intents under a fixed job
 * id, and onHandleWork passes each one to a ProfileController created in onCreate.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;
import logging.Logger;

public class StatusHandlerJob
        extends JobIntentService
{

    private Context context;
    private ProfileController processor;

    public static void enqueueStatus( Context context, final Intent serviceIntent )
    {
        // JobIntentService expects the same job id on every enqueue for a given class, so 1004
        // must stay fixed.
        JobIntentService.enqueueWork( context, StatusHandlerJob.class, 1004, serviceIntent );
    }

    @Override
    protected void onHandleWork( Intent intent )
    {
        Logger.debug( "StatusHandlerJob", "onHandleWork" );
        processor.handleIntent( intent );
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug( "StatusHandlerJob", "onCreate" );
        context = getApplicationContext();
        processor = new ProfileController( getApplication() );
    }
}
