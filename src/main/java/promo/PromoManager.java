/*
 * Builds and posts one promo notification chosen by promoIndex, which the caller sets before
 * showNotification and which defaults to 0. Texts and product IDs come from two parallel string
 * arrays. A promo is skipped when its index is out of range or its product is already purchased.
 * The static companion creates the channel, which must exist before posting on Android 8 and
 * later.
 */
package promo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.zalneren.smsautoreplytextmessagefree.R;

import app.repository.PurchasesRepository;
import logging.Logger;

/**
 * The promo notifications that PromoNotificationWorker shows days after install: promo i offers
 * the product promo_skus[i] with the text promo_texts[i], and is not shown once that product is
 * owned. Tapping it opens the app's start screen.
 */
public final class PromoManager {
    public static final Companion companion = new Companion();
    private static final String CHANNEL_ID = "promo_channel";
    private static final int NOTIFICATION_ID = 40;

    private final Context context;
    private final PurchasesRepository purchases;
    /**
     * Index into both promo_skus and promo_texts at once.
     */
    private int promoIndex;

    public PromoManager(Context context, PurchasesRepository purchases) {
        this.context = context;
        this.purchases = purchases;
    }

    public void setPromoIndex(int promoIndex) {
        this.promoIndex = promoIndex;
    }

    public void showNotification() {
        String[] skus = context.getResources().getStringArray(R.array.promo_skus);
        String[] texts = context.getResources().getStringArray(R.array.promo_texts);
        // The range check uses texts, so promo_skus must hold at least as many entries.
        if (promoIndex < 0 || promoIndex >= texts.length) {
            return;
        }
        // Without a purchases repository no ownership check is made and the promo is shown.
        if (purchases != null && purchases.isPurchased(skus[promoIndex])) {
            Logger.debug("PromoManager", "promo " + promoIndex + " already owned: " + skus[promoIndex]);
            return;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The start screen can tell from this extra that it was opened from a promo.
        intent.putExtra("promoNotification", true);
        // With request code 40 and FLAG_UPDATE_CURRENT, a later promo updates the extras of the
        // existing PendingIntent instead of making a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(texts[promoIndex])
                .setStyle(new NotificationCompat.BigTextStyle().bigText(texts[promoIndex]))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting under ID 40 replaces any promo still shown, so at most one is visible.
        Logger.debug("PromoManager", "showNotification promo " + promoIndex);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, builder.build());
    }

    public static final class Companion {
        private Companion() {
        }

        /** Creates the channel the promo notifications are posted to. */
        public void prepare(Context context) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.promo_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
                ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
        }
    }
}
