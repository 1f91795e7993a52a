/*
 * Switches the process-wide default locale and one activity's resource configuration to a language
 * code, so strings looked up afterwards come from that language's resources.
 */
package app.animation

import android.app.Activity
import java.util.Locale

object LocaleUtils {
    /**
     * Makes the activity's resources use the given language (a code such as "en" or "ru").
     */
    @JvmStatic
    fun setLocale(activity: Activity, language: String) {
        val locale = Locale(language)
        Locale.setDefault(locale)
        val resources = activity.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
