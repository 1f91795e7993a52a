/*
 * Runs log exports on a background worker under job id 1009. The two static helpers store the file
 * name and ids in an Intent; onHandleWork picks the general or detail export by action and calls
 * the log exporter from AppContainer. Progress and results go through ExportProgressForwarder to a
 * static UI listener, and a static running flag is true while an export branch runs.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import a7.AppContainer;
import f7.ProgressListener;
import logging.Logger;

public class ExportLogsIntentService extends JobIntentService {
    private Context context;

    /**
     * Static, so a screen can register before queuing; onDestroy clears it.
     */
    private static ProgressListener uiProgressListener;
    private static boolean running;


    public static void setUiProgressListener(ProgressListener listener) {
        if (Logger.enabled)
            Logger.debug("ExportLogsIntentService", "addUiProgressListener listener=" + listener);

        uiProgressListener = listener;
    }

    /**
     * The detail branch reads the file name, profileId and runId; the general branch reads only
     * the file name.
     */
    public static void exportDetailLog(Context context,
                                       String exportFileLocation,
                                       boolean exportAllRecords,
                                       long planId,
                                       int statId) {
        if (Logger.enabled)
            Logger.debug("ExportLogsIntentService", "exportGeneralLogs");

        Intent intent = new Intent();
        intent.putExtra("fileName", exportFileLocation);
        intent.putExtra("isDetailLog", exportAllRecords);
        intent.putExtra("profileId", planId);
        intent.putExtra("runId", statId);

        intent.setAction("export_detail_log");
        enqueueWork(context, intent);
    }

    public static void exportGeneralLog(Context context,
                                        String exportFileLocation,
                                        boolean exportAllRecords,
                                        long planId,
                                        int statId) {
        if (Logger.enabled)
            Logger.debug("ExportLogsIntentService", "exportGeneralLogs");

        Intent intent = new Intent();
        intent.putExtra("fileName", exportFileLocation);
        intent.putExtra("isDetailLog", exportAllRecords);
        intent.putExtra("profileId", planId);
        intent.putExtra("runId", statId);

        intent.setAction("export_general_log");
        enqueueWork(context, intent);
    }

    private void notifyProgress(int percent) {
        if (uiProgressListener != null)
            uiProgressListener.onProgress(percent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();
        Logger.debug("ExportLogsIntentService", "onHandleIntent action=" + action);

        if ("export_general_log".equals(action)) {
            running = true;
            String exportFileLocation = intent.getStringExtra("fileName");

            Logger.debug("ExportLogsIntentService", "exportSentListLogs fileName=" + exportFileLocation);

            AppContainer.getInstance(context)
                    .getLogExporter()
                    .exportGeneralLog(exportFileLocation, new ExportProgressForwarder());

            Logger.debug("ExportLogsIntentService", "exportSentLogs finished.");
        } else if ("export_detail_log".equals(action)) {
            running = true;

            String exportFileLocation = intent.getStringExtra("fileName");
            // Both ids default to -1 when absent.
            long planId = intent.getLongExtra("profileId", -1L);
            int statId = intent.getIntExtra("runId", -1);

            Logger.debug("ExportLogsIntentService", "exportSentLogs fileName=" + exportFileLocation + " profileId=" + planId + " runId=" + statId);

            AppContainer.getInstance(context)
                    .getLogExporter()
                    .exportDetailLog(exportFileLocation, planId, statId, new ExportProgressForwarder());

            if (Logger.enabled)
                Logger.debug("ExportLogsIntentService", "exportSentLogs finished.");
        }

        // Reset for every action, including unknown ones that never set it.
        running = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        // Cleared so that the stopped instance and its listener are no longer referenced.
        context = null;
        uiProgressListener = null;

        super.onDestroy();
    }

    private static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, ExportLogsIntentService.class, 1009, work);
    }

    /**
     * Reads the static listener on each call, so a listener set or cleared mid-export takes effect
     * at once.
     */
    public class ExportProgressForwarder implements ProgressListener {

        @Override
        public void onFinish(int errorCode, String message) {
            if (uiProgressListener != null)
                uiProgressListener.onFinish(errorCode, message);
        }

        @Override
        public void onProgress(int persent) {
            if (Logger.enabled)
                Logger.debug("ExportLogsIntentService", "ProgressListener onProgress persent=" + persent);

            notifyProgress(persent);
        }
    }
}
