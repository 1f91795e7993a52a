/*
 * Decides which autoresponder profile is current and whether an incoming message earns an
 * automatic reply. Static helpers wrap requests in intents aimed at StatusHandler and send them
 * through enqueueOrStart, and handleIntent dispatches each action to the activation, deactivation,
 * refresh and finish paths. These paths share the application's current-profile holder, scheduled
 * time windows, stored profile flags and TimeTable of recent reply keys, and they drive alarms,
 * ringer state, notifications and a phone-state receiver. getMessageStringRespond refreshes
 * profiles when their windows have moved on, drops duplicates and filtered senders, and builds a
 * ResponseMessage. insertResponseDataToTimeTbl records replies so that later duplicates are
 * recognized.
 */
package com.zalneren.callsautoresponder.callreceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.content.ContextCompat;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import app.animation.PhoneNumberUtilsKt;
import app.animation.ScheduleUtils;
import app.animation.SharedPreferenceData;
import app.animation.WiFiUtils;
import app.contacts.model.ActiveProfilesNextTimeData;
import app.contacts.model.BlockListData;
import app.contacts.model.ContactListsData;
import app.contacts.model.MessageData;
import app.contacts.model.ProfileAndStatus;
import app.contacts.model.ProfileDetails;
import app.contacts.model.ProfilesData;
import app.contacts.model.StatusesBundle;
import app.contacts.model.StatusesData;
import app.core.ContactTags;
import app.core.SettingsHandler;
import app.core.UiConst;
import app.db.convert.ContactNames;
import app.repository.ActiveProfileHolder;
import app.repository.ActiveProfileTimes;
import app.repository.DeviceProfileLookup;
import app.repository.MessageRepository;
import app.repository.SendingMessagesRepository;
import app.repository.TimeTable;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.screen.AlarmDialog;
import com.zalneren.callsautoresponder.screen.ReportsList;
import com.zalneren.callsautoresponder.widget.CallsAutoresponderWidget;
import com.zalneren.callsautoresponder.widget.OneStatusWidget;
import com.zalneren.callsautoresponder.service.NotificationReceiver;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

import common.ExceptionUtils;
import common.ResponseMessage;

import java.io.ByteArrayOutputStream;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Instance methods use the repositories cached by initialize. Static methods receive the same
 * kinds of objects as arguments or fetch them from the CallsAutoresponderApplication singleton, so
 * both routes reach the application-wide state.
 */
public class ProfileController {

    /**
     * Static, so a single listener serves every instance. notifyStatusText passes the status text
     * to it only when it is non-null, and resetInstance clears it.
     */
    private static MessageCallback messageCallback = null;

    // Matches a name followed by an unread counter in brackets, e.g. "Name (3)"
    private static final Pattern namePattern = Pattern.compile("(.+)\\(\\d?\\d?\\d\\)");

    /**
     * Set to the application context in initialize, so holding it here does not keep any activity
     * alive.
     */
    private Context context = null;

    private ContactNames contactNames = null;

    /**
     * These repositories come from the application in initialize and are passed on to the static
     * helpers, which otherwise fetch them through the application getters.
     */
    private ActiveProfileTimes activeProfileTimes = null;
    private ActiveProfileHolder activeProfileHolder = null;
    private DeviceProfileLookup deviceProfileLookup = null;
    private TimeTable timeTable = null;
    /**
     * Only the debug branch of handleIntent uses this field. Other paths call
     * NotificationHandler.companion.getInstance(context) directly.
     */
    private NotificationHandler notificationHandler = null;

    /**
     * Receives the localized text built by notifyStatusText after the default profile is switched
     * on or off.
     */
    public interface MessageCallback {
        void onMessage(String message);
    }

    /**
     * Drops only the static status-text listener. The repositories cached by instances are not
     * touched.
     */
    public static void resetInstance() {
        messageCallback = null;
    }

    /**
     * Tally built by countProfileTimes for isRefreshNeeded. Each ActiveProfileTimes entry falls
     * into at most one of past, present or future, and repeated counts only past entries flagged
     * as repeating.
     */
    private static class ProfileTimeCounts {
        int inThePast = 0;
        int inThePresent = 0;
        int inTheFuture = 0;
        int repeated = 0;
        /**
         * Raw list of the profile ids whose window covers the current time. isIdEquals compares it
         * with the current profile.
         */
        ArrayList presentProfileIds = new ArrayList();

        @Override
        public String toString() {
            return "in_the_present=" + inThePresent + " in_the_past=" + inThePast + " in_the_future=" + inTheFuture + " is_repeated=" + repeated;
        }
    }

    /**
     * Snapshot of the last handled call, kept in SettingsHandler under the last_call_* keys. The
     * constructor loads it and save writes it back.
     */
    static class LastCallState {

        SettingsHandler settings = null;
        Context context;

        String lastAction;
        String lastPhone;
        String lastText;
        long lastTime;

        /**
         * Keys that are not stored load as null strings and a time of 0.
         */
        LastCallState(Context context) {
            this.context = context;
            settings = SettingsHandler.getInstance(context);
            lastAction = settings.getString("last_call_action", null);
            lastPhone = settings.getString("last_call_phone", null);
            lastText = settings.getString("last_call_text", null);
            lastTime = settings.getLong("last_call_time", 0L);
        }

        /**
         * Fetches the settings handle again if it is null, then writes all four fields. Only the
         * final saveLong passes true as its last argument.
         */
        void save() {
            if (settings == null)
                settings = SettingsHandler.getInstance(context);
            settings.saveString("last_call_action", lastAction, false);
            settings.saveString("last_call_phone", lastPhone, false);
            settings.saveString("last_call_text", lastText, false);
            settings.saveLong("last_call_time", lastTime, true);
        }

        /**
         * Compares action, phone and text; a null text equals only another null text, and lastTime
         * is ignored. lastAction and lastPhone are dereferenced, so they must be non-null on the
         * receiving object.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LastCallState)) {
                return false;
            }
            LastCallState that = (LastCallState) o;

            return lastAction.equals(that.lastAction) && lastPhone.equals(that.lastPhone) && (lastText == null ? that.lastText == null : lastText.equals(that.lastText));
        }

        @Override
        public int hashCode() {
            return new StringBuffer()
                    .append(lastAction)
                    .append("_")
                    .append(lastPhone)
                    .append("_")
                    .append(lastText)
                    .append("_")
                    .append(lastTime)
                    .hashCode();
        }

        /**
         * Also renders lastTime as a Date for log output.
         */
        @Override
        public String toString() {
            return "State" +
                    " action=" + lastAction +
                    " phone=" + lastPhone +
                    " text=" + lastText +
                    " time=" + lastTime +
                    " (" + new Date(lastTime) + ")";
        }
    }

    /**
     * The application must be a CallsAutoresponderApplication, because initialize casts it.
     */
    public ProfileController(Application application) {

        initialize(application);

    }

    /**
     * Caches the repositories and the application context. Every instance method relies on the
     * fields set here.
     */
    private void initialize(Application application) {

        CallsAutoresponderApplication callsAutoresponderApplication = (CallsAutoresponderApplication) application;
        this.activeProfileTimes = callsAutoresponderApplication.getActiveProfileTimes();
        this.activeProfileHolder = callsAutoresponderApplication.getActiveProfileHolder();
        this.deviceProfileLookup = callsAutoresponderApplication.getDeviceProfileLookup();
        this.timeTable = callsAutoresponderApplication.getTimeTable();

        Logger.info("StatusHandlerUtils", "initialization");

        context = application.getApplicationContext();
        contactNames = ContactNames.getInstance(context);

        notificationHandler = NotificationHandler.companion.getInstance(context);
    }

    /**
     * Dispatches one request intent by its action string; a null intent is ignored. Unknown
     * actions fall through to the widget refresh at the end, which every branch reaches except the
     * early return in ACTION_STOP_WORKING_NOT_RING_ACT.
     */
    public void handleIntent(Intent intent) {

        if (intent == null)
            return;

        final String action = intent.getAction();
        Logger.debug("StatusHandlerUtils", "StatusHandlerService onStartCommand action=" + action);

        final long nowTime = System.currentTimeMillis();

        // Read once before branching. Every branch therefore compares against the profile that was
        // current when the intent arrived, even after earlier steps change the holder.
        final int currentProfileId = activeProfileHolder.getCurrentProfileId();

        if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_ON".equals(action)) {
            // The default profile is marked active first, because actionOn refuses any profile
            // whose isActive flag is false.
            int defaultProfileId = deviceProfileLookup.getDefaultProfileId();
            deviceProfileLookup.setActive(defaultProfileId, true);

            actionOn(defaultProfileId, currentProfileId, nowTime, true);

            notifyStatusText(defaultProfileId, R.string.status_activated_and_run);
        } else if ("com.zalneren.callsautoresponder.ACTION_ON".equals(action)) {

            // A missing extra reads as -1. After actionOn, the app-active notification is
            // recomputed from the stored working and active flags.
            int profileId = intent.getIntExtra("profile_id", -1);
            actionOn(profileId, currentProfileId, nowTime, true);
            refreshApplicationActiveNotification(context, deviceProfileLookup);

        } else if ("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL".equals(action)) {

            // Rebuilds every schedule with turnOnAndOff set to true, so ringer changes follow any
            // change of the current profile.
            refreshAllProfiles(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, nowTime, -1, true);

        } else if ("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT".equals(action)) {

            // With no current profile there is nothing to stop. The method returns before the
            // widget update at the end.
            if (currentProfileId < 0) {
                Logger.debug("StatusHandlerUtils", "NO Working profile. Return.");
                return;
            }

            // The current profile stays active but stops working. No ringer restore happens here,
            // unlike in ACTION_STOP_WORKING.
            activeProfileTimes.remove(currentProfileId);
            removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);

        } else if ("com.zalneren.callsautoresponder.ACTION_DEFAULT_OFF".equals(action)) {
            // Unlike DEFAULT_ON, this branch does not touch the active flag. actionOff clears it
            // either directly or through deactivateProfile.
            int defaultProfileId = deviceProfileLookup.getDefaultProfileId();
            actionOff(defaultProfileId, currentProfileId, nowTime);

            notifyStatusText(defaultProfileId, R.string.status_deactivated);

        } else if ("com.zalneren.callsautoresponder.ACTION_OFF".equals(action)) {

            int profileId = intent.getIntExtra("profile_id", -1);
            actionOff(profileId, currentProfileId, nowTime);

        } else if ("com.zalneren.callsautoresponder.ACTION_START_WORKING".equals(action)) {

            // startWorkActiveProfile switches to the profile at once. It creates no
            // ActiveProfileTimes entry and sets no alarms.
            int profileId = intent.getIntExtra("profile_id", -1);

            ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);
            startWorkActiveProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId, profileAndStatus);

        } else if ("com.zalneren.callsautoresponder.ACTION_STOP_WORKING".equals(action)) {

            // The intent carries a device name, not an id, so the profile bound to that device is
            // resolved here. The stop only acts if that profile is current. The remaining profiles
            // are then rescheduled with this one excluded.
            String deviceName = intent.getStringExtra("device_name");
            int profileId = deviceProfileLookup.getProfileIdByDevice(deviceName);
            stopWorkActiveProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId, profileId);

            int newCurrentProfileId = refreshAllProfiles(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, nowTime, profileId, false);

            // An id of -1 on either side means no profile, which handleRingerChange treats as not
            // muting. For example, an old profile that mutes with nothing started afterwards gives
            // a restore.
            SharedPreferenceData oldProfileSetData = profileId == -1 ? null : new SharedPreferenceData(context, profileId);
            SharedPreferenceData newProfileSetData = newCurrentProfileId == -1 ? null : new SharedPreferenceData(context, newCurrentProfileId);

            handleRingerChange(context, oldProfileSetData, newProfileSetData);

        } else if ("com.zalneren.callsautoresponder.ACTION_ALL_OFF".equals(action)) {

            // status_type selects which profiles getProfilesByType returns. It reads as -1 when
            // the extra is absent.
            int type = intent.getIntExtra("status_type", -1);
            actionAllOff(type);

        } else if ("com.zalneren.callsautoresponder.ACTION_FINISHED".equals(action)) {

            // Sent when a profile's period ends. The repeat decision comes first: a repeating
            // profile is rescheduled and stays active, while any other profile is deactivated and
            // its alarms are cancelled.
            int profileId = intent.getIntExtra("profile_id", -1);
            int oldProfileType = intent.getIntExtra("status_type", -1);

            Logger.debug("StatusHandlerUtils", "ACTION_FINISHED profileId=" + profileId + " profileType=" + oldProfileType);

            boolean repeats = runProfileRepeat(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup,
                    timeTable, profileId);

            if (!repeats)
                deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId, true);
            else if (currentProfileId == profileId) {
                activeProfileTimes.remove(currentProfileId);
                removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);
            } else if (oldProfileType == 2) {
                deviceProfileLookup.setWorkingNow(profileId, false);
            }

            ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);
            // The alarm is shown for every finished profile whose hasAlarm is 1, whether or not it
            // repeats.
            if (profileAndStatus != null && profileAndStatus.getProfilesData().getHasAlarm() == 1) {
                Logger.debug("StatusHandlerUtils", "need show Alarm");
                String profileName = profileAndStatus.getStatusData() == null ? "" : profileAndStatus.getStatusData().getName();
                // Every %s in the template is replaced with the status name, or with an empty
                // string when the status is null.
                String title = context.getResources().getString(R.string.alarm_title).replace("%s", profileName);

                // From Android 10, starting activities from the background is restricted, so newer
                // devices get a notification instead of AlarmDialog.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    Intent alertIntent = new Intent(context, AlarmDialog.class);
                    alertIntent.putExtra("alarm_title", title);
                    alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(alertIntent);
                } else {
                    NotificationHandler.companion.getInstance(context).showAlarmNotification(title);
                }
            }

            // Only type-1 profiles trigger a rescan. The finished profile is excluded so that
            // another scheduled profile can take over, and the ringer follows the change.
            if (oldProfileType == 1) {

                int newCurrentProfileId = refreshAllProfiles(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, nowTime, profileId, false);
                SharedPreferenceData oldProfileSetData = profileId == -1 ? null : new SharedPreferenceData(context, profileId);
                SharedPreferenceData newProfileSetData = newCurrentProfileId == -1 ? null : new SharedPreferenceData(context, newCurrentProfileId);

                handleRingerChange(context, oldProfileSetData, newProfileSetData);
            }

            ReportsList.refreshList();

        } else if ("com.zalneren.callsautoresponder.ACTION_INCREMENT_WIDGET".equals(action)) {
            // The id of the sending record. incrementAndUpdateWidget counts it only if the record
            // belongs to the current profile.
            int sendingMessageId = intent.getIntExtra("sending_msg_id", -1);
            incrementAndUpdateWidget(context, sendingMessageId);
        } else if ("turn_off_debug".equals(action)) {
            // Removes the debug notification before debug logging is disabled.
            notificationHandler.stopDebugNotification();
            Logger.disableDebug(context);
        }
        // Both widgets are asked to redraw after every handled action.
        CallsAutoresponderWidget.requestUpdate(context);
        OneStatusWidget.requestOneStatusUpdate(context);
    }

    /**
     * Synchronized on the class, like the other static helpers. It speaks the message only when
     * the profile's settings allow speech for this sender.
     */
    public static synchronized void readIncomingMessage(Context context, int settingsId, int messageType, String phoneNumber, String contactName, String text) {
        SharedPreferenceData pData = new SharedPreferenceData(context, settingsId);
        if (isReadIncomingOrContact(context, pData, phoneNumber)) {
            speakStatus(context, messageType, phoneNumber, contactName, text, pData.speechRate);
        }
    }

    /**
     * Builds the spoken text as type prefix, name, a space, the text_is string, a space and then
     * the message. The phone number stands in when the contact name is empty.
     */
    private static void speakStatus(Context context, int messageType, String phoneNumber, String contactName, String text, float speechRate) {

        String name = !TextUtils.isEmpty(contactName) ? contactName : phoneNumber;
        String messageTypeStr = context.getResources().getString(getStatusStringRes(messageType));
        String speechMessage = new StringBuffer().append(messageTypeStr)
                .append(name)
                .append(" ")
                .append(context.getString(R.string.text_is))
                .append(" ")
                .append(text)
                .toString();

        startTextToSpeechService(context, speechRate, speechMessage);
    }

    /**
     * Maps a message type to its spoken prefix. Types 3 and 4 share the WhatsApp text, and every
     * other value, including 1 (SMS) and 18 (missed call), uses the generic messageType string.
     */
    private static int getStatusStringRes(int messageType) {
        switch (messageType) {
            case 3:
            case 4:
                return R.string.received_whatsapp_from;
            case 5:
                return R.string.received_facebook_from;
            case 6:
                return R.string.received_googlevoice_from;
            case 7:
                return R.string.received_hangouts_from;
            case 8:
                return R.string.received_instagram_from;
            case 9:
                return R.string.received_telegram_from;
            case 10:
                return R.string.received_linkedin_from;
            case 11:
                return R.string.received_viber_from;
            case 12:
                return R.string.received_skype_from;
            case 13:
                return R.string.received_line_from;
            case 14:
                return R.string.received_kakao_talk_from;
            case 15:
                return R.string.received_signal_from;
            case 16:
                return R.string.received_discord_from;
            case 17:
                return R.string.received_ms_teams_from;
            default:
                return R.string.messageType;
        }
    }

    /**
     * Strips an unread counter of one to three digits, so "Home (12)" becomes "Home". When nothing
     * matches, or an exception occurs, the input is returned unchanged.
     */
    private static String removeUnreadCounter(String contactName) {

        try {
            Matcher nameMatcher = namePattern.matcher(contactName);

            if (nameMatcher.find()) {
                String matchedName = nameMatcher.group(1);
                Logger.info("StatusHandlerUtils", "removeUnreadIncommingSmsNumber extractedName=" + matchedName);
                return matchedName.trim();
            }
        } catch (Exception ex) {
            Logger.exception("StatusHandlerUtils", "removeUnreadIncommingSmsNumber from contactNameOrPhoneNumber=" + contactName + " Exception " + ex.getMessage(), ex);
        }
        return contactName;
    }

    /**
     * Switches a profile on at the user's request. It stops when the profile is unknown or already
     * current, when the current profile is a working bluetooth profile, or when the target is
     * inactive.
     */
    private void actionOn(int profileId, int currentProfileId, long nowTime, boolean turnOnAndOff) {

        Logger.debug("StatusHandlerUtils", "actionOn profileId=" + profileId + " currentRespProfileId=" + currentProfileId + " currentTime=" + nowTime + " setRingerAndVibration=" + turnOnAndOff);

        ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);

        Logger.debug("StatusHandlerUtils", new StringBuilder().append("actionOn profileAndStatus=").append(profileAndStatus == null ? "NULL" : profileAndStatus.describe()).toString());

        if (profileAndStatus == null || currentProfileId == profileId) {
            Logger.debug("StatusHandlerUtils", new StringBuilder().append("Profile ").append(profileId).append(" is null. Or this profile already run. Don't start.").toString());
            return;
        }

        if (currentProfileId != -1) {
            ProfileAndStatus currentProfileAndStatus = deviceProfileLookup.getProfileAndStatus(currentProfileId);

            // A working bluetooth profile blocks every other activation from this path until it
            // stops.
            if (currentProfileAndStatus != null && currentProfileAndStatus.getProfilesData().isBluetoothRun() && currentProfileAndStatus.getProfilesData().isWorking()) {
                Logger.info("StatusHandlerUtils", "Current working bluetooth profile. Don't start.");
                return;
            }
        }

        if (!profileAndStatus.getProfilesData().isActive()) {
            Logger.debug("StatusHandlerUtils", "Profile " + profileId + " not active. Don't start.");
            return;
        }

        // Default, manual and bluetooth profiles have no schedule. They get a window from now to
        // Long.MAX_VALUE, which countProfileTimes always counts as present, and they start at
        // once.
        if (profileAndStatus.getProfilesData().isDefault() || profileAndStatus.getProfilesData().isManualRun() || profileAndStatus.getProfilesData().isBluetoothRun()) {
            Logger.debug("StatusHandlerUtils", "addActiveProfileTime");
            ActiveProfilesNextTimeData activeTimes = new ActiveProfilesNextTimeData(null, nowTime, Long.MAX_VALUE, profileId, 0);
            activeProfileTimes.add(activeTimes);

            activateStatusNow(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus, currentProfileId, turnOnAndOff);

            return;
        } else {
            // Scheduled profiles record the run id here. activateStatusProcess then either starts
            // them now or sets the start alarm. A result of -1 (no usable times or no status)
            // deactivates the profile.
            deviceProfileLookup.updateLastRunId(profileId);
        }

        int result = activateStatusProcess(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus,
                currentProfileId, true, turnOnAndOff);
        if (result == -1) {
            deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId, true);
        }
    }

    /**
     * Switching off a profile that is not current only clears its flags and refreshes the
     * app-active notification. Switching off the current one also rescans the others and moves the
     * ringer from the old profile's state to the new one's.
     */
    private void actionOff(int profileId, int currentProfileId, long nowTime) {

        Logger.debug("StatusHandlerUtils", "ACTION_OFF profileId=" + profileId);

        boolean setRingerAndVibration = profileId == currentProfileId;

        if (currentProfileId == profileId) {
            deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId, true);
        } else {
            deviceProfileLookup.setActive(profileId, false);
            deviceProfileLookup.setWorkingNow(profileId, false);
        }

        if (!setRingerAndVibration) {
            refreshApplicationActiveNotification(context, deviceProfileLookup);
            return;
        }

        int newCurrentProfileId = refreshAllProfiles(context, activeProfileTimes, activeProfileHolder,
                deviceProfileLookup, timeTable, nowTime, profileId, false);

        SharedPreferenceData oldProfileSetData = profileId == -1 ? null : new SharedPreferenceData(context, profileId);
        SharedPreferenceData newProfileSetData = newCurrentProfileId == -1 ? null : new SharedPreferenceData(context, newCurrentProfileId);

        handleRingerChange(context, oldProfileSetData, newProfileSetData);
    }

    /**
     * Rebuilds ActiveProfileTimes from scratch. Every active, non-bluetooth profile except
     * excludeProfileId goes through refreshProfile, which may start, schedule or deactivate it.
     * Returns the id of the last type-1 profile that refreshProfile reported as started, or -1 if
     * none was.
     */
    private static synchronized int refreshAllProfiles(Context context,
                                                       ActiveProfileTimes activeProfileTimes,
                                                       ActiveProfileHolder activeProfileHolder,
                                                       DeviceProfileLookup deviceProfileLookup,
                                                       TimeTable timeTable, long nowTime,
                                                       long excludeProfileId, boolean turnOnAndOff) {

        Logger.debug("StatusHandlerUtils", "refreshAllProfiles excludeProfileId=" + excludeProfileId);

        SettingsHandler settings = SettingsHandler.getInstance(context);
        // Read before the loop, because starting or removing profiles inside it can pass through
        // cleanCurrentStatus, which resets the counter to 0.
        int respondCounter = settings.getInt("respond_counter", 0);

        int profileIdBeforeRefresh = activeProfileHolder.getCurrentProfileId();

        // Cleared first so that entries come only from this pass. Profiles that are not refreshed
        // lose their windows.
        activeProfileTimes.clear();

        boolean started = false;
        int startedProfileId = -1;

        for (ProfilesData profileData : (List<ProfilesData>) deviceProfileLookup.getActiveProfiles(excludeProfileId)) {
            Logger.debug("StatusHandlerUtils", "next active profile=" + profileData.describe());

            // bluetooth profiles are started by their devices, not by time
            if (!profileData.isBluetoothRun() && (refreshProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileData.getProfileId(), nowTime, false) && profileData.getStatusType() == 1)) {
                startedProfileId = profileData.getProfileId();
                started = true;
            }
        }

        int profileIdAfterRefresh = activeProfileHolder.getCurrentProfileId();

        Logger.debug("StatusHandlerUtils", "refreshAllProfiles currentProfileIdBeforeRefresh=" + profileIdBeforeRefresh + " currentProfileIdAfterRefresh=" + profileIdAfterRefresh);

        // If the current profile is unchanged, the counter read at the start is written back. If
        // the current profile is gone and turnOnAndOff is set, the previous profile's ringer state
        // is restored. For example, 3 → 3 keeps the counter, and 3 → -1 restores profile 3's
        // ringer.
        if (profileIdBeforeRefresh == profileIdAfterRefresh) {
            settings.saveInt("respond_counter", respondCounter, true);
        } else if (profileIdAfterRefresh == -1L && turnOnAndOff) {
            restoreRingerAndVibration(context, new SharedPreferenceData(context, profileIdBeforeRefresh));
        }

        // Runs only when some type-1 profile started. It shows the responder notification for the
        // current profile and, with turnOnAndOff, moves the ringer from the previous profile's
        // settings to the current one's.
        if (started) {
            ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileIdAfterRefresh);
            NotificationHandler.Companion companion = NotificationHandler.companion;
            companion.getInstance(context).removeResponderNotification();
            if (profileAndStatus != null) {
                companion.getInstance(context).showResponderNotification(profileAndStatus.getStatusData().getName());
            }
            if (turnOnAndOff) {
                handleRingerChange(context, profileIdBeforeRefresh == -1 ? null : new SharedPreferenceData(context, profileIdBeforeRefresh),
                        new SharedPreferenceData(context, profileIdAfterRefresh));
            }
        }

        Logger.debug("StatusHandlerUtils", "refreshAllProfiles end started=" + started);

        // Recomputed last so that it reflects the flags left by the loop.
        refreshApplicationActiveNotification(context, deviceProfileLookup);

        return startedProfileId;
    }

    /**
     * Builds an intent whose action handleIntent maps to refreshAllProfiles with nothing excluded.
     */
    public static void requestRefreshAllProfiles(boolean appInBackground, Context context) {
        Logger.debug("StatusHandlerUtils", "refreshAllProfiles appInBackground=" + appInBackground);

        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_REFRESH_ALL");

        enqueueOrStart(appInBackground, context, intent);
    }

    /**
     * Returns true when the profile runs now. Scheduled profiles report true only when
     * activateStatusProcess returns 0, while default and manual profiles always report true.
     * Unknown, inactive or status-less profiles give false.
     */
    private static synchronized boolean refreshProfile(Context context,
                                                       ActiveProfileTimes activeProfileTimes,
                                                       ActiveProfileHolder activeProfileHolder,
                                                       DeviceProfileLookup deviceProfileLookup,
                                                       TimeTable timeTable, int profileId,
                                                       long nowTime, boolean turnOnAndOff) {

        Logger.debug("StatusHandlerUtils", "refreshProfile profileId=" + profileId);

        ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);

        if (profileAndStatus != null && profileAndStatus.getProfilesData().isActive() && profileAndStatus.getStatusData() != null) {
            int currentProfileId = activeProfileHolder.getCurrentProfileId();

            // Profiles that are neither default nor manual follow their schedule.
            if (!profileAndStatus.getProfilesData().isDefault() && !profileAndStatus.getProfilesData().isManualRun() || !profileAndStatus.getProfilesData().isActive()) {
                int result = activateStatusProcess(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus,
                        currentProfileId, true, turnOnAndOff);
                // A result of 2 means the whole period has passed: a repeating profile moves to
                // its next period, and any other profile is deactivated. A result of -1 means
                // there are no usable times, and it also deactivates.
                if (result == 2) {
                    if (!runProfileRepeat(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId)) {
                        deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId, true);
                    }
                } else if (result == -1) {
                    deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileId, true);
                }
                return result == 0;
            }

            // Default and manual profiles get an open-ended window from now and are activated at
            // once.
            activeProfileTimes.add(new ActiveProfilesNextTimeData(null, nowTime, Long.MAX_VALUE, profileAndStatus.getProfilesData().getProfileId().intValue(), 0));
            activateStatusNow(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus, currentProfileId, turnOnAndOff);
            return true;
        }

        Logger.debug("StatusHandlerUtils", "Profile " + profileId + " not active or null. Don't refresh.");
        return false;
    }

    /**
     * Makes a profile current immediately. It returns early for a null or already-current profile,
     * and for a bluetooth profile whose listed devices are all disconnected. Otherwise the
     * previous profile is removed first, then the flags, ringer, holder, notifications and call
     * listener are set for the new one.
     */
    public static synchronized void activateStatusNow(Context context,
                                                      ActiveProfileTimes activeProfileTimes,
                                                      ActiveProfileHolder activeProfileHolder,
                                                      DeviceProfileLookup deviceProfileLookup,
                                                      TimeTable timeTable, ProfileAndStatus profileAndStatus,
                                                      int currentProfileId, boolean turnOnAndOff) {

        if (profileAndStatus == null) {
            Logger.debug("StatusHandlerUtils", "activateStatusNow profile NULL. return.");
            return;
        }

        Logger.debug("StatusHandlerUtils", "activateStatusNow profile " + profileAndStatus.describe() + " currentRespProfileId=" + currentProfileId + " setRingerAndVibration=" + turnOnAndOff);

        NotificationHandler notificationHandler = NotificationHandler.companion.getInstance(context);

        final int profileId = profileAndStatus.getProfilesData().getProfileId();

        // A missing notification permission only raises a warning notification; activation
        // continues.
        boolean hasNotePermissions = CallsAutoresponderApplication.hasNotificationPermission(context, context.getPackageName());
        Logger.debug("StatusHandlerUtils", "hasNotificationPermission=" + hasNotePermissions);

        if (!hasNotePermissions) {
            NotificationHandler.companion.getInstance(context).showMissingPermissionsNotification();
        }

        if (currentProfileId == profileId) {
            Logger.debug("StatusHandlerUtils", "activateStatusNow of current profile. Return.");
            return;
        }

        Logger.debug("StatusHandlerUtils", "PROFILE TURN ON id=" + profileId);

        if (profileAndStatus.getProfilesData().isBluetoothRun()) {

            String devicesStr = profileAndStatus.getProfilesData().getBluetoothDevices();
            // A null device list skips the connection check, and the profile starts.
            if (devicesStr != null) {
                // The stored list is split on commas, and the parts are passed on without
                // trimming.
                String[] devices = devicesStr.split(",");
                boolean connected = BluetoothBroadcastReceiver.checker.isAnyDeviceConnected(context, devices);
                if (!connected) {
                    // With no current profile, only the app-active notification is shown before
                    // returning.
                    if (currentProfileId == -1) {
                        Logger.info("StatusHandlerUtils", "Turn On bluetooth profile for now working bluetooth.");
                        notificationHandler.showApplicationActiveNotification();
                    }
                    return;
                }
            }
        }

        // Removing the old profile first resets the holder, reply counter and TimeTable and
        // unregisters the call listener. The listener is registered again at the end.
        if (currentProfileId != -1) {

            activeProfileTimes.remove(currentProfileId);
            removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);

        }

        deviceProfileLookup.setActive(profileId, true);

        SharedPreferenceData oldProfileSetData = currentProfileId == -1 ? null : new SharedPreferenceData(context, currentProfileId);
        SharedPreferenceData newProfileSetData = new SharedPreferenceData(context, profileId);

        // The ringer changes only when requested and when UiConst.isResponder holds.
        // handleRingerChange compares the old and new mute settings.
        if (turnOnAndOff && UiConst.isResponder(context)) {
            handleRingerChange(context, oldProfileSetData, newProfileSetData);

        }

        // Set after removeCurrentProfile, which writes -1, so the new id is the value that
        // remains.
        activeProfileHolder.setCurrentProfileId(profileId);

        deviceProfileLookup.updateLastRunId(profileId);
        deviceProfileLookup.setWorkingNow(profileId, true);

        notificationHandler.deleteApplicationActiveNotification();
        notificationHandler.showResponderNotification(profileAndStatus.getStatusData().getName());
        listenToCalls(true);
    }

    /**
     * Turns a profile off by clearing its active flag and time windows. If it is current, the full
     * removeCurrentProfile cleanup runs; otherwise only its working flag is cleared.
     * interruptAlarm also cancels its start, end and type-2 alarms, and callers must restore the
     * ringer themselves.
     */
    private static void deactivateProfile(Context context,
                                          ActiveProfileTimes activeProfileTimes,
                                          ActiveProfileHolder activeProfileHolder,
                                          DeviceProfileLookup deviceProfileLookup,
                                          TimeTable timeTable, int profileId,
                                          boolean interruptAlarm) {

        Logger.debug("StatusHandlerUtils", "deactivateProfile profileId=" + profileId + " interraptAlarm=" + interruptAlarm);
        final int currentProfileId = activeProfileHolder.getCurrentProfileId();
        deviceProfileLookup.setActive(profileId, false);

        activeProfileTimes.remove(profileId);

        if (currentProfileId == profileId) {
            removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);
            Logger.debug("StatusHandlerUtils", "currentRespProfileId == profileId");
        } else {
            deviceProfileLookup.setWorkingNow(profileId, false);
        }

        if (interruptAlarm)
            interruptAlarmManager(context, profileId);

    }

    /**
     * Skipped when UiConst.isWhatsAppResponder holds. Otherwise it restores the ringer only when
     * the profile's settings mute it.
     */
    private static void restoreRingerAndVibration(Context context, SharedPreferenceData pData) {
        if (UiConst.isWhatsAppResponder(context)) {
            Logger.debug("StatusHandlerUtils", "restoreRingerAndVibration return. This is whatsapp replay only");
            return;
        }
        Logger.debug("StatusHandlerUtils", "restoreRingerAndVibration");
        if (shouldChangeRinger(pData.needSilent, pData.needVibrateOff)) {
            RingerVolumeControl.getInstance(context).restoreRingerAndNotification();
        }
    }

    /**
     * Clears the working flag only for a real id (greater than -1). The holder reset, TimeTable
     * clear, notification removal and listener unregistration run even for -1.
     */
    public static void removeCurrentProfile(Context context, ActiveProfileHolder activeProfileHolder,
                                            DeviceProfileLookup deviceProfileLookup, TimeTable timeTable,
                                            int currentRespProfileId) {

        Logger.debug("StatusHandlerUtils", "removeCurrentProfile currentRespProfileId=" + currentRespProfileId);

        if (currentRespProfileId > -1) {
            Logger.debug("StatusHandlerUtils", "removeCurrentProfile " + currentRespProfileId);
            deviceProfileLookup.setWorkingNow(currentRespProfileId, false);

        }

        cleanCurrentStatus(context, activeProfileHolder, timeTable, SettingsHandler.getInstance(context));
        NotificationHandler.companion.getInstance(context).removeResponderNotification();
        listenToCalls(false);

        Logger.debug("StatusHandlerUtils", "removeCurrentStatus end.");

    }

    /**
     * DynamicPhoneStateReceiver hears the calls (for the missed-call reply) while a profile runs.
     */
    private static synchronized void listenToCalls(boolean listen) {
        CallsAutoresponderApplication app = CallsAutoresponderApplication.getInstance();
        // The receiver is stored on the application object. Repeated calls therefore register at
        // most one instance, and the same object is the one unregistered later.
        if (listen && app.getPhoneStateReceiver() == null) {
            app.setPhoneStateReceiver(new DynamicPhoneStateReceiver());
            ContextCompat.registerReceiver(app, app.getPhoneStateReceiver(),
                    new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED), ContextCompat.RECEIVER_EXPORTED);
        } else if (!listen && app.getPhoneStateReceiver() != null) {
            app.unregisterReceiver(app.getPhoneStateReceiver());
            app.setPhoneStateReceiver(null);
        }
    }

    /**
     * Deactivates every profile of the given type and cancels its alarms. isWorking comes from the
     * list read before deactivation, so profiles that were working get their ringer restored.
     */
    private void actionAllOff(int statusType) {
        Logger.debug("StatusHandlerUtils", "actionAllOff type=" + statusType);

        List<ProfilesData> profilesData = deviceProfileLookup.getProfilesByType(statusType);

        for (ProfilesData profileData : profilesData) {

            deactivateProfile(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileData.getProfileId(), true);
            if (profileData.isWorking()) {
                restoreRingerAndVibration(context, new SharedPreferenceData(context, profileData.getProfileId()));
            }
        }

        refreshApplicationActiveNotification(context, deviceProfileLookup);
    }

    public static void startByBluetoothActivation(Context context, int profileId) {
        Logger.info("StatusHandlerUtils", "startByBluetoothActivation found profileId=" + profileId);
        // Only non-negative ids are sent, and the intent always takes the background path of
        // enqueueOrStart.
        if (profileId > -1L) {

            Intent intent = new Intent(context, StatusHandler.class);
            intent.setAction("com.zalneren.callsautoresponder.ACTION_START_WORKING");
            intent.putExtra("profile_id", profileId);

            enqueueOrStart(true, context, intent);
        }
    }

    /**
     * True when every present profile id appears among the ids of profilesData. Works on a copy so
     * the caller's list is unchanged. The loop stops at the first profile whose id is not in the
     * list. remove must pick the remove(Object) overload, which holds only while getProfileId() returns a
     * boxed Integer; an int would remove by index.
     */
    private static boolean isIdEquals(ArrayList activeTimesProfileIds,
                                      List profilesData) {
        ArrayList tempList = new ArrayList(activeTimesProfileIds);

        for (ProfilesData profileData : (List<ProfilesData>) profilesData) {
            if (tempList.contains(profileData.getProfileId())) {
                tempList.remove(profileData.getProfileId());
            } else
                break;
        }

        // For example, present ids [4, 7] against current profile 4 leave [7], so the result is
        // false and a refresh follows.
        boolean result = tempList.isEmpty();
        Logger.debug("StatusHandlerUtils", "isIdEquals " + result);
        return result;
    }

    /** Stops the profile working now and leaves the ringer as it is (a sibling app takes over). */
    public static void stopWorkingNotRingAct(boolean appInBackground, Context context) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_STOP_WORKING_NOT_RING_ACT");
        enqueueOrStart(appInBackground, context, intent);
    }

    public static void turnOffDebug(boolean appInBackground, Context context) {
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("turn_off_debug");
        enqueueOrStart(appInBackground, context, intent);
    }

    /**
     * type travels as status_type. handleIntent uses 1 to rescan the other profiles, and 2 to
     * clear only the working flag of a repeating profile that is not current.
     */
    public static void finishWorkingProfile(boolean appInBackground, Context context, int profileId, int type) {
        Logger.debug("StatusHandlerUtils", "finish working Profile id=" + profileId);

        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_FINISHED");
        intent.putExtra("profile_id", profileId);
        intent.putExtra("status_type", type);

        enqueueOrStart(appInBackground, context, intent);
    }

    public static void stopWorkingByDevice(Context context, int profileId, String deviceName) {
        // The id only gates sending. The intent carries the device name, and the profile is looked
        // up again from it.
        if (profileId > -1L) {

            Intent intent = new Intent(context, StatusHandler.class);
            intent.setAction("com.zalneren.callsautoresponder.ACTION_STOP_WORKING");
            intent.putExtra("device_name", deviceName);

            enqueueOrStart(true, context, intent);
        }
    }

    /**
     * The id travels as profile_id; an absent value reads back as -1 in handleIntent.
     */
    public static void activateProfile(boolean appInBackground, Context context, int profileId) {

        Logger.debug("StatusHandlerUtils", "activateProfile profileId=" + profileId + " appInBackground=" + appInBackground);

        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_ON");
        intent.putExtra("profile_id", profileId);

        enqueueOrStart(appInBackground, context, intent);

    }

    /**
     * Background requests run as a service: startService before Android 8, startForegroundService
     * from Android 8 on, and from Android 12 a refused foreground start falls back to
     * StatusHandlerJob. Requests with backgroundRun false always go through StatusHandlerJob.
     */
    private static void enqueueOrStart(boolean backgroundRun, Context context, Intent intent) {

        int sdkVersion = Build.VERSION.SDK_INT;

        Logger.debug("StatusHandlerUtils", "runJob appInBackground=" + backgroundRun + " sdk=" + sdkVersion);

        if (backgroundRun) {
            // Sets the target class again so that the intent always names StatusHandler, whichever
            // caller built it.
            intent.setClass(context, StatusHandler.class);
            if (sdkVersion >= Build.VERSION_CODES.S)
                try {
                    ContextCompat.startForegroundService(context, intent);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    Logger.debug("StatusHandlerUtils", "ForegroundServiceStartNotAllowedException =" + ExceptionUtils.describe(e) + " Try Work");
                    StatusHandlerJob.enqueueStatus(context, intent);
                }
            else if (sdkVersion >= Build.VERSION_CODES.O)
                ContextCompat.startForegroundService(context, intent);
            else
                context.startService(intent);
        } else
            StatusHandlerJob.enqueueStatus(context, intent);
    }

    /**
     * Looks for the next period of a repeating profile (isRepeating or a repeat day). Returns
     * false when none exists or activateStatusProcess returns -1. Otherwise returns true,
     * including when the next period is only scheduled.
     */
    public static boolean runProfileRepeat(Context context,
                                           ActiveProfileTimes activeProfileTimes,
                                           ActiveProfileHolder activeProfileHolder,
                                           DeviceProfileLookup deviceProfileLookup,
                                           TimeTable timeTable, int profileId) {

        Logger.debug("StatusHandlerUtils", "runProfileRepeat profileId=" + profileId);

        ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);

        int currentProfileId = activeProfileHolder.getCurrentProfileId();
        if (profileAndStatus == null || (!profileAndStatus.getProfilesData().isRepeating() && !profileAndStatus.getProfilesData().hasRepeatDay())) {

            Logger.debug("StatusHandlerUtils", "No repeat profile profileId=" + profileId);
            return false;
        }

        long nowTime = System.currentTimeMillis();

        Logger.debug("StatusHandlerUtils", "runProfileRepeat " + profileAndStatus.describe());
        Logger.debug("StatusHandlerUtils", "NOW=" + new Date(nowTime).toString());

        // The search for the next period starts one minute after now (60000 ms).
        long[] startEndTimes = ScheduleUtils.getProfileNextRunTime(profileAndStatus.getProfilesData(), nowTime + 60000L);
        if (startEndTimes[0] <= 0 && startEndTimes[1] <= 0) {
            Logger.debug("StatusHandlerUtils", "runProfileRepeat not found. startEndTimes <= 0");
            return false;
        }

        // The found times are written into the profile data first, because activateStatusProcess
        // with fixForStartDay false reads its start and end from there.
        ScheduleUtils.setStartEndDaysToProfile(profileAndStatus.getProfilesData(), startEndTimes);

        int result = activateStatusProcess(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus, currentProfileId, false, true);

        return result != -1;
    }

    /**
     * Tells whether the current status has the respond flag set for this message type. A null
     * status or an unknown type, such as 2, gives false.
     */
    private static boolean isProfileHasMessageType(Context context, StatusesData data, int messageType) {

        // When the default SMS app is in the Facebook or Signal package set, types 5 and 15 are
        // judged by the SMS flag instead of their own flag.
        String smsApp = Telephony.Sms.getDefaultSmsPackage(context);
        boolean isFacebook = NotificationReceiver.facebookPackages.contains(smsApp);
        boolean isSignal = NotificationReceiver.signalPackages.contains(smsApp);

        if (data == null) {
            Logger.info("StatusHandlerUtils", "Status NULL. Don't respond.");
            return false;
        }

        Logger.info("StatusHandlerUtils", "isProfileHasMessageType " + messageType + " status=" + data.describe());

        switch (messageType) {
            case 1:
                if (data.getRespondToSms() == 1)
                    return true;
                break;
            case 3:
                if (data.getRespondToWhatsapp() == 1)
                    return true;
                break;
            case 4:
                if (data.getRespondToWhatsappBusiness() == 1)
                    return true;
                break;
            case 5:
                if (isFacebook) {
                    if (data.getRespondToSms() == 1)
                        return true;
                } else if (data.getRespondToFacebook() == 1)
                    return true;
                break;
            case 6:
                if (data.getRespondToGoogleVoice() == 1)
                    return true;
                break;
            case 7:
                if (data.getRespondToHangouts() == 1)
                    return true;
                break;
            case 8:
                if (data.getRespondToInstagram() == 1)
                    return true;
                break;
            case 9:
                if (data.getRespondToTelegram() == 1)
                    return true;
                break;
            case 10:
                if (data.getRespondToLinkedin() == 1)
                    return true;
                break;
            case 11:
                if (data.getRespondToViber() == 1)
                    return true;
                break;
            case 12:
                if (data.getRespondToSkype() == 1)
                    return true;
                break;
            case 13:
                if (data.getRespondToLine() == 1)
                    return true;
                break;
            case 14:
                if (data.getRespondToKakaoTalk() == 1)
                    return true;
                break;
            case 15:
                if (isSignal) {
                    if (data.getRespondToSms() == 1)
                        return true;
                } else if (data.getRespondToSignal() == 1)
                    return true;
                break;
            case 16:
                if (data.getRespondToDiscord() == 1)
                    return true;
                break;
            case 17:
                if (data.getRespondToMsTeams() == 1)
                    return true;
                break;
            case 18:
                if (data.getRespondToCalls() == 1)
                    return true;
                break;
            default:
                Logger.info("StatusHandlerUtils", "Unknown message type " + messageType + " don't respond.");
                return false;
        }
        return false;
    }

    /**
     * Resets the shared state of a running profile: no current id, an end time of -1, a reply
     * counter of 0 and an empty TimeTable. Duplicate and respond-once checks therefore start over
     * for the next profile.
     */
    public static void cleanCurrentStatus(Context context, ActiveProfileHolder activeProfileHolder, TimeTable timeTable,
                                          SettingsHandler settings) {

        Logger.debug("StatusHandlerUtils", "cleanCurrentStatus");
        activeProfileHolder.setCurrentProfileId(-1);

        settings.saveLong("responder_end_time", -1L, false);
        settings.saveInt("respond_counter", 0, true);

        // The last-call values are loaded from settings and written back unchanged.
        new LastCallState(context).save();

        timeTable.clear();

    }

    /**
     * Treats a message as a duplicate using four TimeTable keys, checked in order: the text alone
     * within 20 s, action;sender within 2 s, action;sender;text with a window of 0, and the group
     * name within 20 s. The first hit returns false.
     */
    private static boolean isTimeDifferenceValid(Context context, SharedPreferenceData pData,
                                                 TimeTable timeTable, long nowTime, String action, String phoneNumberOrContactName,
                                                 String groupName, String text) {
        int textWindowMillis = 20000;
        int senderKeyWindowMillis = 2000;

        // Holds the class lock, the same lock the static synchronized methods use, so these checks
        // do not interleave with key insertions made through those methods.
        synchronized (ProfileController.class) {

            Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid action=" + action + " formattedPhoneOrContactName=" + phoneNumberOrContactName + " text=" + text);

            // The text key matches the texts that insertKeysToTimeTable records as standalone
            // keys, so a message repeating a recently recorded text is dropped.
            if (!timeTable.wasRespondedWithin(text, nowTime, textWindowMillis)) {

                String keyWithAction = buildKey(action, phoneNumberOrContactName);
                if (timeTable.wasRespondedWithin(keyWithAction, nowTime, senderKeyWindowMillis)) {
                    Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid phoneByActionKey=" + keyWithAction + " was answerd before. Time difference less than " + senderKeyWindowMillis + " ms");
                    return false;
                }
                keyWithAction = buildKeyWithText(action, phoneNumberOrContactName, text);
                if (timeTable.wasRespondedWithin(keyWithAction, nowTime, 0)) {
                    Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid phoneAndTextByActionKey=" + keyWithAction + " was answerd before. Time difference less than " + textWindowMillis + " ms");
                    return false;
                }
                if (timeTable.wasRespondedWithin(groupName, nowTime, textWindowMillis)) {
                    Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid groupName key=" + groupName + " was answerd before. Time difference less than " + textWindowMillis + " ms");
                    return false;
                }
                Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid return true");
                return true;
            } else {
                Logger.debug("StatusHandlerUtils", "isTimeDiffrenceValid this message was sent by app before.  Time difference less than " + textWindowMillis + " ms");
            }
        }

        return false;
    }

    /**
     * Applies the profile's sender rules in a fixed order. The first rule that matches sets false,
     * and the rest are skipped.
     */
    private static boolean mustMessageRespond(Context context, TimeTable timeTable, SharedPreferenceData pData, long nowTime,
                                              int messageType, String formattedNumber,
                                              String contactNameOrPhoneNumber, String text, ProfileDetails profileDetails,
                                              boolean isGroup) {

        // The key is the formatted number when present, otherwise the name, otherwise "". For
        // example, number "+4412345" with name "Home" gives the key "+4412345".
        String key = TextUtils.isEmpty(contactNameOrPhoneNumber) ? "" : contactNameOrPhoneNumber;
        if (!TextUtils.isEmpty(formattedNumber))
            key = formattedNumber;
        // Number and text joined with ';' form a key checked with a 20 s window.
        String phoneNumberTextKey = formattedNumber + ";" + text;

        ContactNames contactNames = ContactNames.getInstance(context);
        WiFiUtils wiFiUtils = new WiFiUtils();

        Logger.info("StatusHandlerUtils", "mustMessageRespond phoneNumber=" + formattedNumber + " contactName=" + contactNameOrPhoneNumber + " numberKey=" + key);

        boolean result = true;

        // The digit count excludes a leading '+', so "+15551234567" counts 11.
        int phoneNumberDigits = TextUtils.isEmpty(formattedNumber) ? 0 : formattedNumber.startsWith("+") ? formattedNumber.length() - 1 : formattedNumber.length();

        // Minimum gap per sender: respondAfterMinutes 0 gives 2000 ms, and 5 gives 300000 ms.
        long minTimeToReplay = pData.respondAfterMinutes * 60000;
        if (minTimeToReplay == 0)
            minTimeToReplay = 2000;

        long respondMinTimeDiff = 20000;

        Logger.debug("StatusHandlerUtils", "mustMessageRespond messageType=" + messageType + " " + pData.toString());

        // WhatsApp groups are gated here; the other group types are gated by isGroupTypeAllowed.
        if (isGroup && !pData.respondToWhatsappGroup && messageType == 3) {
            Logger.debug("StatusHandlerUtils", "This profile don't respond to whatsapp group. Do nothing.");

            result = false;
        } else if (!isGroupTypeAllowed(pData, messageType, isGroup)) {
            Logger.debug("StatusHandlerUtils", "This profile don't respond to group message of this type.");
            result = false;
        } else if (isNumberBlocked(formattedNumber, profileDetails.getStatusesDetails())) {
            Logger.debug("StatusHandlerUtils", "This number is blocked. Do nothing.");

            result = false;
        } else if (pData.onlyPersonalized && !isNumberInPersonalizedList(contactNames, formattedNumber, profileDetails.getStatusesDetails())) {
            Logger.debug("StatusHandlerUtils", "This number not in personalized list. Respond Only on personalized. Do nothing.");
            result = false;
        } else if (pData.onlyWhenWifiConnected && !wiFiUtils.isWifiConnected(context)) {
            Logger.debug("StatusHandlerUtils", "This profile respond only WiFi connected. Do nothing.");
            result = false;
        } else if (pData.respondOnce && timeTable.contains(key)) {
            Logger.debug("StatusHandlerUtils", "This number was responded before. Do nothing.");

            result = false;
        } else if (timeTable.wasRespondedWithin(phoneNumberTextKey, nowTime, respondMinTimeDiff)) {
            Logger.debug("StatusHandlerUtils", "This number was responded with time difference < min.");

            result = false;
        } else if (timeTable.wasRespondedWithin(key, nowTime, minTimeToReplay)) {
            Logger.debug("StatusHandlerUtils", "This number was responded with time difference < min.");
            result = false;
        } else if (!isGroup && pData.onlyContacts
                && !pData.onlyNonContacts && !contactNames.isInContacts(formattedNumber)) {

            Logger.debug("StatusHandlerUtils", "This number isn't in the contacts. Replay on Contacts only. Do nothing.");
            result = false;
        } else if (!isGroup && pData.onlyNonContacts && !pData.onlyContacts
                && contactNames.isInContacts(formattedNumber)) {

            Logger.debug("StatusHandlerUtils", "This number in the contacts. Ignore all contacts. Do nothing.");
            result = false;

        } else if (!isGroup && !TextUtils.isEmpty(formattedNumber) && pData.ignoreShortNumbers
                && pData.shorterDigits > 0 && phoneNumberDigits < pData.shorterDigits) {
            Logger.debug("StatusHandlerUtils", "This number too short. Do nothink. shorterDigits : " + pData.shorterDigits + " number digits : " + phoneNumberDigits);
            result = false;
        } else if (!isGroup && !TextUtils.isEmpty(formattedNumber) && pData.ignoreLongNumbers
                && pData.longerDigits > 0 && phoneNumberDigits > pData.longerDigits) {
            Logger.debug("StatusHandlerUtils", "This number too long. Do nothink. longerDigits : " + pData.longerDigits + " number digits : " + phoneNumberDigits);
            result = false;
        } else if (!TextUtils.isEmpty(contactNameOrPhoneNumber) && pData.dontRespondToEmailBySms && isEmailAddress(contactNameOrPhoneNumber)) {
            Logger.debug("StatusHandlerUtils", "This contactName is email. Don't reply to emails.");

            result = false;
        }

        Logger.debug("StatusHandlerUtils", "mustMessageRespond to " + formattedNumber + " " + contactNameOrPhoneNumber + " : " + result);

        return result;
    }

    /**
     * Applies to group messages only: types 4, 5, 11 and 15 are blocked when their group flag is
     * off. Non-group messages always pass.
     */
    private static boolean isGroupTypeAllowed(SharedPreferenceData pData, int messageType, boolean isGroup) {

        if (isGroup && !pData.respondToWhatsappBusinessGroup && messageType == 4) {

            Logger.debug("StatusHandlerUtils", "This profile don't respond to whatsapp business business group. Do nothink.");
            return false;
        }

        if (isGroup && !pData.respondToFacebookGroup && messageType == 5) {

            Logger.debug("StatusHandlerUtils", "This profile don't respond to facebook group. Do nothink.");
            return false;
        }

        if (isGroup && !pData.respondToViberGroup && messageType == 11) {

            Logger.debug("StatusHandlerUtils", "This profile don't respond to facebook group. Do nothink.");
            return false;
        }

        if (isGroup && !pData.respondToSignalGroup && messageType == 15) {

            Logger.debug("StatusHandlerUtils", "This profile don't respond to facebook group. Do nothink.");
            return false;
        }
        return true;
    }

    /**
     * readIncomingMessage allows speech for every sender. Otherwise ttsOnlyForContacts allows it
     * only for numbers found in contacts.
     */
    private static boolean isReadIncomingOrContact(Context context, SharedPreferenceData pData, String formattedPhoneNumber) {
        if (pData.readIncomingMessage)
            return true;

        if (pData.ttsOnlyForContacts) {
            return ContactNames.getInstance(context).isInContacts(formattedPhoneNumber);
        }

        return false;
    }

    /**
     * Strips a leading '+' and asks ContactNames whether any contact-list entry's lookup matches
     * the number. An empty number or a null list gives false.
     */
    private static boolean isNumberInPersonalizedList(ContactNames contactNames,
                                                      String formattedPhoneNumber, StatusesBundle statusBundle) {

        Logger.debug("StatusHandlerUtils", "numberInPersonilizedList phoneNumber=" + formattedPhoneNumber);

        if (!TextUtils.isEmpty(formattedPhoneNumber)) {
            String tempNumber = formattedPhoneNumber;
            if (formattedPhoneNumber.startsWith("+"))
                tempNumber = tempNumber.substring(1);

            List<ContactListsData> contactListsData = statusBundle.getContactLists();
            if (contactListsData != null) {
                for (ContactListsData listData : contactListsData) {
                    if (listData != null && contactNames.matchesNumber(listData.getLookup(), tempNumber)) {
                        Logger.debug("StatusHandlerUtils", "numberInPersonilizedList TRUE");
                        return true;
                    }
                }
            }
        }
        Logger.debug("StatusHandlerUtils", "numberInPersonilizedList FALSE");
        return false;
    }

    /**
     * Type 1 compares numbers exactly after stripping '+' from both sides. Type 2 checks an
     * inclusive numeric range, so 5550000–5559999 blocks 5551234. Empty ranges and unparsable
     * values are logged and skipped.
     */
    private static boolean isNumberBlocked(String phoneNumber, StatusesBundle statusesBundle) {

        Logger.debug("StatusHandlerUtils", "numberIsBlocked for phoneNumber " + phoneNumber);

        if (statusesBundle == null)
            return false;

        statusesBundle.getStatusesData();

        // getBlockList must return a non-null list, since isEmpty is called on the result
        // directly.
        List<BlockListData> blockListData = statusesBundle.getBlockList();
        if (blockListData.isEmpty()) {
            Logger.debug("StatusHandlerUtils", "Block list is empty. Not Blocked.");
            return false;
        }

        if (TextUtils.isEmpty(phoneNumber)) {
            Logger.debug("StatusHandlerUtils", "Phone number is empty. Not blocked.");
            return false;
        }

        String formattedPhoneNumber = phoneNumber.startsWith("+") ? phoneNumber.substring(1) : phoneNumber;

        for (BlockListData blockData : blockListData) {
            final int type = blockData.getBlockType();

            Logger.debug("StatusHandlerUtils", "Next Block list data: " + blockData + " type " + type);

            if (type == 1) {
                String blockNumber = blockData.getPhone();
                if (!TextUtils.isEmpty(blockNumber)) {
                    if (blockNumber.startsWith("+"))
                        blockNumber = blockNumber.substring(1);
                    if (formattedPhoneNumber.equals(blockNumber)) {
                        Logger.debug("StatusHandlerUtils", "This phone number " + phoneNumber + " blocked.");
                        return true;
                    }
                }
            } else if (type == 2) {
                String startRange = blockData.getStartRange();
                String endRange = blockData.getEndRange();
                if (TextUtils.isEmpty(startRange) || TextUtils.isEmpty(endRange)) {
                    Logger.debug("StatusHandlerUtils", "Block range is corrapted. start:" + startRange + " end:" + endRange);
                    continue;
                }
                try {
                    Logger.debug("StatusHandlerUtils", "startRange " + startRange + " endRange " + endRange);
                    long startRangeLong = Long.parseLong(startRange);
                    long endRangeLong = Long.parseLong(endRange);
                    // A value containing non-digit characters fails to parse here, so range rules
                    // never match it.
                    long phoneNumberLong = Long.parseLong(formattedPhoneNumber);
                    if (startRangeLong <= phoneNumberLong && phoneNumberLong <= endRangeLong) {
                        Logger.debug("StatusHandlerUtils", "This phone in block range : " + startRange + " - " + endRange);
                        return true;
                    }
                } catch (Exception e) {
                    Logger.error("StatusHandlerUtils", "Error range integers : " + e.getMessage());
                }

            } else {
                Logger.debug("StatusHandlerUtils", "Block data corrapted." + blockData);
            }
        }

        return false;
    }

    /**
     * Sets the single static listener that notifyStatusText uses.
     */
    public static void setMessageCallback(MessageCallback messageCallback) {
        ProfileController.messageCallback = messageCallback;
    }

    /**
     * Schedules the AlarmReceiver broadcast for a profile's start (on true) or end. Request codes
     * are 1000 + id for the start, 2000 + id for the end, and 5000 + id for type 2 either way, so
     * profile 7's end uses 2007. Negative times are ignored.
     */
    private static void setAlarmManager(Context context, int profileId, int profileType, boolean on, long nextAlarmTime) {
        Logger.debug("StatusHandlerUtils", "setAlarmManager profile_id=" + profileId + " type=" + profileType + " turn_on=" + on + " time=" + new Date(nextAlarmTime).toString());

        if (nextAlarmTime < 0) {
            Logger.debug("StatusHandlerUtils", "setAlarmManager for time < 0. return.");
            return;
        }

        Intent alarmReceiverIntent = new Intent(context, AlarmReceiver.class);
        alarmReceiverIntent.setAction("ACTION_START_SEND_SMS");
        alarmReceiverIntent.putExtra("profile_id", profileId);
        alarmReceiverIntent.putExtra("turn_on", on);
        alarmReceiverIntent.putExtra("time", nextAlarmTime);

        int offset = profileType == 2 ? 5000 : on ? 1000 : 2000;
        int requestCode = offset + profileId;

        Logger.debug("StatusHandlerUtils", "setAlarmManager rqcode " + requestCode);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, alarmReceiverIntent,
                PendingIntent.FLAG_IMMUTABLE);
        AlarmReceiver.scheduler.schedule(context, pendingIntent, nextAlarmTime);

        // The end time of a type-1 profile is kept under responder_end_time, which
        // cleanCurrentStatus resets to -1.
        if (profileType == 1 && !on) {
            SettingsHandler.getInstance(context).saveLong("responder_end_time", nextAlarmTime, true);
        }

        Logger.debug("StatusHandlerUtils", "setAlarmManager profileId=" + profileId + " turn on is " + on
                + " time is " + new Date(nextAlarmTime).toString());
    }

    /**
     * Uses the same 1000, 2000 and 5000 offsets as setAlarmManager's start, end and type-2 codes.
     */
    public static void interruptAlarmManager(Context context, int profileId) {
        Logger.debug("StatusHandlerUtils", "interraptAlarmManager");
        // PendingIntent matching ignores extras. These bare intents with the same action, target
        // and request code therefore match the ones setAlarmManager created.
        PendingIntent alarmIntentOn = PendingIntent.getBroadcast(context, profileId + 1000,
                new Intent(context, AlarmReceiver.class).setAction("ACTION_START_SEND_SMS"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent alarmIntentOff = PendingIntent.getBroadcast(context, profileId + 2000,
                new Intent(context, AlarmReceiver.class).setAction("ACTION_START_SEND_SMS"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent alarmIntentType2 = PendingIntent.getBroadcast(context, profileId + 5000,
                new Intent(context, AlarmReceiver.class).setAction("ACTION_START_SEND_SMS"), PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmMgr.cancel(alarmIntentOn);
        alarmMgr.cancel(alarmIntentOff);
        alarmMgr.cancel(alarmIntentType2);

    }

    /**
     * Returns -1 for no status or no usable times (both ≤ 0, or equal), 2 when the whole period
     * lies in the past, 1 when the start is more than a minute ahead and the start alarm is set,
     * and 0 when it starts now. For 0 and 1, the end alarm is also set and a window is added.
     */
    public static int activateStatusProcess(Context context,
                                            ActiveProfileTimes activeProfileTimes,
                                            ActiveProfileHolder activeProfileHolder,
                                            DeviceProfileLookup deviceProfileLookup,
                                            TimeTable timeTable,
                                            ProfileAndStatus profileAndStatus,
                                            int currentProfileId,
                                            boolean fixForStartDay,
                                            boolean turnOnAndOff) {
        int result = -1;

        if (profileAndStatus == null) {
            Logger.debug("StatusHandlerUtils", "activateResponseStatusProcess for NULL profile.");
            return -1;
        }

        Logger.debug("StatusHandlerUtils", "activateStatusProcess " + profileAndStatus.describe() +
                " refreshTime=" + fixForStartDay + " currentRespProfileId=" + currentProfileId);

        long nowTime = System.currentTimeMillis();

        // Settings of the current profile, used to restore its ringer if that profile is
        // rescheduled below.
        SharedPreferenceData pData = new SharedPreferenceData(context, currentProfileId);

        long[] startEndTimes = new long[]{profileAndStatus.getProfilesData().getStartTimeInMillis(),
                profileAndStatus.getProfilesData().getEndTimeInMillis()};

        // With fixForStartDay, sender type 2 recomputes the next period from now, and other types
        // keep the stored times. runProfileRepeat passes false after it has stored fresh times.
        if (fixForStartDay) {
            if (profileAndStatus.getProfilesData().getSenderType() == 2)
                startEndTimes = ScheduleUtils.getProfileNextRunTime(profileAndStatus.getProfilesData(), nowTime);
            else if (profileAndStatus.getProfilesData().getSenderType() == 1)
                startEndTimes = new long[]{profileAndStatus.getProfilesData().getStartTimeInMillis(),
                        profileAndStatus.getProfilesData().getEndTimeInMillis()};

        }

        Logger.debug("StatusHandlerUtils", "activateStatusProcess after fixed time " + profileAndStatus.getProfilesData().describe());

        Logger.debug("StatusHandlerUtils", "activateStatusProcess startEndTimes: start=" + startEndTimes[0] + " end=" + startEndTimes[1]);

        StatusesData data = profileAndStatus.getStatusData();
        if (data == null) {
            Logger.error("StatusHandlerUtils", "Cannot activateprofile with NULL status");
            return -1;
        }

        final int profileType = data.getType();
        final int profileId = profileAndStatus.getProfilesData().getProfileId();

        long startTime = startEndTimes[0];
        long endTime = startEndTimes[1];

        if ((startTime <= 0 && endTime <= 0) || (startTime == endTime)) {
            Logger.debug("StatusHandlerUtils", "No found next run time.");

        } else if (startTime < nowTime && endTime < nowTime) {
            // the whole period is already over
            result = 2;
        } else {
            // A start at or after now that isWithinMinute does not place in the same minute is
            // scheduled. For example, with now at 10:00, a 10:30–11:00 period gives 1, and a
            // 09:00–11:00 period goes to the else branch and gives 0.
            if (startTime >= nowTime && !ScheduleUtils.isWithinMinute(startTime, nowTime)) {

                // If this profile is current and working, it stops working until its start alarm
                // fires, and its ringer change is undone.
                if (profileAndStatus.getProfilesData().isWorking() && currentProfileId == profileId) {
                    activeProfileTimes.remove(currentProfileId);
                    removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);

                    restoreRingerAndVibration(context, pData);
                }

                setAlarmManager(context, profileId, profileType, true, startEndTimes[0]);

                // The repeated marker is 1 for repeating profiles, and countProfileTimes counts it
                // once the window is in the past.
                ActiveProfilesNextTimeData activeTimes = new ActiveProfilesNextTimeData(null, startEndTimes[0], startEndTimes[1], profileId, profileAndStatus.getProfilesData().isRepeating() || profileAndStatus.getProfilesData().hasRepeatDay() ? 1 : 0);
                activeProfileTimes.add(activeTimes);

                result = 1;
            } else {
                activateStatusNow(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, profileAndStatus, currentProfileId, turnOnAndOff);

                ActiveProfilesNextTimeData activeTimes = new ActiveProfilesNextTimeData(null, startEndTimes[0], startEndTimes[1], profileId, profileAndStatus.getProfilesData().isRepeating() || profileAndStatus.getProfilesData().hasRepeatDay() ? 1 : 0);
                activeProfileTimes.add(activeTimes);

                result = 0;

            }

            // Reached only for results 0 and 1. The end alarm uses endTime and the profile's type
            // for its request code.
            setAlarmManager(context, profileId, profileType, false, endTime);
        }

        Logger.debug("StatusHandlerUtils", "activateStatusProcess result=" + result);

        return result;
    }

    /**
     * Calls RingerVolumeControl.saveAndMuteRingerAndNotification when the profile asks for
     * silence. Skipped when UiConst.isWhatsAppResponder holds.
     */
    private static void setRingerAndVibrationByProfile(Context context, SharedPreferenceData pData) {

        if (UiConst.isWhatsAppResponder(context)) {
            Logger.debug("StatusHandlerUtils", "setRingerAndVibrationByProfile return. This is whatsapp replay only");
            return;
        }
        if (shouldChangeRinger(pData.needSilent, pData.needVibrateOff)) {
            RingerVolumeControl.getInstance(context).saveAndMuteRingerAndNotification();
        }
    }

    /**
     * Acts on needRestoreOnProfileChange: 2 restores using the old profile's settings, 3 mutes
     * using the new one's, and 1 changes nothing.
     */
    private static void handleRingerChange(Context context,
                                           SharedPreferenceData oldProfile, SharedPreferenceData newProfile) {
        int restoreType = needRestoreOnProfileChange(oldProfile, newProfile);
        if (restoreType == 2) {
            restoreRingerAndVibration(context, oldProfile);
        } else if (restoreType == 3) {
            setRingerAndVibrationByProfile(context, newProfile);
        }
    }

    /**
     * Compares whether each side mutes, with null counting as not muting. Old mutes and new does
     * not gives 2, the reverse gives 3, and neither or both give 1.
     */
    private static int needRestoreOnProfileChange(SharedPreferenceData oldProfileSetData,
                                                  SharedPreferenceData newProfileSetData) {
        int type = 1;

        boolean old = oldProfileSetData != null && shouldChangeRinger(oldProfileSetData.needSilent, oldProfileSetData.needVibrateOff);
        boolean now = newProfileSetData != null && shouldChangeRinger(newProfileSetData.needSilent, newProfileSetData.needVibrateOff);

        if (old != now) {
            type = now ? 3 : 2;
        }

        Logger.debug("StatusHandlerUtils", "needRestoreOnWorkingProfileChange type=" + type);
        return type;
    }

    /**
     * Only the silence flag decides; the vibration argument does not affect the result.
     */
    private static boolean shouldChangeRinger(boolean changeVolume, boolean changeVibration) {
        return changeVolume;
    }

    /**
     * Fills %s in the string resource with the profile's status name, or with an empty name when
     * the profile is not found.
     */
    private void notifyStatusText(int profileId, int msgResId) {
        ProfileAndStatus profileAndStatus = deviceProfileLookup.getProfileAndStatus(profileId);

        String profileName = profileAndStatus != null ? profileAndStatus.getStatusData().getName() : "";

        String statusText = context.getString(msgResId);
        statusText = statusText.replace("%s", profileName);

        if (messageCallback != null) {
            messageCallback.onMessage(statusText);
        }
    }

    /**
     * Builds an ACTION_ALL_OFF request for every profile of the given status type.
     */
    public static void removeAllProfiles(boolean appInBackground, Context context, int type) {
        Logger.debug("StatusHandlerUtils", "removeAllProfiles");

        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_ALL_OFF");
        intent.putExtra("status_type", type);

        enqueueOrStart(appInBackground, context, intent);
    }

    /**
     * Builds an ACTION_OFF request; handleIntent turns it into actionOff for this id.
     */
    public static void removeProfile(boolean appInBackground, Context context, int profileId) {
        Logger.debug("StatusHandlerUtils", "remove Profile " + profileId);
        Intent intent = new Intent(context, StatusHandler.class);
        intent.setAction("com.zalneren.callsautoresponder.ACTION_OFF");
        intent.putExtra("profile_id", profileId);

        enqueueOrStart(appInBackground, context, intent);
    }

    /**
     * Core of the reply path. It resolves number and name, drops duplicates first, refreshes
     * profiles when asked, then requires a current profile, its details and a respond flag for the
     * type. tts-only profiles speak and record keys without replying; other profiles may speak and
     * must then pass mustMessageRespond. Returns null whenever no reply should be sent.
     */
    private static synchronized ResponseMessage getMessageResponse(Context context,
                                                                   boolean profilesChanged, int currentProfileId,
                                                                   int messageType, int settingsType, String phoneNumber,
                                                                   String contactNameOrPhoneNumber, String message, boolean isGroup, String groupName, Bitmap bitmap,
                                                                   long nowTime) {

        Format formatter = new SimpleDateFormat("HH:mm:ss.SSS");
        Logger.debug("StatusHandlerUtils", "getMessageResponse refreshNeeded=" + profilesChanged + " currentProfileId=" + currentProfileId + " messageType=" + messageType + " phoneNumber=" + phoneNumber +
                " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber + " message=" + message + " isGroup=" + isGroup +
                " iconBtm=" + bitmap + " nowTime=" + nowTime + " now=" + formatter.format(nowTime));

        CallsAutoresponderApplication application = CallsAutoresponderApplication.getInstance();

        ActiveProfileTimes activeProfileTimes = application.getActiveProfileTimes();
        DeviceProfileLookup deviceProfileLookup = application.getDeviceProfileLookup();
        ActiveProfileHolder activeProfileHolder = application.getActiveProfileHolder();
        TimeTable timeTable = application.getTimeTable();
        MessageRepository messageRepo = application.getMessageRepository();
        ContactNames contactNames = ContactNames.getInstance(context);

        // Index 0 holds the number and index 1 the name. Both are non-null and free of bidi
        // isolate marks.
        String[] phoneNumber_ContactName = getPhoneNumberAndContactName(context, phoneNumber, contactNameOrPhoneNumber);
        String formattedPhoneNumberForGroups = phoneNumber_ContactName[0];
        String formattedContactName = phoneNumber_ContactName[1];

        // Group senders keep the resolved value as it is; others are normalized to international
        // format.
        String formattedPhoneNumber = isGroup ? formattedPhoneNumberForGroups : PhoneNumberUtilsKt.normalizePhoneNumber(formattedPhoneNumberForGroups, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        Logger.debug("StatusHandlerUtils", "respond formattedNumber " + formattedPhoneNumber);

        // Settings of the profile current on entry. They are reloaded after the refresh, because
        // the refresh may switch the current profile.
        SharedPreferenceData settData = new SharedPreferenceData(context, currentProfileId);
        Logger.debug("StatusHandlerUtils", "getMessageResponse settData=" + settData.toString());

        float respondSpeechRate = settData.speechRate;

        if (TextUtils.isEmpty(formattedContactName))
            formattedContactName = "";
        // The sender key falls back to the name when no number was resolved;
        // insertResponseDataToTimeTbl builds the same key.
        String senderKey = TextUtils.isEmpty(formattedPhoneNumber) ? formattedContactName : formattedPhoneNumber;

        String action = getStatusAction(messageType);

        // The duplicate check runs before the refresh, so duplicates never trigger profile
        // changes.
        if (!isTimeDifferenceValid(context, settData, timeTable, nowTime, action, senderKey, groupName, message)) {
            Logger.debug("StatusHandlerUtils", "Duplicate Notification action. Return NULL.");

            return null;
        }

        if (profilesChanged) {
            refreshAllProfiles(context, activeProfileTimes, activeProfileHolder, deviceProfileLookup, timeTable, nowTime, -1, true);
        }

        int profileId = activeProfileHolder.getCurrentProfileId();

        if (profileId == -1) {
            Logger.debug("StatusHandlerUtils", "No working profile after refresh.");
            return null;
        }

        settData = new SharedPreferenceData(context, profileId);
        respondSpeechRate = settData.speechRate;

        ProfileDetails profileDetails = deviceProfileLookup.getProfileDetails(profileId);
        if (profileDetails == null) {
            Logger.debug("StatusHandlerUtils", "Not found profile details for id=" + profileId + " Return NULL.");
            return null;
        }

        if (!isProfileHasMessageType(context, profileDetails.getStatusesDetails().getStatusesData(), messageType)) {
            Logger.debug("StatusHandlerUtils", "current profile don't respond to messageType " + getMessageTypeName(messageType));

            return null;
        }

        if (settData.ttsOnlyNoRespond) {
            Logger.debug("StatusHandlerUtils", "ttsOnlyNoRespond is TRUE. Return NULL.");
            speakStatus(context, messageType, formattedPhoneNumberForGroups, formattedContactName, message, respondSpeechRate);

            // Keys are recorded with a null action, so a repeat of this notification within the
            // windows is ignored.
            insertResponseToTimeTable(timeTable, messageType, profileDetails.getProfilesData(), senderKey, groupName, message, nowTime, null);

            return null;
        }

        // Incoming messages may be read aloud before the sender rules run, so a message can be
        // spoken without getting a reply.
        readIncomingMessage(context, profileId, messageType, formattedPhoneNumber, formattedContactName, message);

        if (!mustMessageRespond(context, timeTable, settData, nowTime, messageType, formattedPhoneNumber,
                formattedContactName, message, profileDetails, isGroup)) {

            return null;
        }

        profileDetails.getStatusesDetails().getStatusesData();

        MessageData defaultMessage = profileDetails.getStatusesDetails().getMessageData();

        MessageData personalizedMessage = null;
        // Group messages always use the profile's default message.
        if (!isGroup)
            personalizedMessage = getPersonalizedMessage(messageRepo, contactNames, profileDetails.getStatusesDetails(), formattedPhoneNumber);

        String messageText = personalizedMessage == null ? defaultMessage.getMessage() : personalizedMessage.getMessage();

        // Contact tags are filled using the number before normalization.
        String finalText = ContactTags.replaceTags(context, messageText, formattedPhoneNumberForGroups);

        Logger.debug("StatusHandlerUtils", "respondMessage=" + finalText);

        byte[] iconData = bitmapToBytes(bitmap);

        int currentProfileIdFinal = profileDetails.getProfilesData().getProfileId();
        int oldProfileId = profileDetails.getProfilesData().getLastRunId();
        // The message id follows the source of the text, so reports point at the message actually
        // used.
        int messageId = personalizedMessage == null ? defaultMessage.getId() : personalizedMessage.getId();

        Logger.debug("StatusHandlerUtils", "addForSending profileId=" + currentProfileIdFinal + " lastRunId=" + oldProfileId + " messageType=" + messageType);

        return buildResponseMessage(settData, profileDetails, messageId, messageType, finalText, formattedPhoneNumberForGroups, formattedContactName, profileId, iconData);
    }

    /**
     * PNG is lossless, so the quality argument of 100 has no effect. A null bitmap or a
     * compression failure gives null.
     */
    private static byte[] bitmapToBytes(Bitmap btm) {
        if (btm == null)
            return null;
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            btm.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return stream.toByteArray();
        } catch (Exception exc) {
            Logger.error("StatusHandlerUtils", "bitmap2Bytes exception=" + exc.getMessage());
            return null;
        }
    }

    /**
     * Public entry for an incoming message. It returns null without further work when no profile
     * is current and isRefreshNeeded finds nothing due.
     */
    public static ResponseMessage getMessageStringRespond(Context context,
                                                          int messageType, int settingsType, String phoneNumber,
                                                          String contactNameOrPhoneNumber, String title, String message,
                                                          boolean isGroup, String groupName,
                                                          Bitmap bitmap, long nowTime) {

        Logger.info("StatusHandlerUtils", "getMessageStringRespond messageType=" + messageType + " settType=" + settingsType + " phoneNumber=" + phoneNumber + " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber +
                " title=" + title + " message=" + message + " isGroup=" + isGroup + " groupName=" + groupName + " iconBtm=" + bitmap + " nowTime=" + nowTime);

        CallsAutoresponderApplication application = CallsAutoresponderApplication.getInstance();

        ActiveProfileTimes activeTimes = application.getActiveProfileTimes();
        ActiveProfileHolder activeProfileHolder = application.getActiveProfileHolder();
        DeviceProfileLookup deviceProfileLookup = application.getDeviceProfileLookup();

        int currentProfileId = activeProfileHolder.getCurrentProfileId();
        boolean refreshNeeded = isRefreshNeeded(activeTimes, deviceProfileLookup, currentProfileId);

        if (currentProfileId <= -1 && !refreshNeeded)
            return null;

        return getMessageResponse(context, refreshNeeded, currentProfileId, messageType, settingsType, phoneNumber, contactNameOrPhoneNumber, message, isGroup, groupName, bitmap, nowTime);
    }

    private static boolean isEmailAddress(String text) {
        return Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /**
     * Returns the first contact-list entry matching the number, with its text fetched from
     * MessageRepository. An empty number or no match gives null, and getContactLists must be
     * non-null here.
     */
    private static MessageData getPersonalizedMessage(MessageRepository messageRepo,
                                                      ContactNames contactNames, StatusesBundle statusesBundle, String formattedPhoneNumber) {

        if (TextUtils.isEmpty(formattedPhoneNumber)) {
            Logger.debug("StatusHandlerUtils", "PersonilizedText not found for empty phone number");
            return null;
        }
        List<ContactListsData> contactListsData = statusesBundle.getContactLists();

        for (ContactListsData listData : contactListsData) {
            Logger.debug("StatusHandlerUtils", "next contact in list: " + listData.describe());
            if (contactNames.matchesNumber(listData.getLookup(), formattedPhoneNumber)) {
                String textToSend = messageRepo.getMessage(listData.getMessageId()).getMessage();
                Logger.debug("StatusHandlerUtils", "getPersonilizedText : " + textToSend);

                return new MessageData(listData.getMessageId(), listData.getType(), textToSend, listData.getStatusId());
            }
        }

        Logger.debug("StatusHandlerUtils", "PersonilizedText not found.");
        return null;
    }

    /**
     * Example: action "A", sender "+1555" and text "hi" give "A;+1555;hi". trim affects only the
     * two ends.
     */
    private static String buildKeyWithText(String action, String formattedPhoneNumberOrContactName, String text) {

        return new StringBuffer().append(action).append(";").append(formattedPhoneNumberOrContactName).append(";").append(text).toString().trim();
    }

    /**
     * Example: action "A" and sender "+1555" give "A;+1555". The empty action that getStatusAction
     * returns for unknown types gives ";+1555".
     */
    private static String buildKey(String action, String formattedPhoneOrContactName) {

        return new StringBuffer().append(action).append(";").append(formattedPhoneOrContactName).toString().trim();
    }

    /**
     * The number is phoneNumber if valid, otherwise the name field if it is itself a valid number,
     * otherwise a contact lookup by name. The name is found from the number when the name field is
     * a number, and is otherwise taken as given minus any unread counter. Nulls become "". For
     * example, (null, "Home (2)") gives [lookup of "Home", "Home"].
     */
    private static synchronized String[] getPhoneNumberAndContactName(Context context, String phoneNumber, String contactNameOrPhoneNumber) {

        boolean isPhoneNumber = PhoneNumberUtilsKt.isValidPhoneNumber(phoneNumber);
        boolean contactNameCanBeAnumber = PhoneNumberUtilsKt.isValidPhoneNumber(contactNameOrPhoneNumber);

        String resultNumber;
        String resultContactName;

        if (contactNameOrPhoneNumber != null && !contactNameCanBeAnumber)
            contactNameOrPhoneNumber = removeUnreadCounter(contactNameOrPhoneNumber.trim());

        if (isPhoneNumber) {

            resultNumber = phoneNumber;
        } else if (contactNameCanBeAnumber) {

            resultNumber = contactNameOrPhoneNumber;
        } else {

            resultNumber = ContactNames.getPhoneNumberByName(context, contactNameOrPhoneNumber);
        }

        if (contactNameCanBeAnumber) {

            resultContactName = ContactNames.findName(context, contactNameOrPhoneNumber);
        } else {

            resultContactName = contactNameOrPhoneNumber;
        }

        if (resultNumber == null)
            resultNumber = "";

        if (resultContactName == null)
            resultContactName = "";

        Logger.info("StatusHandlerUtils", "getPhoneNumberAndContactName return phone=" + resultNumber + " contactName=" + resultContactName);

        return new String[]{stripBidiMarks(resultNumber), stripBidiMarks(resultContactName)};
    }

    // Replaces the Unicode first-strong-isolate / pop-directional-isolate marks with spaces
    private static String stripBidiMarks(String phoneNumber) {
        // Marks inside the string become spaces, and trim removes only leading and trailing
        // whitespace. The input must be non-null, which the caller ensures by replacing nulls
        // first.
        return phoneNumber.replace('\u2068', ' ').replace('\u2069', ' ').trim();
    }

    /**
     * With now at 12:00, a 09:00–10:00 window counts as past, 11:00–13:00 as present and
     * 14:00–15:00 as future. A window whose start equals now while its end has passed is counted
     * nowhere.
     */
    private static ProfileTimeCounts countProfileTimes(List workingProfileTimesDataArrayList,
                                                       long nowTime) {
        ProfileTimeCounts profilesCounts = new ProfileTimeCounts();

        for (ActiveProfilesNextTimeData data : (List<ActiveProfilesNextTimeData>) workingProfileTimesDataArrayList) {

            if (nowTime > data.getTimeOn().getTime() && data.getTimeOff().getTime() < nowTime) {

                if (data.getRepeated() == 1)
                    profilesCounts.repeated++;
                profilesCounts.inThePast++;
            } else if (data.getTimeOn().getTime() <= nowTime && data.getTimeOff().getTime() > nowTime) {

                profilesCounts.inThePresent++;
                profilesCounts.presentProfileIds.add(data.getCurrentProfileId());
            } else if (data.getTimeOn().getTime() > nowTime && data.getTimeOff().getTime() > nowTime) {

                profilesCounts.inTheFuture++;
            }
        }

        return profilesCounts;
    }

    private static void startTextToSpeechService(Context context, float speechRate, String message) {
        Logger.debug("StatusHandlerUtils", "startTextToSpeachService message=" + message);
        TextToSpeachService.speak(context, speechRate, message);
    }

    /**
     * Counts a sent reply only when its sending record belongs to the profile current now, so
     * replies from an earlier profile are not counted.
     */
    public static void incrementAndUpdateWidget(Context context, int sendingMessageId) {
        Logger.debug("StatusHandlerUtils", "incrementAndUpdateWidget sendingId=" + sendingMessageId);

        long currentProfileId = getCurrentProfileId();
        if (currentProfileId > -1) {
            int respondedProfileId = CallsAutoresponderApplication.getInstance().getSendingMessagesRepository().getProfileIdBySendingId(sendingMessageId);
            if (respondedProfileId == currentProfileId) {
                incrementRespondCount(context, CallsAutoresponderApplication.getInstance().getDeviceProfileLookup(), respondedProfileId);
                CallsAutoresponderWidget.requestUpdate(context);
            }
        }
    }

    /**
     * Adds one to respond_counter, for type-1 profiles only.
     */
    public synchronized static void incrementRespondCount(Context context, DeviceProfileLookup deviceProfileLookup, int profileId) {
        Logger.debug("StatusHandlerUtils", "incrementRespondCount for profileId=" + profileId);

        ProfilesData profileData = deviceProfileLookup.getProfile(profileId);
        Logger.debug("StatusHandlerUtils", "profile=" + profileData);

        if (profileData != null && profileData.getStatusType() == 1) {
            SettingsHandler settings = SettingsHandler.getInstance(context);
            int prevValue = settings.getInt("respond_counter", 0);
            settings.saveInt("respond_counter", prevValue + 1, true);
        }
    }

    public static int getCurrentProfileId() {
        int result = CallsAutoresponderApplication.getInstance().getActiveProfileHolder().getCurrentProfileId();
        Logger.debug("StatusHandlerUtils", "currentRespProfileId " + result);

        return result;
    }

    /**
     * The app-active notification is shown only when no type-1 profile is working and at least one
     * active profile is not working; otherwise it is removed.
     */
    private static void refreshApplicationActiveNotification(Context context, DeviceProfileLookup deviceProfileLookup) {
        boolean hasWorkingNowProfiles = deviceProfileLookup.hasWorkingNowProfile(1);
        boolean hasActiveNotWorkingProfiles = deviceProfileLookup.hasActiveNotWorkingProfile();

        Logger.debug("StatusHandlerUtils", "refreshApplicationActiveNotification hasWorkingNowProfile=" + hasWorkingNowProfiles + " hasActiveNotWorkingProfile=" + hasActiveNotWorkingProfiles);

        if (hasWorkingNowProfiles || !hasActiveNotWorkingProfiles) {
            NotificationHandler.companion.getInstance(context).deleteApplicationActiveNotification();
        } else {
            NotificationHandler.companion.getInstance(context).showApplicationActiveNotification();
        }
    }

    private static ResponseMessage buildResponseMessage(SharedPreferenceData pData, ProfileDetails profileDetails,
                                                        int messageId, int messageType, String messageText, String formattedPhoneNumber,
                                                        String formattedContactName, int profileId, byte[] iconData) {

        return new ResponseMessage(messageId, messageType, messageText, profileDetails, formattedPhoneNumber, formattedContactName, profileId, iconData);
    }

    /**
     * Starts a profile immediately. The guards match actionOn for null, current and inactive
     * profiles. The old profile is removed and its ringer restored before the new profile's mute
     * settings are applied, and no ActiveProfileTimes window is added.
     */
    public static void startWorkActiveProfile(Context context,
                                              ActiveProfileTimes activeProfileTimes,
                                              ActiveProfileHolder activeProfileHolder,
                                              DeviceProfileLookup deviceProfileLookup,
                                              TimeTable timeTable,
                                              int currentProfileId,
                                              ProfileAndStatus profileAndStatus) {

        if (profileAndStatus == null) {
            Logger.debug("StatusHandlerUtils", "Profile is null. Don't start.");
            return;
        }

        if (currentProfileId == profileAndStatus.getProfilesData().getProfileId().intValue()) {
            Logger.debug("StatusHandlerUtils", "Profile already run. Don't start.");
            return;
        }

        if (!profileAndStatus.getProfilesData().isActive()) {
            Logger.debug("StatusHandlerUtils", "Profile is not active. Don't start to work. Return.");
            return;
        }

        final int profileId = profileAndStatus.getProfilesData().getProfileId();

        Logger.debug("StatusHandlerUtils", "startWorkActiveProfile id=" + profileId);

        deviceProfileLookup.updateLastRunId(profileId);

        if (currentProfileId != -1) {
            activeProfileTimes.remove(currentProfileId);
            removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);

            restoreRingerAndVibration(context, new SharedPreferenceData(context, currentProfileId));
        }

        if (UiConst.isResponder(context)) {
            setRingerAndVibrationByProfile(context, new SharedPreferenceData(context, profileId));
        }
        activeProfileHolder.setCurrentProfileId(profileId);

        deviceProfileLookup.setWorkingNow(profileId, true);
        NotificationHandler.companion.getInstance(context).deleteApplicationActiveNotification();
        NotificationHandler.companion.getInstance(context).showResponderNotification(profileAndStatus.getStatusData().getName());

        if (UiConst.isResponder(context)) {

            refreshApplicationActiveNotification(context, deviceProfileLookup);
        }

    }

    /**
     * Acts only when the profile is current: it clears its working flag and window, runs
     * removeCurrentProfile and restores its ringer. The profile stays active.
     */
    private static void stopWorkActiveProfile(Context context,
                                              ActiveProfileTimes activeProfileTimes,
                                              ActiveProfileHolder activeProfileHolder,
                                              DeviceProfileLookup deviceProfileLookup,
                                              TimeTable timeTable,
                                              int currentProfileId,
                                              int profileId) {

        Logger.info("StatusHandlerUtils", "stopWorkActiveProfile id=" + profileId + " currentRespProfileId=" + currentProfileId);

        if (currentProfileId == profileId) {
            deviceProfileLookup.setWorkingNow(profileId, false);
            activeProfileTimes.remove(profileId);
            removeCurrentProfile(context, activeProfileHolder, deviceProfileLookup, timeTable, currentProfileId);

            restoreRingerAndVibration(context, new SharedPreferenceData(context, currentProfileId));
        }
    }

    /**
     * Readable type names used only in log lines.
     */
    private static String getMessageTypeName(int messageType) {
        switch (messageType) {
            case 1:
                return "SMS";
            case 3:
                return "WHATSAPP";
            case 4:
                return "WHATSAPP BUSINESS";
            case 5:
                return "FACEBOOK";
            case 6:
                return "GOOGLE VOICE";
            case 7:
                return "HANGOUTS";
            case 8:
                return "INSTAGRAM";
            case 9:
                return "TELEGRAM";
            case 10:
                return "LINKEDIN";
            case 11:
                return "VIBER";
            case 12:
                return "SKYPE";
            case 13:
                return "LINE";
            case 14:
                return "KAKAO_TALK";
            case 15:
                return "SIGNAL";
            case 16:
                return "DISCORD";
            case 17:
                return "MS TEAMS";
            case 18:
                return "MISSED CALL";
        }
        return "UNKNOWN";
    }

    /**
     * Decides whether refreshAllProfiles must run before answering. With an empty window list, it
     * returns true only when a profile is current. Any past window gives true. Present windows
     * whose ids differ from the current profile give true. Otherwise it returns false.
     */
    private static boolean isRefreshNeeded(ActiveProfileTimes activeProfileTimes,
                                           DeviceProfileLookup deviceProfileLookup, int currentProfileId) {

        long nowTime = System.currentTimeMillis();

        Logger.debug("StatusHandlerUtils", "isRefreshNeeded currentProfileId=" + currentProfileId + " currentTime=" + new Date(nowTime).toString());

        List<ActiveProfilesNextTimeData> activeTimeList = activeProfileTimes.getAll();

        if (activeTimeList.isEmpty()) {
            boolean hasNow = currentProfileId != -1;

            Logger.debug("StatusHandlerUtils", "workingProfileTimesDataArrayList is Empty. isRefreshNeeded return " + hasNow);
            return hasNow;
        }

        ProfileTimeCounts profilesTimeCount = countProfileTimes(activeTimeList, nowTime);

        Logger.debug("StatusHandlerUtils", "isRefreshNeeded workingProfilesData " + profilesTimeCount.toString());

        if (profilesTimeCount.inThePast > 0) {
            Logger.debug("StatusHandlerUtils", "in_the_past not empty. isRefreshNeeded return true");

            return true;
        }

        ArrayList<ProfilesData> presentProfilesNow = new ArrayList<>();

        // At most one profile is added, so isIdEquals succeeds only when every present window
        // belongs to the current profile.
        if (currentProfileId > -1) {
            ProfilesData profileData = deviceProfileLookup.getProfile(currentProfileId);
            if (profileData != null)
                presentProfilesNow.add(profileData);
        }

        if (profilesTimeCount.inThePresent > 0 && !isIdEquals(profilesTimeCount.presentProfileIds,
                presentProfilesNow)) {
            Logger.debug("StatusHandlerUtils", "in present not equals. isRefreshNeeded return true");

            return true;
        }

        Logger.debug("StatusHandlerUtils", "isRefreshNeeded return false");
        return false;
    }

    /**
     * Stores a sending record, updates the widget counter using the new record's id, and returns
     * that id.
     */
    public static int insertResponseDataToSentReport(Context context, ResponseMessage data, Integer status) {

        Logger.info("StatusHandlerUtils", "insertResponseDataToSentReport");

        SendingMessagesRepository sendingMessagesRepository = CallsAutoresponderApplication.getInstance().getSendingMessagesRepository();

        ProfileDetails profileDetails = data.getProfileDetails();

        StatusesBundle statusesBundle = profileDetails.getStatusesDetails();

        String phoneNumber = data.getPhoneNumber();
        String contactName = data.getContactName();

        int messageType = data.getMessageType();
        String messageText = data.getMessage();
        int currentProfileId = profileDetails.getProfilesData().getProfileId();
        int lastRunId = profileDetails.getProfilesData().getLastRunId();

        int statusType = statusesBundle.getStatusesData().getType();
        String statusName = statusesBundle.getStatusesData().getName();

        int sendingMessagesId = sendingMessagesRepository.insert(currentProfileId, lastRunId,
                statusType, statusName, phoneNumber, contactName, messageType, messageText, status, data.getMessageId());

        incrementAndUpdateWidget(context, sendingMessagesId);

        return sendingMessagesId;
    }

    /**
     * isGroup keeps the number as given, as getMessageResponse does for groups;
     * otherwise it is normalized to international form. The sender key falls back to the name,
     * matching the key getMessageResponse checks.
     */
    public static void insertResponseDataToTimeTbl(Context context, int messageType, String phoneNumber, String contactNameOrPhoneNumber,
                                                   String msgText, ProfilesData profileData, boolean isGroup, String groupName,
                                                   long nowTime, String action) {

        Logger.info("StatusHandlerUtils", "insertResponseDataToTimeTbl for messageType=" + messageType + " phoneNumber=" + phoneNumber + " contactNameOrPhoneNumber=" + contactNameOrPhoneNumber);

        TimeTable timeTable = CallsAutoresponderApplication.getInstance().getTimeTable();

        String[] phone_contactName = getPhoneNumberAndContactName(context, phoneNumber, contactNameOrPhoneNumber);

        String formattedPhoneNumber = phone_contactName[0];
        String formattedContactName = phone_contactName[1];

        String finalPhoneNumber = isGroup ? formattedPhoneNumber : PhoneNumberUtilsKt.normalizePhoneNumber(formattedPhoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);

        if (TextUtils.isEmpty(formattedContactName))
            formattedContactName = "";

        String formattedPhoneOrContactName = TextUtils.isEmpty(finalPhoneNumber) ? formattedContactName : finalPhoneNumber;

        insertResponseToTimeTable(timeTable, messageType, profileData, formattedPhoneOrContactName, groupName, msgText, nowTime, action);
    }

    /**
     * The message text serves both as the text in the combined key and as the standalone text key
     * that isTimeDifferenceValid checks with a 20 s window.
     */
    private static synchronized void insertResponseToTimeTable(TimeTable timeTable, int messageType,
                                                               ProfilesData profileData,
                                                               String formattedPhoneOrContactName,
                                                               String groupName, String msgText, long nowTime, String action) {

        Logger.debug("StatusHandlerUtils", "insertResponseDataToTimeTbl nowTime=" + nowTime + " now=" + new SimpleDateFormat("HH:mm:ss.SSS").format(nowTime));

        String statusAction = getStatusAction(messageType);

        insertKeysToTimeTable(msgText, nowTime, timeTable, profileData, msgText, formattedPhoneOrContactName, groupName, statusAction, action);
    }

    /**
     * Records one reply under the profile id with up to six keys, all stamped with the same time:
     * actionText and groupName when non-empty, plus the text, the sender, action;sender and
     * action;sender;text.
     */
    public static synchronized void insertKeysToTimeTable(String messageText, long nowTime, TimeTable timeTable,
                                                          ProfilesData profileData,
                                                          String statusText, String formattedPhoneOrContactName,
                                                          String groupName,
                                                          String statusAction, String actionText) {

        String phoneByActionKey;
        String phoneAndTextByActionKey;

        Logger.info("StatusHandlerUtils", "insertKeysToTimeTable text=" + messageText +
                " key=" + statusText + " formattedNumberOrContactName=" + formattedPhoneOrContactName + " actionOnKeyword=" + statusAction);

        if (!TextUtils.isEmpty(actionText)) {
            timeTable.insert(profileData.getProfileId(), actionText, nowTime);
        }

        phoneByActionKey = buildKey(statusAction, formattedPhoneOrContactName);
        phoneAndTextByActionKey = buildKeyWithText(statusAction, formattedPhoneOrContactName, messageText);

        timeTable.insert(profileData.getProfileId(), statusText, nowTime);

        timeTable.insert(profileData.getProfileId(), formattedPhoneOrContactName, nowTime);

        timeTable.insert(profileData.getProfileId(), phoneByActionKey, nowTime);
        timeTable.insert(profileData.getProfileId(), phoneAndTextByActionKey, nowTime);

        if (!TextUtils.isEmpty(groupName))
            timeTable.insert(profileData.getProfileId(), groupName, nowTime);

        Logger.info("StatusHandlerUtils", "respondedInMinTimeDiff for keys" + " : " + actionText + "," + statusText + "," + phoneByActionKey + "," + phoneAndTextByActionKey);
    }

    /**
     * Action strings per message type, used as key prefixes; unknown types, such as 2, give an
     * empty prefix.
     */
    private static synchronized String getStatusAction(int messageType) {
        switch (messageType) {
            case 1:
                return "com.zalneren.callsautoresponder.ACTION_ON_SMS";
            case 3:
                return "com.zalneren.callsautoresponder.ACTION_ON_WHATSAPP";
            case 4:
                return "com.zalneren.callsautoresponder.ACTION_ON_WHATSAPP_BUSINESS";
            case 5:
                return "com.zalneren.callsautoresponder.ACTION_ON_FACEBOOK";
            case 6:
                return "com.zalneren.callsautoresponder.ACTION_ON_GOOGLE_VOICE";
            case 7:
                return "com.zalneren.callsautoresponder.ACTION_ON_HANGOUTS";
            case 8:
                return "com.zalneren.callsautoresponder.ACTION_ON_INSTAGRAM";
            case 9:
                return "com.zalneren.callsautoresponder.ACTION_ON_TELEGRAM";
            case 10:
                return "com.zalneren.callsautoresponder.ACTION_ON_LINKEDIN";
            case 11:
                return "com.zalneren.callsautoresponder.ACTION_ON_VIBER";
            case 12:
                return "com.zalneren.callsautoresponder.ACTION_ON_SKYPE";
            case 13:
                return "com.zalneren.callsautoresponder.ACTION_ON_LINE";
            case 14:
                return "com.zalneren.callsautoresponder.ACTION_ON_KAKAO_TALK";
            case 15:
                return "com.zalneren.callsautoresponder.ACTION_ON_SIGNAL";
            case 16:
                return "com.zalneren.callsautoresponder.ACTION_ON_DISCORD";
            case 17:
                return "com.zalneren.callsautoresponder.ACTION_ON_MS_TEAMS";
            case 18:
                return "com.zalneren.callsautoresponder.ACTION_ON_MISSED_CALL";
            default:
                return "";
        }
    }
}
