/*
 * Stand-in for the ad layer over Google Mobile Ads (the SDK is not served here, and ad services are
 * not rebuilt): it keeps the ad ids it is given and never has an ad to show.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import callbacks.RewardAdCallbacks;

public class AdsManager {
    private static AdsManager instance;
    private Map<String, String> appIds;
    private Map<String, String> bannerIds;
    private Map<String, String> interstitialIds;
    private Map<String, String> rewardedIds;

    public static synchronized AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    public void setAdIds(Map<String, String> appIds, Map<String, String> bannerIds,
                         Map<String, String> interstitialIds, Map<String, String> rewardedIds) {
        this.appIds = appIds;
        this.bannerIds = bannerIds;
        this.interstitialIds = interstitialIds;
        this.rewardedIds = rewardedIds;
    }

    public void load(Activity activity) {
    }

    /** @return whether a full-screen ad is ready; never here. */
    public boolean loadFullScreen(Activity activity) {
        return false;
    }

    /** @return whether a full-screen ad was shown; never here. */
    public boolean showFullScreen(Activity activity) {
        return false;
    }

    /** A reward ad never loads here. */
    public void loadRewardAd(Context context, RewardAdCallbacks.AdLoadListener listener) {
        listener.onAdFailedToLoad();
    }

    public void showRewardAd(Activity activity, RewardAdCallbacks.RewardAdListener listener) {
        listener.onAdFailedToShow();
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
