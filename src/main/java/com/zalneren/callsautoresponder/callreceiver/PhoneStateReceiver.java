package com.zalneren.callsautoresponder.callreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import common.ResponseMessage;

import logging.Logger;

/**
 * Tells a missed call from the phone-state broadcasts (ringing, then idle, never off-hook) and
 * answers the caller by SMS with the running profile's reply for message type 18. The reply is
 * recorded as NotificationReceiver records its replies. The call state lives in the "last_call_*"
 * settings, so every receiver instance (this one from the manifest, DynamicPhoneStateReceiver)
 * sees the same call; with READ_CALL_LOG each state arrives twice, once without the number.
 */
public class PhoneStateReceiver extends BroadcastReceiver {

    private static final String TAG = "PhoneStateReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction()))
            return;

        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        Logger.debug(TAG, "onReceive state=" + state + " number=" + number);

        String missedNumber = null;
        ProfileController.LastCallState lastCall = new ProfileController.LastCallState(context);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (!state.equals(lastCall.lastAction) || number != null)
                lastCall.lastPhone = number;
            lastCall.lastTime = System.currentTimeMillis();
        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state) && TelephonyManager.EXTRA_STATE_RINGING.equals(lastCall.lastAction)) {
            missedNumber = TextUtils.isEmpty(lastCall.lastPhone) ? number : lastCall.lastPhone;
        }
        lastCall.lastAction = state;
        lastCall.save();

        if (TextUtils.isEmpty(missedNumber))
            return;

        final String phoneNumber = missedNumber;
        final Context appContext = context.getApplicationContext();
        final PendingResult pendingResult = goAsync();
        new Thread(() -> {
            try {
                replyToMissedCall(appContext, phoneNumber);
            } finally {
                pendingResult.finish();
            }
        }).start();
    }

    /**
     * The database is read off the main thread. Nothing is recorded when no reply was sent.
     */
    private static void replyToMissedCall(Context context, String phoneNumber) {
        long nowTime = System.currentTimeMillis();
        ResponseMessage reply = ProfileController.getMessageStringRespond(context, 18, 1, phoneNumber, phoneNumber,
                null, phoneNumber, false, null, null, nowTime);
        if (reply == null || TextUtils.isEmpty(reply.getMessage())) {
            Logger.debug(TAG, "No reply to the missed call from " + phoneNumber);
            return;
        }

        try {
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, reply.getMessage(), null, null);
        } catch (Exception e) {
            Logger.error(TAG, "SMS to " + phoneNumber + " not sent " + e.getMessage(), e);
            return;
        }

        ProfileController.insertResponseDataToTimeTbl(context, 18, phoneNumber, reply.getContactName(), phoneNumber,
                reply.getProfileDetails().getProfilesData(), false, null, nowTime, reply.getMessage());
        ProfileController.insertResponseDataToSentReport(context, reply, 2);
        Logger.info(TAG, "Missed call from " + phoneNumber + " answered by SMS");
    }
}
