/*
 * Shows a promotional dialog whose layout and action button are chosen from values packed into the
 * fragment arguments. onCreateDialog reads those values into the fields, picks a layout with
 * layoutFor, fills in price, monthly price and description, and wires the buttons through
 * setListeners. A tap on the action button either starts a purchase through the hosting activity
 * or opens sku as a URI, then logs the click and dismisses. logEvent writes to an AppSession that
 * onCreateDialog creates and onDestroy releases.
 */
package app.dialogs

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.animation.AppSession
import app.billing.BillingInterface
import com.zalneren.smsautoreplytextmessagefree.R
import logging.Logger

class PromoDialog : DialogFragment() {
    private var description: String? = null
    private var monthPrice: String? = null
    private var period: String? = null
    private var price: String? = null
    private var sku2: String? = null
    private var sku: String? = null
    private var dataType2: String? = null
    private var dataType1: String? = null
    private var dialogIndex = 0
    private var analytics: AppSession? = null

    companion object {
        /**
         * The keys written here must match the ones read in onCreateDialog. Arguments survive
         * fragment recreation, so the dialog can rebuild itself from them.
         */
        fun newInstance(
            dialogIndex: Int,
            dataType1: String,
            dataType2: String,
            sku: String?,
            sku2: String?,
            price: String?,
            period: String?,
            monthPrice: String?,
            description: String?,
        ): PromoDialog {
            val dialog = PromoDialog()
            val bundle = Bundle()
            bundle.putInt("dialog_index", dialogIndex)
            bundle.putString("data_type_1", dataType1)
            bundle.putString("data_type_2", dataType2)
            bundle.putString("sku", sku)
            bundle.putString("sku2", sku2)
            bundle.putString("price", price)
            bundle.putString("period", period)
            bundle.putString("month_price", monthPrice)
            bundle.putString("description", description)
            dialog.arguments = bundle
            return dialog
        }
    }

    /**
     * Both lookups can return null because a layout may lack the id. A missing view simply gets no
     * listener.
     */
    private fun setListeners(v: View) {
        val closeButton = v.findViewById<ImageView>(R.id.closeDialog)
        closeButton?.setOnClickListener { view ->
            this@PromoDialog.dismiss()
        }

        val actionButton = v.findViewById<Button>(R.id.dialog_action)
        actionButton?.setOnClickListener { view ->
            if ("purchase" == dataType1) {
                // The hosting activity must implement BillingInterface, or this cast throws
                // ClassCastException on tap.
                val billingInterface = activity as BillingInterface
                billingInterface.purchase(sku)
                logEvent(
                    "promo_dialog",
                    this@PromoDialog.dialogIndex,
                    "click",
                    dataType1,
                    sku
                )
            } else if ("url" == dataType1) {
                // Here sku holds a URI, not a product id. The action string equals
                // Intent.ACTION_VIEW, so this branch and the market branch open the URI the same
                // way.
                startActivity(Intent("android.intent.action.VIEW", Uri.parse(sku)))
                logEvent(
                    "promo_dialog",
                    this@PromoDialog.dialogIndex,
                    "click",
                    dataType1,
                    sku
                )
            } else if ("market" == dataType1) {
                val marketLinkIntent = Intent(Intent.ACTION_VIEW);
                marketLinkIntent.setData(Uri.parse(sku));
                startActivity(marketLinkIntent);
                logEvent(
                    "promo_dialog",
                    this@PromoDialog.dialogIndex,
                    "click",
                    dataType1,
                    sku
                )
            }
            // Runs after every tap, whether or not a branch matched.
            this@PromoDialog.dismiss()
        }
    }


    /**
     * Exact sku matches are checked first, then a sku starting with "market", then dialog index 9.
     * So index 9 with "smsautoreply.all.inone" still gets the unlock-all layout. A "market" sku
     * containing neither "keyword" nor "hands.free" gets the remove-ads layout.
     */
    private fun layoutFor(dialogIndex: Int, sku: String?): Int {
        if ("smsautoreply.all.inone" == sku) {
            return R.layout.promo_unlock_all_dialog
        } else if ("smsautoreply.all.social" == sku) {
            return R.layout.promo_unlock_social_dialog
        } else if (sku != null && sku.startsWith("market")) {
            if (sku.contains("keyword")) {
                return R.layout.promo_keyword_app_dialog
            } else if (sku.contains("hands.free")) {
                return R.layout.promo_driving_app_dialog
            }

            return R.layout.promo_remove_ads_dialog
        } else if (dialogIndex == 9) {
            return R.layout.new_in_version_dialog
        } else {
            return R.layout.promo_remove_ads_dialog
        }
    }

    private fun logEvent(eventName: String?, dialogIndex: Int, action: String, dataType1: String?, sku: String?) {
        // For index 3, "click" and "purchase" this gives "slot_3_click_dialog_purchase". The show
        // event, which has an empty type, gives "slot_3_show_dialog".
        var eventParam = "slot_" + dialogIndex + "_" + action+ "_dialog"
        if (dataType1 != null && dataType1.length != 0) {
            eventParam += "_$dataType1";
        }
        // A null type or sku is sent as an empty string. While analytics is null, as after
        // onDestroy, nothing is logged.
        analytics?.logEvent(eventName, eventParam, dataType1 ?: "", sku ?: "");
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        analytics = AppSession(context);
        // Missing keys leave the string fields null and the index at 0.
        this.dialogIndex = arguments?.getInt("dialog_index", 0) ?: 0
        this.dataType1 = arguments?.getString("data_type_1")
        this.dataType2 = arguments?.getString("data_type_2")
        this.sku = arguments?.getString("sku")
        this.sku2 = arguments?.getString("sku2")
        this.price = arguments?.getString("price")
        this.period = arguments?.getString("period")
        this.monthPrice = arguments?.getString("month_price")
        this.description = arguments?.getString("description")

        Logger.debug("PromoDialog", "onCreateDialog dialogIndex "
                + this.dialogIndex + " dataType1 " + dataType1 + " dataType2 " + dataType2
                + " sku " + sku + " sku2 " + sku2 + "data " + dataType2 + " price " + price + " period "
                + period + " monthPrice " + monthPrice
        )

        val layoutResId = layoutFor(this@PromoDialog.dialogIndex, this.sku)
        val v = layoutInflater.inflate(layoutResId, null)
        setListeners(v)

        // A null price sets empty text.
        val priceTextView = v.findViewById<TextView?>(R.id.price)
        priceTextView?.let { it.text = price }

        val monthPriceTextView = v.findViewById<TextView?>(R.id.month_price)
        val monthPriceText = resources.getString(R.string.full_month_price)
        // "%s" is replaced as plain text, not formatted. With a template such as "%s / month" and
        // monthPrice "2.99", the text is "2.99 / month". A null monthPrice gives an empty string.
        val s = this.monthPrice?.let { monthPriceText.replace("%s", it) } ?: ""
        monthPriceTextView?.let { it.text = s  }

        // With no description, the inflated layout's own text is left as it is.
        if (description != null) {
            val descriptionTextView = v.findViewById<TextView?>(R.id.description)
            descriptionTextView?.let { it.text = description }
        }

        val builder = AlertDialog.Builder(requireContext())
        builder.setView(v)
        val dialog = builder.create()

        val window = dialog.window
        // A transparent window background means only the inflated layout is visible, not the
        // default dialog frame.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        logEvent("promo_dialog_show", dialogIndex, "show", "", "");

        return dialog
    }

    /**
     * Once analytics is cleared, any later logEvent call does nothing.
     */
    override fun onDestroy() {
        if (analytics != null) {
            analytics!!.release();
            analytics = null;
        }
        super.onDestroy()
    }

    /**
     * commitAllowingStateLoss lets the dialog be shown after the host saved its state without
     * throwing IllegalStateException. Such a transaction can be lost if the host is later
     * restored.
     */
    override fun show(manager: FragmentManager, tag: String?) {
        val ft = manager.beginTransaction()
        ft.add(this, tag)
        ft.commitAllowingStateLoss()
    }
}
