/*
 * Decides from stored request counters whether to show a banner or an interstitial ad, and drives
 * the Mobile Ads SDK to load and display them. showBanner creates an AdView inside a
 * caller-supplied parent, then loadBanner initializes the SDK, sizes the banner to the screen
 * width and requests an ad; resumeBanner, pauseBanner and destroy pass lifecycle calls to that
 * view. preloadInterstitial counts a request and, if the pacing rule allows, starts an
 * asynchronous interstitial load. showInterstitial either shows the loaded ad or sets a flag so
 * the load callback shows it when it arrives. Both flows share a one-time SDK initialization
 * guarded by the initialized flag.
 */
package app.viewmodel2;

import android.app.Activity;
import android.app.Application;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewGroup;

import androidx.lifecycle.AbstractSavedStateViewModelFactory;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalneren.callsautoresponder.CallsAutoresponderApplication;
import com.zalneren.smsautoreplytextmessagefree.R;

import logging.Logger;
import app.core.SettingsHandler;

import java.util.Arrays;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AdsViewModel extends AndroidViewModel {
    /**
     * Shared factory holder; callers obtain view-model factories through createInitializer on this
     * instance.
     */
    public static final Factory FACTORY = new Factory(null);

    /**
     * Null until showBanner creates it, so each banner method checks it before use.
     */
    private AdView bannerView;
    /**
     * Set once by initMobileAds and never reset, so SDK setup runs at most once per view model.
     */
    private boolean initialized;
    /**
     * Makes showBanner act only once per view-model instance, even if later counter checks would
     * allow another banner.
     */
    private boolean tryShowBanner;

    private final SettingsHandler preferenceStore;

    /**
     * Filled by the load callback and cleared on load failure; showInterstitial reads it to choose
     * between showing now and deferring.
     */
    private InterstitialAd interstitialAd;
    /**
     * Records a show request made before the interstitial finished loading, so the load callback
     * can show it on arrival.
     */
    private boolean showFullScreenAds;

    private final String mediationUnitId;
    private final String interstitialUnitId;

    public static final class Factory {
        private Factory() {
        }

        /**
         * The marker argument is ignored; this only delegates to the private constructor.
         */
        public Factory(DefaultConstructorMarker $constructor_marker) {
            this();
        }

        /**
         * The returned factory checks its arguments for null and then builds an AdsViewModel for
         * the captured application, whatever class is requested; the unchecked cast holds only
         * when AdsViewModel is the requested class.
         */
        public final AbstractSavedStateViewModelFactory createInitializer(final CallsAutoresponderApplication context) {
            Intrinsics.checkNotNullParameter(context, "application");
            return new AbstractSavedStateViewModelFactory() {

                @Override
                @SuppressWarnings("unchecked")
                protected <T extends ViewModel> T create(String key, Class<T> modelClass, SavedStateHandle creator) {
                    Intrinsics.checkNotNullParameter(key, "key");
                    Intrinsics.checkNotNullParameter(modelClass, "modelClass");
                    Intrinsics.checkNotNullParameter(creator, "handle");
                    return (T) new AdsViewModel(context);
                }
            };
        }
    }

    /**
     * Reads both ad unit ids from string resources and takes the shared settings store, which
     * holds the request counters used by the pacing rules.
     */
    public AdsViewModel(Application application) {
        super(application);
        Intrinsics.checkNotNullParameter(application, "application");

        String string = application.getResources().getString(R.string.admob_mediation_unit_id);
        Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        this.mediationUnitId = string;
        String string2 = application.getResources().getString(R.string.admob_mediation_interstatial_app_id);
        Intrinsics.checkNotNullExpressionValue(string2, "getString(...)");
        this.interstitialUnitId = string2;
        this.preferenceStore = SettingsHandler.getInstance(application);
    }

    /**
     * Synchronized, with the flag set before initialize is called, so repeated calls from
     * loadBanner and preloadInterstitial start initialization only once.
     */
    private final synchronized void initMobileAds() {
        if (!this.initialized) {
            this.initialized = true;
            Logger.debug("AdsViewModel", "adMobInitialization");
            MobileAds.initialize(getApplication(), (InitializationStatus initializationStatus) -> {
                Intrinsics.checkNotNullParameter(initializationStatus, "it");
                Logger.debug("AdsViewModel", "AdMobProvider onInitializationComplete");
            });
            // These device ids are marked as test devices in the request configuration applied to
            // all later ad requests.
            List testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "12640E01BABC10A2439B9C3AD029D755", "228FE6B8637F459003AD95F02F5B9105");
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
            Intrinsics.checkNotNullExpressionValue(requestConfiguration, "build(...)");
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

    /**
     * Removes the banner's child views before destroying the AdView.
     */
    private final void destroyBannerView() {
        AdView adView = this.bannerView;
        if (adView != null) {
            if (adView != null) {
                adView.removeAllViews();
            }

            if (adView != null) {
                adView.destroy();
            }
        }
    }

    @Override
    protected void onCleared() {
        // Only drops the reference; releasing the AdView itself is done through destroy.
        this.bannerView = null;
        super.onCleared();
    }

    public final void destroy() {
        destroyBannerView();
    }

    /**
     * Converts the screen width from pixels to density-independent units, e.g. 1080 px at density
     * 2.75 gives 392, and asks for an anchored adaptive banner of that width in the current
     * orientation.
     */
    private final AdSize getBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        AdSize bannerAdSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
        Intrinsics.checkNotNullExpressionValue(bannerAdSize, "getCurrentOrientationAnc\u2026AdaptiveBannerAdSize(...)");
        return bannerAdSize;
    }

    /**
     * Initializes the SDK first, then applies size, listener and request to the current banner;
     * each step is skipped if no banner exists. The size is set before loadAd because the AdView
     * needs it before an ad request.
     */
    private final void loadBanner(Activity activity) {
        Logger.debug("AdsViewModel", "loadBanner");
        initMobileAds();

        AdRequest adRequest = new AdRequest.Builder().build();
        Intrinsics.checkNotNullExpressionValue(adRequest, "build(...)");

        AdSize adSize = getBannerSize(activity);
        AdView adView = this.bannerView;
        if (adView != null) {
            adView.setAdSize(adSize);
        }

        AdView adView2 = this.bannerView;
        if (adView2 != null) {
            // Success needs no handling because the view is already attached; failures are only
            // logged.
            adView2.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                    Logger.debug("AdsViewModel", "loadBanner onAdFailedToLoad " + loadAdError);
                }
            });
        }

        AdView adView3 = this.bannerView;
        if (adView3 != null) {
            adView3.loadAd(adRequest);
        }

        Logger.debug("AdsViewModel", "loadAd");
    }

    /**
     * shouldShowBanner is evaluated first, so the banner counter advances on every call, including
     * calls after a banner was already shown.
     */
    public final void showBanner(Activity activity, ViewGroup parentView) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(parentView, "parentView");
        Logger.debug("AdsViewModel", "showBanner admobMediationUnitId:" + this.mediationUnitId);
        if (shouldShowBanner() && !this.tryShowBanner) {
            this.tryShowBanner = true;
            // The AdView is built on the activity and attached to parentView before loading, so
            // the ad appears in place once it arrives.
            this.bannerView = new AdView(activity);
            AdView adView = this.bannerView;
            if (adView != null) {
                adView.setAdUnitId(this.mediationUnitId);
            }

            parentView.addView(this.bannerView);
            loadBanner(activity);
        }
    }

    public final void resumeBanner() {
        AdView adView = this.bannerView;
        if (adView != null) {
            adView.resume();
        }
    }

    public final void pauseBanner() {
        AdView adView = this.bannerView;
        if (adView != null) {
            adView.pause();
        }
    }

    /**
     * Reads the counter, decides with display quantity 2 and delay 4, then stores count + 1, so
     * each call consumes one request. Counts 0–3 give false, 4 gives true, 5 and 6 false, 7 true:
     * one show in every three requests from the fifth on.
     */
    private final boolean shouldShowFullScreen() {
        int requestCount = preferenceStore.getInt("fullscr_request_count", 0);
        boolean result = shouldShow(requestCount, 2, 4);

        preferenceStore.saveInt("fullscr_request_count", requestCount + 1, true);
        return result;
    }

    /**
     * With quantity 0 and delay 0 the result is always true; the counter is still advanced on each
     * call.
     */
    private final boolean shouldShowBanner() {
        int requestCount = preferenceStore.getInt("banner_request_count", 0);
        boolean n = shouldShow(requestCount, 0, 0);

        preferenceStore.saveInt("banner_request_count", requestCount + 1, true);
        return n;
    }

    /**
     * Requests below the delay never show; a negative quantity disables showing; zero shows every
     * time; a positive quantity N shows once per N + 1 requests, starting at the delay.
     */
    private final boolean shouldShow(int requestCount, int displayQuantity, int afterInstallDelay) {
        Logger.debug("AdsViewModel", "needShow requestCount " + requestCount + " displayQuantity " + displayQuantity + " afterInstallDelay " + afterInstallDelay);

        boolean needShow = false;
        if (requestCount < afterInstallDelay) {
            Logger.debug("AdsViewModel", "After installation delay is more than requests : " + afterInstallDelay + ">" + requestCount + "don't show");
        } else if (displayQuantity < 0) {
            Logger.debug("AdsViewModel", "Show configuration < 0. Don't show banner");
        } else if (displayQuantity == 0) {
            Logger.debug("AdsViewModel", "Show all the time. Show it");
            needShow = true;
        } else {
            // Counts from the end of the delay: with delay 4 and quantity 2, request 7 gives (7 −
            // 4) % 3 = 0, so it shows.
            int result = ((requestCount - afterInstallDelay) % (displayQuantity + 1));

            if (result == 0) {
                needShow = true;
            }
            Logger.debug("AdsViewModel", "Request count:" + requestCount + " display quantity:" + displayQuantity + " result:" + result + " needShow:" + needShow);
        }

        Logger.debug("AdsViewModel", "Need Show return " + needShow);
        return needShow;
    }

    private InterstitialAd getInterstitialAd() {
        return this.interstitialAd;
    }

    private void setInterstitialAd(InterstitialAd value) {
        this.interstitialAd = value;
    }

    private boolean isShowFullScreenAds() {
        return this.showFullScreenAds;
    }

    /**
     * If nothing is loaded yet, only the pending flag is set; the next successful load from
     * preloadInterstitial then shows the ad.
     */
    public final void showInterstitial(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Logger.info("AdsViewModel", "showFullScreen interstitial:" + this.interstitialAd);

        if (this.interstitialAd == null) {
            this.showFullScreenAds = true;
        } else {
            InterstitialAd interstitialAd = this.interstitialAd;
            if (interstitialAd != null) {
                interstitialAd.show(activity);
            }
        }
    }

    /**
     * Returns the pacing decision, not whether loading succeeded, and advances the full-screen
     * counter on every call whether or not a load starts.
     */
    public final boolean preloadInterstitial(final Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Logger.debug("AdsViewModel", "preloadAdScreen admobMediationInterstatialAppId=" + this.interstitialUnitId);
        initMobileAds();

        boolean shouldShow = shouldShowFullScreen();
        if (shouldShow) {
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                Intrinsics.checkNotNullExpressionValue(adRequest, "build(...)");
                // Loading is asynchronous; the result arrives later through one of the two
                // callbacks below.
                InterstitialAd.load(activity, this.interstitialUnitId, adRequest, new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        Intrinsics.checkNotNullParameter(interstitialAd, "interstitialAd");
                        AdsViewModel.this.setInterstitialAd(interstitialAd);
                        Logger.info("AdsViewModel", "onAdLoaded showFullScreenAds:" + AdsViewModel.this.isShowFullScreenAds());
                        if (AdsViewModel.this.isShowFullScreenAds()) {
                            AdsViewModel.this.showFullScreenAds = false;
                            InterstitialAd interstitialAd2 = AdsViewModel.this.getInterstitialAd();
                            if (interstitialAd2 != null) {
                                interstitialAd2.show(activity);
                            }
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Intrinsics.checkNotNullParameter(loadAdError, "loadAdError");
                        Logger.info("AdsViewModel", "onAdFailedToLoad " + loadAdError.getMessage());
                        AdsViewModel.this.setInterstitialAd(null);
                    }
                });
            } catch (Exception ex) {
                Logger.error("AdsViewModel", "AdMobProvider preloadAdScreen exception : " + ex.getMessage(), ex);
            }

        }
        return shouldShow;
    }
}
