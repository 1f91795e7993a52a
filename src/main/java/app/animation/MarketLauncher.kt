/*
 * Starts a view intent on a market: URI built from the package name, and does nothing when no
 * installed app handles it.
 */
package app.animation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Opens this app's page in the market app.
 */
class MarketLauncher(private val context: Context) {
    fun launch() {
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
        } catch (e: ActivityNotFoundException) {
        }
    }
}
