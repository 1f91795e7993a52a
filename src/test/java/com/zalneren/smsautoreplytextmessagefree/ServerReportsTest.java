/*
 * Drives the app's report and debug-mode screens under Robolectric and checks what a local report
 * server receives from each. Before every test the server starts on a free port, the saved server
 * URL is pointed at it and the recorded work is cleared. Teardown stops the server, turns the
 * debug-log setting off, stops the logger's server log and closes the database, so no state
 * reaches the next test. Screens are opened by clicking their group in the main activity's drawer.
 * Work queued for JobIntentService is captured by a shadow scheduler and replayed by hand, as are
 * WriteLogService starts, and helpers poll the server, database or screen until the expected data
 * shows.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel2.FlashLogEvent;
import app.viewmodel2.FlashLogState;
import app.viewmodel2.PromoCodeViewModel;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.callsautoresponder.MainAdsActivity;
import com.zalneren.callsautoresponder.db.CallsAutoresponderDataBase;
import com.zalneren.callsautoresponder.screen.About;
import com.zalneren.callsautoresponder.screen.BugReport;
import com.zalneren.callsautoresponder.screen.FeatureRequest;
import com.zalneren.callsautoresponder.service.ServerRequestService;
import com.zalneren.callsautoresponder.service.WriteLogService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import app.core.MenuData;
import app.core.SettingsHandler;
import logging.Logger;
import network.RemoteLoader;
import server.ReportServer;

/** Reports to the report server (the stand-in in stubs/server, on a free port of this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerReportsTest.WorkRecorder.class)
public class ServerReportsTest {
    /**
     * Gives each test its own directory for the server's received uploads and for the log file the
     * debug screen saves; it is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Set in startServer before each test and stopped in the teardown; all await calls read from
     * it.
     */
    private ReportServer server;

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        /**
         * Static so tests can read it without reaching the shadow instance Robolectric creates; it
         * outlives a test, which is why startServer clears it.
         */
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            // Recording before delegating leaves the scheduler's own behaviour unchanged; the
            // stored intent is exactly what onHandleWork is later invoked with.
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; replies come from the stub data folder and
        // requests are stored in a fresh folder per test.
        server = ReportServer.start(0, new File("stubs/server/data"), folder.newFolder("received"));
        // Written under the key RemoteLoader reads, so every request the app makes in this test
        // goes to this server's base URL.
        SettingsHandler.getInstance(RuntimeEnvironment.getApplication())
                .saveString(RemoteLoader.SERVER_URL_KEY, server.getBaseUrl(), true);
        // The static list may still hold intents from an earlier test in the same run.
        WorkRecorder.work.clear();
    }

    @After
    public void stopServerAndForgetDatabase() throws Exception {
        server.stop();
        // settings and the logger outlive a test: debug mode ends with it
        SettingsHandler.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("db_server_log", false, true);
        Logger.stopServerLog();
        // Closing the database singleton makes the next test open its own instead of reusing this
        // test's connection.
        CallsAutoresponderDataBase.Companion.closeDatabase();
    }

    /** What the server has stored for a script, once count requests arrived (or 10 s passed). */
    static List<Map<String, String>> await(ReportServer server, String script, int count) throws Exception {
        // At most 100 rounds of 100 ms, about 10 s; idling the main looper each round lets
        // callbacks the app posted run. With fewer requests than count it still returns what
        // arrived, and with count 0 it returns at once.
        for (int i = 0; i < 100 && server.received(script).size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return server.received(script);
    }

    /**
     * Opens a screen the way a user would: builds the main activity, clicks the drawer group whose
     * open-screen value matches the class name, then builds the screen from the intent that click
     * started.
     */
    static <T extends Activity> T openFromDrawer(Class<T> screen) {
        MainAdsActivity main = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        // Idling lets the drawer's menu adapter be filled before its groups are read.
        ShadowLooper.idleMainLooper();
        ExpandableListView menu = main.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (screen.getName().equals(((MenuData) adapter.getGroup(i)).getOpenScreen())) {
                menu.performItemClick(null, i, adapter.getGroupId(i));
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        // Building from the started intent hands the screen any extras the drawer put into it.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static Activity send(Class<? extends Activity> screen, String email, String message) {
        Activity activity = openFromDrawer(screen);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        // The activity is returned so callers can check whether sending closed it.
        activity.findViewById(R.id.btn_send).performClick();
        return activity;
    }

    @Test
    public void bugReportAndFeatureRequestReachTheServerWithTheirText() throws Exception {
        // An empty email does not block sending; the screen finishes after the send.
        assertTrue(send(BugReport.class, "", "The reply goes out twice").isFinishing());
        send(FeatureRequest.class, "me@example.com", "Reply to missed video calls");
        Map<String, String> texts = new HashMap<>();
        for (Map<String, String> report : await(server, "report", 2)) {
            texts.put(report.get("type"), report.get("text"));
            assertTrue(report.get("deviceInfo").contains(RuntimeEnvironment.getApplication().getPackageName()));
        }
        assertEquals("The reply goes out twice", texts.get("bug"));
        // With an email the text is prefixed by a leading space, "email:" and the address before
        // the message; without one, as for the bug above, only the message is sent.
        assertEquals(" email: me@example.com Reply to missed video calls", texts.get("feature"));
    }

    @Test
    public void emptyReportIsNotSent() throws Exception {
        // The screen finishes even though the empty message is not sent.
        assertTrue(send(BugReport.class, "me@example.com", "").isFinishing());
        send(FeatureRequest.class, "", "Reply to missed video calls");
        List<Map<String, String>> reports = await(server, "report", 1);
        // await returns once the feature report is stored, so exactly one stored report of type
        // feature shows the empty bug report was not posted before it.
        assertEquals(1, reports.size());
        assertEquals("feature", reports.get(0).get("type"));
    }

    @Test
    public void serviceReportsALogLineAMessageAndAPurchase() throws Exception {
        // These start calls only enqueue work through the recorder; nothing reaches the server
        // until onHandleWork runs below.
        ServerRequestService.startLog(RuntimeEnvironment.getApplication(), "device-1", "profile started");
        ServerRequestService.startMessage(RuntimeEnvironment.getApplication(), "bug", "no reply on Sunday");
        ServerRequestService.startPurchase(RuntimeEnvironment.getApplication(), "partner",
                new Purchase("smsautoreply.all.inone", "token-1", 1000L), "inapp");
        ServerRequestService service = Robolectric.buildService(ServerRequestService.class).create().get();
        // onHandleWork is protected in JobIntentService, so it is called through reflection, once
        // per recorded intent in the order they were enqueued.
        Method onHandleWork = ServerRequestService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (Intent work : WorkRecorder.work) {
            onHandleWork.invoke(service, work);
        }

        Map<String, String> log = await(server, "log2", 1).get(0);
        assertEquals("device-1", log.get("deviceID"));
        assertEquals("profile started", log.get("log"));
        Map<String, String> message = await(server, "report", 1).get(0);
        assertEquals("bug", message.get("type"));
        assertEquals("no reply on Sunday", message.get("text"));
        Map<String, String> purchase = await(server, "save_purchase", 1).get(0);
        assertEquals("partner", purchase.get("affilate_id"));
        assertEquals("smsautoreply.all.inone", purchase.get("sku"));
        assertEquals("token-1", purchase.get("token"));
        // The long purchase time 1000 arrives at the server as the decimal string "1000".
        assertEquals("1000", purchase.get("purchase_time"));
    }

    /** The log lines in the database (read off the main thread, as Room wants). */
    private static List<String> logLines() throws Exception {
        // Room refuses queries on the main thread, so the read runs on a new thread; get blocks
        // until it ends and rethrows any failure wrapped in an ExecutionException. Each row
        // contributes its column at index 1.
        FutureTask<List<String>> read = new FutureTask<>(() -> {
            List<String> lines = new ArrayList<>();
            CallsAutoresponderApplication app = (CallsAutoresponderApplication) RuntimeEnvironment.getApplication();
            try (Cursor cursor = app.getLogsRepository().getLogsCursor()) {
                while (cursor.moveToNext()) lines.add(cursor.getString(1));
            }
            return lines;
        });
        new Thread(read).start();
        return read.get();
    }

    private static About tapVersionSevenTimes() {
        About about = openFromDrawer(About.class);
        TextView version = about.findViewById(R.id.about_version_number);
        // The version label reads "1.0", the same version that appears in the debug start log
        // line.
        assertEquals("1.0", version.getText().toString());
        // Seven taps on the version label open the debug-mode dialog that confirmDebugDialog fills
        // in.
        for (int i = 0; i < 7; i++) {
            version.performClick();
        }
        return about;
    }

    private static void confirmDebugDialog(String name, String email, String description) {
        // The latest dialog is the one opened by the seventh tap; its three fields are filled
        // before confirming.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.debug_user_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.debug_user_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.bug_description)).setText(description);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the positive button posted, such as showing the debug layout or an
        // alert.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void debugModeFromAboutKeepsTheLogInTheDatabaseAndSavesItToAFile() throws Exception {
        About about = tapVersionSevenTimes();
        confirmDebugDialog("Jo Doe", "jo@example.com", "No reply to WhatsApp");
        assertEquals(View.VISIBLE, about.findViewById(R.id.debug_layout).getVisibility());
        // no button there without an action
        assertNull(about.findViewById(R.id.btn_send_log));
        // Turning debug mode on posts a report whose text carries the entered description.
        assertTrue(await(server, "report", 1).get(0).get("text").contains("bugDescription=No reply to WhatsApp"));

        // the lines logged while debug mode is on go to the database through WriteLogService
        String startLine = "Start Debug Mode: appVersion=1.0 userName=Jo_Doe";
        // The space in the entered user name appears as an underscore in the start line.
        writeStartedLogLines(startLine);

        // saving the log: the file picked gets the lines, and debug mode ends
        about.findViewById(R.id.btn_flash_log_to_file).performClick();
        // Saving first asks for a target through a create-document picker; the test answers with a
        // file URI of a temporary file.
        Intent picker = shadowOf(about).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
        File file = folder.newFile("log.txt");
        shadowOf(about).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The file is written asynchronously, so it is reread for up to about 10 s until it holds
        // the start line.
        for (int i = 0; i < 100 && !new String(Files.readAllBytes(file.toPath())).contains(startLine); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains(startLine));
        // Debug mode ends after the save; up to about 5 s is allowed for the layout to hide.
        for (int i = 0; i < 50 && about.findViewById(R.id.debug_layout).getVisibility() != View.GONE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(View.GONE, about.findViewById(R.id.debug_layout).getVisibility());
        // saving reaches its done state, not its error
        LiveData<FlashLogEvent> saved = new ViewModelProvider(about, PromoCodeViewModel.Factory.create((CallsAutoresponderApplication) about.getApplication()))
                .get(PromoCodeViewModel.class).getStatus();
        // A ViewModelProvider on the same activity returns the view model the screen already
        // holds, so this status is the screen's; the loop waits while it is still NONE.
        for (int i = 0; i < 50 && saved.getValue().getItemState() == FlashLogState.NONE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(FlashLogState.DONE, saved.getValue().getItemState());
        // the outcome stays on screen, not replaced by the debug-mode-off message
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView shown = about.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(about.getString(R.string.flash_log_sucess), shown.getText().toString());
    }

    /** Runs the log writes started so far, until the database holds a line starting so. */
    private static void writeStartedLogLines(String line) throws Exception {
        // One service instance handles every queued start, each with a rising start id as the
        // system would assign.
        WriteLogService writer = Robolectric.buildService(WriteLogService.class).create().get();
        Intent started;
        // getNextStartedService removes each intent from the queue; starts of other services are
        // skipped.
        for (int id = 1; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; id++) {
            if (WriteLogService.class.getName().equals(started.getComponent().getClassName())) {
                writer.onStartCommand(started, 0, id);
            }
        }
        // Database writes finish off the main thread, so the read is repeated for up to about 10
        // s; startsWith allows text after the expected prefix.
        for (int i = 0; i < 100 && logLines().stream().noneMatch(l -> l.startsWith(line)); i++) {
            Thread.sleep(100);
        }
        assertTrue(logLines().stream().anyMatch(l -> l.startsWith(line)));
    }

    @Test
    public void debugModeTurnedOffUploadsTheLogLines() throws Exception {
        About about = tapVersionSevenTimes();
        confirmDebugDialog("Jo Doe", "jo@example.com", "No reply to WhatsApp");
        String startLine = "Start Debug Mode: appVersion=1.0 userName=Jo_Doe";
        writeStartedLogLines(startLine);
        // The saved user name begins with the underscored name and may carry more; it is the
        // deviceID the uploaded log lines must carry.
        String user = SettingsHandler.getInstance(about).getString("debug_user_name", null);
        assertTrue(user.startsWith("Jo_Doe"));

        about.findViewById(R.id.btn_debug_turn_off).performClick();
        // Waits until the server holds as many log uploads as there are lines in the database at
        // that moment.
        List<Map<String, String>> sent = await(server, "log2", logLines().size());
        assertTrue(sent.stream().anyMatch(log -> log.get("log").startsWith(startLine) && user.equals(log.get("deviceID"))));
        assertEquals(View.GONE, about.findViewById(R.id.debug_layout).getVisibility());
    }

    @Test
    public void debugModeWithoutNameEmailAndDescriptionIsRefusedWithItsMessage() throws Exception {
        About about = tapVersionSevenTimes();
        // The email is left empty, so debug mode is refused.
        confirmDebugDialog("Jo Doe", "", "No reply to WhatsApp");
        // The refusal is shown by a dialog fragment tagged alertdialog, whose arguments carry the
        // message's string resource id.
        Fragment alert = about.getSupportFragmentManager().findFragmentByTag("alertdialog");
        assertEquals(R.string.missing_debug_data, alert.getArguments().getInt("message_id"));
        assertEquals(View.GONE, about.findViewById(R.id.debug_layout).getVisibility());
    }
}
