/*
 * Fills a rationale dialog's message from two string resources.
 */
package helper

import android.content.res.Resources
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog

/**
 * Content of the app's rationale dialogs.
 */
object DialogUtils {
    /** The dialog's text: a heading line over its description. */
    @JvmStatic
    fun addDescriptionView(builder: AlertDialog.Builder, inflater: LayoutInflater, resources: Resources, titleId: Int, descriptionId: Int) {
        // A blank line separates heading from description; no custom view is used.
        builder.setMessage(resources.getString(titleId) + "\n\n" + resources.getString(descriptionId))
    }
}
