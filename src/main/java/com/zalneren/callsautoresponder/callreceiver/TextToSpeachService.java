package com.zalneren.callsautoresponder.callreceiver;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import app.alarm.AlarmEvent;
import logging.Logger;

/**
 * Reads incoming messages aloud (ProfileController.speakStatus) through the system text-to-speech
 * engine, in the foreground under NotificationHandler's text-to-speech notification. It stops
 * itself once nothing is left to say.
 */
public class TextToSpeachService extends Service implements TextToSpeech.OnInitListener {
    private TextToSpeech textToSpeech;
    private boolean ready;
    private final ArrayList<Intent> waiting = new ArrayList<>();

    public static void speak(Context context, float speechRate, String message) {
        Intent intent = new Intent(context, TextToSpeachService.class);
        intent.putExtra("speech_rate", speechRate);
        intent.putExtra("message", message);
        ContextCompat.startForegroundService(context, intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AlarmEvent event = NotificationHandler.companion.getInstance(getApplicationContext()).showTextToSpeechNotification();
        if (event != null) {
            startForeground(event.getId(), event.getNotification());
        }
        textToSpeech = new TextToSpeech(getApplicationContext(), this);
    }

    @Override
    public void onInit(int status) {
        Logger.debug("TextToSpeachService", "onInit status=" + status);
        ready = status == TextToSpeech.SUCCESS;
        if (!ready) {
            stopSelf();
            return;
        }
        textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                if (!textToSpeech.isSpeaking()) {
                    stopSelf();
                }
            }

            @Override
            public void onError(String utteranceId) {
                onDone(utteranceId);
            }
        });
        for (Intent intent : waiting) {
            say(intent);
        }
        waiting.clear();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ready) {
                say(intent);
            } else {
                waiting.add(intent);
            }
        }
        return START_NOT_STICKY;
    }

    private void say(Intent intent) {
        textToSpeech.setSpeechRate(intent.getFloatExtra("speech_rate", 1f));
        textToSpeech.speak(intent.getStringExtra("message"), TextToSpeech.QUEUE_ADD, null, String.valueOf(System.nanoTime()));
    }

    @Override
    public void onDestroy() {
        textToSpeech.shutdown();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
