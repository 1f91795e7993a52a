/*
 * Shows a one-line system list-item TextView with a light background as a focusable popup below an
 * anchor view.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalneren.smsautoreplytextmessagefree.R

/** A short explanation under a view; it closes on the next touch outside it. */
object TooltipHelper {

    /** Shows the text [textResId] below [anchor]; [root] is the screen's layout the text is laid out for. */
    @JvmStatic
    fun showTooltip(inflater: LayoutInflater, anchor: View, textResId: Int, root: View?) {
        // root only supplies layout parameters; with attachToRoot false the text is not added to
        // it, and a null or non-ViewGroup root becomes null.
        val text = inflater.inflate(android.R.layout.simple_list_item_1, root as? ViewGroup, false) as TextView
        text.setText(textResId)
        text.setBackgroundColor(ContextCompat.getColor(anchor.context, R.color.light_bg))
        // A focusable popup closes on the next outside touch.
        PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true).showAsDropDown(anchor)
    }
}
