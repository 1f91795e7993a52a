package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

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
        askPermission()
        return false
    }

    /**
     * True when the connected Bluetooth devices may be read (BLUETOOTH_CONNECT, a runtime
     * permission from Android 12); otherwise asks for it through [askPermission] and returns false.
     */
    @JvmStatic
    fun checkBluetoothPermissions(context: Context, askPermission: () -> Unit): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
            return true
        }
        askPermission()
        return false
    }
}
