/*
 * Settings screen for the free build. It uses a container layout with room for ads and, when
 * Remote Config's "showAds" is on and the user is not ad-free, loads ads through the shared
 * AdsManager in onCreate and destroys them in onDestroy. Unlike the other ad screens, it does not
 * forward pause or resume to the manager.
 */
package com.zalneren.callsautoresponder;

import android.os.Bundle;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.zalneren.callsautoresponder.screen.Settings;

import appres.Layouts;

import ads.AdsManager;

import prefs.AppPrefs;

public class SettingsAdsActivity extends Settings {
    private AdsManager adsManager;
    private boolean adLoaded = false;
    private boolean showAdsEnabled = false;

    @Override
    protected int getContainerLayoutId() {
        return Layouts.settings_container_with_ads;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showAdsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("showAds");
        if (showAdsEnabled && !AppPrefs.isAdFree(this)) {
            adsManager = AdsManager.getInstance(this);
            adsManager.load(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (adsManager != null) {
            adsManager.destroy();
        }
        super.onDestroy();
    }
}
