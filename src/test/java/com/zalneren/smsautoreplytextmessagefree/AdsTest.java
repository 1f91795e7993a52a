/*
 * Robolectric tests of AdsViewModel on a bare Activity. The banner is placed into a given
 * FrameLayout. The interstitial becomes ready only on the fifth preload request, and showing it
 * before then opens no dialog.
 */
package com.zalneren.smsautoreplytextmessagefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.viewmodel2.AdsViewModel;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void bannerShowsTheAdPlaceholder() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout bannerPlace = new FrameLayout(activity);
        new AdsViewModel(RuntimeEnvironment.getApplication()).showBanner(activity, bannerPlace);
        // Runs the work queued on the main looper so the banner is in place before the checks.
        ShadowLooper.idleMainLooper();
        AdView banner = (AdView) bannerPlace.getChildAt(0);
        // The banner is the place's first child, and its own first child is a TextView reading
        // "Ad".
        assertEquals("Ad", ((TextView) banner.getChildAt(0)).getText().toString());
    }

    @Test
    public void interstitialShowsFromTheFifthRequestAfterInstall() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdsViewModel ads = new AdsViewModel(RuntimeEnvironment.getApplication());
        // Requests one to four all report not ready.
        for (int request = 0; request < 4; request++) {
            assertTrue(!ads.preloadInterstitial(activity));
        }
        ads.showInterstitial(activity);
        ShadowLooper.idleMainLooper();
        // showInterstitial while not ready opens no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        // The fifth request reports ready, and after idling the ad is a showing dialog.
        assertTrue(ads.preloadInterstitial(activity));
        ShadowLooper.idleMainLooper();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertNotNull(ad);
        assertTrue(ad.isShowing());
    }
}
