/*
 * Schedules alarm broadcasts and handles them by their update_type extra: 1 requests a menu
 * update, 2 checks for app updates and re-arms itself 28 days ahead, 3 shows a sale notification
 * when the sale subscription isn't owned, and 4 and 5 refresh the profile notification, with 5
 * also setting the active profile's event state and refreshing all profiles. Both schedule methods
 * wrap the intent in an immutable broadcast PendingIntent with a per-type request code and hand it
 * to AlarmReceiver.scheduler. A change in exact-alarm permission re-arms the type 2 check.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.service.DynamicMenuService;
import com.zalneren.callsautoresponder.service.UpdateService;

import java.util.Date;

import logging.Logger;
import notification.NotificationHelper;
import prefs.AppPrefs;

public class UpdateReceiver extends BroadcastReceiver {

    /**
     * PendingIntent matching ignores extras, so the request code is what keeps each type's alarm
     * apart; type 0 and unknown types share -1 and so share one PendingIntent.
     */
    private static int requestCodeFor(int updateType) {
        switch (updateType) {
            case 0:
                return -1;
            case 1:
                return 3000;
            case 2:
                return 4000;
            case 3:
                return 6000;
            case 4:
                return 7000;
            case 5:
                return 8000;
            default:
                return -1;
        }
    }

    /**
     * Unlike scheduleUpdate this does nothing when the sale is disabled in prefs; delay is
     * relative to now, so a delay of 3600000 fires one hour after the call.
     */
    public static void scheduleSaleExpiration(Context context, long delay, int updateType) {

        // Check is the sale subscription should be set
       if(!AppPrefs.isSaleEnabled(context)) {
            return;
        }

        Intent intent = new Intent(context, UpdateReceiver.class);
        intent.putExtra("update_type", updateType);
        PendingIntent saleExpired = PendingIntent.getBroadcast(context, requestCodeFor(updateType), intent, PendingIntent.FLAG_IMMUTABLE);

        long triggerMillis = System.currentTimeMillis() + delay;
        AlarmReceiver.scheduler.schedule(context, saleExpired, triggerMillis);

        Logger.e("UpdateReceiver", "setShowSaleExpirationAlarm for update type " + updateType + " date=" + new Date(triggerMillis).toString() + " in " + delay + " millisec");
    }

    public static void scheduleUpdate(Context context, long millis, int updateType){

        Intent intent = new Intent(context, UpdateReceiver.class);
        intent.putExtra("update_type", updateType);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCodeFor(updateType), intent, PendingIntent.FLAG_IMMUTABLE);

        long triggerMillis = System.currentTimeMillis() + millis;
        AlarmReceiver.scheduler.schedule(context, pendingIntent, triggerMillis);

        Logger.e("UpdateReceiver", "setUpdateAlarm for update type " + updateType + " in " + millis + " millisec");
    }

	@Override
    public void onReceive(Context context, Intent intent) {

		// A broadcast without the extra reads as 0, which no branch below handles, so unless it is
		// the permission change it only logs.
		int updateType = intent.getIntExtra("update_type", 0);
        Logger.e("UpdateReceiver", " Receive Update broadcast type " + updateType);

        if ("android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED".equals(intent.getAction())) {

            Logger.e("UpdateReceiver", "ACTION_SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED");

            // 2419200000 ms is 28 days (28 × 86400000).
            scheduleUpdate(context, 2419200000L, 2);
            return;
        }

		if(updateType == 1) {
            DynamicMenuService.requestMenuUpdate(context, 1);
        }
		else if(updateType == 2) {

            UpdateService.checkUpdate(context);

            // Re-arming on each run keeps the update check repeating every 28 days.
            scheduleUpdate(context, 2419200000L, 2);
        }
		else if(updateType == 3) {
			// Check if the sale subscription should be set
            if(!AppPrefs.isSaleEnabled(context)) {
                return;
            }

            String keywordSaleSku = "keywordmarketingautoresponder.12month.unlimited.intro.v2";

            boolean hasKeywordSaleSubscription = CallsAutoresponderApplication.getInstance().getPurchasesRepository().
                    isPurchased(keywordSaleSku);

            Logger.e("UpdateReceiver", "hasKeywordSaleSabscription=" + hasKeywordSaleSubscription);

            // The notification shows only when the sale subscription isn't purchased.
            if(!hasKeywordSaleSubscription) {
                NotificationHelper.getInstance(context).showSaleNotification();
            }
		}
		else if(
            updateType == 4
         || updateType == 5) {

            if(AppPrefs.isEventUpdateEnabled(context)) {

                Logger.e("UpdateReceiver", "updateType=" + updateType);

                // Only type 5 sets afterEnd, which drives the event state, the full profile
                // refresh and the flag passed to the notification.
                boolean afterEnd = updateType == 5;

                if(afterEnd) {

                    int profileId = ProfileState.activeProfileId(context);

                    // An id of -1 or lower means no active profile, so only the refresh runs.
                    if (profileId > -1) {
                        ProfileState.setEventState(true, context, profileId);
                    }

                    ProfileController.requestRefreshAllProfiles(true, context);
                }
                NotificationHelper.getInstance(context).updateProfileNotification(afterEnd);
            }
        }
	}
}
