/*
 * Sends app events (free-form messages, single log lines, the whole stored log history, login
 * details, purchase records and install referrals) to the server as form-field maps through
 * RemoteLoader, on a background work queue. The static start methods pack fields into Intent
 * extras under an action string and enqueue them with job id 1000. onHandleWork branches on that
 * action, reads the same extra keys back and posts to one endpoint per action, using the
 * application context captured in onCreate. The bulk log path walks the log repository's cursor,
 * sends each row while updating a progress notification, then broadcasts a finish event and clears
 * the stored logs.
 */
package com.zalneren.callsautoresponder.service;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.telephony.TelephonyManager;

import androidx.core.app.JobIntentService;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.Purchase;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;

import network.RemoteLoader;
import logging.Logger;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import notification.NotificationHelper;

import java.util.HashMap;
import java.util.Map;

public class ServerRequestService extends JobIntentService {


	/**
	 * These strings pick the branch in onHandleWork, and each branch reads extras under the same
	 * keys its start method writes, so a renamed key must change on both sides.
	 */
	final static String ACTION_LOG = "log";
	final static String ACTION_MESSAGE = "message";
	final static String ACTION_LOGIN_INFO = "login";
    final static String ACTION_SEND_LOGS = "all_logs";
    final static String ACTION_PURCHASE_INFO = "purchase";
    final static String ACTION_INSTALL_REF = "install_ref";

	/**
	 * Set in onCreate, which JobIntentService runs before any onHandleWork, and shared by device
	 * info, RemoteLoader and the notification helper.
	 */
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

    public static void startLog(Context context, String deviceId, String log) {
        Intent intent = new Intent(context, ServerRequestService.class);
        intent.putExtra("deviceID", deviceId);
        intent.putExtra("log", log);
        intent.setAction(ACTION_LOG);
        enqueue(context, intent);
    }

    public static void startMessage(Context context, String type, String text) {

        Intent intent = new Intent(context, ServerRequestService.class);
		intent.putExtra("type", type);
		intent.putExtra("text", text);
        intent.setAction(ACTION_MESSAGE);
        enqueue(context, intent);

    }

	/**
	 * Only the first product id is sent as sku, and get(0) throws if the purchase lists no
	 * products. The purchase time stays a long in the Intent and becomes a decimal string only
	 * when the request map is built.
	 */
	public static void startPurchase(Context context, String affiliateId, Purchase purchaseData, String item_type) {
		if (Logger.enabled) Logger.info("ServerRequestService", "sendPurchaseToServer affilateId=" + affiliateId + " orderId=" + purchaseData.getOrderId());
		Intent intent = new Intent(context, ServerRequestService.class);
		intent.putExtra("affilate_id", affiliateId);
		intent.putExtra("item_type", item_type);
		intent.putExtra("order_id", purchaseData.getOrderId());
		intent.putExtra("package_name", purchaseData.getPackageName());
		intent.putExtra("sku", purchaseData.getProducts().get(0));
		intent.putExtra("token", purchaseData.getPurchaseToken());
		intent.putExtra("signature", purchaseData.getSignature());
		intent.putExtra("purchase_time", purchaseData.getPurchaseTime());
		intent.setAction(ACTION_PURCHASE_INFO);
		enqueue(context, intent);
	}

    @Override
    protected void onHandleWork(Intent intent) {

		// A null or unrecognised action matches no branch, so the work item finishes without
		// sending anything.
		String action = intent.getAction();

		if (ACTION_MESSAGE.equals(action)) {

			String type = intent.getStringExtra("type");
			String text = intent.getStringExtra("text");

			if (Logger.enabled) Logger.info("ServerRequestService", "server REQ ACTION_MESSAGE" + " : type=" + type + " text=" + text);

			Map<String, String> request = new HashMap<String, String>(3);
			request.put("type", type);
			request.put("deviceInfo", CallsAutoresponderApplication.getDeviceInfo(context));
			request.put("text", text);

			RemoteLoader.getInstance(context).sendRequest("https://reports.example/report.php", request, true);

		}  else if (ACTION_LOG.equals(action)) {

            String deviceId = intent.getStringExtra("deviceID");
            String log = intent.getStringExtra("log");
            sendLog(deviceId, log);

        } else if (ACTION_SEND_LOGS.equals(action)) {

            // Reads the same deviceID extra key as the single-log branch, and every row is tagged
            // with this one id.
            String deviceId = intent.getStringExtra("deviceID");
            sendAllLogs(deviceId);

            // Waits one second after the last row is sent before announcing completion; an
            // interrupt only cuts the wait short.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }

            // Listeners are notified before the logs are cleared. clearLogs runs however many rows
            // were sent, because sendAllLogs catches its own exceptions.
            sendFinishBroadcast();

            CallsAutoresponderApplication.getInstance().getLogsRepository().clearLogs();

        } else if (ACTION_LOGIN_INFO.equals(action)) {

			String fbAccountId = intent.getStringExtra("idfb");
			String phoneNumber = intent.getStringExtra("clientid");

			if (Logger.enabled) Logger.info("ServerRequestService", "server REQ ACTION_LOGIN_INFO" + " : fbAccountId=" + fbAccountId + " phoneNumber=" + phoneNumber);

			Map<String, String> request = new HashMap<String, String>(3);
			request.put("deviceInfo", CallsAutoresponderApplication.getDeviceInfo(context));
			request.put("idfb", fbAccountId);
			request.put("clientid", phoneNumber);

			RemoteLoader.getInstance(context).sendRequest("https://reports.example/fblogin.php", request, false);

		} else if (ACTION_PURCHASE_INFO.equals(action)) {

			String affiliateId = intent.getStringExtra("affilate_id");
			String item_type = intent.getStringExtra("item_type");
			String order_id = intent.getStringExtra("order_id");
			String package_name = intent.getStringExtra("package_name");
			String sku = intent.getStringExtra("sku");
			String token = intent.getStringExtra("token");
			String signature = intent.getStringExtra("signature");
			long purchaseTime = intent.getLongExtra("purchase_time", 0);

			if (Logger.enabled) Logger.info("ServerRequestService", "server REQ ACTION_PURCHASE_INFO" + " : affilateId=" + affiliateId + " sku=" + sku);

			// Three is only the starting capacity; the eight entries below make the map grow.
			Map<String, String> request = new HashMap<String, String>(3);
			request.put("affilate_id", affiliateId);
			request.put("item_type", item_type);
			request.put("order_id", order_id);
			request.put("package_name", package_name);
			request.put("sku", sku);
			request.put("token", token);
			request.put("signature", signature);
			// If the extra is absent, getLongExtra falls back to 0, so "0" is sent.
			request.put("purchase_time", String.valueOf(purchaseTime));

			RemoteLoader.getInstance(context).sendRequest("https://reports.example/save_purchase.php", request, true);

		} else if (ACTION_INSTALL_REF.equals(action)) {

            TelephonyManager telephonyManager = (TelephonyManager) this.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE granted, the branch returns before building a request, so
            // no install referral is posted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            String deviceId = "";
            String invitationId = intent.getStringExtra("invitation_id");

			if (Logger.enabled) Logger.info("ServerRequestService", "server REQ ACTION_INSTALL_REF" + " : deviceId=" + deviceId + " invitationId=" + invitationId);

			Map<String, String> request = new HashMap<String, String>(3);
			request.put("invitation_id", invitationId);
			// Taken from the application context, so it is this app's own package name.
			request.put("package_name", context.getPackageName());
			request.put("device_id", deviceId);

			RemoteLoader.getInstance(context).sendRequest("https://reports.example/install_ref.php", request, true);

		}

    }

    private static void enqueue(Context context, Intent work) {
        // All work for this service shares job id 1000, and JobIntentService hands each queued
        // Intent to onHandleWork one at a time on a background thread.
        enqueueWork(context, ServerRequestService.class, 1000, work);
    }

    /**
     * Posts one request per log entry, so a bulk upload of n rows makes n separate requests.
     */
    private void sendLog(String deviceId, String log) {
        Map<String, String> request = new HashMap<String, String>(3);
        request.put("deviceID", deviceId);
        request.put("log", log);

        RemoteLoader.getInstance(context).sendRequest("https://reports.example/log2.php", request, false);
    }

    private void sendAllLogs(String deviceId) {

        NotificationHelper notHelper = NotificationHelper.getInstance(context);
        Cursor cursor = null;
        try {
            cursor = CallsAutoresponderApplication.getInstance().getLogsRepository().getLogsCursor();
            if (cursor != null) {

                // The row count is both the progress total and the denominator shown in each
                // update.
                int count = cursor.getCount();
                notHelper.showProgress(count);

                int i = 0;
                while (cursor.moveToNext()) {
                    // Column index 1 is assumed to hold the log text, which depends on the column
                    // order of the repository's query.
                    String logEntry = cursor.getString(1);
                    sendLog(deviceId, logEntry);
                    // Updates only on every fifth row and reports i + 1. For 12 rows the updates
                    // show 1, 6 and 11 of 12.
                    if (i % 5 == 0) {
                        notHelper.updateProgress(i + 1, count);
                    }
                    i++;
                }
            }

        } catch (Exception e) {
            new StringBuilder().append("Exception ").append(e.getMessage());
        } finally {
            // Runs whether the loop completes or throws, so the progress notification is hidden
            // and the cursor closed on every path, including a null cursor, where showProgress was
            // never called.
            notHelper.hideProgress();
            if (cursor != null) cursor.close();
        }
    }

    private void sendFinishBroadcast() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action string receive it.
        Intent in = new Intent("com.zalneren.callsautoresponder.SERVER_REQUEST_FINISH");
        LocalBroadcastManager.getInstance(this).sendBroadcast(in);
    }


}
