/*
 * Home-screen widget that shows whether any autoresponder profile is active and, if so, a reply
 * counter. requestUpdate broadcasts ACTION_APPWIDGET_UPDATE to this provider. onReceive then hands
 * the broadcast to a background thread, where the base class dispatches to onUpdate. onUpdate
 * draws a red "x" that opens the start activity when there is no current profile (-1). Otherwise
 * it draws a green bullet with the stored counter that opens ShortStatus. The result is applied to
 * every placed instance.
 */
package com.zalneren.callsautoresponder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.ProfileController;
import com.zalneren.callsautoresponder.screen.ShortStatus;

import app.core.SettingsHandler;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

public class CallsAutoresponderWidget extends AppWidgetProvider {

    /**
     * Asks every instance of this widget to redraw by sending ACTION_APPWIDGET_UPDATE with all of
     * its ids as an explicit broadcast. Failures are logged and never reach the caller.
     */
    public static void requestUpdate(Context context) {
        if (Logger.debugEnabled) {
            Logger.debug("CallsAutoresponderWidget", "sent APPWIDGET_UPDATE Broadcast");
        }
        try {
            Intent intent = new Intent(context, CallsAutoresponderWidget.class);
            intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            // The ids come from the widget manager, so the list is empty when no instance is
            // placed; the broadcast is still sent.
            int[] ids = AppWidgetManager.getInstance(context)
                    .getAppWidgetIds(new ComponentName(context, CallsAutoresponderWidget.class));
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
            context.sendBroadcast(intent);
        } catch (Exception e) {
            Logger.exception("CallsAutoresponderWidget", "sent  APPWIDGET_UPDATE Broadcast exception: "
                    + e.getMessage(), e);
        }

    }

    /** The profile is read from the database, so the update runs off the main thread. */
    @Override
    public void onReceive(Context context, Intent intent) {
        // goAsync keeps the broadcast alive after onReceive returns. finish() must run once the
        // work is done, or the system keeps treating the receiver as busy.
        PendingResult result = goAsync();
        new Thread(() -> {
            // AppWidgetProvider.onReceive inspects the action and extras and calls onUpdate,
            // onEnabled or onDisabled on this worker thread.
            super.onReceive(context, intent);
            result.finish();
        }).start();
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Logger.debug("CallsAutoresponderWidget", "onDisabled");
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Logger.debug("CallsAutoresponderWidget", "onEnabled");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Logger.debug("CallsAutoresponderWidget", "CallsAutoresponderWidget.onUpdate");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        // -1 is treated below as "no profile running"; any other id counts as active.
        int currentProfileId = ProfileController.getCurrentProfileId();
        Logger.debug("CallsAutoresponderWidget", "CallsAutoresponderWidget.onUpdate active_profile_id=" + currentProfileId);
        PendingIntent pendingIntent;

        if (currentProfileId == -1) {
            remoteViews.setInt(R.id.textView, "setBackgroundResource", R.drawable.bullet_red);
            remoteViews.setTextViewText(R.id.textView, "x");
            Intent appIntent = new Intent(context, CallsAutoresponderApplication.getStartActivityClass(context));
            // Request code 0 with an equal intent makes the system reuse a matching PendingIntent
            // instead of creating a new one.
            pendingIntent = PendingIntent.getActivity(context, 0, appIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            remoteViews.setInt(R.id.textView, "setBackgroundResource", R.drawable.bullet_green);
            // The counter is read from the "respond_counter" setting and shows 0 until that key
            // has been written.
            remoteViews.setTextViewText(R.id.textView, String.valueOf(SettingsHandler.getInstance(context).getInt("respond_counter", 0)));
            Intent shortStatusIntent = new Intent(context, ShortStatus.class);
            pendingIntent = PendingIntent.getActivity(context, 0, shortStatusIntent, PendingIntent.FLAG_IMMUTABLE);
        }

        try {
            if (Logger.debugEnabled) {
                Logger.debug("CallsAutoresponderWidget", "appWidgetManager.updateAppWidget");
            }
            remoteViews.setOnClickPendingIntent(R.id.imageButton, pendingIntent);
            // Redraws all instances by looking up their ids again, rather than only the
            // appWidgetIds passed in.
            appWidgetManager.updateAppWidget(
                    appWidgetManager.getAppWidgetIds(new ComponentName(context, CallsAutoresponderWidget.class)),
                    remoteViews);
        } catch (Exception e) {
            // Update failures are dropped silently unless debug logging is enabled.
            if (Logger.debugEnabled) {
                Logger.error("CallsAutoresponderWidget", "Error widget update : " + e.getMessage());
            }
        }

    }
}
