/*
 * Adds paid unlocking to the responder status screen: each channel toggle checks whether its
 * feature is unlocked and, if not, turns itself off and offers an in-app purchase. A tap on a
 * locked toggle stores the sku, feature and description in shared pending fields.
 * applyPendingUnlock shows the unlock dialog only once billing has connected and all three values
 * are set; otherwise it leaves unlockPending set, so the item-state observer can retry when the
 * state reaches INITIALIZED. When a product is chosen in the dialog, onPurchaseRequested hands the
 * sku and feature to BillingListener and starts the purchase flow. Results come back through that
 * listener, which saves purchases, passes purchased skus to PurchaseHandlerIntentService and, once
 * the service is done, refreshes items and updates the feature state on the UI thread.
 */
package com.zalneren.callsautoresponder

import alerts.AlertDialogFragment
import android.view.View
import android.widget.ToggleButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import billing.BillingManager
import billing.BillingUtils
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.material.snackbar.Snackbar
import com.zalneren.callsautoresponder.dialog.UnlockFunctionalityDialog
import com.zalneren.callsautoresponder.screen.EditResponderStatus
import com.zalneren.callsautoresponder.service.PurchaseHandlerIntentService
import com.zalneren.callsautoresponder.viewmodel.ItemState
import commonres.StringRes
import logging.Logger
import prefs.AppPrefs
import responderres.ResponderStrings
import statusmodel.StatusViewModel

/**
 * Hooks into the base screen through initViewModelAndBilling and bindToggleButtons, and receives
 * the user's choice from UnlockFunctionalityDialog through the listener methods below.
 */
class EditResponderStatusAds : EditResponderStatus(), UnlockFunctionalityDialog.UnlockDialogListener {
    private var viewModel: StatusViewModel? = null
    private var billingManager: BillingManager? = null
    private var billingListener: BillingListener? = null
    /**
     * Set when an unlock was asked for but could not be shown yet; cleared once the dialog appears
     * or when item state becomes FAILED.
     */
    private var unlockPending = false
    /**
     * Becomes true only in onBillingConnected; until then applyPendingUnlock always defers.
     */
    private var billingReady = false
    /**
     * Written by ToggleClickListener and read by applyPendingUnlock. BillingListener declares its
     * own fields with the same names, so clearing inside that class never touches these.
     */
    private var pendingSku: String? = null
    private var pendingFeature: String? = null
    /**
     * -1 means none; any value of 0 or less keeps an unlock deferred.
     */
    private var pendingDescriptionRes = -1


    private fun initBillingManager() {
        Logger.debug("EditResponderStatusAds", "Initialize BillingManager")
        // The listener is created first because the manager is built with it.
        billingListener = BillingListener()
        billingManager = BillingManager(this, billingListener)
    }

    /**
     * Only INITIALIZED, FAILED and REFRESH_ALL are handled; other item states are ignored.
     */
    override fun initViewModelAndBilling() {
        viewModel = ViewModelProvider(this).get(StatusViewModel::class.java)
        val itemObserver = object : Observer<ItemState> {
            override fun onChanged(itemState: ItemState) {
                if (itemState == ItemState.INITIALIZED) {
                    // This is where a deferred unlock is retried, for example after a tap that
                    // came before billing connected.
                    if (unlockPending) applyPendingUnlock()
                } else if (itemState == ItemState.FAILED) {
                    // Drops the deferred unlock so no dialog appears later for that tap; the
                    // pending sku and feature stay stored until the next locked tap overwrites
                    // them.
                    unlockPending = false
                } else if (itemState == ItemState.REFRESH_ALL) {
                    refreshAllItems()
                }
            }
        }
        // Bound to this activity's lifecycle, so updates stop when it is destroyed.
        viewModel?.itemStates()?.observe(this, itemObserver)
        // Billing starts only after the observer is attached.
        initBillingManager()
    }


    /**
     * Each toggle gets its own listener holding its keys, sku and texts. Only SMS has a deactivate
     * message and empty sku and feature; the other channels pass 0 for deactivate, so switching
     * them off shows nothing.
     */
    override fun bindToggleButtons() {
        // SMS passes 0 as its unlock description, so if AppPrefs reports it locked,
        // applyPendingUnlock keeps deferring instead of showing a dialog.
        smsResp.setOnClickListener(
            ToggleClickListener(
                smsResp,
                ResponderStrings.activate_sms_desc,
                ResponderStrings.deactivate_sms_desc,
                "is_sms_key",
                "",
                "",
                "",
                0
            )
        )
        // Argument order for paid channels: settings key, property key, product sku, feature id,
        // unlock description.
        whatsappResp.setOnClickListener(
            ToggleClickListener(
                whatsappResp,
                ResponderStrings.activate_whatsapp_desc,
                0,
                "is_whatsapp_responder",
                "IS_WHATSAPP_RESPONDER",
                "smsautoreply.add.whatsapp.reply",
                "has.whatsapp",
                ResponderStrings.unlock_whatsapp_desc
            )
        )
        whatsappBusinessResp.setOnClickListener(
            ToggleClickListener(
                whatsappBusinessResp,
                ResponderStrings.activate_whatsapp_business_desc,
                0,
                "is_whatsapp_business_responder",
                "IS_WHATSAPP_BUSINESS_RESPONDER",
                "smsautoreply.add.whatsapp.business.reply",
                "has.whatsapp.business",
                ResponderStrings.unlock_whatsapp_business_desc
            )
        )
        facebookResp.setOnClickListener(
            ToggleClickListener(
                facebookResp,
                ResponderStrings.activate_facebook_desc,
                0,
                "is_facebook_responder",
                "IS_FACEBOOK_RESPONDER",
                "smsautoreply.add.facebook.reply",
                "has.facebook",
                ResponderStrings.unlock_facebook_desc
            )
        )
        googleVoiceResp.setOnClickListener(
            ToggleClickListener(
                googleVoiceResp,
                ResponderStrings.activate_google_voice_desc,
                0,
                "is_google_voice",
                "IS_GOOGLE_VOICE",
                "smsautoreply.add.googlevoice.reply",
                "has.google.voice",
                ResponderStrings.unlock_google_voice_desc
            )
        )
        hangoutsResp.setOnClickListener(
            ToggleClickListener(
                hangoutsResp,
                ResponderStrings.activate_hangouts_desc,
                0,
                "is_hangouts",
                "IS_HANGOUTS",
                "smsautoreply.add.hangouts.reply",
                "has.hangouts",
                ResponderStrings.unlock_hangouts_desc
            )
        )
        instagramResp.setOnClickListener(
            ToggleClickListener(
                instagramResp,
                ResponderStrings.activate_instagram_desc,
                0,
                "is_instagram",
                "IS_INSTAGRAM",
                "smsautoreply.add.instagram.reply",
                "has.instagram",
                ResponderStrings.unlock_instagram_desc
            )
        )
        telegramResp.setOnClickListener(
            ToggleClickListener(
                telegramResp,
                ResponderStrings.activate_telegram_desc,
                0,
                "is_telegram",
                "IS_TELEGRAM",
                "smsautoreply.add.telegram.reply",
                "has.telegram",
                ResponderStrings.unlock_telegram_desc
            )
        )
        linkedinResp.setOnClickListener(
            ToggleClickListener(
                linkedinResp,
                ResponderStrings.activate_linkedin_desc,
                0,
                "is_linkedin",
                "IS_LINKEDIN",
                "smsautoreply.add.linkedin.reply",
                "has.linkedin",
                ResponderStrings.unlock_linkedin_desc
            )
        )
        viberResp.setOnClickListener(
            ToggleClickListener(
                viberResp,
                ResponderStrings.activate_viber_desc,
                0,
                "is_viber",
                "IS_VIBER",
                "smsautoreply.add.viber.reply",
                "has.viber",
                ResponderStrings.unlock_viber_desc
            )
        )
        skypeResp.setOnClickListener(
            ToggleClickListener(
                skypeResp,
                ResponderStrings.activate_skype_desc,
                0,
                "is_skype",
                "IS_SKYPE",
                "smsautoreply.add.skype.reply",
                "has.skype",
                ResponderStrings.unlock_skype_desc
            )
        )
        lineResp.setOnClickListener(
            ToggleClickListener(
                lineResp,
                ResponderStrings.activate_line_desc,
                0,
                "is_line",
                "IS_LINE",
                "smsautoreply.add.line.reply",
                "has.line",
                ResponderStrings.unlock_line_desc
            )
        )
        kakaoTalkResp.setOnClickListener(
            ToggleClickListener(
                kakaoTalkResp,
                ResponderStrings.activate_kakao_talk_desc,
                0,
                "is_kakao_talk",
                "IS_KAKAO_TALK",
                "smsautoreply.add.kakaotalk.reply",
                "has.kakaotalk",
                ResponderStrings.unlock_kakao_talk_desc
            )
        )
        signalResp.setOnClickListener(
            ToggleClickListener(
                signalResp,
                ResponderStrings.activate_signal_desc,
                0,
                "is_signal",
                "IS_SIGNAL",
                "smsautoreply.add.signal.reply",
                "has.signal",
                ResponderStrings.unlock_signal_desc
            )
        )
        discordResp.setOnClickListener(
            ToggleClickListener(
                discordResp,
                ResponderStrings.activate_discord_desc,
                0,
                "is_discord",
                "IS_DISCORD",
                "smsautoreply.add.discord.reply",
                "has.discord",
                ResponderStrings.unlock_discord_desc
            )
        )
        // Sku strings are also the keys showUnlockDialog uses to look up prices in the view
        // model's sku details.
        msTeamsResp.setOnClickListener(
            ToggleClickListener(
                msTeamsResp,
                ResponderStrings.activate_ms_teams_desc,
                0,
                "is_ms_teams",
                "IS_MS_TEAMS",
                "smsautoreply.add.microsoft_teams",
                "has.ms.teams",
                ResponderStrings.unlock_ms_teams_desc
            )
        )
    }


    /**
     * Receives BillingManager callbacks. Its own pendingSku and pendingFeature are set by
     * onPurchaseRequested and shadow the activity's fields everywhere inside this class.
     */
    inner class BillingListener : BillingManager.BillingListener {
        private var pendingSku: String? = null
        private var pendingFeature: String? = null

        /**
         * Called before the purchase flow starts, so later results can be tied back to the
         * requested feature.
         */
        fun setPendingPurchase(sku: String?, feature: String?) {
            pendingSku = sku
            pendingFeature = feature
        }

        override fun onBillingConnected() {
            // Nothing here calls applyPendingUnlock; a deferred unlock is retried only through the
            // item-state observer.
            billingReady = true
            // showUnlockDialog reads prices from the view model, so the details are copied there;
            // a null map leaves the view model unchanged.
            val skuDetails = billingManager?.getSkuDetailsMap()
            if (skuDetails != null) {
                viewModel?.setSkuDetails(skuDetails)
            }
        }

        /**
         * Loaded products and disconnects need no action here.
         */
        override fun onProductsLoaded() {}
        override fun onBillingDisconnected() {}
        /**
         * The response code and message are dropped; the view model is only told that billing is
         * unavailable.
         */
        override fun onBillingUnavailable(responseCode: Int, debugMessage: String?) {
            viewModel?.setBillingUnavailable()
        }

        override fun onPurchasesUpdated(purchases: List<Purchase?>) {
            // The full purchase list is stored first, then reduced to purchased skus for the
            // service.
            settings.purchaseStore().savePurchases(purchases)

            val purchasesDetails = BillingUtils.getPurchasedSkus(purchases)

            // The callback switches to the UI thread once the service has handled the purchases.
            PurchaseHandlerIntentService.enqueuePurchaseHandling(
                context, purchasesDetails
            ) { finishPurchaseOnUi(this@EditResponderStatusAds, this@BillingListener) }
        }


        /**
         * Takes the activity and listener as arguments rather than through the inner-class
         * references; they are the same objects.
         */
        private fun finishPurchaseOnUi(
            ads: EditResponderStatusAds,
            listener: BillingListener
        ) {
            ads.runOnUiThread { finishPurchase(ads, listener) }
        }

        /**
         * Refreshes items, then turns the requested feature on; with no pending feature only the
         * refresh happens. Clearing afterwards stops a later purchase update from enabling the
         * same feature again.
         */
        private fun finishPurchase(
            ads: EditResponderStatusAds,
            listener: BillingListener
        ) {
            ads.viewModel?.refreshItems()
            if (listener.pendingFeature != null) {
                ads.updateFeatureState(listener.pendingFeature!!, true)
            }
            listener.pendingSku = null
            listener.pendingFeature = null
        }

        /**
         * Code -1 is treated as a lost billing connection and shows an alert; any other code turns
         * the pending feature off. Both paths clear the pending purchase.
         */
        override fun onBillingError(sku: String, responseCode: Int, errorMessage: String) {
            Logger.error("EditResponderStatusAds", "showErrorDialogs errorCode=$responseCode errorMessage=$errorMessage")
            if (responseCode == -1) {
                AlertDialogFragment.newInstance(
                    100,
                    StringRes.title_error,
                    StringRes.billing_service_disconnected_desc,
                    StringRes.btn_ok
                ).show(
                    supportFragmentManager,
                    "service_disconnected"
                )
            } else {
                // Inside this class these names resolve to the listener's fields, not the
                // activity's.
                if (pendingFeature != null) {
                    updateFeatureState(pendingFeature!!, false)
                }
            }
            pendingSku = null
            pendingFeature = null
        }

        /**
         * Records the sku and shows the purchased dialog directly, then clears pending state
         * without calling updateFeatureState.
         */
        override fun launchPurchaseFlow(skuId: String) {
            BillingUtils.storePurchasedSku(context, skuId)
            BillingUtils.showPurchasedDialog(supportFragmentManager, this@EditResponderStatusAds)
            pendingSku = null
            pendingFeature = null
        }


        override fun onPurchaseError(responseCode: Int, errorMessage: String?) {
            // Acts only when a purchase was started through this listener; an error with no
            // pending sku is ignored. The analytics event carries the sku and an error label.
            if (pendingSku != null) {
                updateFeatureState(pendingFeature, false)
                analytics?.logEvent("inapp_billing", pendingSku!!, "error")
                pendingSku = null
                pendingFeature = null
            }
        }
    }


    /**
     * Called with either the single-channel sku or the all-social bundle sku, each with its
     * feature id.
     */
    override fun onPurchaseRequested(sku: String, appFeature: String) {
        // Save sku and feature for later
        billingListener?.setPendingPurchase(sku, appFeature)
        // Always requested as a one-time in-app product, never a subscription.
        billingManager?.initiatePurchaseFlow(sku, BillingClient.SkuType.INAPP)
    }


    /**
     * Reward, cancel and ads-closed callbacks do nothing, so on those paths no feature unlocks and
     * no pending state is reset.
     */
    override fun onRewardEarned(sku: String, appFeature: String) {
    }


    /**
     * The toggle stays off after a cancel because ToggleClickListener already unchecked it.
     */
    override fun onCancelled() {
    }


    /**
     * No action; the feature stays locked.
     */
    override fun onAdsClosedWithoutReward(appFeature: String) {
    }


    /**
     * Shows the dialog only when billing is ready and a sku, a feature and a positive description
     * are all set; otherwise it marks the unlock pending and returns. Example: a tap before
     * onBillingConnected sets unlockPending, and the next INITIALIZED state calls this again.
     */
    protected open fun applyPendingUnlock() {
        if (!billingReady || pendingSku == null || pendingFeature == null || pendingDescriptionRes <= 0) {
            unlockPending = true
            return
        }
        // Clearing after showing means each tap produces at most one dialog.
        showUnlockDialog(pendingSku!!, pendingFeature!!, pendingDescriptionRes)
        unlockPending = false
        pendingSku = null
        pendingFeature = null
        pendingDescriptionRes = -1
    }


    /**
     * i is the tapped item's description resource. The dialog offers two choices: that channel
     * alone and the all-social bundle.
     */
    fun showUnlockDialog(
        currentItemSku: String,
        currentItemFeature: String,
        i: Int
    ) {
        val skuDetails: SkuDetails? = viewModel?.getSkuDetails(currentItemSku)
        val skuDetails2 = viewModel?.getSkuDetails("smsautoreply.all.social")

        // Missing sku details give an empty price string instead of failing.
        val itemPrice = skuDetails?.price ?: ""
        val allSocialPrice = skuDetails2?.price ?: ""

        val itemData = UnlockFunctionalityDialog.UnlockData(
            itemPrice,
            currentItemSku, currentItemFeature, i, ResponderStrings.btn_unlock
        )

        // The bundle entry uses fixed sku and feature ids, whichever toggle was tapped.
        val allSocialData = UnlockFunctionalityDialog.UnlockData(
            allSocialPrice,
            "smsautoreply.all.social", "unlock.all.social", ResponderStrings.unlock_all_social_desc, ResponderStrings.btn_unlock_all
        )

        val dialog = UnlockFunctionalityDialog.newInstance(itemData, allSocialData)
        // The tag identifies the dialog in the fragment manager.
        dialog.show(supportFragmentManager, "unlock_default_profile_dialog")
    }


    /**
     * ToggleButton flips its checked state before onClick runs, so isChecked here is already the
     * new state.
     */
    inner class ToggleClickListener(
        private val toggleButton: ToggleButton,
        private val activateDescriptionRes: Int,
        private val deactivateDescriptionRes: Int,
        private val settingsKey: String,
        private val propertyKey: String,
        private val currentItemSku: String,
        private val currentItemFeature: String,
        private val unlockDescriptionRes: Int
    ) : View.OnClickListener {
        override fun onClick(view: View) {
            Logger.error("EditResponderStatusAds", "ToggleButtonOnClickListener.onClick")
            // Unlock status is read from AppPrefs with both keys on every click, so a purchase
            // recorded there takes effect on the next tap.
            if (AppPrefs.isFeatureUnlocked(
                    this@EditResponderStatusAds,
                    settingsKey,
                    propertyKey
                )
            ) {
                // A description of 0 disables that message; for paid channels only switching on
                // shows one.
                if (toggleButton.isChecked && activateDescriptionRes > 0) {
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        activateDescriptionRes,
                        Snackbar.LENGTH_LONG
                    ).show()
                } else if (toggleButton.isChecked == false && deactivateDescriptionRes > 0) {
                    Snackbar.make(
                        findViewById(android.R.id.content),
                        deactivateDescriptionRes,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
            } else {
                // Overwrites the activity's pending fields, replacing any earlier unlock that was
                // still waiting.
                pendingSku = currentItemSku
                pendingFeature = currentItemFeature
                pendingDescriptionRes = unlockDescriptionRes
                // Undoes the click's flip so a locked channel never stays switched on.
                toggleButton.isChecked = false
                // Either shows the dialog now or leaves it pending until billing and item state
                // allow.
                applyPendingUnlock()
            }
        }
    }

    /**
     * Empty companion object; it declares no members.
     */
    companion object {
    }
}
