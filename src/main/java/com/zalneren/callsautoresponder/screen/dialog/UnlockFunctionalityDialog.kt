/*
 * Shows a dialog that offers up to two paid unlock offers and an optional unlock by watching a
 * reward ad, then reports the user's choice to the hosting context. A factory packs the offer data
 * into the fragment arguments. onCreateDialog reads them back, fills or hides each section and
 * wires the buttons. Each paid button sends its offer's sku to the host's onUnlockRequested and
 * closes the dialog. The reward path starts loading the ad while the dialog is built; adLoaded and
 * rewardRequested let an early tap show the ad once it is ready, and rewardEarned decides which
 * outcome the host hears when the ad closes.
 */
package com.zalneren.callsautoresponder.screen.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import ads.AdsManager
import callbacks.RewardAdCallbacks
import com.zalneren.smsautoreplytextmessagefree.R
import logging.Logger
import app.animation.AppSession as Analytics
import app.animation.ViewUtilsKt.hideAll as hideViews

/**
 * Build instances through the factory so the arguments bundle carries the offers; onAttach
 * requires the host to implement PurchaseListener.
 */
class UnlockFunctionalityDialog : DialogFragment() {

    /**
     * The host: asked to start the purchase of the chosen offer. The reward-ad outcomes are
     * ignored unless the host takes them.
     */
    interface PurchaseListener {
        /**
         * Receives the sku of the offer whose button was tapped, just before the dialog dismisses
         * itself.
         */
        fun onUnlockRequested(sku: String)
        /**
         * Called when the reward ad closes while rewardEarned is still false.
         */
        fun onAdsClosedWithoutReward(appFeature: String) {}
        /**
         * Called when the reward ad fails to load or fails to show.
         */
        fun onCancelled() {}
        /**
         * Called when the reward ad closes after a reward was earned, right after the analytics
         * event is logged.
         */
        fun onRewardEarned(sku: String, appFeature: String) {}
    }

    /**
     * Set in onAttach; every callback goes through ?. so nothing is sent while it is null.
     */
    private var listener: PurchaseListener? = null
    /**
     * Created in onCreateDialog and used only to log the reward event.
     */
    private var analytics: Analytics? = null
    /**
     * These are read from the arguments in onCreateDialog and are null when the factory got null
     * for that offer, which hides that section.
     */
    private var unlockData: UnlockData? = null
    private var unlockParentData: UnlockData? = null
    private var unlockByAdsData: UnlockByAdsData? = null
    private var progressBar: ProgressBar? = null
    /**
     * Set by onAdLoaded; before that, a reward tap only sets rewardRequested and shows the
     * progress bar.
     */
    private var adLoaded = false
    /**
     * Records a tap made while the ad was still loading so that onAdLoaded shows the ad at once;
     * showRewardAd clears it.
     */
    private var rewardRequested = false
    private var rewardAdManager: AdsManager? = null
    /**
     * Set by onUserEarnedReward and read in onAdDismissed to choose between onRewardEarned and
     * onAdsClosedWithoutReward.
     */
    private var rewardEarned = false

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // The host context must implement PurchaseListener; if it does not, attaching fails
        // with ClassCastException.
        try {
            listener = context as PurchaseListener
        } catch (e: ClassCastException) {
            // The context doesn't implement the interface, throw exception.
            throw ClassCastException("$context must implement PurchaseListener")
        }
    }

    companion object factory {

        /**
         * Passes null for the reward offer, so no unlockByAdsFeature key is written and that
         * section is hidden.
         */
        fun newInstance(unlockFeature: UnlockData, unlockParentFeature: UnlockData): UnlockFunctionalityDialog {
            return newInstanceWithAds(unlockFeature, unlockParentFeature, null)
        }

        fun newInstanceWithAds(unlockFeature: UnlockData?, unlockParentFeature: UnlockData?, unlockByAdsFeature: UnlockByAdsData?): UnlockFunctionalityDialog {
            val fragment = UnlockFunctionalityDialog()

            val args = Bundle()
            // A null offer leaves its key absent, so getParcelable returns null in onCreateDialog.
            if (unlockFeature != null) {
                args.putParcelable("unlockFeature", unlockFeature)
            }
            if (unlockParentFeature != null) {
                args.putParcelable("unlockParentFeature", unlockParentFeature)
            }
            if (unlockByAdsFeature != null) {
                args.putParcelable("unlockByAdsFeature", unlockByAdsFeature)
            }
            // Arguments survive fragment re-creation, unlike constructor parameters, so the dialog
            // can rebuild its content from them.
            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()

        analytics = Analytics(context)

        // These keys must match the ones written in newInstanceWithAds.
        unlockData = arguments?.getParcelable("unlockFeature")
        unlockParentData = arguments?.getParcelable("unlockParentFeature")
        unlockByAdsData = arguments?.getParcelable("unlockByAdsFeature")
        // The price is put in place of the %s placeholder by plain text replacement; for example,
        // price "1.99" puts 1.99 where %s stood.
        val only_price = resources.getString(R.string.only_price)

        // Inflated with a null parent because the AlertDialog supplies the container through
        // setView.
        val view = layoutInflater.inflate(R.layout.unlock_functionality_dialog, null)
        progressBar = view.findViewById(R.id.progressBar)
        // Stays hidden until a reward tap has to wait for the ad to load.
        progressBar?.visibility = View.GONE

        // Dialog General
        val unlock_description: TextView? = view.findViewById(R.id.unlock_description)
        val unlock_price: TextView? = view.findViewById(R.id.unlock_price)
        val first_action_btn: Button = view.findViewById(R.id.first_action_btn)

        if (unlockData != null) {
            run {
                unlock_description!!.text = resources.getString(unlockData!!.descResId)
                // An empty price hides only the price line and keeps the description and button.
                if (unlockData!!.price.isEmpty()) {
                    unlock_price!!.visibility = View.GONE
                } else {
                    unlock_price!!.text =  only_price.replace("%s", unlockData!!.price)
                }
            }
        } else {
            // The !! asserts require these views to exist in the layout; setupActionButtons then
            // gets a null text id, so this button gets no click listener.
            hideViews(unlock_price!!, unlock_description!!, first_action_btn)
        }
        // Parents Dialog
        val unlock_parent_description: TextView? = view.findViewById(R.id.unlock_parent_description)
        val unlock_parent_price: TextView? = view.findViewById(R.id.unlock_parent_price)
        val second_action_btn: Button = view.findViewById(R.id.second_action_btn)

        if (unlockParentData != null) {
            run {
                unlock_parent_description!!.text = resources.getString(unlockParentData!!.descResId)
                if (unlockParentData!!.price.isEmpty()) {
                    unlock_parent_price!!.visibility = View.GONE
                } else {
                    unlock_parent_price!!.text = only_price.replace("%s", unlockParentData!!.price)
                }
            }
        } else {
            hideViews(unlock_parent_price!!, unlock_parent_description!!, second_action_btn)
        }

        // A null id makes setupActionButtons skip that button.
        val btnFirstText = unlockData?.buttonResId
        val btnSecondText = unlockParentData?.buttonResId

        setupActionButtons(view, btnFirstText, btnSecondText, first_action_btn, second_action_btn)

        //Dialog Unlock by Ads
        val reward_action_button: Button = view.findViewById(R.id.reward_action_btn)
        val unlock_by_ads_description: TextView = view.findViewById(R.id.unlock_by_ads_description)

        if (unlockByAdsData != null) {
            run {
                unlock_by_ads_description.text = resources.getString(unlockByAdsData!!.descResId)
                // Loading starts before the dialog is shown, so the ad may be ready by the time
                // the user taps.
                setupRewardAds(reward_action_button)
            }
        } else {
            // No ad load is started when there is no reward offer.
            hideViews(unlock_by_ads_description, reward_action_button)
        }


        val builder = AlertDialog.Builder(requireActivity(), R.style.CustomAlertDialog)
            .setView(view)
        val dialog = builder.create()

        // Clears the window's default background so only the inflated layout draws.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        return dialog
    }

    /**
     * Wires the close icon and, for each offer that has a button text id, sets that button's text
     * and click handler.
     */
    private fun setupActionButtons(
        view: View,
        firstTextResId: Int?,
        secondTextResId: Int?,
        firstButton: Button,
        secondButton: Button
    ) {
        // Close button
        view.findViewById<ImageView>(R.id.closeDialog)?.setOnClickListener { onCloseClick(it) }

        // First action button
        firstTextResId?.let { textRes ->
            firstButton.text = resources.getString(textRes)
            firstButton.setOnClickListener { onFirstActionClick(it) }
        }

        // Second action button
        secondTextResId?.let { textRes ->
            secondButton.text = resources.getString(textRes)
            secondButton.setOnClickListener { onSecondActionClick(it) }
        }
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Sends the first offer's sku to the host, then dismisses even when no listener is attached.
     */
    private fun onFirstActionClick(view: View) {
        unlockData?.let {
            listener?.onUnlockRequested(it.sku)
        }
        dismiss()
    }

    /**
     * Same as the first action, but uses the second offer's sku.
     */
    private fun onSecondActionClick(view: View) {
        unlockParentData?.let {
            listener?.onUnlockRequested(it.sku)
        }
        dismiss()
    }

    /**
     * Loads the reward ad and wires the button. If loading fails, the host gets onCancelled and
     * the dialog closes. If it succeeds, adLoaded is set, and a tap that came earlier shows the ad
     * at once.
     */
    private fun setupRewardAds(button: Button) {
        rewardAdManager = AdsManager.getInstance(requireContext())
        rewardAdManager?.loadRewardAd(requireContext(), object : RewardAdCallbacks.AdLoadListener {
            override fun onAdFailedToLoad() {
                cancelRewardFlow()
                dismiss()
            }

            override fun onAdLoaded() {
                adLoaded = true
                if (rewardRequested) {
                    showRewardAd()
                }
            }
        })

        button.setOnClickListener { onRewardButtonClick(it) }
    }

    private fun onRewardButtonClick(view: View) {
        // If the ad is ready, it is shown and the dialog closes at once, and the outcome reaches
        // the host through the callbacks in showRewardAd. Otherwise the tap is remembered and the
        // progress bar shows until onAdLoaded.
        if (adLoaded) {
            showRewardAd()
            dismiss()
        } else {
            rewardRequested = true
            progressBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Hides the progress bar, shows the ad over the current activity and then clears
     * rewardRequested, so a later onAdLoaded call does not show it again.
     */
    private fun showRewardAd() {
        progressBar?.visibility = View.GONE
        rewardAdManager?.showRewardAd(activity, object : RewardAdCallbacks.RewardAdListener {
            override fun onAdDismissed() {
                // This is true only if onUserEarnedReward ran before the ad was dismissed.
                if (rewardEarned) {
                    unlockByAdsData?.let {
                        analytics?.logEvent("reward_ads_action", it.sku, "turn_on")
                        listener?.onRewardEarned(it.sku, it.appFeature)
                    }
                } else {
                    unlockByAdsData?.let {
                        listener?.onAdsClosedWithoutReward(it.appFeature)
                    }
                }
                dismiss()
            }

            // Handled like a load failure: the host hears onCancelled and the dialog closes.
            override fun onAdFailedToShow() {
                cancelRewardFlow()
                dismiss()
            }

            override fun onUserEarnedReward(rewardAmount: Int, rewardType: String) {
                Logger.log(
                    "UnlockFunctionalityDialog",
                    "onUserEarnedReward rewardAmount=$rewardAmount rewardType=$rewardType"
                )
                rewardEarned = true
            }

            override fun onAdShown() {
                Logger.log("UnlockFunctionalityDialog", "Reward ads shown on the screen")
            }
        })
        rewardRequested = false
    }

    /**
     * Both failure paths use this; it only informs the host, and each caller dismisses on its own.
     */
    private fun cancelRewardFlow() {
        listener?.onCancelled()
    }

    /**
     * One paid offer. price is the display text inserted into only_price, sku goes to
     * onUnlockRequested, and the two ids are string resources for the description and the button.
     */
    data class UnlockData(
        val price: String,
        val sku: String,
        val appFeature: String,
        val descResId: Int,
        val buttonResId: Int
    ) : Parcelable {
        /** An offer that names no app feature. */
        constructor(price: String, sku: String, descResId: Int, buttonResId: Int) :
                this(price, sku, "", descResId, buttonResId)

        /**
         * The write order must match the read order in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(price)
            parcel.writeString(sku)
            parcel.writeString(appFeature)
            parcel.writeInt(descResId)
            parcel.writeInt(buttonResId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UnlockData> {
            override fun createFromParcel(parcel: Parcel): UnlockData {
                // The !! relies on the strings having been written from non-null properties.
                return UnlockData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<UnlockData?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * The reward-ad offer. sku is logged and passed to onRewardEarned together with appFeature,
     * and descResId is the description string.
     */
    data class UnlockByAdsData(
        val sku: String,
        val appFeature: String,
        val descResId: Int
    ) : Parcelable {

        /**
         * The write order must match the read order in createFromParcel.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(sku)
            parcel.writeString(appFeature)
            parcel.writeInt(descResId)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UnlockByAdsData> {
            override fun createFromParcel(parcel: Parcel): UnlockByAdsData {
                return UnlockByAdsData(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt()
                )
            }

            override fun newArray(size: Int): Array<UnlockByAdsData?> {
                return arrayOfNulls(size)
            }
        }
    }

}
