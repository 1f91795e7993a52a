/*
 * Checks whether a package is among the enabled notification listeners and, when it is not, shows
 * a dialog the caller built. A second method shows a plain notice naming the missing access.
 */
package permissions

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import com.zalneren.smsautoreplytextmessagefree.R

/**
 * The notification access a reply channel needs: the app answers messengers and SMS apps from their
 * notifications, so it must be one of the enabled notification listeners.
 */
object NotificationPermissionsHelper {

    /** True when [packageName] may read notifications; otherwise shows [dialog], which leads to the settings. */
    @JvmStatic
    fun check(activity: Activity, packageName: String, dialog: AlertDialog): Boolean {
        // The set holds package names of enabled listeners, so the exact package name must be
        // passed.
        if (NotificationManagerCompat.getEnabledListenerPackages(activity).contains(packageName)) {
            return true
        }
        dialog.show()
        return false
    }

    /** Tells the user which access is missing ([messageResId]) and so why the channel stays off. */
    @JvmStatic
    fun show(activity: Activity, messageResId: Int) {
        // The OK button's null listener only dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_required)
            .setMessage(messageResId)
            .setPositiveButton(R.string.btn_ok, null)
            .show()
    }
}
