/*
 * On/off toggle widget for the default profile. onUpdate looks up the default profile and creates
 * it when it or its status data is missing. It then compares that profile with the currently
 * active one. If the default is running, it shows the off image wired to ACTION_DEFAULT_OFF, and
 * otherwise the on image wired to ACTION_DEFAULT_ON. Either action is delivered to the
 * StatusHandler service on click. requestOneStatusUpdate triggers a redraw, and onReceive moves
 * the update onto a worker thread so the lookup does not block the main thread.
 */
package com.zalneren.callsautoresponder.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalneren.callsautoresponder.callreceiver.StatusHandler;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.ProfileController;
import app.contacts.model.ProfileAndStatus;
import app.repository.DeviceProfileLookup;

import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

public class OneStatusWidget extends AppWidgetProvider {
	
	/**
	 * Redraws all instances of this widget by sending ACTION_APPWIDGET_UPDATE with their ids
	 * as an explicit broadcast; exceptions are only logged.
	 */
	public static void  requestOneStatusUpdate(Context context) {
		if (Logger.debugEnabled) {
			Logger.debug("OneStatusWidget", "sent APPWIDGET_UPDATE Broadcast to OneStatusWidget");
		}
		try {
			Intent intent = new Intent(context, OneStatusWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			// An empty id array still results in a broadcast, which the base class then ignores.
			int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OneStatusWidget.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
			context.sendBroadcast(intent);
		} catch (Exception e) {
			Logger.exception("OneStatusWidget", "updateWidget  APPWIDGET_UPDATE Broadcast to OneStatusWidget exception: "
					+ e.getMessage(), e);
		}
	}

	/** The default profile is read from the database, so the update runs off the main thread. */
	@Override
	public void onReceive(Context context, Intent intent) {
		// goAsync keeps the broadcast alive until finish() runs on the worker thread, after
		// super.onReceive has dispatched to onUpdate.
		PendingResult result = goAsync();
		new Thread(() -> {
			super.onReceive(context, intent);
			result.finish();
		}).start();
	}

	@Override
	 public void onDisabled(Context context) {
	  super.onDisabled(context);
	  if (Logger.debugEnabled) Logger.debug("OneStatusWidget","OneStatusWidget.onDisabled");
	 }
	
	@Override
	 public void onEnabled(Context context)  {
	  super.onEnabled(context);
	  if (Logger.debugEnabled) Logger.debug("OneStatusWidget","OneStatusWidget.onEnabled");
	 }
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		if (Logger.debugEnabled) Logger.debug("OneStatusWidget","OneStatusWidget.onUpdate");
		
		int activeProfileId = ProfileController.getCurrentProfileId();
		DeviceProfileLookup container = CallsAutoresponderApplication.getInstance().getDeviceProfileLookup();
		int defaultProfileId = container.getDefaultProfileId();
		// Loads the stored profile and status for the id the lookup reports as the default.
		ProfileAndStatus applicationProfile = container.getProfileAndStatus(defaultProfileId);
		// If the profile or its status data is missing, a new default profile is created and its
		// id replaces the old one, so the comparison below uses the new profile.
		if ((applicationProfile== null) || (applicationProfile.getStatusData() == null)) {
			defaultProfileId = container.createDefaultProfile();
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","OneStatusWidget CREATE defaultProfileId=" + defaultProfileId);
		}
		Intent defaultIntent = new Intent(context, StatusHandler.class);

		RemoteViews remoteViews
				= new RemoteViews(context.getPackageName(), R.layout.on_off_widget_layout);
		// When no profile is active, the id is -1, so this test is false and the widget offers to
		// start the default profile.
		if (activeProfileId == defaultProfileId) {
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","default profile is working. Show off button and stop profile on the click.");
			remoteViews.setInt(R.id.imageButton, "setImageResource", R.drawable.app_off);
			defaultIntent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF");
		} else {
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","default profile isn't working. Show on button and start profile on click.");
			remoteViews.setInt(R.id.imageButton, "setImageResource", R.drawable.app_on);
			defaultIntent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON");
		}
		try {
			// FLAG_ONE_SHOT lets the PendingIntent fire only once. Each redraw creates a new one,
			// and the two actions differ, so the on and off intents never share a PendingIntent.
			PendingIntent activeStatusIntent = PendingIntent.getService(context, 0, defaultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			remoteViews.setOnClickPendingIntent(R.id.imageButton, activeStatusIntent);
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(
					appWidgetManager.getAppWidgetIds(new ComponentName(context, OneStatusWidget.class)), remoteViews);
		} catch (Exception e){
			if (Logger.debugEnabled) Logger.error("OneStatusWidget", "Error widget update : " + e.getMessage());
		}
		
		// The base method is called only after the views have been pushed to the widget manager.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
