/*
 * Schedules and shows promo notifications with WorkManager. Companion.schedulePromoWorks reads an
 * array of day offsets from resources and enqueues one one-time work request per entry, with the
 * entry's index as input data. When a request runs, doWork builds a PromoManager for that index
 * and shows its notification.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.smsautoreplytextmessagefree.R;

import promo.PromoManager;

import java.util.concurrent.TimeUnit;

import logging.Logger;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class PromoNotificationWorker
        extends Worker
{
    public static final PromoNotificationWorker.Companion companion = new PromoNotificationWorker.Companion(
            ( DefaultConstructorMarker ) null );
    /**
     * Holds the context from the constructor for doWork, which uses it to build the PromoManager.
     */
    private final Context context;

    public PromoNotificationWorker( Context appContext, WorkerParameters workerParams )
    {
        super( appContext, workerParams );
        context = appContext;
    }

    @Override
    public ListenableWorker.Result doWork()
    {
        // A missing index defaults to 0, the first promo.
        int promoPos = getInputData().getInt( "promo_index", 0 );
        Logger.log( "PromoNotificationWorker", "doWork " + promoPos );
        CallsAutoresponderApplication application = CallsAutoresponderApplication.getInstance();
        // If the application instance is null, the PromoManager gets a null purchases repository.
        PromoManager manager = new PromoManager( context,
                application != null ? application.getPurchasesRepository() : null );
        manager.setPromoIndex( promoPos );
        manager.showNotification();
        // Success is always reported, so WorkManager never retries this work.
        return ListenableWorker.Result.success();
    }

    public static final class Companion
    {

        public final void schedulePromoWorks( Context context )
        {
            Logger.log( "PromoNotificationWorker", "setupPromoWorks" );
            // With a null context nothing is prepared or scheduled.
            if ( context != null )
            {
                PromoManager.companion.prepare( context );

                WorkManager workManager = WorkManager.getInstance( context );
                int[] promoDays = context.getResources().getIntArray( R.array.promo_time );

                int count = promoDays.length;

                // Each entry gets its own request, and every delay counts from now rather than
                // from the previous entry: {1,3,7} runs index 0 after 1 day, index 1 after 3 days
                // and index 2 after 7 days.
                for ( int i = 0; i < count; ++i )
                {
                    int delay = promoDays[i];
                    Data data = new Data.Builder().putInt( "promo_index", i ).build();
                    OneTimeWorkRequest.Builder requestBuilder = new OneTimeWorkRequest.Builder( PromoNotificationWorker.class ).setInputData( data );
                    workManager.enqueue( requestBuilder.setInitialDelay( delay, TimeUnit.DAYS ).build() );
                    Logger.log( "PromoNotificationWorker", "enqueue promoWork " + i + " in " + delay + " days" );
                }
            }

        }

        private Companion()
        {
        }

        public Companion( DefaultConstructorMarker marker )
        {
            this();
        }
    }
}
