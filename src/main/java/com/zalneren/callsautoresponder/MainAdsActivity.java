/*
 * Main screen of the free build, which adds ads on top of MainActivity. initialize() starts
 * Firebase Remote Config before the parent's own initialization runs. onCreate reads the "showAds"
 * flag and, unless the user is ad-free or the screen was opened from a promo notification, gets
 * the shared AdsManager and starts loading ads. Pause, resume and destroy are forwarded to the
 * manager. Each qualifying resume posts a delayed full-screen preload, and only the first run of
 * that preload also tries to show the ad, gated by the adRequested flag.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalneren.callsautoresponder.screen.MainActivity;

import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;

import ads.AdsManager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import prefs.AppPrefs;

public class MainAdsActivity extends MainActivity {
    private AdsManager adsManager;
    /**
     * Kept so the posted Runnable can pass the activity to the ads manager, because inside the
     * anonymous class `this` is the Runnable.
     */
    private MainAdsActivity mainActivity;
    private boolean adShown = false;
    private boolean adRequested = false;
    private boolean showAdsEnabled = false;
    private FirebaseRemoteConfig remoteConfig;

    @Override
    protected int getLayoutResId() {
        return R.layout.main_with_ad;
    }

    private void initFirebaseRemoteConfig() {
        Logger.debug("MainAdsActivity", "initFirebaseRemoteConfig");
        FirebaseApp.initializeApp(this);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values are reused for at least 36000 seconds (ten hours) before a new fetch, and
        // the XML defaults apply until a fetch has been activated.
        FirebaseRemoteConfigSettings setting = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(36000).build();
        remoteConfig.setConfigSettingsAsync(setting);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate();

    }

    @Override
    protected boolean initialize(Bundle savedInstanceState) {
        initFirebaseRemoteConfig();
        return super.initialize(savedInstanceState);
    }

    protected void showFullScreenAd() {
        if (adsManager == null) {
            return;
        }
        // If the manager reports the ad as shown, adShown is cleared so a later resume can preload
        // again; otherwise a new full-screen load starts and any exception it throws is ignored.
        boolean isAdShown = adsManager.showFullScreen(this);
        if (isAdShown) {
            adShown = false;
        } else {
            try {
                adsManager.loadFullScreen(this);
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        // When the screen opens from a promo notification, showAdsEnabled stays false, so this
        // instance neither loads ads here nor preloads them in onResume.
        boolean promoNotification = getIntent().getBooleanExtra("promoNotification", false);
        if (!promoNotification) {
            showAdsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("showAds");
        }
        if (showAdsEnabled && !AppPrefs.isAdFree(context) && !promoNotification) {
            adsManager = AdsManager.getInstance(this);
            adsManager.load(this);
            adRequested = false;
        }
    }

    @Override
    protected void onDestroy() {
        if (adsManager != null) {
            adsManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        if (adsManager != null) {
            adsManager.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adsManager != null) {
            adsManager.resume();
        }
        // adRequested is false after onCreate, so every resume before the first posted preload has
        // run schedules another preload.
        if (showAdsEnabled && !AppPrefs.isAdFree(context) && !adShown && !adRequested) {
            try {
                preloadFullScreenAd();
            } catch (Exception e) {
            }
        }
    }

    protected void preloadFullScreenAd() {
        // Runs 200 ms later on the activity handler. adShown takes the result of the load, and
        // only the run that finds adRequested false sets it and calls showFullScreenAd straight
        // away.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (adsManager != null) {
                    adShown = adsManager.loadFullScreen(mainActivity);
                    if (!adRequested) {
                        // the first preload also tries to show the ad
                        adRequested = true;
                        showFullScreenAd();
                    }
                }
            }
        }, 200);
    }

}
