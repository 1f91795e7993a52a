/*
 * Posts the app's service notifications through the application context held by a singleton. An
 * upload's bar and an export's foreground note share the low-importance progress channel. The bar
 * always uses ID 30, so each update replaces the last. The sale offer uses ID 41 on
 * "promo_channel", which PromoManager also posts to, under ID 40. updateProfileNotification only
 * forwards to NotificationHandler or ProfileController.
 */
package notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.callreceiver.ProfileController;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

/**
 * Notifications of the background services: the progress bar of a running upload, the note of a
 * running export, the sale offer, the refresh after a profile's event.
 */
public class NotificationHelper {
    private static final String PROGRESS_CHANNEL = "progress_channel";
    private static final int PROGRESS_ID = 30;
    private static final String SALE_CHANNEL = "promo_channel";
    private static final int SALE_ID = 41;
    private static NotificationHelper instance;

    private final Context context;

    private NotificationHelper(Context context) {
        this.context = context;
    }

    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Creates the channel on every call from Android 8 on; creating an existing channel again does
     * not duplicate it.
     */
    private NotificationCompat.Builder progressBuilder(int titleRes) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PROGRESS_CHANNEL,
                    context.getString(R.string.progress_notification_channel), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        // Ongoing, so the user cannot swipe it away while the work runs.
        return new NotificationCompat.Builder(context, PROGRESS_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(titleRes))
                .setOngoing(true);
    }

    public void showProgress(int max) {
        // An empty bar: 0 of max.
        updateProgress(0, max);
    }

    public void updateProgress(int progress, int max) {
        Logger.debug("NotificationHelper", "updateProgress " + progress + "/" + max);
        try {
            // E.g. progress 3 of max 10 draws a bar three tenths full; the fixed ID replaces the
            // previous bar instead of adding one.
            NotificationManagerCompat.from(context).notify(PROGRESS_ID, progressBuilder(R.string.sending_logs).setProgress(max, progress, false).build());
        } catch (SecurityException e) {
            // no POST_NOTIFICATIONS permission: the upload runs without the bar
            Logger.warn("NotificationHelper", "updateProgress " + e.getMessage());
        }
    }

    /** The foreground note of a running export; tapping it opens the given screen. */
    public Notification createForegroundNotification(Class<?> activityClass) {
        // Request code 0; the note is only built here, and posting it is up to the caller.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, activityClass), PendingIntent.FLAG_IMMUTABLE);
        return progressBuilder(R.string.exporting_reports).setContentIntent(open).build();
    }

    public void hideProgress() {
        // Removes the bar under ID 30; does nothing if none is shown.
        NotificationManagerCompat.from(context).cancel(PROGRESS_ID);
    }

    /** The sale offer (UpdateReceiver); tapping it opens the app's start screen. */
    public void showSaleNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Same channel ID and name resource as PromoManager's channel, so both create the same
            // channel.
            NotificationChannel channel = new NotificationChannel(SALE_CHANNEL,
                    context.getString(R.string.promo_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Request code 41 keeps this PendingIntent apart from the promo's one for the launch
        // intent under 40, since extras do not tell PendingIntents apart; auto-cancel removes the
        // offer once tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, SALE_CHANNEL)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.sale_notification_text))
                .setContentIntent(PendingIntent.getActivity(context, SALE_ID, open, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        context.getSystemService(NotificationManager.class).notify(SALE_ID, builder.build());
    }

    /**
     * After an event alarm of the running profile (UpdateReceiver types 4 and 5): once the event
     * ended its notification goes (the profiles' refresh shows the one that runs then); before,
     * a refresh of the profiles shows it again.
     */
    public void updateProfileNotification(boolean afterEnd) {
        Logger.debug("NotificationHelper", "updateProfileNotification afterEnd=" + afterEnd);
        if (afterEnd) {
            // Only the responder notification is removed here; none is posted.
            NotificationHandler.companion.getInstance(context).removeResponderNotification();
        } else {
            ProfileController.requestRefreshAllProfiles(true, context);
        }
    }
}
