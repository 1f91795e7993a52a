/*
 * Checks runtime permissions for contacts and Bluetooth. When one is missing, it asks through a
 * callback the screen supplies. It also lists the Bluetooth permissions to request on the running
 * Android version. The checks return at once, and the result of a request reaches the screen, not
 * these methods.
 */
package permissions

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.zalneren.smsautoreplytextmessagefree.R

/**
 * The runtime permissions the screens ask for.
 */
object PermissionHelper {

    /**
     * True when the contacts may be read; otherwise asks for the permission through [askPermission]
     * and returns false.
     */
    @JvmStatic
    fun checkReadContactsPermission(context: Context, askPermission: () -> Unit): Boolean {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        // Only asks; the grant comes later, so false is returned even if the user then allows it.
        askPermission()
        return false
    }

    /**
     * True when the connected Bluetooth devices may be read (BLUETOOTH_CONNECT, a runtime
     * permission from Android 12); otherwise asks for it through [askPermission] and returns false.
     */
    @JvmStatic
    fun checkBluetoothPermissions(context: Context, askPermission: () -> Unit): Boolean {
        // Below Android 12 BLUETOOTH_CONNECT is not checked, so the answer is always true there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        askPermission()
        return false
    }

    /** Listing paired devices needs fine location below Android 12, Bluetooth connect and scan from 12 on. */
    @JvmStatic
    fun getBluetoothPermissions(): List<String> =
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) listOf(Manifest.permission.ACCESS_FINE_LOCATION)
        else listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)

    /** Tells what does not work while a permission is refused. */
    @JvmStatic
    fun showMissingPermissionsMessage(activity: Activity, messageId: Int) {
        // The close button only dismisses the dialog.
        AlertDialog.Builder(activity)
            .setTitle(R.string.permission_required)
            .setMessage(messageId)
            .setPositiveButton(R.string.btn_close, null)
            .show()
    }
}
