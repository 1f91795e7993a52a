/*
 * Queues a file path under job id 1008; the worker passes it to the logs repository from the
 * application, whose flushLogToFile writes the log to that path.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.repository.LogsRepository;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

public class FlushLogToFileService extends JobIntentService {
    protected LogsRepository dataStore;

    @Override
    protected void onHandleWork(Intent intent) {
        // A missing extra yields a null path, which is passed on unchanged.
        String logFilePath = intent.getStringExtra("fileUri");

        dataStore.flushLogToFile(logFilePath);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        dataStore = CallsAutoresponderApplication.getInstance().getLogsRepository();
    }

    public static void enqueueFlush(Context context, String fileName) {
        Intent work = new Intent();
        work.putExtra("fileUri", fileName);
        JobIntentService.enqueueWork(context, FlushLogToFileService.class, 1008, work);
    }
}
