package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.MainAdsActivity;
import com.zalneren.callsautoresponder.screen.BugReport;
import com.zalneren.callsautoresponder.screen.FeatureRequest;
import com.zalneren.callsautoresponder.service.ServerRequestService;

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
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.core.MenuData;
import app.core.SettingsHandler;
import network.RemoteLoader;
import server.ReportServer;

/** Reports to the report server (the stand-in in stubs/server, on a free port of this machine). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServerReportsTest.WorkRecorder.class)
public class ServerReportsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ReportServer server;

    /** Keeps the work that JobIntentService.enqueueWork hands to the job scheduler. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class WorkRecorder extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<Intent> work = new ArrayList<>();

        @Implementation
        @Override
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item.getIntent());
            return super.enqueue(job, item);
        }
    }

    @Before
    public void startServer() throws Exception {
        server = ReportServer.start(0, new File("stubs/server/data"), folder.newFolder("received"));
        SettingsHandler.getInstance(RuntimeEnvironment.getApplication())
                .saveString(RemoteLoader.SERVER_URL_KEY, server.getBaseUrl(), true);
        WorkRecorder.work.clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What the server has stored for a script, once count requests arrived (or 10 s passed). */
    static List<Map<String, String>> await(ReportServer server, String script, int count) throws Exception {
        for (int i = 0; i < 100 && server.received(script).size() < count; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return server.received(script);
    }

    static <T extends Activity> T openFromDrawer(Class<T> screen) {
        MainAdsActivity main = Robolectric.buildActivity(MainAdsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView menu = main.findViewById(R.id.menu_list);
        ExpandableListAdapter adapter = menu.getExpandableListAdapter();
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (screen.getName().equals(((MenuData) adapter.getGroup(i)).getOpenScreen())) {
                menu.performItemClick(null, i, adapter.getGroupId(i));
            }
        }
        Intent started = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static Activity send(Class<? extends Activity> screen, String email, String message) {
        Activity activity = openFromDrawer(screen);
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        ((EditText) activity.findViewById(R.id.message)).setText(message);
        activity.findViewById(R.id.btn_send).performClick();
        return activity;
    }

    @Test
    public void bugReportAndFeatureRequestReachTheServerWithTheirText() throws Exception {
        assertTrue(send(BugReport.class, "", "The reply goes out twice").isFinishing());
        send(FeatureRequest.class, "me@example.com", "Reply to missed video calls");
        Map<String, String> texts = new HashMap<>();
        for (Map<String, String> report : await(server, "report", 2)) {
            texts.put(report.get("type"), report.get("text"));
            assertTrue(report.get("deviceInfo").contains(RuntimeEnvironment.getApplication().getPackageName()));
        }
        assertEquals("The reply goes out twice", texts.get("bug"));
        assertEquals(" email: me@example.com Reply to missed video calls", texts.get("feature"));
    }

    @Test
    public void emptyReportIsNotSent() throws Exception {
        assertTrue(send(BugReport.class, "me@example.com", "").isFinishing());
        send(FeatureRequest.class, "", "Reply to missed video calls");
        List<Map<String, String>> reports = await(server, "report", 1);
        assertEquals(1, reports.size());
        assertEquals("feature", reports.get(0).get("type"));
    }

    @Test
    public void serviceReportsALogLineAMessageAndAPurchase() throws Exception {
        ServerRequestService.startLog(RuntimeEnvironment.getApplication(), "device-1", "profile started");
        ServerRequestService.startMessage(RuntimeEnvironment.getApplication(), "bug", "no reply on Sunday");
        ServerRequestService.startPurchase(RuntimeEnvironment.getApplication(), "partner",
                new Purchase("smsautoreply.all.inone", "token-1", 1000L), "inapp");
        ServerRequestService service = Robolectric.buildService(ServerRequestService.class).create().get();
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
        assertEquals("1000", purchase.get("purchase_time"));
    }
}
