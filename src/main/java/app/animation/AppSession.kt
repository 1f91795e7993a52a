/*
 * Holds the FirebaseAnalytics instance in a nullable field that release() clears. logEvent packs
 * action, label and value into one Bundle per event and logs it through the null-safe call.
 */
package app.animation

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Sends the app's analytics events to Firebase Analytics: the category is the event name, action,
 * label and value are its parameters. Nothing is sent after release().
 */
class AppSession(context: Context) {
    private var analytics: FirebaseAnalytics? = FirebaseAnalytics.getInstance(context)

    @JvmOverloads
    fun logEvent(category: String?, action: String?, label: String?, value: String? = null) {
        val params = Bundle()
        params.putString("action", action)
        params.putString("label", label)
        // A null value is left out of the bundle entirely; it is not stored as a null string.
        value?.let { params.putString("value", it) }
        analytics?.logEvent(category ?: "event", params)
    }

    fun release() {
        analytics = null
    }
}
