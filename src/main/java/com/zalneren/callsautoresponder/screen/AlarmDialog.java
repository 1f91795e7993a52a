/*
 * Full-screen alarm screen shown over the lock screen. onCreate takes a one-minute partial wake
 * lock, shows the alarm title from the intent and the current time, and asks RingerVolumeControl
 * to start the alarm notification. The alarm stops through stopAlarm, which is reached from the
 * Close button, the Back key or a CloseAlarmHandler message timed for one minute after creation;
 * each path stops the notification and finishes the activity. onPause releases the wake lock if it
 * is still held, and onDestroy clears the static alarmCallback shared by all instances.
 */
package com.zalneren.callsautoresponder.screen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.animation.ScheduleUtils;

import com.zalneren.callsautoresponder.callreceiver.RingerVolumeControl;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

import app.alarm.AlarmEvent;

public class AlarmDialog extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance; onCreate hands it to notifyAlarm and onDestroy
     * sets it back to null.
     */
    private static AlarmEvent alarmCallback;
    private PowerManager.WakeLock wakeLock;
    private RingerVolumeControl callReceiverHelper;

    /**
     * Static entry point used by both the Close button and CloseAlarmHandler, each of which passes
     * the enclosing instance.
     */
    static void closeAlarm(AlarmDialog activity) {
        activity.stopAlarm();
    }

    private void stopAlarm() {
        // Stops what notifyAlarm started before the activity closes.
        callReceiverHelper.stopNotification(false);
        this.finish();
    }

    @Override
    public void onBackPressed() {
        stopAlarm();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String alarmTitle = intent.getStringExtra("alarm_title");
        Logger.debug("AlarmDialog", "AlarmDialog initialization : " + alarmTitle);

        PowerManager powManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = powManager.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK,
                "CallAutoResponder:Flashlight");
        // The timeout lets the lock lapse on its own after one minute, matching the auto-close
        // delay, even if onPause never runs.
        wakeLock.acquire(DateUtils.MINUTE_IN_MILLIS);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.alarm_dialog);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Pins the dialog window to the top of the screen.
        params.gravity = Gravity.TOP;
        getWindow().setAttributes(params);

        TextView alTitle = findViewById(R.id.alarm_title);
        alTitle.setText(alarmTitle);

        boolean is24HourFormat = DateFormat.is24HourFormat(this);
        TextView alTime = findViewById(R.id.alarm_time);
        Time time = ScheduleUtils.getCurrentTime();
        // Shows the time the alarm screen opened, in 12- or 24-hour form according to the device
        // setting.
        alTime.setText(ScheduleUtils.formatTimeOfDay(time.hour, time.minute, is24HourFormat));

        Button closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAlarm(AlarmDialog.this);
            }
        });

        callReceiverHelper = RingerVolumeControl.getInstance(this);
        callReceiverHelper.notifyAlarm(this, alarmCallback);

        // Close the alarm automatically after one minute
        CloseAlarmHandler handler = new CloseAlarmHandler();
        // Handler() binds to the looper of the thread running onCreate, the main thread, so the
        // delayed close runs there.
        handler.sendEmptyMessageDelayed(CloseAlarmHandler.CLOSE_MSG, DateUtils.MINUTE_IN_MILLIS);
    }

    @Override
    protected void onDestroy() {
        alarmCallback = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The lock may already have lapsed after its one-minute limit, so isHeld is checked before
        // release.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Inner (non-static) class, so handleMessage can reach the enclosing AlarmDialog through
     * AlarmDialog.this; messages with any other what value are ignored.
     */
    class CloseAlarmHandler extends Handler {
        public final static int CLOSE_MSG = 10;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CLOSE_MSG:
                    if (Logger.debugEnabled) Logger.debug("AlarmDialog", "CLOSE_MSG received");
                    AlarmDialog.closeAlarm(AlarmDialog.this);
                    break;
            }
        }
    }

}
