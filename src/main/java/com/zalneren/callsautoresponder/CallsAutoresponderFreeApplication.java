/*
 * Application class for the free build. On creation it marks the app as the free version and
 * starts logging. Unless the user has the ad-free preference, it reads four AdMob identifiers from
 * string resources and hands them to the shared AdsManager, each one keyed by the AdMob provider
 * name. On upgrade it runs the parent logic first and then, when the version passed in is zero,
 * schedules the promo notification work.
 */
package com.zalneren.callsautoresponder;

import android.content.Context;

import app.core.SettingsHandler;

import com.zalneren.callsautoresponder.callreceiver.PromoNotificationWorker;

import com.zalneren.smsautoreplytextmessagefree.R;

import java.util.HashMap;

import logging.Logger;

import ads.AdsManager;

import adconfig.AdsConfig;

import prefs.AppPrefs;

public class CallsAutoresponderFreeApplication extends CallsAutoresponderApplication {
    /**
     * Each of the four maps holds a single entry keyed by AdsConfig.getAdmobProvider(), so the ads
     * manager gets a per-provider id table for the app, banner, interstitial and rewarded ads in
     * which only the AdMob provider is filled.
     */
    private void loadAdConfig(Context context) {
        String admobAppId = context.getResources().getString(R.string.admob_app_id);
        String admobMediationUnitId = context.getResources().getString(R.string.admob_mediation_unit_id);
        String admobInterstitialId = context.getResources().getString(R.string.admob_mediation_interstatial_app_id);
        String admobRewardFullScreenId = context.getResources().getString(R.string.admob_full_screen_reward_id);
        Logger.log("CallsAutoresponderFreeApplication", "Load applay ads configaration admobAppId=" + admobAppId
            + " admobMediationUnitId=" + admobMediationUnitId + " admobMediationInterstatialAppId=" + admobInterstitialId
            + " admobRewardFullScreenId=" + admobRewardFullScreenId);
        HashMap<String, String> admobIds = new HashMap<>();
        admobIds.put(AdsConfig.getAdmobProvider(), admobAppId);
        HashMap<String, String> admobUnitIds = new HashMap<>();
        admobUnitIds.put(AdsConfig.getAdmobProvider(), admobMediationUnitId);
        HashMap<String, String> admobInterstitialIds = new HashMap<>();
        admobInterstitialIds.put(AdsConfig.getAdmobProvider(), admobInterstitialId);
        HashMap<String, String> admobRewardedIds = new HashMap<>();
        admobRewardedIds.put(AdsConfig.getAdmobProvider(), admobRewardFullScreenId);
        AdsManager.getInstance(context).setAdIds(admobIds, admobUnitIds, admobInterstitialIds, admobRewardedIds);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The flag is set only after the parent's onCreate has returned, so anything the parent
        // runs during its own onCreate still sees the earlier value.
        freeVersion = true;
        Context context = getApplicationContext();
        Logger.init(context);
        // The ad-free check runs once per application start; when it is true, AdsManager receives
        // no ids from here.
        if (!AppPrefs.isAdFree(context)) {
            loadAdConfig(context);
        }
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
    }


    @Override
    protected void onUpgrade(SettingsHandler settingsHandler, int version,
                                        int patchVersionCode) {
        // The parent upgrade runs before the promo scheduling, so the settings handler has already
        // been processed when the version check happens.
        super.onUpgrade(settingsHandler, version, patchVersionCode);
        // The promo notifications count their days from the install, so only the first start schedules them.
        if (version == 0) {
            PromoNotificationWorker.companion.schedulePromoWorks(this);
        }
    }
}
