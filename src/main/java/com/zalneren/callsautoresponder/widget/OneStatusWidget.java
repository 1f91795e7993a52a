package com.zalneren.callsautoresponder.widget;

import a7.AppContainer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zalneren.callsautoresponder.callreceiver.StatusHandler;
import com.zalneren.callsautoresponder.callreceiver.ProfileState;
import com.zalneren.callsautoresponder.data.Profile;

import l7.DrawableIds;
import l7.IdRes;
import l7.LayoutIds;

import logging.Logger;

import v0.LocalBroadcaster;

/**
 * One-tap on/off widget for the default profile; the button shows the action a tap will perform.
 */
public class OneStatusWidget extends AppWidgetProvider {
	
	/**
	 * Redraws all instances of this widget by sending ACTION_APPWIDGET_UPDATE with their ids
	 * through LocalBroadcaster; exceptions are only logged.
	 */
	public static void  requestOneStatusUpdate(Context context) {
		if (Logger.debugEnabled) {
			Logger.debug("OneStatusWidget", "sent APPWIDGET_UPDATE Broadcast to OneStatusWidget");
		}
		try {
			Intent intent = new Intent(context, OneStatusWidget.class);
			intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
			int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, OneStatusWidget.class));
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids );
			LocalBroadcaster.b(context).d(intent);
		} catch (Exception e) {
			Logger.exception("OneStatusWidget", "updateWidget  APPWIDGET_UPDATE Broadcast to OneStatusWidget exception: "
					+ e.getMessage(), e);
		}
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
		
		int activeProfileId = ProfileState.getActiveProfileId(context);
		AppContainer container = AppContainer.getInstance(context);
		int defaultProfileId = container.getProfileTable().getDefaultProfileId();
		Profile applicationProfile = container.getProfile(defaultProfileId, false);
		// A missing default profile, or one without a status, is replaced by a newly created one.
		// Its id is used below, so the button still has a target.
		if ((applicationProfile== null) || (applicationProfile.status() == null)) {
			defaultProfileId = (int) AppContainer.createDefaultProfile(context, container.getDatabase());
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","OneStatusWidget CREATE defaultProfileId=" + defaultProfileId);
		}
		Intent defaultIntent = new Intent(context, StatusHandler.class);

		RemoteViews remoteViews
				= new RemoteViews(context.getPackageName(), LayoutIds.on_off_widget_layout);
		// Only the default profile counts as running here; when another profile is active, the
		// button offers to start the default one.
		if (activeProfileId == defaultProfileId) {
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","default profile is working. Show off button and stop profile on the click.");
			remoteViews.setInt(IdRes.imageButton, "setImageResource", DrawableIds.app_off);
			defaultIntent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF");
		} else {
			if (Logger.debugEnabled) Logger.debug("OneStatusWidget","default profile isn't working. Show on button and start profile on click.");
			remoteViews.setInt(IdRes.imageButton, "setImageResource", DrawableIds.app_on);
			defaultIntent.setAction("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON");
		}
		try {
			// FLAG_ONE_SHOT lets the tap fire only once. Later taps do nothing until the next
			// onUpdate installs a new PendingIntent.
			PendingIntent activeStatusIntent = PendingIntent.getService(context, 0, defaultIntent, PendingIntent.FLAG_ONE_SHOT);
			remoteViews.setOnClickPendingIntent(IdRes.imageButton, activeStatusIntent);
			// Instruct the widget manager to update the widget
			appWidgetManager.updateAppWidget(
					appWidgetManager.getAppWidgetIds(new ComponentName(context, OneStatusWidget.class)), remoteViews);
		} catch (Exception e){
			if (Logger.debugEnabled) Logger.error("OneStatusWidget", "Error widget update : " + e.getMessage());
		}
		
		// Called after the views are pushed, so the base-class handling runs last.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

}
