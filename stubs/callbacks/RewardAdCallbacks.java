/* Stand-in for the reward-ad callbacks of the ad layer (see ads.AdsManager). */
package callbacks;

public interface RewardAdCallbacks {
    interface AdLoadListener {
        void onAdFailedToLoad();

        void onAdLoaded();
    }

    interface RewardAdListener {
        void onAdDismissed();

        void onAdFailedToShow();

        void onUserEarnedReward(int rewardAmount, String rewardType);

        void onAdShown();
    }
}
