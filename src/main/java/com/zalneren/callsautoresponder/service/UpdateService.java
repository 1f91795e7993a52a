/*
 * Checks whether a newer release is published. checkUpdate enqueues an empty Intent under job id
 * 1002. onHandleWork fetches a version string from the URL read from resources in onCreate and
 * compares it with the installed version name. When the published version is newer, it stores the
 * "need_update" flag as true; this code only ever sets the flag, never clears it.
 */
package com.zalneren.callsautoresponder.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import androidx.core.app.JobIntentService;

import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.smsautoreplytextmessagefree.R;

import network.RemoteLoader;
import app.core.SettingsHandler;
import logging.Logger;

public class UpdateService extends JobIntentService {

	/**
	 * Both fields are filled by loadUpdateUrl during onCreate, before any work is handled.
	 */
	protected Context appContext;
	private String updateUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		loadUpdateUrl();
	}

	public static void checkUpdate(Context context) {
		if (Logger.enabled) Logger.info("UpdateService", "checkUpdate");
		Intent intent = new Intent();
		enqueue(context, intent);
	}

	/**
	 * Compares dot-separated numeric parts left to right, and the first differing part decides:
	 * "2.3.1" vs "2.4" gives true (3 < 4), and "2.10" vs "2.9" gives false (10 > 9). If all shared
	 * parts are equal, a longer market version counts as newer, so "2.3" vs "2.3.1" gives true. A
	 * null input returns false. A non-numeric part makes parseInt throw, and since true is set
	 * only just before a break, the caught exception also leaves false.
	 */
	private boolean hasNewVersion(String currentVersion, String marketVersion) {
		boolean hasNewVersion = false;
		if (currentVersion != null && marketVersion != null) {
			try {
				String[] currentVersionNumbers = currentVersion.split("\\.");
				String[] marketVersionNumbers = marketVersion.split("\\.");
				boolean versionsDiffer = false;
				for (int i = 0; i < currentVersionNumbers.length && i < marketVersionNumbers.length; i++) {
					int current = Integer.parseInt(currentVersionNumbers[i]);
					int market = Integer.parseInt(marketVersionNumbers[i]);
					if (current != market) {
						versionsDiffer = true;
						if (current > market) {
							break;
						} else if (current < market) {
							hasNewVersion = true;
							break;
						}
					}
				}

				// equal common parts: a longer market version is the newer one
				if (!versionsDiffer) {
					if (currentVersionNumbers.length < marketVersionNumbers.length) {
						hasNewVersion = true;
					}
				}

			} catch (Exception e) {
				if (Logger.enabled) Logger.error("UpdateService", "Error check new version : for current version : " + currentVersion + " market version " + marketVersion);
			}

			if (Logger.enabled) Logger.info("UpdateService", "hasNew " + "currentVersion " + currentVersion + " marketVersion "
			+ marketVersion + " return " + hasNewVersion);

		}

		return hasNewVersion;
	}

	@Override
	protected void onHandleWork(Intent intent) {

		if (Logger.enabled) Logger.info("UpdateService", "onHandleIntent check update");

		RemoteLoader remoteLoader = RemoteLoader.getInstance(appContext);
		// May come back null, which hasNewVersion treats as "no update".
		String publishedVersion = remoteLoader.loadString(updateUrl, "check_update");

		String currentVersion = CallsAutoresponderApplication.getVersionName(appContext);
		if (hasNewVersion(currentVersion, publishedVersion)) {
			SettingsHandler.getInstance(appContext).saveBoolean("need_update", true, true);
		}

	}

	private void loadUpdateUrl() {
		appContext = getApplicationContext();
		Resources res = appContext.getResources();
		updateUrl = res.getString(R.string.update_url);
		if (Logger.enabled) Logger.info("UpdateService", "Application check version url : " + updateUrl);
	}

	private static void enqueue(Context context, Intent work) {
		enqueueWork(context, UpdateService.class, 1002, work);
	}
}
