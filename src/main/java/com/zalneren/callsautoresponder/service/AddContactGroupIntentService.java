/*
 * Runs contact-group jobs on a background worker: loading a group's contacts into a status list,
 * assigning a message to them, inserting contact lookups, adding raw contacts to a group, CSV
 * import and group export. Each static helper packs its arguments into an Intent, and the action
 * string on that Intent picks the branch in onHandleWork, so extra keys must match on both sides.
 * Progress goes to static UI listeners shared by all instances, and LoadProgressListener maps each
 * step's 0–100 onto its slice of the whole job. A static jobType records the running branch and is
 * reset after each job. Import also posts notification 111, which cancelNotification removes.
 */
package com.zalneren.callsautoresponder.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.NotificationHandler;
import com.zalneren.callsautoresponder.screen.GroupContactsActivity;
import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.ArrayList;

import app.db.convert.ContactNames;
import app.repository.ContactListsRepository;
import logging.Logger;

public class AddContactGroupIntentService extends JobIntentService {
    /**
     * Values stored in jobType and exposed through getJobType, so callers can tell which branch of
     * onHandleWork is running.
     */
    private static final int JOB_TYPE_DEFAULT = 1;
    private static final int JOB_TYPE_LOAD_CONTACTS = 2;
    private static final int JOB_TYPE_INSERT_CURRENT_TO_STATUS_LIST = 3;
    private static final int JOB_TYPE_INSERT_TO_GROUP = 4;
    private static final int JOB_TYPE_IMPORT = 5;
    private static final int JOB_TYPE_EXPORT = 6;
    private static final int JOB_TYPE_ASSIGN_MESSAGE = 7;

    /**
     * Static, so it is visible without an instance; only onHandleWork writes it, and it returns to
     * JOB_TYPE_DEFAULT once each job ends.
     */
    private static int jobType = JOB_TYPE_DEFAULT;

    /**
     * Application context taken in onCreate; it is used for repository calls and for reading
     * string resources.
     */
    private Context context;

    /**
     * These four are created in onCreate, which the JobIntentService lifecycle runs before any
     * onHandleWork call that reads them.
     */
    private ContactListsRepository contactListsRepository;
    private ContactNames contactNames;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Static, so a screen can register before any job is queued; onDestroy clears both, so a
     * listener is dropped whenever an instance stops.
     */
    private static ProgressListener uiProgressListener;
    private static ProcessListener uiProcessListener;

    /**
     * Replaces any earlier listener, and null detaches it; only the CSV import branch reports to
     * this listener, through UiProcessForwarder.
     */
    public static void setUiProcessListener(ProcessListener listener) {
        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "addUiProcessListener listener=" + listener);

        uiProcessListener = listener;
    }

    /**
     * Receives mapped progress and onFinish for every branch except import.
     */
    public static void setUiProgressListener(ProgressListener listener) {
        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "addUiProgressListener listener=" + listener);

        uiProgressListener = listener;
    }

    /**
     * The export branch reads only group_id and group_name; the account extras are stored but not
     * used there.
     */
    public static void exportGroupContacts(Context context,
                                           long group_id,
                                           String groupName,
                                           String accountName,
                                           String accountType) {

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "AddContactGroupIntentService.exportGroupContacts group_id=" + group_id);

        Intent intent = new Intent();
        intent.setAction("export_group_contacts");
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", groupName);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        enqueueWork(context, intent);
    }

    /**
     * fileUri must be non-null, because toString is called on it when the extra is built, not only
     * for the log line.
     */
    public static void importContactsToGroup(Context context,
                                             String accountName,
                                             String accountType,
                                             long group_id,
                                             String title,
                                             Uri fileUri) {

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.importContactsToGroup group_id=" + group_id + " fileUri=" + fileUri.toString());

        Intent intent = new Intent();
        intent.setAction("import_contacts_to_group");
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", title);
        intent.putExtra("file_uri", fileUri.toString());
        enqueueWork(context, intent);
    }

    /**
     * Null or empty arrays return before anything is queued, so no listener callback ever fires
     * for such a call.
     */
    public static void insertContactsToStatusList(Context context,
                                                  int status_id,
                                                  int list_type,
                                                  String[] contactsIds) {

        if (contactsIds == null || contactsIds.length == 0) {
            if (Logger.enabled)
                Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.insertContactsToStatusList for EMPTY contacts list. Return.");

            return;
        }

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.insertContactsToStatusList status_id=" + status_id + " list_type=" + list_type + " contactsIds length=" + contactsIds.length);

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_status_list");
        intent.putExtra("status_id", status_id);
        intent.putExtra("list_type", list_type);
        // The ids are stored under "contacts_lookups", and the handler passes them on as lookups.
        intent.putExtra("contacts_lookups", contactsIds);
        enqueueWork(context, intent);
    }

    /**
     * No account_type is put here; the handler then reads it as null, which the load branch does
     * not use.
     */
    public static void loadContacts(Context context,
                                    long group_id,
                                    String group_name,
                                    String accountName,
                                    int status_id,
                                    int list_type) {

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadAdsConfiguration status_id=" + status_id + " list_type=" + list_type);

        Intent intent = new Intent();
        intent.setAction("load_contacts");
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", group_name);
        intent.putExtra("status_id", status_id);
        intent.putExtra("list_type", list_type);
        intent.putExtra("account_name", accountName);
        enqueueWork(context, intent);
    }

    public static void loadContactsToGroup(Context context,
                                           long group_id,
                                           String groupName,
                                           String accountName,
                                           String accountType,
                                           String[] contactsIds) {

        // Same early return as for status lists: nothing is queued and no callback fires for an
        // empty array.
        if (contactsIds == null || contactsIds.length == 0) {
            if (Logger.enabled)
                Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadContactsToGroup for EMPTY contacts list. Return.");

            return;
        }

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "AdsConfigurationUpdateService.loadContactsToGroup group_id=" + group_id + " contactsIds length=" + contactsIds.length);

        Intent intent = new Intent();
        intent.setAction("add_contacts_to_group");
        intent.putExtra("group_id", group_id);
        intent.putExtra("group_name", groupName);
        intent.putExtra("account_name", accountName);
        intent.putExtra("account_type", accountType);
        intent.putExtra("raw_contact_ids", contactsIds);
        enqueueWork(context, intent);
    }

    /**
     * Silently does nothing when no listener is registered; percent is already the overall value.
     */
    private void notifyUiProgress(int percent) {
        if (uiProgressListener != null)
            uiProgressListener.onProgress(percent);
    }

    /**
     * Static, so a screen can clear the import notification without a service instance; 111 is the
     * id that both import notifications post under.
     */
    public final static void cancelNotification(Context ctx) {
        NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(111);
    }

    public static void removeUiProgressListener() {
        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "removeUiProgressListener");

        uiProgressListener = null;
    }

    /**
     * Fills the shared builder, so the later completion notification keeps this title, icon and
     * tap intent. Tapping opens GroupContactsActivity for the imported group.
     */
    private void showImportProgressNotification(String title,
                                                String text,
                                                boolean determinate,
                                                long groupId,
                                                String groupName,
                                                String accountName,
                                                String accountType) {

        notificationBuilder.setContentTitle(title)
                .setContentText(text).setSmallIcon(R.drawable.ic_notification);

        Intent resultIntent = new Intent(this, GroupContactsActivity.class);
        resultIntent.putExtra("groupId", groupId);
        resultIntent.putExtra("groupName", groupName);
        resultIntent.putExtra("accountName", accountName);
        resultIntent.putExtra("accountType", accountType);
        // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK replaces
        // whatever task was there.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // With request code 0 and FLAG_UPDATE_CURRENT, a later import overwrites the extras of the
        // existing PendingIntent, so a tap opens the latest group; FLAG_IMMUTABLE stops the
        // receiver from changing them.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notificationBuilder.setContentIntent(resultPendingIntent);

        // Import passes false, so it shows an indeterminate bar; in the determinate branch the
        // ternary yields 0, so the bar starts empty.
        if (determinate) {
            notificationBuilder.setProgress(100, determinate ? 0 : 100, false);
        } else {
            notificationBuilder.setProgress(0, 0, true);
        }

        notificationBuilder.setAutoCancel(true);

        notificationManager.notify(
                111,
                notificationBuilder.build());
    }

    /**
     * Posting under the same id 111 replaces the progress notification in place, and
     * setProgress(0, 0, false) removes the bar.
     */
    private void showImportCompleteNotification(String text) {
        notificationBuilder.setContentText(text)
                .setProgress(0, 0, false);

        notificationManager.notify(
                111,
                notificationBuilder.build());
    }

    /**
     * JobIntentService delivers queued intents one at a time on a worker thread, so branches never
     * run at the same time within this job id.
     */
    @Override
    protected void onHandleWork(Intent intent) {
        if (intent == null) {
            return;
        }

        String action = intent.getAction();

        // Read for every action; group_id defaults to 0, and the names are null for actions that
        // do not carry them.
        long groupId = intent.getLongExtra("group_id", 0L);
        String groupName = intent.getStringExtra("group_name");
        String accountName = intent.getStringExtra("account_name");
        String accountType = intent.getStringExtra("account_type");

        if (Logger.enabled)
            Logger.debug("AddContactGroupIntentService", "onHandleIntent action : " + action);

        if ("load_contacts".equals(action)) {
            jobType = JOB_TYPE_LOAD_CONTACTS;

            int status_id = intent.getIntExtra("status_id", 0);
            int list_type = intent.getIntExtra("list_type", 0);

            // Worked split: the group scan fills 0–30 and the insert fills 40–100, so the UI sees
            // 30, then jumps to 40; at step percent 50 the values are 15 and 70.
            ArrayList contactIds = contactNames.getGroupContactIds(groupId, new LoadProgressListener(0, 30));

            contactListsRepository.insertContactIds(context, status_id, list_type, contactIds, new LoadProgressListener(40, 100));

            // Always sent with code 1 once the insert returns, whatever the repository reported
            // through its own listener.
            if (uiProgressListener != null) {
                uiProgressListener.onFinish(1, null);
            }
        } else if ("assign_message_to_group".equals(action)) {
            jobType = JOB_TYPE_ASSIGN_MESSAGE;

            int status_id = intent.getIntExtra("status_id", 0);
            int list_type = intent.getIntExtra("list_type", 0);
            // Reads "personilized_message"; this branch sends no onFinish of its own to the UI.
            String templateMessage = intent.getStringExtra("personilized_message");

            ArrayList contactIds = contactNames.getGroupContactIds(groupId, new LoadProgressListener(0, 30));

            contactListsRepository.assignMessageToContacts(context, status_id, list_type, contactIds, templateMessage, new LoadProgressListener(40, 100));
        } else if ("add_contacts_to_status_list".equals(action)) {
            jobType = JOB_TYPE_INSERT_CURRENT_TO_STATUS_LIST;

            int status_id = intent.getIntExtra("status_id", 0);
            int list_type = intent.getIntExtra("list_type", 0);

            String[] contactsLookups = intent.getStringArrayExtra("contacts_lookups");

            // There is no earlier step here, so the first reported percent 0 maps to 40.
            contactListsRepository.insertContactLookups(status_id, list_type, contactsLookups, new LoadProgressListener(40, 100));

            if (uiProgressListener != null) {
                uiProgressListener.onFinish(1, null);
            }
        } else if ("add_contacts_to_group".equals(action)) {
            jobType = JOB_TYPE_INSERT_TO_GROUP;

            String[] contactsIds = intent.getStringArrayExtra("raw_contact_ids");

            // Uses the singleton directly rather than contactNames; both come from
            // ContactNames.getInstance(context).
            ContactNames.getInstance(context).addContactsToGroup(groupId, contactsIds, new LoadProgressListener(10, 100));

            if (uiProgressListener != null) {
                uiProgressListener.onFinish(1, null);
            }
        } else if ("import_contacts_to_group".equals(action)) {
            jobType = JOB_TYPE_IMPORT;

            String fileUri = intent.getStringExtra("file_uri");
            // The indeterminate notification goes up before the import starts; the completion text
            // replaces it after importContactsFromCsv returns.
            showImportProgressNotification(context.getResources().getString(R.string.import_csv_title), context.getResources().getString(R.string.import_csv_message), false, groupId, groupName, accountName, accountType);

            // Import results, including imported, failed and skipped line numbers, go to
            // uiProcessListener rather than uiProgressListener.
            ContactNames.getInstance(context).importContactsFromCsv(accountName, accountType, groupId, fileUri, new UiProcessForwarder());

            showImportCompleteNotification(context.getResources().getString(R.string.import_complete));
        } else if ("export_group_contacts".equals(action)) {
            jobType = JOB_TYPE_EXPORT;

            // This branch sends no onFinish of its own; the UI hears only what the export reports
            // through LoadProgressListener.
            ContactNames.getInstance(context).exportGroupContacts(groupId, groupName, new LoadProgressListener(10, 100));
        }

        // Also runs for unknown actions, so jobType reads as default whenever no job is active.
        jobType = JOB_TYPE_DEFAULT;
    }

    /**
     * Sets up the fields that onHandleWork needs; the notification builder uses the channel id
     * from NotificationHandler.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();

        contactListsRepository = CallsAutoresponderApplication.getInstance().getContactListsRepository();
        contactNames  = ContactNames.getInstance(context);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context, NotificationHandler.companion.getInstance(context).getNotificationChannelId());
    }

    @Override
    public void onDestroy() {
        // Clears both static listeners, so screens must register again for later jobs.
        uiProgressListener = null;
        uiProcessListener = null;

        super.onDestroy();
    }

    /**
     * Every request shares job id 1003, so all of them go into one queue and run in order.
     */
    private static void enqueueWork(Context context, Intent work) {
        JobIntentService.enqueueWork(context, AddContactGroupIntentService.class, 1003, work);
    }

    /**
     * Inner class that reads the static uiProcessListener on every call, so swapping or removing
     * the listener during an import takes effect at once.
     */
    public class UiProcessForwarder implements ProcessListener {

        @Override
        public void onFinish(int errorCode, ArrayList<Integer> importedLines, ArrayList<Integer> failedLines, ArrayList<Integer> skippedLines) {
            if (uiProcessListener != null) {
                uiProcessListener.onFinish(errorCode, importedLines, failedLines, skippedLines);
            }
        }

        @Override
        public void onProgress(int percent) {
            if (uiProcessListener != null) {
                uiProcessListener.onProgress(percent);
            }
        }
    }

    /**
     * Maps the progress of one step onto the [start, end] part of the whole job.
     */
    public class LoadProgressListener implements ProgressListener {
        /**
         * mStart and mEnd bound this step's slice of the overall percent; processPercent is the
         * slice width.
         */
        int mStart;
        int mEnd;
        int processPercent;

        LoadProgressListener(int start, int end) {
            super();
            mStart = start;
            mEnd = end;
            processPercent = mEnd - mStart;
            Logger.debug("AddContactGroupIntentService",
                    "LoadProgressListener mStart=" + mStart + " mEnd=" + mEnd + " processPercent=" + processPercent);
        }

        @Override
        public void onFinish(int errorCode, String message) {
            Logger.debug("AddContactGroupIntentService",
                    "ProgressListener onFinish errorCode=" + errorCode + " msg=" + message
                            + " uiProgressListener=" + uiProgressListener);

            // Passes the result on unchanged; there is no remapping of codes.
            if (uiProgressListener != null)
                uiProgressListener.onFinish(errorCode, message);
        }

        @Override
        public void onProgress(int percent) {
            // Integer math, multiplying before dividing; for slice (10, 100) at 33%, 10 +
            // 90*33/100 = 10 + 2970/100 = 39.
            int overallPercent = mStart + processPercent * percent / 100;

            Logger.debug("AddContactGroupIntentService",
                    "ProgressListener onProgress persent=" + percent + " fullProcessPersent=" + overallPercent);

            notifyUiProgress(overallPercent);
        }
    }

    /**
     * Get the task the service is running at the moment
     *
     * @return jobType - the current task of the service
     */
    public static int getJobType() {
        // Static, so it can be read without an instance; it returns JOB_TYPE_DEFAULT when no job
        // is running.
        return jobType;
    }
}
