/*
 * Background intent service that records profile messages as sent and replays failed sends, either
 * for a whole profile run or for one sent record. Each request is an intent whose action ("send",
 * "resend" or "resend_one") and extras choose the branch in onHandleIntent, and startSenderIntent
 * launches it as a foreground service on Android O and later. onCreate loads the repository and
 * notifier into fields before any intent is handled, and posts a foreground notification when one
 * is available. Every branch ends by notifying SendNotifier, and the resend branches also refresh
 * ReportsList.
 */
package com.zalneren.callsautoresponder.callreceiver;

import repository.AppContainer;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.zalneren.callsautoresponder.data.Message;
import com.zalneren.callsautoresponder.data.Profile;
import com.zalneren.callsautoresponder.data.Status;
import com.zalneren.callsautoresponder.screen.ReportsList;

import logging.Logger;
import notification.ForegroundInfo;
import notification.NotificationHelper;
import notification.SendNotifier;

/**
 * Sends profile messages and resends failed ones in the background.
 */
public class SenderService extends IntentService {
	
	private NotificationHelper notifier;
	private Context appContext;
	private AppContainer repository;

	public SenderService() {
		super("SenderService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onHandleIntent reads these fields, so they must be set here; posting the foreground
		// notification pairs with the startForegroundService call in startSenderIntent.
		initForeground();
	}
	
	private void initForeground() {
		appContext =  getApplicationContext();
		repository = AppContainer.getInstance(appContext);
		notifier = NotificationHelper.getInstance(appContext);

		ForegroundInfo info = notifier.foregroundInfo();
		
		if (info != null) {
			startForeground(info.id(), info.notification());
		}
	}
	
	public static void resendOne(Context context, int sentId) {
		
		if(Logger.LOG) Logger.e("SenderService", "resendErrorMessages sentId " + sentId);
		
		Intent senderIntent = new Intent(context, SenderService.class);
		senderIntent.setAction("resend_one");
		senderIntent.putExtra("sent_id", sentId);
		startSenderIntent(context, senderIntent);
	}
	
	public static void resendProfile(Context context, long profileId, int runId) {
		
		if(Logger.LOG) Logger.e("SenderService", "resendErrorMessages profile " + profileId);
		
		Intent senderIntent = new Intent(context, SenderService.class);
		senderIntent.setAction("resend");
		senderIntent.putExtra("profile_id", profileId);
		senderIntent.putExtra("run_id", runId);
		startSenderIntent(context, senderIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String action = intent.getAction();
		
		if(Logger.LOG) Logger.e("SenderService", "onHandleIntent : " + action);
		
		if("send".equals(action)) {
			
			// Read as an int extra, defaulting to -1 when absent, and looked up without loading
			// extra data.
			int profileId = intent.getIntExtra("profile_id", -1);
			
			if(Logger.LOG) Logger.e("SenderService", "profileId profileId=" + profileId);
			Profile profile = repository.getProfile(profileId, false);
			if(profile == null) {
				return;
			}
			
			Status status = profile.status();
			if(status == null) {
				return;
			}
			
			// A status may already carry its message; otherwise it is loaded by the status's
			// message id, and a miss on both ends the send with nothing saved.
			Message message = status.message();
			if(message == null) {
				message = repository.messages().getMessage(status.messageId());
			}
			
			if(message == null) {
				return;
			}
			
			// Stores the send keyed by the profile's id and current run id, together with the
			// status id, type and name and the message id and type.
			repository.saveSent(profile.profileId(), profile.runId(), status.id(), 
						status.type(), status.name(), message.id(), message.type());
			/**
			 * Update notifier after the work is completed
			 */
			SendNotifier.onSent(appContext, message.type());
			notifier.updateNotification(status.name());
		}
		else if("resend".equals(action)) {
			
			// Missing extras reach the repository as -1.
			long profileId = intent.getLongExtra("profile_id", -1);
			int runId = intent.getIntExtra("run_id", -1);
			
			repository.resendProfileErrors(profileId, runId);
			
			ReportsList.refresh();
			SendNotifier.onProfileResent(appContext, profileId, runId);
		}
		else if("resend_one".equals(action)) {

			int  sentId = intent.getIntExtra("sent_id", -1);
			
			repository.resendSentError(sentId);
			ReportsList.refresh();
			SendNotifier.onSentResent(appContext, sentId);
		}
	}
	
	/**
	 * From API 26 a background start must use startForegroundService, which obliges the service to
	 * call startForeground soon after creation, done in initForeground.
	 */
	public static void startSenderIntent(Context context, Intent senderIntent) {
		
		Logger.log("SenderService", "SendSmsService.startIt");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			context.startForegroundService(senderIntent);
		} else {
			context.startService(senderIntent);
		}
	}
}
