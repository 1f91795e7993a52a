package permissions

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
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
}
