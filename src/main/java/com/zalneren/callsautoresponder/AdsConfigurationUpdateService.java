/*
 * Loads the ads configuration off the main thread as a JobIntentService and hands the result to
 * UpdateAdsReceiver. startConfigUpdate enqueues an intent with the load action. onCreate stores
 * the application context and initializes ads before onHandleWork runs, and that work reads the
 * same context field. onHandleWork skips the load when ads are disabled, and otherwise asks
 * AdManager to fetch from the URL in the string resource.
 */
package com.zalneren.callsautoresponder;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import shared.core.ads.AdManager;
import shared.core.ads.OnConfigErrorListener;
import shared.core.ads.OnConfigLoadedListener;
import logging.Logger;
import com.zalneren.callsautoresponder.setup.AdsInitializer;
import com.zalneren.callsautoresponder.data.AppSettings;

/**
 * Service that loads the ads configuration and passes the result to UpdateAdsReceiver.
 */
public class AdsConfigurationUpdateService extends JobIntentService {
	
	private static final String ACTION_UPDATE_ADS = "load_ads_config";
	
	/**
	 * JobIntentService needs one fixed job ID per service class, and every enqueue here reuses it,
	 * so it must not clash with other job IDs in the app.
	 */
	private static final int JOB_ID = 120021;

	protected Context applicationContext;
	
	public static void startConfigUpdate(final Context context) {
		
		Logger.debug("AdsConfigurationUpdateService", "AdsConfigurationUpdateService.loadAdsConfiguration");
		
		final Intent intent = new Intent();
		intent.setAction(ACTION_UPDATE_ADS);
		enqueueWork(context, intent);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = getApplicationContext();
		AdsInitializer.init(applicationContext);
	}
	
	private static void enqueueWork(Context context, Intent intent) {
		enqueueWork(context, AdsConfigurationUpdateService.class, JOB_ID, intent);
	}

	@Override
	protected void onHandleWork( Intent intent) {
		// A null intent ends the work with no load and no receiver update.
		if(intent == null) return;
		
		String action = intent.getAction();
		Logger.debug("AdsConfigurationUpdateService", "onHandleIntent dynamic update ads action : "+action);
		
		if (ACTION_UPDATE_ADS.equals(action)) {
			if(AppSettings.isAdsDisabled(applicationContext)) {
				Logger.debug("AdsConfigurationUpdateService", "Ads disabled. Return."); 
				return;			
			}
			
			final AdManager adManager = AdManager.getInstance(applicationContext);
			
			final String url = applicationContext.getResources().getString(R.string.ads_configuration_url);
			Logger.debug("AdsConfigurationUpdateService", "onHandleIntent url="+url); 
			
			adManager.loadConfig(url, new OnConfigLoadedListener() {

				@Override
				public void onLoaded() {
					UpdateAdsReceiver.update(applicationContext, adManager.getUpdatedConfig());
				}
			}, new OnConfigErrorListener() {
				
				@Override
				public void onError() {
					// When the load fails, the receiver still gets a configuration: the cached one
					// in place of the updated one.
					UpdateAdsReceiver.update(applicationContext, adManager.getCachedConfig());
				}
			});
		}
	}	
	
}
