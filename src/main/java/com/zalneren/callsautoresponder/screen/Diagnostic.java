/*
 * Runs a six-step diagnostic screen in two modes, a check pass and a fix pass, chosen by
 * processState. A check runs steps 1, 2, 5 and 6 in that order. Each step waits 1200 ms on
 * handler, stores its outcome in stepResults and, while processState is CHECKING, posts the next
 * step. Step 6 sends a test SMS and waits up to 40 seconds in WaitTestSmsTask for the reply. A fix
 * pass replays stepResults through fixProcess and opens a dialog whose FixAction reruns a check,
 * and that check's FIXING branch resumes fixProcess. The static instance lets code outside the
 * activity report a sent test message.
 */
package com.zalneren.callsautoresponder.screen;

import core.AppContainer;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.callreceiver.ProfileState;
import com.zalneren.callsautoresponder.ui.ProgressCheckButton;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import res.IdRes;
import res.LayoutIds;
import res.StringRes;
import logging.Logger;
import prefs.AppPrefs;

public class Diagnostic extends BaseActivity {
    private static final String TAG = "Diagnostic";

    /**
     * Step indices are zero-based, so STEP_n_INDEX is n-1, and it indexes stepLayouts,
     * progressButtons, errorMsgs and stepResults alike.
     */
    private static final int STEPS_COUNT = 6;
    private static final int STEP_1_INDEX = 0;
    private static final int STEP_2_INDEX = 1;
    private static final int STEP_3_INDEX = 2;
    private static final int STEP_4_INDEX = 3;
    private static final int STEP_5_INDEX = 4;
    private static final int STEP_6_INDEX = 5;

    // Step results passed to setStepFinishedUi
    private static final int STEP_RESULT_SUCCESS = 1;
    private static final int STEP_RESULT_FAIL = 2;
    private static final int STEP_RESULT_WARN = 3;

    /**
     * Holds the comma-separated app labels found by step 5, which are also put into that step's
     * warning text.
     */
    private String resultSummary = new String();

    private LinearLayout[] stepLayouts = new LinearLayout[STEPS_COUNT];
    private ProgressCheckButton[] progressButtons = new ProgressCheckButton[STEPS_COUNT];
    private TextView[] errorMsgs = new TextView[STEPS_COUNT];

    private Button activeButton;

    /**
     * Holds CHECKING or FIXING while a pass runs. ACTIVITY_DESTROYED is also the idle value set
     * when a pass finishes or is stopped, and it makes every pending step stop chaining.
     */
    private int processState = ACTIVITY_DESTROYED;
    private static final int CHECKING = 200;
    private static final int FIXING = 300;
    private static final int ACTIVITY_DESTROYED = 100;

    /**
     * Values at or below TEST_SMS_TIMEOUT mean the step 6 reply is still awaited.
     * onTestMessageReceived and onPostExecute act only then, so once RECEIVED or FAILED is set it
     * is not overwritten.
     */
    private int testSmsState = TEST_SMS_STATE_WAITING;

    private static final int TEST_SMS_STATE_WAITING = 0;
    protected static final int TEST_SMS_TIMEOUT = 1;
    protected static final int TEST_SMS_RECEIVED = 2;
    protected static final int TEST_SMS_FAILED = 3;

    public static final String STEP_RESULT_PREFIX = "result_step_";

    private Button reportButton;
    private Button fixButton;

    private boolean reportOpened = false;

    private String testNumber;

    private WaitTestSmsTask waitTestSmsTask;

    /**
     * Step titles, indexed like the step indices.
     */
    public static final String[] stepTitles = new String[] {
            "Step 1 : permissions",
            "Step 2 : Write settings permission or Do Not Disterb permission",
            "Step 3 : White list",
            "Step 4 : Unrestricted Data Usage",
            "Step 5 : Applications with stop permissions",
            "Step 6 : Send test sms" };

    /**
     * Waits in the background for the step 6 reply. It holds the activity weakly, so the 40-second
     * sleep does not keep a closed screen alive, and it checks that the activity is present and
     * not finishing before touching it.
     */
    private static class WaitTestSmsTask extends AsyncTask<Void, Void, Void> {

        /**
         * Set by cancelWait when a reply arrives. Unlike cancel(true) it does not interrupt the
         * sleep; it only makes onPostExecute return without marking the step failed.
         */
        private boolean canceled = false;

        WeakReference<Diagnostic> activityRef;

        WaitTestSmsTask(Diagnostic activity) {
            activityRef = new WeakReference<>(activity);
        }

        private void notifyWaitFinished(Diagnostic activity) {
            Logger.debug(TAG, "stopWait ");
            activity.notifyStopWait();
        }

        @Override
        protected Void doInBackground(Void... params) {
            Logger.debug(TAG, "Wait test sms ....");
            // cancel(true) interrupts this sleep, and the catch then reports the wait as ended,
            // which marks step 6 failed through notifyStopWait. After a cancel, AsyncTask calls
            // onCancelled instead of onPostExecute, so this catch is the only path taken on a
            // stop.
            try {
                Thread.sleep(40000);
            } catch (InterruptedException e) {
                Logger.info(TAG, "Wait interrapted.");
                final Diagnostic activity = activityRef.get();
                if (activity != null && !activity.isFinishing()) {
                    notifyWaitFinished(activity);
                }
            }
            Logger.debug(TAG, "Stop wait test sms");
            return null;
        }

        /**
         * Reached after the full 40-second sleep. If the state still shows waiting here, no reply
         * came in time and step 6 is marked failed; a reply recorded during the sleep keeps the
         * step passed.
         */
        @Override
        protected void onPostExecute(Void result) {
            Logger.debug(TAG, "onPostExecute");
            if (canceled) {
                Logger.debug(TAG, "Task canceled. Return.");
                return;
            }
            final Diagnostic activity = activityRef.get();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            if (activity.getTestSmsState() <= TEST_SMS_TIMEOUT) {
                notifyWaitFinished(activity);
            }
        }

        public void cancelWait() {
            canceled = true;
        }
    }

    /**
     * Created in initialize. Every delayed step and every scroll is posted to it, so those calls
     * need initialize to have run first.
     */
    private Handler handler;

    /**
     * Points to the live screen; set in initialize and cleared in onDestroy, and read by isRunning
     * and notifyTestMessageSent.
     */
    private static Diagnostic instance;
    private ScrollView scrollView;

    /**
     * Stores one pass or fail per step. A step that never ran, did not apply or only warned keeps
     * false, and each false counts as failed in hasFailedStep.
     */
    private boolean[] stepResults = new boolean[STEPS_COUNT];

    /**
     * Joins the labels with commas and then drops the trailing comma, so "A," "B," becomes "A,B".
     * The list must not be empty: with no entries, substring(0, -1) throws, which is why the only
     * caller checks isEmpty first.
     */
    private String joinAppLabels(List<PackageInfo> packageInfoList) {
        StringBuffer appsNames = new StringBuffer();
        for (PackageInfo info : packageInfoList) {
            appsNames.append(info.applicationInfo.loadLabel(getPackageManager()).toString());
            appsNames.append(",");
        }
        return appsNames.substring(0, appsNames.length() - 1).toString();
    }

    /**
     * Skips the two system packages, a fixed set of exact names and two name prefixes. A null name
     * matches none of them: equals on a literal returns false, and the prefix checks test for
     * null.
     */
    private boolean isExcludedPackage(String packageName) {
        if ("com.android.shell".equals(packageName) || "android".equals(packageName)) {
            return true;
        }
        if ("com.verizon.mips.services".equals(packageName)) {
            return true;
        }
        if ("com.verizon.obdm".equals(packageName)) {
            return true;
        }
        if ("com.viber.voip".equals(packageName)) {
            return true;
        }
        if ("com.customermobile.preload.vzw".equals(packageName)) {
            return true;
        }
        if (packageName != null && packageName.startsWith("com.teamviewer")) {
            return true;
        }
        if (packageName != null && packageName.startsWith("com.samsung.android")) {
            return true;
        }
        return false;
    }

    /**
     * Performs the step 5 check. It lists installed packages with their requested permissions and
     * keeps those, not excluded, that request KILL_BACKGROUND_PROCESSES. A package is added once
     * for each matching entry in its requested list. The result is empty when nothing matches or
     * the package manager returns null.
     */
    private List<PackageInfo> findDangerousApps() {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> result = new ArrayList<PackageInfo>();
        List<PackageInfo> packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS
                | PackageManager.GET_PROVIDERS);
        if (packages != null && !packages.isEmpty()) {
            for (PackageInfo packageInfo : packages) {
                String appName = packageInfo.applicationInfo.loadLabel(
                        context.getPackageManager()).toString();
                String appPackage = packageInfo.applicationInfo.packageName;
                Logger.debug(TAG, "next dangerous app appName=" + appName + " appPackage="
                        + appPackage);
                if (isExcludedPackage(appPackage)) {
                    continue;
                }
                if (packageInfo.requestedPermissions != null) {
                    for (String permission : packageInfo.requestedPermissions) {
                        if (Manifest.permission.KILL_BACKGROUND_PROCESSES.equals(permission)) {
                            Logger.debug(TAG, "KILL_BACKGROUND_PROCESSES permissions found in "
                                    + appName);
                            result.add(packageInfo);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * True while a Diagnostic activity exists between initialize and onDestroy.
     */
    public static boolean isRunning() {
        return instance != null;
    }

    /**
     * Entry point for code outside the activity. It does nothing when no diagnostic screen exists.
     */
    public static void notifyTestMessageSent() {
        if (instance != null) {
            instance.handleTestMessageSent();
        }
    }

    /**
     * The Report and Fix buttons appear only when some stored result is false, and the action
     * button then offers a new check.
     */
    private void finishDiagnosticProcess() {
        Logger.info(TAG, "onFinishDiagnosticProcess");
        reportButton.setVisibility(hasFailedStep() ? View.VISIBLE : View.GONE);
        fixButton.setVisibility(hasFailedStep() ? View.VISIBLE : View.GONE);
        activeButton.setText(StringRes.btn_check_again);
        processState = ACTIVITY_DESTROYED;
        scrollToBottom();
    }

    private void startDiagnosticProcess() {
        Logger.info(TAG, "onStartDiagnosticProcess");
        AppContainer.getInstance(this).getDiagnostics().start();
        Logger.info(TAG, "start Diagnostic Process");
    }

    private void onTestMessageReceived() {
        Logger.debug(TAG, "onTestMessageReseived");
        // Ignores a second notification, or one that comes after the step already failed.
        // cancelWait is used instead of cancel(true), so the sleeping task ends quietly instead of
        // reporting a failure.
        if (testSmsState <= TEST_SMS_TIMEOUT) {
            waitTestSmsTask.cancelWait();
            testSmsState = TEST_SMS_RECEIVED;
            endSixthStep();
        }
    }

    private void handleTestMessageSent() {
        boolean needReceiveSms = AppPrefs.isResponderApp(context) || AppPrefs.isKeywordApp(context);
        // Without a reply to wait for, sending the test message finishes the step
        Logger.debug(TAG, "onTestMessageSent needReceiveSms=" + needReceiveSms);
        if (!needReceiveSms) {
            onTestMessageReceived();
        }
    }

    /**
     * Binds one step's views and hides the step and its error text, so a step appears only when
     * showNextStep reveals it.
     */
    private void initStepViews(int stepInd, int stepLayoutId, int progressButtonId, int errorMsgId) {
        stepLayouts[stepInd] = (LinearLayout) findViewById(stepLayoutId);
        stepLayouts[stepInd].setVisibility(View.GONE);
        errorMsgs[stepInd] = (TextView) findViewById(errorMsgId);
        errorMsgs[stepInd].setVisibility(View.GONE);
        progressButtons[stepInd] = (ProgressCheckButton) findViewById(progressButtonId);
    }

    /**
     * Returns false without sending when the entered number is empty, and the caller then marks
     * step 6 failed. Otherwise it sends the status message named by the hidden-status string to
     * testNumber, with its id narrowed from long to int, and starts the 40-second wait.
     */
    private boolean sendTestSms() {
        if (TextUtils.isEmpty(testNumber)) {
            return false;
        }
        Resources resources = getResources();
        String hiddenStatusName = resources
                .getString(StringRes.diagnostic_hidden_status_name);
        long statusId = appContainer.getDatabase()
                .getStatusIdByName(hiddenStatusName);
        ProfileState.sendStatusMessage(false, context, (int) statusId, testNumber);
        waitTestSmsTask = new WaitTestSmsTask(this);
        Logger.info(TAG, "sendTest waitTestSmsAsyncTask=" + waitTestSmsTask);
        waitTestSmsTask.execute();
        Logger.info(TAG, "sendTest end");
        return true;
    }

    /**
     * True if any of the six stored results is false, which includes steps that were skipped or
     * only warned.
     */
    private boolean hasFailedStep() {
        for (boolean stepResult : stepResults) {
            if (!stepResult) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only FAIL reveals the step's error text. WARN sets the button state alone unless the caller
     * has filled in and shown the text itself, as step 5 does. Any result other than SUCCESS
     * stores false.
     */
    private void setStepFinishedUi(int stepInd, int stepResultState) {
        Logger.debug(TAG, "setStepFinishedUi stepIndex=" + stepInd + " stepResult=" + stepResultState);
        progressButtons[stepInd].setState(mapStepResultToState(stepResultState));
        boolean stepResult = (stepResultState == STEP_RESULT_SUCCESS);
        stepResults[stepInd] = stepResult;
        if (stepResultState == STEP_RESULT_FAIL) {
            errorMsgs[stepInd].setVisibility(View.VISIBLE);
        }
        scrollToBottom();
    }

    private void setStepResult(int stepInd, boolean succeed) {
        setStepFinishedUi(stepInd, succeed ? STEP_RESULT_SUCCESS
                : STEP_RESULT_FAIL);
    }

    /**
     * Runs step 5. The step is shown at once, and after 1200 ms it warns if apps that can stop
     * others are found. A warning stores false, so Report and Fix become available. The method
     * then continues to step 6 when checking, or resumes fixProcess at step 6 when fixing; when
     * idle, the chain stops here.
     */
    final void checkStopPermissionApps() {
        showNextStep(STEP_5_INDEX);
        handler.postDelayed(new Runnable() {
            public void run() {
                final int stepInd = STEP_5_INDEX;
                Logger.debug(TAG, "Start step 5 : Looking for application with stop permission");
                List<PackageInfo> stopApps = findDangerousApps();
                if (!stopApps.isEmpty()) {
                    resultSummary = joinAppLabels(stopApps);
                    Resources resources = getResources();
                    String applicationWithStopPermissionStr = resources
                            .getString(StringRes.diagnostic_has_application_with_stop_permissions);
                    // Each "%s" in the resource string is replaced with the joined labels by plain
                    // text replacement.
                    applicationWithStopPermissionStr = applicationWithStopPermissionStr.replace("%s",
                            resultSummary);
                    errorMsgs[stepInd].setText(applicationWithStopPermissionStr);
                    errorMsgs[stepInd].setTextColor(Color.BLACK);
                    errorMsgs[stepInd].setVisibility(View.VISIBLE);
                    setStepFinishedUi(stepInd, STEP_RESULT_WARN);
                } else {
                    setStepFinishedUi(stepInd, STEP_RESULT_SUCCESS);
                }

                // processState is read when this runnable runs, not when it was posted, so a Stop
                // pressed during the delay ends the chain.
                if (processState == CHECKING) {
                    checkSmsStep();
                } else if (processState == FIXING) {
                    fixProcess(STEP_6_INDEX);
                }
            }
        }, 1200);
    }

    // Maps a step result to the ProgressCheckButton state
    private int mapStepResultToState(int stepResultState) {
        switch (stepResultState) {
            case STEP_RESULT_SUCCESS:
                return 2;
            case STEP_RESULT_FAIL:
                return 3;
            case STEP_RESULT_WARN:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Runs step 6, the last step, so it does not branch on processState. After 1200 ms it shows
     * the step and checks SMS permissions. With them it asks for a test number; without them it
     * fails the step and ends the pass.
     */
    final void checkSmsStep() {
        handler.postDelayed(new Runnable() {
            public void run() {
                final int stepIndex = STEP_6_INDEX;
                Logger.debug(TAG, "Start step 6 : Send test and receive sms");

                showNextStep(stepIndex);
                scrollToBottom();

                // READ_SMS is only needed when a reply has to be received
                boolean needReceiveSms = AppPrefs.isResponderApp(context)
                        || AppPrefs.isKeywordApp(context);
                boolean hasSmsSendPermission = (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED);
                boolean hasSmsReceivePermission = (ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED);
                boolean hasSmsPermission;
                // A responder app with SEND_SMS but without READ_SMS fails this check, while an
                // app needing no reply passes with SEND_SMS alone.
                if (needReceiveSms) {
                    hasSmsPermission = hasSmsSendPermission && hasSmsReceivePermission;
                } else {
                    hasSmsPermission = hasSmsSendPermission;
                }
                Logger.debug(TAG, "hasSmsPermission=" + hasSmsPermission);
                if (hasSmsPermission) {
                    showSendTestDialog();
                } else {
                    errorMsgs[stepIndex]
                            .setText(StringRes.diagnostic_test_sms_missing_permission);
                    setStepFinishedUi(stepIndex, STEP_RESULT_FAIL);
                    finishDiagnosticProcess();
                }
            }
        }, 1200);
    }

    private void resetStep(int stepIndex) {
        stepLayouts[stepIndex].setVisibility(View.GONE);
        errorMsgs[stepIndex].setVisibility(View.GONE);
    }

    /**
     * Hides every step and its error text and returns step 6 to waiting. stepResults is left
     * unchanged, so startFixProcess can still replay the outcomes of the last check.
     */
    private void resetSteps() {
        for (int i = 0; i < STEPS_COUNT; i++) {
            resetStep(i);
        }
        testSmsState = 0;
    }

    /**
     * Fades the step in from fully transparent over 800 ms.
     */
    private void showStepView(View stepLayout) {
        Logger.debug(TAG, "setStepVisibility");
        stepLayout.setVisibility(View.VISIBLE);
        stepLayout.setAlpha(0f);
        stepLayout.animate().setDuration(800).alpha(1f);
    }

    /**
     * Scrolls so the bottom of the last child, plus the bottom padding, meets the bottom of the
     * visible area. It runs 100 ms later so that it measures views made visible just before the
     * call. For example, bottom 2000, scrollY 500 and height 1200 give a delta of 300 px down; a
     * negative delta scrolls up.
     */
    private void scrollToBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int bottom = scrollView.getChildAt(scrollView.getChildCount() - 1).getBottom()
                        + scrollView.getPaddingBottom();
                int sy = scrollView.getScrollY();
                int sh = scrollView.getHeight();
                int delta = bottom - (sy + sh);

                scrollView.smoothScrollBy(0, delta);
            }

        }, 100);
    }

    /**
     * Ends step 6 and the whole pass. The step passes only in state RECEIVED; the other callers
     * set FAILED before calling.
     */
    private void endSixthStep() {
        Logger.info(TAG, "endStep6");
        setStepResult(STEP_6_INDEX, testSmsState == TEST_SMS_RECEIVED);
        scrollToBottom();
        finishDiagnosticProcess();
    }

    /**
     * Returns true in every case, so step 2, when shown, is always recorded as passed.
     */
    private boolean hasWriteSettingsPermission() {
        return true;
    }

    /**
     * Step 2 is shown only where isStepApplicable allows it. In CHECKING mode it continues with
     * step 5; in FIXING it resumes fixProcess at step 5. It is also rerun after request codes 13
     * and 14 and by WriteSettingsFixAction.
     */
    final void checkWriteSettingsStep() {
        handler.postDelayed(new Runnable() {
            public void run() {
                Logger.debug(TAG,
                        "Start step 2 : Write settings or DoNotDisterb Permissions (For Vibration On/Off)");
                if (isStepApplicable(STEP_2_INDEX)) {
                    showNextStep(STEP_2_INDEX);
                    setStepResult(STEP_2_INDEX,
                            hasWriteSettingsPermission());
                }
                if (processState == CHECKING) {
                    checkStopPermissionApps();
                } else if (processState == FIXING) {
                    fixProcess(STEP_5_INDEX);
                }
            }
        }, 1200);
    }

    /**
     * Only step 2 is conditional: it applies to responder apps that are not keyword apps. Every
     * other index applies.
     */
    private boolean isStepApplicable(int stepInd) {
        if (stepInd == STEP_2_INDEX) {
            return !AppPrefs.isKeywordApp(context) && AppPrefs.isResponderApp(context);
        }
        return true;
    }

    /**
     * Shows a step in its in-progress state. For index 1 with settings access type 11, the other
     * description is swapped in first. A step that does not apply stays hidden and its stored
     * result is not touched.
     */
    private void showNextStep(int stepInd) {
        if (isStepApplicable(stepInd)) {
            Logger.debug(TAG, "showNextStep stepInd=" + stepInd);
            if (stepInd == 1 && CallsAutoresponderApplication.getSettingsAccessType() == 11) {
                TextView donotdisterbDescTextView = (TextView) findViewById(IdRes.step_2_desc);
                donotdisterbDescTextView.setText(StringRes.diagnostic_step2_description_donotdisterb);
            }
            showStepView(stepLayouts[stepInd]);
            // in progress state
            progressButtons[stepInd].setState(1);
            scrollToBottom();
        } else {
            Logger.debug(TAG, "Ignore step 2 for keyword and sender apps");
        }
    }

    /**
     * Returns what checkPermissions answers for hasPermissions(1) with false as the second
     * argument; the step 1 fix action makes the same call with true.
     */
    private boolean checkPermissionsStep() {
        if (!checkPermissions(
                appContainer.getPermissions().hasPermissions(1), false)) {
            return false;
        }
        return true;
    }

    /**
     * Runs step 1, the start of every pass. After 1200 ms it stores the permission result, then
     * chains to step 2 when checking, or resumes fixProcess at step 2 when fixing. The permission
     * request callbacks also rerun it.
     */
    private void startDiagnosticSteps() {
        showNextStep(STEP_1_INDEX);
        handler.postDelayed(new Runnable() {
            public void run() {
                Logger.debug(TAG, "Start step 1 : All Based permissions");
                boolean succeed = checkPermissionsStep();
                setStepResult(STEP_1_INDEX, succeed);

                if (processState == CHECKING) {
                    checkWriteSettingsStep();
                } else if (processState == FIXING) {
                    fixProcess(STEP_2_INDEX);
                }
            }
        }, 1200);
    }

    /**
     * Walks stepResults from startStep. Each passing step is shown, marked again, and the walk
     * moves on. At the first failing step the walk opens that step's fix dialog and stops. The fix
     * reruns a check, and that check's FIXING branch calls this method again with a later index.
     * For example, with results [true, false, ...] a call from 0 marks step 1 and then opens the
     * step 2 fix. The walk ends at index 6 when every remaining step passes.
     */
    private void fixProcess(int startStep) {
        Logger.debug(TAG, "fixProcess startStep=" + startStep);
        int stepInd = startStep;

        while (stepInd < STEPS_COUNT) {
            showNextStep(stepInd);
            // Leaves 200 ms between shown steps; an interruption of this pause is ignored.
            Thread.yield();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }

            if (stepResults[stepInd]) {
                setStepResult(stepInd, true);
                stepInd++;
            } else {
                if (stepInd == 0) {
                    fixPermissions();
                } else if (stepInd == 1) {
                    fixWriteSettings();
                } else if (stepInd == 3) {
                    fixUnrestrictedData();
                } else if (stepInd == 4) {
                    fixStopPermissionApps();
                } else if (stepInd == 5) {
                    fixTestSms();
                }
                break;
            }
        }
    }

    private void fixPermissions() {
        Logger.debug(TAG, "fixStep1");
        FixAction fixAction = new PermissionsFixAction(this);
        showFixDialog(STEP_1_INDEX, StringRes.fix_desc_text_1, fixAction);
    }

    private void fixWriteSettings() {
        Logger.debug(TAG, "fixStep2");
        int stepInd = STEP_2_INDEX;
        if (isStepApplicable(stepInd)) {
            FixAction fixAction = new WriteSettingsFixAction(this);
            int descStringId;

            // Chooses the dialog text by whether the settings access type is 11, the same test
            // showNextStep uses for the step 2 description.
            descStringId = CallsAutoresponderApplication.getSettingsAccessType() == 11 ?
                    StringRes.fix_desc_text_2_donotdisterb :
                    StringRes.fix_desc_text_2_writeaccess;
            showFixDialog(STEP_2_INDEX, descStringId, fixAction);
        } else {
            // When step 2 does not apply, its false result is passed over by rerunning
            // checkWriteSettingsStep, which in FIXING moves on to step 5 without showing step 2.
            checkWriteSettingsStep();
        }
    }

    private void fixUnrestrictedData() {
        Logger.debug(TAG, "fixStep4");
        FixAction fixAction = new UnrestrictedDataFixAction(this);
        showFixDialog(STEP_4_INDEX, StringRes.fix_desc_text_4, fixAction);
    }

    private void fixStopPermissionApps() {
        Logger.debug(TAG, "fixStep5");
        FixAction fixAction = new StopPermissionFixAction(this);
        showFixDialog(STEP_5_INDEX, StringRes.fix_desc_text_5, fixAction);
    }

    private void fixTestSms() {
        Logger.debug(TAG, "fixStep6");
        FixAction finishAction = new TestSmsFixAction(this);
        showFixDialog(STEP_6_INDEX, StringRes.fix_desc_text_6,
                finishAction);
    }

    /**
     * The dialog can't be cancelled and has only an OK button, so back or an outside touch does
     * not dismiss it and the walk continues only through the FixAction.
     */
    private void showFixDialog(int ind, int messageId, final FixAction action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(StringRes.fix_desc_title);
        builder.setMessage(messageId);

        builder.setCancelable(false);
        builder.setPositiveButton(StringRes.btn_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        action.perform();
                    }
                });

        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Starts a fix pass from step 1 using the results of the last check. resetSteps hides the
     * views but keeps those results.
     */
    private void startFixProcess() {
        Logger.debug(TAG, "startFixProcess");
        processState = FIXING;
        resetSteps();
        fixProcess(0);
    }

    @Override
    protected boolean initialize(Bundle saveInstanceState) {
        Logger.debug(TAG, "initialization");
        instance = this;
        handler = new Handler();
        setContentView(LayoutIds.diagnostic);

        initToolbar(StringRes.diagnostic_title, false, false);

        scrollView = (ScrollView) findViewById(IdRes.scrollView);
        initStepViews(0, IdRes.step_1, IdRes.step_1_progress_button, IdRes.step_1_error_msg);
        initStepViews(1, IdRes.step_2, IdRes.step_2_progress_button, IdRes.step_2_error_msg);
        initStepViews(2, IdRes.step_3, IdRes.step_3_progress_button, IdRes.step_3_error_msg);
        initStepViews(3, IdRes.step_4, IdRes.step_4_progress_button, IdRes.step_4_error_msg);
        initStepViews(4, IdRes.step_5, IdRes.step_5_progress_button, IdRes.step_5_error_msg);
        initStepViews(5, IdRes.step_6, IdRes.step_6_progress_button, IdRes.step_6_error_msg);

        activeButton = (Button) findViewById(IdRes.action_btn);
        reportButton = ((Button) findViewById(IdRes.report_btn));
        fixButton = ((Button) findViewById(IdRes.fix_btn));

        ActiveButtonListener activeButtonListener = new ActiveButtonListener();
        activeButton.setOnClickListener(activeButtonListener);

        ReportButtonListener reportButtonListener = new ReportButtonListener();
        reportButton.setOnClickListener(reportButtonListener);

        FixButtonListener fixButtonListener = new FixButtonListener();
        fixButton.setOnClickListener(fixButtonListener);

        reportButton.setVisibility(View.GONE);
        fixButton.setVisibility(View.GONE);

        return true;
    }

    /**
     * Base class for the per-step fix actions run from the fix dialog's OK button. This perform
     * throws NullPointerException, so every action must override it.
     */
    protected class FixAction {
        protected void perform() {
            throw null;
        }
    }

    /**
     * Toggles between starting a check and stopping one. Stop interrupts any running test-SMS
     * wait, which marks step 6 failed and ends the pass, and sets the idle state so the next
     * posted step does not chain on. Start clears the views and sets CHECKING before step 1, since
     * the chain reads it.
     */
    private class ActiveButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "ActiveButtonListener.onClick processState=" + processState
                    + " waitTestSmsAsyncTask=" + waitTestSmsTask);
            if (processState == CHECKING) {
                if (waitTestSmsTask != null) {
                    waitTestSmsTask.cancel(true);
                }
                processState = ACTIVITY_DESTROYED;
                activeButton.setText(StringRes.btn_check_again);
            } else {
                resetSteps();
                activeButton.setText(StringRes.btn_stop);
                processState = CHECKING;
                startDiagnosticProcess();
                startDiagnosticSteps();
            }
        }

    }

    /**
     * Passes each step's result as a boolean extra named STEP_RESULT_PREFIX plus the index, such
     * as "result_step_0". When the report returns with request code 10001, this screen finishes.
     */
    private class ReportButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "ReportButtonListener.onClick");
            reportOpened = true;
            Intent intent = new Intent(context,
                    DiagnosticReport.class);
            for (int i = 0; i < STEPS_COUNT; i++) {
                intent.putExtra(STEP_RESULT_PREFIX + i, stepResults[i]);
            }
            startActivityForResult(intent, 10001);
        }

    }

    private class FixButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Logger.debug(TAG, "FixButtonListener.onClick");
            startFixProcess();
        }

    }

    /**
     * Either outcome of a permission request reruns step 1, so that step records the permission
     * state after the request.
     */
    @Override
    protected void onPermissionsRequestFailed() {
        Logger.debug(TAG, "onPermissionsRequestFailed");
        startDiagnosticSteps();
    }

    @Override
    protected void onPermissionsRequestSucceeded() {
        Logger.debug(TAG, "onPermissionsRequestSucess");
        startDiagnosticSteps();
    }

    /**
     * Request codes 13 and 14 rerun step 2 and 10001 closes the screen; any other code goes to the
     * base class.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        if (requestCode == 13
                || requestCode == 14) {
            checkWriteSettingsStep();
        } else if (requestCode == 10001) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected int getTestSmsState() {
        return testSmsState;
    }

    protected void setTestSmsState(int testSmsState) {
        this.testSmsState = testSmsState;
    }

    /**
     * Asks for a number in a dialog that can't be cancelled. Send with an empty number fails step
     * 6 at once, while Cancel records a warning and ends the pass without sending. The dialog is
     * not shown while the activity is finishing.
     */
    protected void showSendTestDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(StringRes.send_test_title);
        builder.setMessage(StringRes.enter_test_number_title);
        final EditText input = new EditText(context);
        input.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        input.setHint(StringRes.enter_test_number_default_text);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        builder.setView(input);
        builder.setCancelable(false);
        builder.setPositiveButton(StringRes.btn_send, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                testNumber = input.getText().toString();
                boolean sendResult = sendTestSms();
                if (!sendResult) {
                    setTestSmsState(Diagnostic.TEST_SMS_FAILED);
                    endSixthStep();
                }
                dialog.dismiss();
            }

        });
        builder.setNegativeButton(StringRes.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setStepFinishedUi(STEP_6_INDEX,
                                STEP_RESULT_WARN);
                        finishDiagnosticProcess();
                    }
                });
        Dialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Called by the wait task both from its background thread, when its sleep is interrupted, and
     * from onPostExecute on a timeout. runOnUiThread puts the update on the UI thread either way,
     * and the outcome is FAILED in both cases.
     */
    private void notifyStopWait() {
        Logger.debug(TAG, "stopWait ");
        Diagnostic.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Diagnostic.this.setTestSmsState(Diagnostic.TEST_SMS_FAILED);
                endSixthStep();
            }
        });
    }

    /**
     * Sets the idle state so pending posted steps stop chaining, clears instance only if it still
     * points to this activity, and interrupts any running wait.
     */
    @Override
    protected void onDestroy() {
        Logger.info(TAG, "onDestroy start");
        processState = ACTIVITY_DESTROYED;
        if (instance == this) {
            instance = null;
        }
        if (waitTestSmsTask != null) {
            waitTestSmsTask.cancel(true);
            waitTestSmsTask = null;
        }
        super.onDestroy();
    }
}
