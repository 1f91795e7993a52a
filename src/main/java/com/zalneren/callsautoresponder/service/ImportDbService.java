/*
 * Imports autoresponder statuses from a CSV file on a worker thread. startImport packs the
 * caller's choices into an Intent. onHandleIntent copies the skip and overwrite flags into
 * instance fields and calls importFromFile, which reads the rows inside one database transaction
 * and passes each data row to importLine. importLine creates or updates a status with its message
 * group, applies the option flags and may create or activate a profile, reporting each outcome to
 * the static listener. A duplicate name with no pending skip or overwrite choice stops the run;
 * resuming takes a new startImport call whose startIndex is that row's number.
 */
package com.zalneren.callsautoresponder.service;

import a7.AppContainer;
import a7.GroupDao;
import a7.ProfileDao;
import a7.StatusDao;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.zalneren.callsautoresponder.data.Profile;

import f7.ImportProgressListener;

import h7.CsvLineReader;
import h7.DateUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import logging.Logger;

import y6.NotificationHelper;

import z6.AppPrefs;

/**
 * IntentService handles its Intents one at a time on a single worker thread, so the per-run
 * instance fields below are used by one import at a time.
 */
public class ImportDbService extends IntentService {

    private static final String TAG = "ImportDbService";

    /**
     * Static, so it is shared by every instance and set from outside before or during a run;
     * onDestroy clears it, so a listener does not outlive the service instance that used it.
     */
    private static ImportProgressListener uiProcessListener;
    private Context context;
    private AppContainer appContainer;
    private GroupDao groupDao;
    private StatusDao statusDao;
    private ProfileDao profileDao;
    /**
     * onHandleIntent ignores Intents with any other action.
     */
    private static final String ACTION_IMPORT_DB = "import_db";

    public ImportDbService() {
        super("ImportDbService");
    }

    public static void setUiProcessListener(ImportProgressListener processListener) {
        if (Logger.enabled) Logger.debug(TAG, "addUiProcessListener listener="+ processListener);
        uiProcessListener = processListener;
    }

    /**
     * import data from opened file, the first line is a title line
     */
    public void importFromFile(final boolean createManualProfiles, final boolean runProfiles, final int startIndex, String filePath) {
        // The header row is read before counting starts, so the first data row has index 0; rows
        // below startIndex are read but skipped. For example, startIndex 5 imports from the sixth
        // data row on.
        SQLiteDatabase db = appContainer.getDatabase();
        InputStream is = null;
        InputStreamReader fr = null;
        CsvLineReader reader = null;
        try {
            is = DateUtils.openInputStream(context, filePath);
            fr = new InputStreamReader(is);
            reader = new CsvLineReader(fr);

            String[] rowLine;
            int lineNumber = 0;

            // One transaction covers the whole run, so a failure outside a single row rolls back
            // every row imported in this run.
            db.beginTransaction();
            //read 1'st title RowLine from file:
            reader.readLine();

            while (  (rowLine = reader.readLine()) !=null) {
                if (lineNumber >= startIndex) { //skip lines to start from line which should be processed
                    Logger.debug(TAG, "import line " + lineNumber);
                    try {
                        if (!importLine(createManualProfiles, runProfiles, lineNumber, rowLine)) {
                            // Marking success before returning lets the finally block commit the
                            // rows imported so far; onImportFinished is not called on this path.
                            db.setTransactionSuccessful();
                            return; //stop import process until user selects skip or overwrite for current line
                        }
                    } catch (Exception e) { // report the failed line and go on with the next one
                        if (uiProcessListener != null) uiProcessListener.onLineImportError(lineNumber);
                    }
                }
                lineNumber++;
            }
            db.setTransactionSuccessful();

            if (AppPrefs.isPremium(context)) { // if premium and profiles of type 3 exist then update notification
                // importLine creates profiles with type 3, so an import with createManualProfiles
                // can make this check true.
                if (appContainer.getProfileDao().hasProfilesOfType(3)) {
                    NotificationHelper.getInstance(context).update();
                }
            }

            // Reached only when every row was read without a pause and without an exception
            // outside importLine.
            if (uiProcessListener != null) uiProcessListener.onImportFinished();

        } catch (Exception e) {
            // An exception thrown before setTransactionSuccessful leaves the transaction unmarked,
            // so ending it in finally rolls back this run's rows, and the listener gets no finish
            // call.
            Logger.error(TAG, "importContactsFromFileToGroup exception:" + e.getMessage(), e);

        } finally {

            // Opening the file comes before beginTransaction, so a failed open reaches here with
            // no transaction to end.
            if (db.inTransaction()) {
                db.endTransaction();
            }

            // Closed in reverse order of opening, each in its own try, so one failed close does
            // not skip the rest.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
            if (fr != null) {
                try {
                    fr.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }



    /* import single status
     *
     * return false when skip or overwrite must be selected by user, returns true in other cases
     */
    private boolean importLine(boolean createManualProfiles, boolean runProfiles, int lineNumber, String[] csvValues) {
        // A true result makes importFromFile go on to the next row even when this row failed; only
        // a false result stops the run.
        Logger.debug(TAG, "importNextStatus lineNumber=" + lineNumber);

        // columns: name, message, a flag, keywords (';'-separated), then 16 option flags
        String name = "";
        String message = "";
        String keywords = "";
        // Each option starts as "false", so a column that was never read parses as off.
        String smsModeString = "false";
        String enabledModeString = "false";
        String onlyContactsString = "false";
        String atPeriodString = "false";
        String periodStartTimeString = "false";
        String periodStopTimeString = "false";
        String statusPeriodString = "false";
        String autoReadString = "false";
        String periodStartDayString = "false";
        String periodStopDayString = "false";
        String repeat_responseString = "false";
        String only_first_msg_respondingString = "false";
        String skipCallsString = "false";
        String clean_below_bound_smsString = "false";
        String send_repliesString = "false";
        String add_lead_namesString = "false";
        String useCallFilterString = "false";


        // Columns are taken by fixed index, in an order that differs from the variables above
        // (auto read is column 18). A row with fewer than 20 columns throws at the first missing
        // index.
        try {
            name = csvValues[0];

            message = csvValues[1];
            smsModeString = csvValues[2];
            keywords = csvValues[3];
            enabledModeString = csvValues[4];
            onlyContactsString = csvValues[5];
            atPeriodString = csvValues[6];
            periodStartTimeString = csvValues[7];
            periodStopTimeString = csvValues[8];
            statusPeriodString = csvValues[9];
            periodStartDayString = csvValues[10];
            periodStopDayString = csvValues[11];
            repeat_responseString = csvValues[12];
            only_first_msg_respondingString = csvValues[13];
            skipCallsString = csvValues[14];
            clean_below_bound_smsString = csvValues[15];
            send_repliesString = csvValues[16];
            add_lead_namesString = csvValues[17];
            autoReadString = csvValues[18];
            useCallFilterString = csvValues[19];
        } catch (Exception e) {
            if (uiProcessListener != null) {
                uiProcessListener.onWrongLineFormat(lineNumber);
                return true;
            }
            // without a listener go on with the columns read so far
        }
        // Keywords are stored comma-separated. For example, "a;b;c" becomes "a,b,c", which
        // countKeywords counts as 3.
        keywords = keywords.replaceAll(";", ",");

        // A negative id means no status has this name. Zero or more means the row duplicates an
        // existing status.
        int statusId = (int) statusDao.findIdByName(name);

        Logger.debug(TAG, "importNextStatus statusId=" + statusId + " for name " + name + " message=" + message + " keywords=" + keywords);

        boolean isOverrideProcess = false;
        // The checks run in a fixed order, so skipAll beats overwriteAll. The First flags are
        // cleared after one use, so they settle only the row that caused the pause; the next
        // duplicate pauses again.
        if (statusId >= 0) {  // try to skip or overwrite
            if (skipAll) {
                return true; //skip
            } else if (skipFirst) {
                skipFirst = false;
                return true; //skip
            } else if (overwriteAll) {
                isOverrideProcess = true;
            } else if (overwriteFirst) {
                overwriteFirst = false;
                isOverrideProcess = true;
            } else {
                if (uiProcessListener != null) uiProcessListener.onDuplicateStatus(lineNumber, name); //let the user choose skip or overwrite
                // Returning false makes importFromFile commit and stop. The reported line number
                // is the startIndex that resumes at this row.
                return false;
            }
        }

        // May be -1 when no known tier is set, and is stored as it is.
        int importStatusType = getImportStatusType();
        int groupId;
        // A new name gets a new status and message group. An existing status keeps its group, and
        // only the group's message is replaced.
        if (statusId < 0) {
            statusId = (int) statusDao.insertStatus(name, importStatusType); //create status
            groupId = (int) groupDao.createGroup(1, message, -1); //create message group
        } else {
            groupId = statusDao.getStatus(statusId).getGroupId();
            groupDao.updateGroup(groupId, 1, message);
        }
        // On failure, the status and group written above stay in the transaction and are committed
        // with the other rows.
        if (groupId < 0 || !groupDao.linkStatusToGroup(statusId, groupId)) {
            if (uiProcessListener != null) uiProcessListener.onLineImportError(lineNumber);
            return true;
        }

        // Only "true" in any letter case counts as on, so values such as "1" or "yes" count as
        // off.
        boolean isSmsMode = smsModeString.equalsIgnoreCase("true");
        boolean isGroupEnabled = enabledModeString.equalsIgnoreCase("true");
        boolean onlyContacts = onlyContactsString.equalsIgnoreCase("true");
        boolean atPeriod = atPeriodString.equalsIgnoreCase("true");
        boolean periodStartEnabled = periodStartTimeString.equalsIgnoreCase("true");
        boolean periodStopEnabled = periodStopTimeString.equalsIgnoreCase("true");
        boolean perioStatusdEnabled = statusPeriodString.equalsIgnoreCase("true");
        boolean isAutoRead = autoReadString.equalsIgnoreCase("true");
        boolean periodStartDayEnabled = periodStartDayString.equalsIgnoreCase("true");
        boolean periodStopDayEnabled = periodStopDayString.equalsIgnoreCase("true");
        boolean repeat_response = repeat_responseString.equalsIgnoreCase("true");
        boolean only_first_msg_responding = only_first_msg_respondingString.equalsIgnoreCase("true");
        boolean skipCalls = skipCallsString.equalsIgnoreCase("true");
        boolean clean_below_bound_sms = clean_below_bound_smsString.equalsIgnoreCase("true");
        boolean send_replies = send_repliesString.equalsIgnoreCase("true");
        boolean add_lead_names = add_lead_namesString.equalsIgnoreCase("true");
        boolean useCallFilter = useCallFilterString.equalsIgnoreCase("true");

        // isSmsMode is not part of this test, so a row whose only set option is SMS mode still
        // counts as having no options. The status and group written above are kept.
        if (!(isGroupEnabled || onlyContacts || atPeriod || periodStartEnabled || periodStopEnabled ||
                perioStatusdEnabled || periodStartDayEnabled || periodStopDayEnabled || repeat_response || only_first_msg_responding || skipCalls || clean_below_bound_sms ||
                send_replies || add_lead_names || isAutoRead || useCallFilter)) { // no option set: only the message is imported
            if (uiProcessListener != null) uiProcessListener.onEmptyStatusOptions(lineNumber);
            return true;
        }

        if (!statusDao.applyStatusOptions(statusId, name, groupId, keywords,
                isSmsMode, isGroupEnabled, onlyContacts,
                atPeriod, periodStartEnabled, periodStopEnabled, perioStatusdEnabled,
                periodStartDayEnabled, periodStopDayEnabled, repeat_response,
                only_first_msg_responding, skipCalls, clean_below_bound_sms, send_replies, add_lead_names, isAutoRead, useCallFilter)) {
            if (uiProcessListener != null) uiProcessListener.onLineImportError(lineNumber);
            return true;
        }

        // A profile is created for a new status, or for an overwritten status that has no profiles
        // yet. An overwritten status that already has profiles gets no new one.
        if (createManualProfiles) {
            ArrayList<Profile> profiles = profileDao.getProfilesByStatus(statusId);
            if (!isOverrideProcess || profiles.isEmpty()) {

                Profile profile = new Profile();
                profile.setStatusId(statusId);
                profile.setStatusType(importStatusType);
                profile.setProfileType(3);

                if (runProfiles) {
                    // applyKeywordLimit sets the active flags on the unsaved object, so the
                    // profile is inserted already active when the limit allows it.
                    applyKeywordLimit(lineNumber, keywords, profile);
                }

                if (profileDao.insert(profile) < 0) {
                    if (uiProcessListener != null)
                        uiProcessListener.onLineImportError(lineNumber);
                    return true;
                }
            } else {
                Logger.debug(TAG, "importNextStatus isOverrideProcess with existing profiles. Don't create. Go to next.");

                // With two or more existing profiles nothing is changed. Here applyKeywordLimit
                // only changes the loaded object, so the DAO calls below store the activation.
                if (profiles.size() == 1 && runProfiles) { //apply keywords limit to existing profile
                    Profile profile = profiles.get(0);

                    if (applyKeywordLimit(lineNumber, keywords, profile)) {
                        profileDao.setActive(profile.getId(), true);
                        profileDao.setWorkingNow(profile.getId(), true);
                    }
                }
                return true;
            }
        }

        Logger.debug(TAG, "importNextStatus successfully");
        return true;
    }

    /**
     * Simple and basic are checked first, so they take precedence over premium. The mapping is
     * simple or basic to 1, premium to 3, advanced to 2, and anything else to -1.
     */
    private int getImportStatusType() {
        int importStatusType;
        if (AppPrefs.isSimple(context) || AppPrefs.isBasic(context)) {
            importStatusType = 1;
        } else if (AppPrefs.isPremium(context)) {
            importStatusType = 3;
        } else if (AppPrefs.isAdvanced(context)) {
            importStatusType = 2;
        } else {
            Logger.warning(TAG, "Not implemented import status type.");
            importStatusType = -1;
        }
        return importStatusType;
    }

    /**
     * Only premium checks the limit; every other tier is always ready. For example, with 8
     * keywords used, 3 in this profile and a limit of 10, 11 > 10, so the profile stays inactive.
     * With 7 used, the total of 10 is allowed.
     */
    private boolean applyKeywordLimit(int lineNumber, String keywords, Profile profile) {
        boolean isProfileReadyToRun = true;

        if (AppPrefs.isPremium(context)) {
            int usedKeywordsCount = appContainer.getUsedKeywordsCount();
            int profileKeywordsCount = countKeywords(keywords);
            int paidKeywordsCount = appContainer.getBillingSettings().getKeywordLimit();

            Logger.info(TAG, "runProfiles " + (usedKeywordsCount + profileKeywordsCount > paidKeywordsCount) + " usedKeywordsCount=" + usedKeywordsCount + " profileKeywordsCount=" + profileKeywordsCount + " paidKeywordsCount=" + paidKeywordsCount);

            if (usedKeywordsCount + profileKeywordsCount > paidKeywordsCount) {
                if (uiProcessListener != null)
                    uiProcessListener.onKeywordsLimitReached(lineNumber);

                isProfileReadyToRun = false;
            }
        }

        if (isProfileReadyToRun) { //Enable profile only when limit of keywords is not exceeded
            profile.setActive(true);
            profile.setWorkingNow(true);
        }

        return isProfileReadyToRun;
    }

    /**
     * Set from each Intent in onHandleIntent. importLine clears the First flags after using them
     * once.
     */
    private boolean skipAll;
    private boolean overwriteAll;

    private boolean skipFirst;
    private boolean overwriteFirst;

    /**
     * The extra keys must match the ones read in onHandleIntent exactly. srcFileUri must not be
     * null, because toString is called on it.
     */
    public static void startImport(Context context, boolean skipAll, boolean overriteAll, boolean skipFirst,
                                   boolean overriteFirst, boolean createManualProfiles, boolean runProfiles, int startIndex, Uri srcFileUri) {
        if (Logger.enabled)
            Logger.debug(TAG, "importDbFromCsvFormatFile createManualProfiles="+createManualProfiles+" runProfiles="+runProfiles+" skipAll=" + skipAll + " overriteAll=" + overriteAll + " skipFirst=" + skipFirst + " overriteFirst=" + overriteFirst);

        Intent intent = new Intent(context, ImportDbService.class);
        intent.setAction(ACTION_IMPORT_DB);
        intent.putExtra("skipAll", skipAll);
        intent.putExtra("overriteAll", overriteAll);
        intent.putExtra("skipFirst", skipFirst);
        intent.putExtra("overriteFirst", overriteFirst);
        intent.putExtra("createManualProfiles", createManualProfiles);
        intent.putExtra("runProfiles", runProfiles);
        intent.putExtra("startIndex", startIndex);
        intent.putExtra("fileUri", srcFileUri.toString());

        context.startService(intent); //will call onHandleIntent(Intent intent) in worker thread
    }

    /**
     * String.split drops trailing empty parts but keeps inner ones, so "a,b," counts 2 and "a,,b"
     * counts 3.
     */
    private int countKeywords(String keywords) {
        return keywords.split(",").length;
    }

    @Override
    public void onCreate() {
        // The service lifecycle runs onCreate before any Intent is handled, so the context and
        // DAOs used by importFromFile are set first.
        super.onCreate();

        context = getApplicationContext();
        appContainer = AppContainer.getInstance(context);
        groupDao = appContainer.getGroupDao();
        statusDao = appContainer.getStatusDao();
        profileDao = appContainer.getProfileDao();
    }

    @Override
    public void onDestroy() {
        // Clearing the static listener stops a finished service from calling back into a UI object
        // it no longer serves.
        context = null;
        uiProcessListener = null;
        super.onDestroy();
    }

    /**
     * Will be executed in worker thread
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) return;
        final String action = intent.getAction();
        if (Logger.enabled) Logger.debug(TAG, "onHandleIntent action="+action);


        if (ACTION_IMPORT_DB.equals(action)) {

            // Each Intent resets all four flags, so choices from an earlier run do not carry over.
            skipAll = intent.getBooleanExtra("skipAll", false);
            overwriteAll = intent.getBooleanExtra("overriteAll", false);
            skipFirst = intent.getBooleanExtra("skipFirst", false);
            overwriteFirst = intent.getBooleanExtra("overriteFirst", false);
            boolean createManualProfiles = intent.getBooleanExtra("createManualProfiles", false);
            boolean runProfiles = intent.getBooleanExtra("runProfiles", false);
            int startIndex = intent.getIntExtra("startIndex", 0);
            final String importFilePath = intent.getStringExtra("fileUri");

            // A missing or empty path imports nothing, and the listener is not notified.
            if (!TextUtils.isEmpty(importFilePath)) {
                Logger.debug(TAG, "ACTION_IMPORT_DB importFromFile="+importFilePath);
                importFromFile(createManualProfiles, runProfiles, startIndex, importFilePath);
            }
        }
    }
}
