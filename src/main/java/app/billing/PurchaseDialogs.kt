/*
 * Builds the two end-of-purchase alerts through AlertDialogFragment's factory and shows each under
 * a fixed fragment tag.
 */
package app.billing

import android.app.Activity
import androidx.fragment.app.FragmentManager
import app.dialogs.AlertDialogFragment
import app.dialogs.actions.DialogActionListener
import com.zalneren.smsautoreplytextmessagefree.R

/**
 * The alerts that end a purchase flow: its result, or that the product is already owned.
 */
object PurchaseDialogs {
    const val PURCHASE_RESULT_DIALOG = 301
    const val ALREADY_OWNED_DIALOG = 302

    /** [text] (the product or billing's message) follows the result line when given. */
    fun showPurchaseResult(activity: Activity, fragmentManager: FragmentManager, text: String?, success: Boolean) {
        val result = activity.getString(if (success) R.string.purchase_done else R.string.purchase_not_done)
        // Example: a successful purchase with text "no ads" gives the purchase_done string, a line
        // break, then "no ads"; a null or empty text gives the result line alone.
        val message = if (text.isNullOrEmpty()) result else "$result\n$text"
        // No listener is passed here, unlike in showAlreadyOwned, so nothing in this object hears
        // the OK button.
        AlertDialogFragment.factory.createWithMessageText(PURCHASE_RESULT_DIALOG, R.string.purchase_title, message, R.string.btn_ok, null)
            .show(fragmentManager, "purchase_result")
    }

    fun showAlreadyOwned(fragmentManager: FragmentManager, listener: DialogActionListener) {
        AlertDialogFragment.factory.createWithTitleAndMessageId(ALREADY_OWNED_DIALOG, R.string.purchase_title, R.string.purchase_already_owned, R.string.btn_ok)
            .setListener(listener)
            .show(fragmentManager, "purchase_already_owned")
    }
}
