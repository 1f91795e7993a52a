package core

import android.content.res.Resources
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog

/**
 * Sets the dialog's message to a heading and, below it, the text that explains it.
 */
fun AlertDialog.Builder.setupMessage(
    inflater: LayoutInflater, resources: Resources, titleResId: Int, descResId: Int
): AlertDialog.Builder = setMessage(resources.getString(titleResId) + "\n\n" + resources.getString(descResId))
