/*
 * Builds, posts and cancels the app's Android notifications from one shared instance obtained
 * through companion.getInstance. Construction loads the display strings, reads the responder and
 * keyword settings once and registers the notification channels, so later posts find their channel
 * ids in place. Each kind of notification uses a fixed id (1 responder, 5 debug, 8 refresh, 9
 * media, 10 speech, 15 group summary, 17 missing permission, 18 active, 20 alarm), and the
 * matching remove or delete method cancels that same id. Four low-level kinds are built once and
 * cached as AlarmEvent values, which later calls return instead of posting again. Every notify
 * call is skipped when POST_NOTIFICATIONS is not granted.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;

import com.zalneren.callsautoresponder.screen.About;
import com.zalneren.callsautoresponder.screen.MainActivity;
import com.zalneren.callsautoresponder.screen.ReportsList;
import com.zalneren.callsautoresponder.screen.SetProfile;
import com.zalneren.callsautoresponder.service.TestReceiver;
import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.Objects;

import app.alarm.AlarmEvent;

import app.core.UiConst;

import logging.Logger;

public final class NotificationHandler {
	/**
	 * Volatile so that the unlocked read in getInstance sees a fully constructed instance
	 * published by another thread.
	 */
	private static volatile NotificationHandler instance = null;

	public static final Companion companion = new Companion();

	/**
	 * Whichever context the first getInstance caller passes is kept for the life of the shared
	 * instance; contexts passed on later calls are ignored.
	 */
	private final Context context;
	private final NotificationManagerCompat notificationManager;

	/**
	 * Cached results of the low-level show methods. Each is null until its first post and is never
	 * reset in this class, so each of these notifications is built at most once per instance.
	 */
	private AlarmEvent textToSpeechNotification;
	private AlarmEvent mediaNotification;
	private AlarmEvent debugNotification;
	private AlarmEvent refreshNotification;
	private String senderTitle;
	private String appLabel;
	private String appActiveText;
	private String notificationLabel;
	private String keywordNotificationText;
	private String refreshingText;
	/**
	 * Shared by each conversation child and the summary in showAllRespondersNotification, so the
	 * system bundles them into one group.
	 */
	private final String groupKey = "com.zalneren.notification.responder";
	/**
	 * Read once in the constructor, so settings changed afterwards do not reach this instance's
	 * channel choice or tap targets.
	 */
	private final boolean responderEnabled;
	private final boolean keywordEnabled;

	private NotificationHandler(Context context) {
		Logger.debug("NotificationHandler", "Ctor " + this);

		this.context = context;
		this.notificationManager = NotificationManagerCompat.from(context);

		//init sender name for notification
		senderTitle = context.getString(R.string.sender_notification);
		appLabel = context.getString(R.string.app_label);
		appActiveText = context.getString(R.string.app_active_notification_text);
		notificationLabel = context.getString(R.string.notification);
		keywordNotificationText = context.getString(R.string.keyword_notification);
		refreshingText = context.getString(R.string.refreshing_notification_text);

		this.responderEnabled = UiConst.isResponder(context);
		this.keywordEnabled = UiConst.hasKeywords(context);

		// Must run after keywordEnabled is assigned, because that flag decides whether the keyword
		// channel is created.
		createNotificationChannels();
	}

	/**
	 * Gives every cached low-level notification the app label as its title.
	 */
	private final AlarmEvent buildAppTitledNotification(String channelId, int id, String body, PendingIntent pendingIntent,
			boolean autoCancel, boolean isOngoing) {
		return this.buildNotificationWithTitle(channelId, id, body, this.appLabel, pendingIntent, autoCancel, isOngoing);
	}

	private final AlarmEvent buildNotificationWithTitle(String channelId, int id, String body, String title, PendingIntent pendingIntent,
			boolean isAutoCancel, boolean isOngoing) {
		// Passing 0 as largeIcon makes buildNotification leave out the large icon.
		return this.buildNotification(channelId, id, body, title,
				pendingIntent,
				isAutoCancel,
				isOngoing,
				R.drawable.notification_icon,
				0);
	}

	/**
	 * Builds with the framework builder, posts under id when permitted, and wraps the id and
	 * Notification in an AlarmEvent that callers cache. The two-argument Notification.Builder
	 * constructor exists only from API 26, and every caller returns before reaching this below
	 * that level.
	 */
	private final AlarmEvent buildNotification(String channelId, int id, String body, String title, PendingIntent pendingIntent,
			boolean isAutoCancel, boolean isOngoing, int smallIcon, int largeIcon) {

		Logger.debug("NotificationHandler", "showNotificationForOandMoreByBuilder channelId="
				+ channelId + " id=" + id + " body=" + body + " isAutoCancel=" + isAutoCancel);

		Notification.Builder notificationBuilder = new Notification.Builder(this.context, channelId);

		if (pendingIntent != null) {
			notificationBuilder.setContentIntent(pendingIntent);
		}

		notificationBuilder.setContentTitle(title)
				.setContentText(body)
				.setSmallIcon(smallIcon)
				.setVisibility(Notification.VISIBILITY_PUBLIC)
				.setDefaults(Notification.DEFAULT_ALL)
				.setOngoing(isOngoing);

		// Any positive resource id is decoded into a bitmap; 0 means no large icon.
		if (largeIcon > 0) {
			notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
					largeIcon));
		}

		if (isAutoCancel) {
			notificationBuilder.setAutoCancel(true);
		}

		Notification notification = notificationBuilder.build();
		if (isAutoCancel) {
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
		}
		Logger.debug("NotificationHandler", "create currentNotificationBuilder");
		// Without the permission, nothing is posted, but the caller still gets the event.
		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return new AlarmEvent(id, notification);
		}
		this.notificationManager.notify(id, notification);
		return new AlarmEvent(id, notification);
	}

	/**
	 * Cuts str to maxLength characters and appends "...", so the result can be up to three
	 * characters longer than maxLength. For example, "abcdef" with 3 gives "abc...". A null str
	 * throws on the length call.
	 */
	private final String truncate(String str, int maxLength) {
		if (str.length() <= maxLength) {
			return str;
		}
		return str.substring(0, maxLength) + "...";
	}

	public static final class Companion {
		private Companion() {
		}

		/**
		 * Request code 1 with FLAG_UPDATE_CURRENT makes each call update the same pending intent
		 * rather than add a new one. The task stack adds SetProfile's declared parent activities,
		 * so Back leads into the app rather than out of it.
		 */
		private final PendingIntent buildSetProfilePendingIntent(Context context) {
			Intent intent = new Intent(context, SetProfile.class);
			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			stackBuilder.addNextIntentWithParentStack(intent);
			return stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		}

		/**
		 * Double-checked locking: the unlocked read skips the lock once the instance exists. The
		 * second read inside the lock stops two threads that both saw null from building two
		 * instances.
		 */
		public final NotificationHandler getInstance(Context context) {
			NotificationHandler localInstance = NotificationHandler.instance;
			if (localInstance == null) {
				synchronized (this) {
					Logger.info("NotificationHandler", "getInstance");
					localInstance = NotificationHandler.instance;
					if (localInstance == null) {
						NotificationHandler instance = new NotificationHandler(context);
						localInstance = instance;
						NotificationHandler.instance = instance;
					}
				}
			}

			return localInstance;
		}
	}

	/**
	 * Called on each alarm post. The channel uses the device's default alarm ringtone at high
	 * importance with public lock-screen visibility.
	 */
	private final void createAlarmChannel() {
		Uri soundUri = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM);
		String channelId = "alarm_channel";
		CharSequence name = "Alarm Channel";
		int importance = NotificationManager.IMPORTANCE_HIGH;
		NotificationChannel channel = new NotificationChannel(channelId, name, importance);
		// Set the audio attributes
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_NOTIFICATION)
				.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
				.build();
		channel.setDescription("Used for showing alarm");
		channel.setShowBadge(true);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		channel.setSound(soundUri, audioAttributes);
		this.notificationManager.createNotificationChannel(channel);
	}

	/**
	 * Creates a silent channel named from the string resource channelName. The system keeps a
	 * channel's sound and importance from its first creation, so changing these arguments does not
	 * alter a channel already registered under the same id.
	 */
	private final void createChannel(String channelId, int channelName, int importance) {
		NotificationChannel notificationChannel = new NotificationChannel(channelId,
				this.context.getString(channelName),
				importance);
		notificationChannel.setLightColor(Color.BLUE);
		notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		// Disable the sound
		notificationChannel.setImportance(importance);
		notificationChannel.setSound(null, null);           // Remove sound
		this.notificationManager.createNotificationChannel(notificationChannel);
	}


	private final void createNotificationChannels() {

		// Notification channels exist only from API 26, so older devices skip creation entirely.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		Logger.debug("NotificationHandler", "createNotificationChannels");

		// The keyword channel exists only when keyword is enabled. The responder channel, which the
		// working notification always uses, and the low-level and Firebase channels are always
		// created.
		this.createChannel("responder_channel", R.string.responder_notification_channel, NotificationManager.IMPORTANCE_HIGH);

		if (keywordEnabled) {
			this.createChannel("keyword_channel", R.string.keyword_notification_channel, NotificationManager.IMPORTANCE_HIGH);
		}

		this.createChannel("low_level_channel", R.string.low_level_notification_channel, NotificationManager.IMPORTANCE_LOW);
		this.createChannel("firebase_messages_channel", R.string.default_notification_channel_id, NotificationManager.IMPORTANCE_HIGH);
	}

    /**
     * Broadcast fired when the user dismisses the active notification. Request code 26 keeps it
     * separate from the working-notification intent.
     */
    private final PendingIntent createActiveDeleteIntent(Context context) {
        Intent intent = new Intent(context, NotificationDeleteBroadcastReceiver.class);
        intent.setAction("com.zalneren.callsautoresponder.notification.delete.active");
        return PendingIntent.getBroadcast(context, 26, intent
                , PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Request code 25 with FLAG_UPDATE_CURRENT means a later call replaces the statusName extra of
     * the existing pending intent, so the receiver gets the most recent status.
     */
    private final PendingIntent createWorkingDeleteIntent(Context context, String statusName) {
        Intent intent = new Intent(context, NotificationDeleteBroadcastReceiver.class);
        intent.setAction("com.zalneren.callsautoresponder.notification.delete.working");
        intent.putExtra("statusName", statusName);
        return PendingIntent.getBroadcast(context, 25, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }


	private final Intent createMainActivityIntent() {
		return new Intent(this.context, MainActivity.class);
	}

	/**
	 * Returns null for any code without a case, for example 0, 2 or anything above 17.
	 * setLargeIcon(null) then leaves the child notification without a large icon.
	 */
	private final Bitmap loadResponderIcon(int messageType) {

		int iconRes = 0;

		// message type codes mapped to their responder icons
		switch (messageType) {
			case 1 -> iconRes = R.drawable.sms_resp_selected;
			case 3 -> iconRes = R.drawable.whatsapp_resp_selected;
			case 4 -> iconRes = R.drawable.whatsapp_business_resp_selected;
            case 5 -> iconRes = R.drawable.facebook_resp_selected;
			case 6 -> iconRes = R.drawable.googlevoice_resp_selected;
			case 7 -> iconRes = R.drawable.google_chat_selected;
			case 8 -> iconRes = R.drawable.instagram_resp_selected;
			case 9 -> iconRes = R.drawable.telegram_resp_selected;
			case 10 -> iconRes = R.drawable.linkedin_resp_selected;
            case 11 -> iconRes = R.drawable.viber_resp_selected;
            case 12 -> iconRes = R.drawable.skype_resp_selected;
			case 13 -> iconRes = R.drawable.line_resp_selected;
            case 14 -> iconRes = R.drawable.kakao_talk_resp_selected;
            case 15 -> iconRes = R.drawable.signal_resp_selected;
			case 16 -> iconRes = R.drawable.discord_resp_selected;
			case 17 -> iconRes = R.drawable.ms_teams_resp_selected;
		}

		return iconRes > 0
				? BitmapFactory.decodeResource(
				this.context.getResources(),
				iconRes
		)
				: null;
	}

	private final Intent createSetProfileIntent() {
		Intent intent = new Intent(context, SetProfile.class);
		// NEW_TASK|CLEAR_TASK discards the existing task, so SetProfile opens as its only
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return intent;
	}

	private final Intent createReportsIntent() {
		return new Intent(this.context, ReportsList.class);
	}

	/**
	 * Takes the last five digits of the current time in milliseconds, so ids run from 0 to 99999
	 * and repeat every 100 seconds. For example, a time ending in 4512345 gives 12345, and "00123"
	 * parses to 123. If that step throws, contactName's hash is used instead; if that throws too,
	 * for instance on a null name, the id is 1.
	 */
	private final int generateUniqueId(String contactName) {
		int uniqueId;
		int timestampPartLength = 5;
		try {
			String currentTimeStamp = String.valueOf(System.currentTimeMillis());
			String timestampPart = currentTimeStamp.substring(currentTimeStamp.length() - timestampPartLength, currentTimeStamp.length());
			uniqueId = Integer.parseInt(timestampPart);
		} catch (Exception e) {
			Logger.error("NotificationHandler", "getUniqueId Exception=" + e.getMessage());

			try {
				uniqueId = contactName.hashCode();
			} catch (Exception hashE) {
				Logger.error("NotificationHandler", "getUniqueId hashCode Exception=" + hashE.getMessage());
				uniqueId = 1;
			}
		}
		return uniqueId;
	}

	/**
	 * Returns null below API 26. A cached event is returned as is, so a later call with different
	 * text posts nothing new. Otherwise it makes sure the debug channel exists, then posts an
	 * ongoing, auto-cancel notification under id 5 that opens About.
	 */
	private final AlarmEvent showDebugNotificationText(int resTextId) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}
		AlarmEvent cachedEvent = this.debugNotification;
		if (cachedEvent != null) {
			return cachedEvent;
		} else {
			this.createDebugNotificationChannel();
			int id = 5;
			Intent intent = new Intent(this.context, About.class);

			AlarmEvent result = this.buildChannelNotification(id, "debug_channel",
					this.context.getString(resTextId),
					PendingIntent.getActivity(this.context, id, intent, PendingIntent.FLAG_IMMUTABLE),
					true,
					true);

			this.debugNotification = result;
			return result;
		}
	}

	private final AlarmEvent buildChannelNotification(int id, String channelId, String body, PendingIntent pendingIntent,
			boolean autoCancel, boolean isOngoing) {
		return this.buildAppTitledNotification(channelId, id, body, pendingIntent, autoCancel, isOngoing);
	}

	/**
	 * Picks the tap target from the settings read at construction: SetProfile in a cleared task
	 * when the responder is on, plain SetProfile when only keywords are on, and ReportsList
	 * otherwise. A cached event is returned without posting again, even if the notification has
	 * since been cancelled.
	 */
	public final AlarmEvent showRefreshNotification() {

		Logger.debug("NotificationHandler", "showRefreshNotification refreshNotification=" + this.refreshNotification);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}
		AlarmEvent result = this.refreshNotification;
		if (result != null) {
			return result;
		}

		Intent intent;
		if (this.responderEnabled) {
			intent = this.createSetProfileIntent();
		} else if (this.keywordEnabled) {
			intent = new Intent(this.context, SetProfile.class);
		} else {
			intent = this.createReportsIntent();
		}

		// Id 8 also serves as the pending-intent request code, keeping this tap intent apart from
		// those of the other low-level notifications.
		result = this.buildChannelNotification(8, "low_level_channel",
				this.refreshingText,
				PendingIntent.getActivity(this.context, 8, intent, PendingIntent.FLAG_IMMUTABLE),
				true,
				false);

		this.refreshNotification = result;
		return result;
	}

	/**
	 * Replaces every "%s" in the label with statusName by plain text replacement. For a label such
	 * as "Status: %s" and "Busy", this gives "Status: Busy". A null statusName throws at the
	 * replace. Posted ongoing under id 1, the id that removeResponderNotification cancels.
	 */
	public final void showResponderNotification(String statusName) {
		Logger.debug("NotificationHandler", "showResponderNotification statusName=" + statusName);

		String notificationLabel = this.notificationLabel;
		Objects.requireNonNull(notificationLabel);
		String nMessage = notificationLabel.replace("%s", statusName);
		PendingIntent contentIntent = companion.buildSetProfilePendingIntent(this.context);
		String responderChannelId = "responder_channel";

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this.context, responderChannelId)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(this.appLabel)
				.setContentText(nMessage)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory("service")
				.setContentIntent(contentIntent)
				.setAutoCancel(false)
				.setOngoing(true);

		// From API 34 users can swipe away ongoing notifications, so a delete intent reports the
		// dismissal together with the current status name.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			mBuilder.setDeleteIntent(createWorkingDeleteIntent(this.context, statusName));
		}

		NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);

		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		manager.notify(1, mBuilder.build());
	}

	/**
	 * Same pattern as showMediaNotification, but with id 10 and a tap that opens MainActivity.
	 */
	public final AlarmEvent showTextToSpeechNotification() {
		Logger.debug("NotificationHandler", "showTextToSpeachNotification textToSpeachNotification=" + this.textToSpeechNotification);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}
		AlarmEvent result = this.textToSpeechNotification;
		if (result != null) {
			return result;
		}

		String text = this.context.getString(R.string.text_to_speach_notification_text);
		Intent i = this.createMainActivityIntent();

		result = this.buildChannelNotification(10, "low_level_channel",
				text,
				PendingIntent.getActivity(this.context, 10, i, PendingIntent.FLAG_IMMUTABLE),
				true,
				false);

		this.textToSpeechNotification = result;
		return result;
	}

	/**
	 * showDebugNotificationText returns the cached event when one exists, so the turned-off text
	 * is posted only if no debug notification was shown before. Id 5 is cancelled in either case.
	 */
	public final void stopDebugNotification() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		Logger.debug("NotificationHandler", "stopDebugNotification");
		this.showDebugNotificationText(R.string.debug_turned_off);
		this.notificationManager.cancel(5);
	}

	public final void createDebugNotificationChannel() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}
		Logger.debug("NotificationHandler", "createDebugNotificationChannel");
		this.createChannel("debug_channel", R.string.debug_notification_channel, NotificationManager.IMPORTANCE_LOW);
	}

	/**
	 * 20 is the id that showAlarmNotification posts under.
	 */
	public final void deleteAlarmNotification() {
		Logger.debug("NotificationHandler", "deleteAlarmNotification");
		NotificationManagerCompat.from(this.context).cancel(20);
	}

	/**
	 * 18 is the id that showApplicationActiveNotification posts under.
	 */
	public final void deleteApplicationActiveNotification() {
		Logger.debug("NotificationHandler", "deleteApplicationActiveNotification");
		NotificationManagerCompat.from(this.context).cancel(18);
	}

	/**
	 * Posts under id 20 and returns the built notification, even when posting is skipped for lack
	 * of permission. The full-screen intent is a broadcast to TestReceiver carrying the title, and
	 * the Close action fires MediaService's finish intent.
	 */
	public final Notification showAlarmNotification(String title) {
		Logger.info("NotificationHandler", "showAlarmNotification");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAlarmChannel();
        }

        Intent intentAlarm = new Intent(this.context, TestReceiver.class);
        intentAlarm.putExtra("alarm_title", title);
		PendingIntent alarmIntent = PendingIntent.getBroadcast(this.context, 12000, intentAlarm, PendingIntent.FLAG_IMMUTABLE);
		PendingIntent pendingIntent = MediaService.createFinishIntent(this.context);
		Uri sound = RingtoneManager.getActualDefaultRingtoneUri(this.context, RingtoneManager.TYPE_ALARM);
		NotificationCompat.Builder builder = (new NotificationCompat.Builder(this.context, "alarm_channel"))
                .setSmallIcon(R.drawable.alarm_white_active)
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory("call")
				.setSound(sound)
				.setFullScreenIntent(alarmIntent, true)
				.addAction(R.drawable.notification_icon, "Close", pendingIntent);

		Notification notification = builder.build();
		// Auto-cancel is set directly on the built flags because the builder chain above does not
		// set it.
		notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;

		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return notification;
		}

		NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);

		manager.notify(20, notification);

		return notification;
	}

	/**
	 * Returns the responder channel whenever the responder is on or keywords are off. The keyword
	 * channel is returned only for keywords on with the responder off, which requires
	 * keywordEnabled, the same condition under which that channel is created. For example,
	 * responder false and keywords true gives "keyword_channel".
	 */
	public final String getNotificationChannelId() {
		String channelId;
		if (this.responderEnabled == true || this.keywordEnabled == false) {
			channelId = "responder_channel";
		} else {
			channelId = "keyword_channel";
		}
		return channelId;
	}

	/**
	 * Does nothing below API 26; otherwise cancels whatever id is passed, including the fixed ids
	 * used by the show methods.
	 */
	public final void removeNotificationById(int notificationId) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return;
		}

		Logger.debug("NotificationHandler", "removeNotificationById id=" + notificationId);

		this.notificationManager.cancel(notificationId);
	}

	public final void removeResponderNotification() {
		Logger.debug("NotificationHandler", "removeResponderNotification");
		NotificationManagerCompat.from(this.context).cancel(1);
	}

	/**
	 * Synchronized so that each child and the summary are posted as a pair, without another call's
	 * notify between them. A null replyText or incomingText throws in truncate.
	 */
	public final synchronized void showAllRespondersNotification(String contactName, String replyText, String incomingText, PendingIntent pendingIntent, int messageType) {

		Logger.debug("NotificationHandler", "showAllRespondersNotification contactName=" + contactName + " message=" + replyText + " replay=" + incomingText + " messageType=" + messageType);

		String channelId = this.getNotificationChannelId();

		// Each part is cut to 30 characters plus "...", so the line is at most 69 characters long:
		// 33 + 3 + 33.
		String contentText = this.truncate(replyText, 30) + " > " + this.truncate(incomingText, 30);

		String summaryTitle = this.context.getResources().getString(R.string.notification_summery_title);

		String summaryText = this.context.getResources().getString(R.string.notification_summery_text);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context, channelId)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(contactName)
				.setContentText(contentText)
				.setPriority(NotificationCompat.PRIORITY_LOW)
				.setGroup(this.groupKey)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		builder.setLargeIcon(this.loadResponderIcon(messageType));
		Notification notification = builder.build();

		// The summary uses the fixed id 15, so each call replaces the one summary while the
		// children gather under it.
		Notification summaryNotification = new NotificationCompat.Builder(this.context, channelId)
				.setContentTitle(summaryTitle)
				.setContentText(summaryText)
				.setSmallIcon(R.drawable.notification_icon)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(summaryText))
				.setGroup(this.groupKey)
				.setGroupSummary(true)
				.setAutoCancel(true)
				.build();

		NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);

		// Computed on each call, so successive replies usually become separate children instead of
		// replacing one another.
		int uniqueId = this.generateUniqueId(contactName);
		Logger.info("NotificationHandler", "UniqueId=" + uniqueId);

		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		manager.notify(uniqueId, notification);
		manager.notify(15, summaryNotification);

	}

	/**
	 * Posted ongoing and without auto-cancel under id 18, which is also the tap intent's request
	 * code. CLEAR_TOP returns to an existing SetProfile instead of stacking a new one.
	 */
	public final void showApplicationActiveNotification() {
		Logger.debug("NotificationHandler", "showApplicationActiveNotification ");
		String channelId = this.getNotificationChannelId();

		Intent notificationIntent = new Intent(this.context, SetProfile.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context, 18, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		NotificationCompat.Builder notification;
		notification = (new NotificationCompat.Builder(this.context, channelId))
				.setSmallIcon(R.drawable.app_active_icon)
				.setContentTitle(this.appLabel)
				.setContentText(this.appActiveText)
				.setPriority(NotificationCompat.PRIORITY_HIGH)
				.setCategory("alarm")
				.setOngoing(true)
				.setContentIntent(pendingIntent)
				.setAutoCancel(false);

		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			notification.setDeleteIntent(createActiveDeleteIntent(this.context));
		}

		NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);

		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		manager.notify(18, notification.build());

	}

	/**
	 * Shares its cache with stopDebugNotification, so whichever of the two runs first decides the
	 * text shown.
	 */
	public final AlarmEvent showDebugNotification() {
		return this.showDebugNotificationText(R.string.debug_notification);
	}

	/**
	 * Posts under id 9 on the low-importance channel and caches the event; the notification is
	 * auto-cancel but not ongoing.
	 */
	public final AlarmEvent showMediaNotification() {
		Logger.debug("NotificationHandler", "showMediaNotification mediaNotification=" + this.mediaNotification);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return null;
		}
		AlarmEvent result = this.mediaNotification;
		if (result != null) {
			return result;
		}
		String mediaNotificationText = this.context.getString(R.string.media_notification_text);
		Intent i = this.createMainActivityIntent();

		result = this.buildChannelNotification(9, "low_level_channel",
				mediaNotificationText,
				PendingIntent.getActivity(this.context, 9, i, PendingIntent.FLAG_IMMUTABLE),
				true,
				false);

		this.mediaNotification = result;
		return result;
	}

	/**
	 * Reads the keyword setting afresh rather than the flag cached at construction. A tap opens
	 * the notification listener settings screen through request code 21. The notification is
	 * posted under id 17 at maximum priority.
	 */
	public final void showMissingPermissionsNotification() {
		Logger.debug("NotificationHandler", "showMissingNotificationPermissionsNotification");
		String title = this.context.getString(R.string.change_mode_to_notification_title);
		String text = this.context.getString(R.string.missing_notification_permissions_text);
		Intent settingsIntent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
		PendingIntent pendingIntent = PendingIntent.getActivity(this.context,
				21,
				settingsIntent,
				PendingIntent.FLAG_IMMUTABLE);
		Bitmap icon = BitmapFactory.decodeResource(this.context.getResources(), R.drawable.notification_icon);
		String channelId;

		if (UiConst.hasKeywords(this.context)) {
			channelId = "keyword_channel";
		} else {
			channelId = "responder_channel";
		}
		Notification notification = new NotificationCompat.Builder(this.context, channelId)
				.setColor(this.context.getResources().getColor(R.color.apptheme_color_dark))
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(title)
				.setContentText(text)
				.setLargeIcon(icon)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();

		NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);

		if (ContextCompat.checkSelfPermission(this.context, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		manager.notify(17, notification);
	}

}
